/*
 * Marks which step of a chained slide animation a listener is in.
 */
package im.civo.client.ui;

enum AnimPhase {None, First, Second}

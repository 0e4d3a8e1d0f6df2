/*
 * Lists the three social account kinds that can be bound.
 */
package im.civo.client.ui;

public enum BindType {
	BindFacebook, BindSinaweibo, BindTwitter
}

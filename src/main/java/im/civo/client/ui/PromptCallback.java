/*
 * Callback that PromptDialog runs when dismissPrompt is called.
 */
package im.civo.client.ui;

public interface PromptCallback {

	void onDismiss();
}

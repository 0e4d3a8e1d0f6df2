/*
 * Callback receiving the Switch that changed and its new checked state.
 */
package im.civo.client.ui;

public interface SwitchChangeListener {
	
	void onCheckedChanged(Switch sw, boolean checked);
}

/*
 * A static helper over the system input method service.
 */
package im.civo.client.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	/** Hides the soft keyboard from the activity's window. */
	public static void hide(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token names the activity's whole window, so no focused view is needed.
		manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}

/*
 * Hosts the photo guide. Creating the screen records in UserPrefs that the photo guide was opened,
 * showPhoto pushes a UserGuideFragment into the container on the back stack, and guideBack or the
 * Back key pops it again. The static instance field gives other code access to the live activity.
 */
package im.civo.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import im.civo.client.R;
import im.civo.client.util.UserPrefs;

public class ActivityUserGuidePhoto extends android.support.v4.app.FragmentActivity {

	/**
	 * Used only as the log tag in showPhoto.
	 */
	private final String fragmentTag = UserGuideFragment.class.getName();

	public static ActivityUserGuidePhoto instance;

	public void guideBack(View view) {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide_photo);
		// Written on every creation, so the flag is set as soon as the guide is opened, even if no
		// guide page is ever shown.
		UserPrefs.getInstance().setFirstPhotoGuide("yes");
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if it still points here, so a newer instance created
		// before this one is destroyed keeps its own.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the guide page when one is shown; otherwise keys, back included, get the
		// default activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showPhoto(View view) {
		Log.i(fragmentTag, "show photo");

		UserGuideFragment guideFragment = new UserGuideFragment();
		android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace together with addToBackStack(null) stacks one entry per tap; each pop returns to
		// the content shown before that tap.
		fragmentTransaction.replace(R.id.f_user_guide_fragment_container, guideFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}

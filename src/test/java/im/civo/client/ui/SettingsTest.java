/*
 * Robolectric tests for the settings screens: renaming, logging out, the contact links, and the
 * per-network share switches. Each test runs against a freshly started stub service. The rename
 * test keeps the settings ActivityController so it can pause, stop and restart the screen, as when
 * another screen covers it and then returns. The switch test reads ShareSettingDbHelper directly,
 * to see what each tap stored for the user.
 */
package im.civo.client.ui;

import static android.os.Looper.getMainLooper;
import static im.civo.client.ui.SettingsAccountTest.awaitToast;
import static im.civo.client.TestHelper.signUp;
import static im.civo.client.ui.SettingsAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.config.AppConfig;
import im.civo.client.model.User;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.SocialConnectHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void startService() throws Exception {
		AppConfig.setServerUrl(StubServer.start());
	}

	@After
	public void stopService() {
		StubServer.stop();
	}

	@Test
	public void aNewNicknameIsSavedAndShownOnTheSettingsScreen() throws Exception {
		String token = signUp("ann@example.com", "secret1");
		// The controller is kept so the screen can later go through pause, stop and restart.
		ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
		settings.get().findViewById(R.id.r_settings_username).performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		// Settings is taken to stopped, as when the rename screen covers it.
		settings.pause().stop();
		ActivitySettingsModifyName screen = Robolectric.buildActivity(ActivitySettingsModifyName.class, intent).setup().get();
		// The padded name checks that the screen trims before saving.
		type(screen, R.id.et_settings_modify_name, " Annie ");

		screen.modify(null);
		awaitToast(screen, R.string.operation_suc);
		// Restarting lets settings refresh, so the shown name reflects the save.
		settings.restart();

		assertEquals("Annie", ((TextView) settings.get().findViewById(R.id.tv_settings_username)).getText().toString());
		assertEquals("Annie", RemoteHelper.getInstance().getMe(token).nickname);
	}

	@Test
	public void loggingOutClearsTheSessionAndShowsTheLoginScreen() throws Exception {
		signUp("ann@example.com", "secret1");
		// Set so the test can check that logout clears the invite code too.
		UserPrefs.getInstance().setInviteCode("ABC");
		Session.openForTest(new GraphUser(new JSONObject("{\"id\":\"fb1\"}")));
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		// With the test session open, the row tap binds Facebook, which logout must then undo.
		settings.findViewById(R.id.r_settings_facebook).performClick();
		assertTrue(SocialConnectHelper.getInstance().isFacebookBound());

		settings.askLogout(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button posted to the main looper.
		shadowOf(getMainLooper()).idle();

		assertTrue(settings.isFinishing());
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		// The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other bits set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
		assertEquals(null, ApplicationCivo.currentUser);
		assertEquals(null, UserPrefs.getInstance().getToken());
		assertEquals(null, UserPrefs.getInstance().getInviteCode());
		assertFalse(SocialConnectHelper.getInstance().isFacebookBound());
	}

	/** The pages each button of the contact screen opens, in the screen's order. */
	private static List<String> contactPages() {
		ActivitySettingsContact screen = Robolectric.buildActivity(ActivitySettingsContact.class).setup().get();
		// The content root's first child is the layout that holds the buttons.
		ViewGroup buttons = (ViewGroup) screen.findViewById(android.R.id.content);
		buttons = (ViewGroup) buttons.getChildAt(0);
		List<String> pages = new ArrayList<String>();
		// Child 0 is skipped; each later child is clicked in layout order and must open a VIEW
		// intent.
		for (int i = 1; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).performClick();
			Intent intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			pages.add(intent.getDataString());
		}
		return pages;
	}

	@Test
	public void theContactPagesOpenInTheLayoutOfTheUsersLanguage() {
		Locale.setDefault(Locale.CHINA);
		List<String> zh = contactPages();
		// The default is set back before the second call, so it runs under US English.
		Locale.setDefault(Locale.US);

		assertEquals(Arrays.asList("http://weibo.com/examplelife", "http://www.facebook.com/exampleapp",
				"https://twitter.com/exampleapp"), zh);
		assertEquals(Arrays.asList("http://www.facebook.com/exampleapp", "https://twitter.com/exampleapp",
				"http://weibo.com/examplelife"), contactPages());
	}

	private static void tap(View view) {
		// A DOWN then UP at (1,1) toggles the switch through its touch handling rather than
		// performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void eachNetworksShareSwitchesAreStoredForTheUser() throws Exception {
		ApplicationCivo.currentUser = new User();
		// Share settings are stored per user id, so the test user needs one.
		ApplicationCivo.currentUser.id = 42;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBindSetting.class)
				.putExtra("title", R.string.share_twitter);
		ActivityBindSetting screen = Robolectric.buildActivity(ActivityBindSetting.class, intent).setup().get();

		// Sharing one's posts starts on, sharing one's likes off; shareOut 1 is off, likeOut 1 is on.
		tap(screen.findViewById(R.id.switch_share_out));
		ShareSettingDbHelper db = new ShareSettingDbHelper(screen);
		// One tap turned sharing of posts off, stored as shareOut 1, with likeOut still 0.
		assertEquals("[shareOut:1 likeOut:0 type:Twitter]", String.valueOf(db.getShareSetting(42, SocialType.Twitter)));
		tap(screen.findViewById(R.id.switch_like_out));
		// Likes turn on and posts turn back on, which inverts both stored values.
		tap(screen.findViewById(R.id.switch_share_out));
		assertEquals("[shareOut:0 likeOut:1 type:Twitter]", String.valueOf(db.getShareSetting(42, SocialType.Twitter)));
		// Facebook was never touched, so it has no stored row.
		assertEquals(null, db.getShareSetting(42, SocialType.Facebook));
	}
}

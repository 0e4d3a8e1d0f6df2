/*
 * Drives the login activity under Robolectric against a fresh stub server for each test. Tests
 * click and type on the real views and wait for the app's background calls with await. They then
 * check a toast, the next started activity, or the stub's Store, whose users, outbox, socials and
 * tokens show what the app sent. The Facebook, Weibo and Twitter tests share signUpThenLogIn,
 * which signs in twice: once to register through the profile screen, then again after clearing the
 * saved token, to log in as the same user.
 */
package im.civo.client.ui;

import static im.civo.client.TestHelper.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.weiboapi.sdk.client.Weibo;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.config.AppConfig;
import im.civo.client.model.User;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.Store;
import im.civo.stub.StubServer;
import im.civo.stub.TwitterStub;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, password reset and sign-up (by e-mail and social accounts) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
	/**
	 * The stub server's records, read to check what the app stored on the server.
	 */
	private Store store;
	/**
	 * Kept so the Twitter test can hand the browser's return to the same activity through
	 * newIntent.
	 */
	private ActivityController<ActivityLogin> controller;
	private ActivityLogin login;

	@Before
	public void startService() throws Exception {
		// The server URL must be set before any activity is built, because the launcher calls the
		// server as soon as it starts.
		AppConfig.setServerUrl(StubServer.start());
		store = StubServer.store();
		UserPrefs.getInstance().clear();
		// A fresh start: no home screen is left from an earlier run.
		ActivityMain.instance = null;
		ApplicationCivo.currentUser = null;
		ApplicationCivo.signUpAvatarUrl = "";
	}

	@After
	public void stopService() {
		StubServer.stop();
		// minVersion is static, so without this reset the upgrade test's value would carry into
		// every test after it.
		StubServer.minVersion = "1.0";
	}

	private Fragment shown() {
		// Null until a fragment is shown; the upgrade test relies on this to prove the screen
		// never got past the version check.
		return login.getSupportFragmentManager().findFragmentById(R.id.f_user_login_fragment_container);
	}

	/** Starts the launcher as the app does, and waits for the login screen. */
	private void start() throws Exception {
		controller = Robolectric.buildActivity(ActivityLogin.class).setup();
		login = controller.get();
		// The login fragment appears only after the launcher's background call returns, so idling
		// the looper once is not enough.
		await(() -> shown() instanceof LoginMainFragment);
	}

	private void click(int id) {
		login.findViewById(id).performClick();
		// Idling runs the UI work the click posted. Work on background threads still needs await.
		shadowOf(getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private void awaitToast(int text) throws Exception {
		String expected = login.getString(text);
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting stops the next wait for the same text from matching this toast. The
		// invalid-account test waits for the same string twice in a row.
		ShadowToast.reset();
	}

	/** An account registered on the server; its token. */
	private static String account(String email, String password) throws Exception {
		User user = new User();
		user.account = email;
		// A new session is allocated first, and the account is then registered on it.
		String token = RemoteHelper.getInstance().allocate("US", "en").accessToken;
		RemoteHelper.getInstance().register(token, user, password, "");
		return token;
	}

	private void awaitStarted(Activity activity, Class<?> target) throws Exception {
		await(activity::isFinishing);
		// getNextStartedActivity takes the intent off the queue, so each start can be checked only
		// once.
		assertEquals(target.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private Map<String, Object> user(String key, String value) {
		for (Map<String, Object> user : store.users.values()) {
			if (value.equals(user.get(key))) {
				return user;
			}
		}
		// The search is linear over all users and returns the first match.
		throw new AssertionError("no user with " + key + " " + value);
	}

	@Test
	public void startShowsTheLoginScreenWithoutATokenAndHomeWithOne() throws Exception {
		// With no saved token, the launcher stays on the login screen and starts nothing.
		start();
		assertNull(shadowOf(login).getNextStartedActivity());

		UserPrefs.getInstance().setToken(account("ann@example.com", "secret"));
		// A second launcher with a valid token goes straight to the home screen and loads the
		// user.
		login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		awaitStarted(login, ActivityMain.class);
		assertEquals("ann@example.com", ApplicationCivo.currentUser.account);
	}

	@Test
	public void anOutdatedVersionIsToldToUpgradeAndGoesNoFurther() throws Exception {
		// The server asks for at least 2.0, so the app shows an upgrade dialog before any
		// fragment. Its positive button ends the activity.
		StubServer.minVersion = "2.0";
		login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(shown());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInWithEmailAndPassword() throws Exception {
		account("ann@example.com", "secret");
		start();
		click(R.id.btn_fragment_regist_login);
		type(R.id.et_fragment_login_action_email, "ann@example.com");
		type(R.id.et_fragment_login_action_password, "secret");
		click(R.id.btn_fragment_login_action_submit);
		awaitStarted(login, ActivityMain.class);
		assertEquals("ann@example.com", RemoteHelper.getInstance().getMe(UserPrefs.getInstance().getToken()).account);
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordIsAnInvalidAccount() throws Exception {
		account("ann@example.com", "secret");
		start();
		click(R.id.btn_fragment_regist_login);
		type(R.id.et_fragment_login_action_email, "ann@example.com");
		// The first submit has no password and the second a wrong one; both give the same toast
		// and leave no token saved.
		click(R.id.btn_fragment_login_action_submit);
		awaitToast(R.string.invalid_account);
		type(R.id.et_fragment_login_action_password, "wrong");
		click(R.id.btn_fragment_login_action_submit);
		awaitToast(R.string.invalid_account);
		assertTrue(!login.isFinishing() && UserPrefs.getInstance().getToken() == null);
	}

	@Test
	public void askForAPasswordResetMail() throws Exception {
		account("ann@example.com", "secret");
		start();
		click(R.id.btn_fragment_regist_login);
		click(R.id.tv_fragment_login_forget_password);
		// The checks run in order: a malformed address is rejected locally, an unknown one by the
		// server, and neither sends mail.
		type(R.id.et_fragment_forget_email, "ann@example");
		click(R.id.btn_fragment_forget_password_submit);
		awaitToast(R.string.invalid_mail_input);
		type(R.id.et_fragment_forget_email, "bob@example.com");
		click(R.id.btn_fragment_forget_password_submit);
		awaitToast(R.string.invalid_forget_mail);
		assertEquals(0, store.outbox.size());

		type(R.id.et_fragment_forget_email, "ann@example.com");
		click(R.id.btn_fragment_forget_password_submit);
		awaitToast(R.string.operation_forget_password_success);
		assertEquals("ann@example.com", store.outbox.get(0).get("to"));
	}

	@Test
	public void registerWithEmailThenProfileThenTheFirstPhotoGuide() throws Exception {
		long inviter = store.newUser("US", "en");
		// The invite code "HELLO" belongs to the inviter, so that store.invitedBy can be checked
		// at the end.
		store.inviteCodes.put("HELLO", inviter);
		start();
		click(R.id.btn_fragment_regist_regist);
		type(R.id.et_fragment_regist_info_nickname, "Ann");
		type(R.id.et_fragment_regist_info_email, "ann@example.com");
		type(R.id.et_fragment_regist_info_password, "secret");
		click(R.id.btn_fragment_regist_info_submit);
		await(() -> shown() instanceof RegistProfileFragment);

		click(R.id.btn_fragment_regist_profile_done);
		// Done with no gender picked shows a toast and keeps the profile screen.
		awaitToast(R.string.regist_select_gender);
		click(R.id.btn_fragment_regist_profile_female);

		// The avatar: picked from the gallery on ActivityUserAvatar, handed back and uploaded.
		click(R.id.l_fragment_regist_profile_bg);
		// Kept so the avatar screen's result goes back to the login activity under the request it
		// started.
		Intent pick = shadowOf(login).getNextStartedActivity();
		ActivityUserAvatar avatar = Robolectric.buildActivity(ActivityUserAvatar.class, pick).setup().get();
		// Starts the gallery pick; its intent is the avatar screen's next started activity.
		avatar.albums(null);
		File photo = new File(login.getFilesDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// Three bytes, so the uploaded file can be recognised by its length of 3 in store.files.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		shadowOf(avatar).receiveResult(shadowOf(avatar).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
		shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(avatar).getResultIntent());
		// The upload runs in the background, and signUpAvatarUrl is set when it completes.
		await(() -> !ApplicationCivo.signUpAvatarUrl.isEmpty());
		String avatarUrl = ApplicationCivo.signUpAvatarUrl;

		click(R.id.tv_fragment_regist_profile_invite_code);
		type(R.id.et_fragment_regist_profile_invite_code, "HELLO");
		click(R.id.img_fragment_regist_profile_back);
		click(R.id.btn_fragment_regist_profile_done);
		awaitStarted(login, ActivityUserGuidePhoto.class);

		Map<String, Object> ann = user("account", "ann@example.com");
		// Nickname, gender "f" for the female button, and the uploaded avatar's URL, all as saved
		// on the server.
		assertEquals("Ann f " + avatarUrl, ann.get("nickname") + " " + ann.get("gender") + " " + ann.get("resUrl"));
		assertEquals(3, store.files.get(Uri.parse(avatarUrl).getLastPathSegment()).length);
		assertEquals(Long.valueOf(inviter), store.invitedBy.get(ann.get("id")));
		// The password given at sign-up logs in on the server.
		RemoteHelper.getInstance().login("ann@example.com", "secret");

		// The guide is built by hand, because awaitStarted only checks the intent that starts it.
		ActivityUserGuidePhoto guide = Robolectric.buildActivity(ActivityUserGuidePhoto.class).setup().get();
		guide.showPhoto(null);
		shadowOf(getMainLooper()).idle();
		guide.findViewById(R.id.btn_fragment_user_guide_takingphoto).performClick();
		Intent photoIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(ActivityTakingPhoto.class.getName(), photoIntent.getComponent().getClassName());
		assertTrue(photoIntent.getBooleanExtra("isFristUse", false));

		// A volume key leaves the guide's page up; back closes it, then the guide.
		press(guide, KeyEvent.KEYCODE_VOLUME_UP);
		// The volume key is not consumed as a back press; the guide's button is still there.
		assertNotNull(guide.findViewById(R.id.btn_fragment_user_guide_takingphoto));
		press(guide, KeyEvent.KEYCODE_BACK);
		assertNull(guide.findViewById(R.id.btn_fragment_user_guide_takingphoto));
		press(guide, KeyEvent.KEYCODE_BACK);
		assertTrue(guide.isFinishing());
	}

	private static void press(Activity activity, int key) {
		// Both halves of a key press are sent, and then the posted work runs.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void signUpDetailsAreCheckedInOrder() throws Exception {
		// An account already registered for this address makes the last step fail on the server.
		account("ann@example.com", "secret");
		start();
		click(R.id.btn_fragment_regist_regist);
		// Both the nickname and the e-mail are bad, yet only the nickname toast appears, so the
		// nickname is checked first.
		type(R.id.et_fragment_regist_info_nickname, "An");
		type(R.id.et_fragment_regist_info_email, "ann@example");
		click(R.id.btn_fragment_regist_info_submit);
		awaitToast(R.string.invalid_nickname);
		type(R.id.et_fragment_regist_info_nickname, "Ann");
		click(R.id.btn_fragment_regist_info_submit);
		awaitToast(R.string.invalid_account);
		type(R.id.et_fragment_regist_info_email, "ann@example.com");
		// Five characters are refused locally and six are accepted; the duplicate address is then
		// refused with invalid_mail, and the screen stays put.
		type(R.id.et_fragment_regist_info_password, "12345");
		click(R.id.btn_fragment_regist_info_submit);
		awaitToast(R.string.invalid_password_input);
		type(R.id.et_fragment_regist_info_password, "123456");
		click(R.id.btn_fragment_regist_info_submit);
		awaitToast(R.string.invalid_mail);
		assertTrue(shown() instanceof RegistInfoFragment);
	}

	/** A new social account signs up (its gender and name given), then logs in once bound. */
	private void signUpThenLogIn(String platform, String uid, String name, String gender, Callable<Void> signIn) throws Exception {
		start();
		signIn.call();
		await(() -> shown() instanceof RegistProfileFragment);
		if (gender == null) {
			click(R.id.btn_fragment_regist_profile_done);
			awaitToast(R.string.regist_select_gender);
			click(R.id.btn_fragment_regist_profile_male);
			gender = "m";
		}
		click(R.id.btn_fragment_regist_profile_done);
		awaitStarted(login, ActivityUserGuidePhoto.class);
		Map<String, Object> user = user("nickname", name);
		assertEquals(user.get("id"), store.socials.get(platform + ":" + uid));
		assertEquals(gender, user.get("gender"));

		UserPrefs.getInstance().clear();
		ApplicationCivo.currentUser = null;
		start();
		signIn.call();
		awaitStarted(login, ActivityMain.class);
		// The saved token belongs to the user the first run created.
		assertEquals(user.get("id"), store.tokens.get(UserPrefs.getInstance().getToken()));
	}

	@Test
	public void signUpThenLogInWithFacebook() throws Exception {
		// Facebook's "female" becomes "f", so no gender prompt appears.
		signUpThenLogIn("facebook", "fb1", "Fay", "f", () -> {
			Session.openForTest(new GraphUser(new JSONObject("{id:'fb1',name:'Fay',gender:'female'}")));
			click(R.id.img_fragment_regist_fb);
			return null;
		});
	}

	/** No Facebook profile leaves the login screen; one without a gender, when login fails, says so. */
	@Test
	public void facebookWithoutAProfileOrAGenderAndAFailedLogin() throws Exception {
		start();
		// With no profile, nothing happens and the main login fragment stays shown.
		Session.openForTest(null);
		click(R.id.img_fragment_regist_fb);
		assertTrue(shown() instanceof LoginMainFragment);

		// With the server stopped, the login call fails: the app shows operation_fail and closes
		// its progress dialog.
		StubServer.stop();
		Session.openForTest(new GraphUser(new JSONObject("{id:'fb1',name:'Fay'}")));
		click(R.id.img_fragment_regist_fb);
		awaitToast(R.string.operation_fail);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void signUpThenLogInWithWeibo() throws Exception {
		// Set once before both runs, so both sign-ins return the same Weibo profile.
		Weibo.signInForTest(new JSONObject("{id:'wb1',screen_name:'Wei',gender:'m',profile_image_url:''}"));
		signUpThenLogIn("sinaweibo", "wb1", "Wei", "m", () -> {
			click(R.id.img_fragment_regist_wb);
			return null;
		});
	}

	@Test
	public void signUpThenLogInWithTwitter() throws Exception {
		TwitterStub twitter = new TwitterStub();
		// twitterConfiguration reads twitterUrl on each call, so this points every later Twitter
		// call at the stub.
		AppConfig.twitterUrl = twitter.start();
		try {
			signUpThenLogIn("twitter", "1000", "tom", null, () -> {
				click(R.id.img_fragment_regist_tw);
				// The browser: Twitter's page signs tom in and sends him back to the app.
				await(() -> shadowOf(login).peekNextStartedActivity() != null);
				Uri page = shadowOf(login).getNextStartedActivity().getData();
				HttpURLConnection browser = (HttpURLConnection) new URL(page + "&screen_name=tom").openConnection();
				browser.setInstanceFollowRedirects(false);
				browser.getResponseCode();
				controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
				return null;
			});
			// Tom's avatar, Twitter's profile picture, is one that the app can download.
			String avatar = (String) user("nickname", "tom").get("resUrl");
			// The stored avatar URL must give a non-empty download.
			assertTrue(RemoteHelper.getInstance().downloadFile(avatar, null, null, null, false).length > 0);
		} finally {
			// Stopped in finally, so a failing test does not leave the stub running.
			twitter.stop();
		}
	}
}

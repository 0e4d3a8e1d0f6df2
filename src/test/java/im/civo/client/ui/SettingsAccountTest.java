/*
 * Robolectric tests for the account screens: changing the password, binding an email, and sending
 * feedback, each checked in the stub service and in the app's state. A user is signed up through
 * TestHelper, a screen is built, its fields are filled, and its click handler is called with a
 * null view. The result is then awaited through the toast the screen's background task shows. type
 * and awaitToast are package-visible statics that SettingsTest reuses.
 */
package im.civo.client.ui;

import static im.civo.client.TestHelper.await;
import static im.civo.client.TestHelper.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.EditText;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.config.AppConfig;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.StubServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {
	/**
	 * One shared client, used to read the stub's view of the user and to try logins directly.
	 */
	private final RemoteHelper remote = RemoteHelper.getInstance();

	@Before
	public void startService() throws Exception {
		// Each test gets a fresh stub, so accounts from one test never clash with the next.
		AppConfig.setServerUrl(StubServer.start());
	}

	@After
	public void stopService() {
		StubServer.stop();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the screen's task to show its toast, and checks it. */
	static void awaitToast(Activity activity, int message) throws Exception {
		// Any toast counts, so each test shows at most one before checking its text against the
		// expected string.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The new password is typed twice, into the new and confirm fields, so only the old-password
	 * check can fail.
	 */
	private ActivitySettingsPassword changePassword(String origin, String password) throws Exception {
		ActivitySettingsPassword screen = Robolectric.buildActivity(ActivitySettingsPassword.class).setup().get();
		type(screen, R.id.et_settings_password_origin, origin);
		type(screen, R.id.et_settings_password_new, password);
		type(screen, R.id.et_settings_password_again, password);
		screen.modify(null);
		return screen;
	}

	@Test
	public void changingThePasswordSignsInWithTheNewOneUnderANewToken() throws Exception {
		String token = signUp("ann@example.com", "secret1");

		awaitToast(changePassword("secret1", "secret22"), R.string.operation_suc);

		// A successful change stores a new token, which must still identify the same account.
		String newToken = UserPrefs.getInstance().getToken();
		assertNotEquals(token, newToken);
		assertEquals("ann@example.com", remote.getMe(newToken).account);
		// login throws if the password is not accepted, so reaching the end proves the new one
		// works.
		remote.login("ann@example.com", "secret22");
	}

	@Test
	public void aPasswordChangeWithTheWrongPasswordIsRefusedAndKeepsTheOld() throws Exception {
		String token = signUp("ann@example.com", "secret1");

		awaitToast(changePassword("wrong1", "secret22"), R.string.operation_fail);

		assertEquals(token, UserPrefs.getInstance().getToken());
		remote.login("ann@example.com", "secret1");
		// The new password must be refused, with the service's "invalid_account" message.
		try {
			remote.login("ann@example.com", "secret22");
			fail();
		} catch (ApiException e) {
			assertEquals("invalid_account", e.getMessage());
		}
	}

	private ActivitySettingsEmail bindEmail(String email) throws Exception {
		ActivitySettingsEmail screen = Robolectric.buildActivity(ActivitySettingsEmail.class).setup().get();
		type(screen, R.id.et_settings_mail, email);
		type(screen, R.id.et_settings_password, "secret1");
		screen.bind(null);
		return screen;
	}

	@Test
	public void anEmailBoundToASocialAccountBecomesItsLogin() throws Exception {
		// An empty account and null password sign up as a social-only user.
		String token = signUp("", null);

		ActivitySettingsEmail screen = bindEmail("bob@example.com");
		awaitToast(screen, R.string.operation_suc);

		assertTrue(screen.isFinishing());
		// Both the in-memory user and the service record take the email as the account.
		assertEquals("bob@example.com", ApplicationCivo.currentUser.account);
		assertEquals("bob@example.com", remote.getMe(token).account);
		remote.login("bob@example.com", "secret1");
	}

	@Test
	public void anEmailAlreadyTakenIsNotBound() throws Exception {
		signUp("ann@example.com", "secret1");
		// The second, social-only user tries to take the first user's email.
		String token = signUp("", null);

		awaitToast(bindEmail("ann@example.com"), R.string.hud_email_reduplicate);

		assertEquals("", ApplicationCivo.currentUser.account);
		assertEquals("", remote.getMe(token).account);
	}

	@Test
	public void feedbackReachesTheServiceTrimmedWithTheContactMail() throws Exception {
		signUp("ann@example.com", "secret1");
		ActivitySettingsFeedBack screen = Robolectric.buildActivity(ActivitySettingsFeedBack.class).setup().get();
		type(screen, R.id.et_settings_feedback_content, "  Nice app \n");
		type(screen, R.id.et_settings_feedback_mail, "me@example.com");

		screen.feedback(null);
		awaitToast(screen, R.string.operation_suc);

		Map<String, Object> sent = StubServer.store().feedback.get(0);
		// Surrounding spaces and the trailing newline are trimmed before sending.
		assertEquals("Nice app", sent.get("content"));
		assertEquals("me@example.com", sent.get("email"));
		assertEquals(ApplicationCivo.currentUser.id, sent.get("uid"));
	}
}

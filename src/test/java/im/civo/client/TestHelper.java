package im.civo.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import im.civo.client.model.User;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.Store;
import im.civo.stub.StubServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the tests share: waiting on the app's tasks, and users of the stub service. */
public final class TestHelper {
	private static final Map<Long, String> tokens = new HashMap<Long, String>();

	private TestHelper() {
	}

	/** Runs the main looper until done holds: tasks run on background threads. */
	public static void await(Callable<Boolean> done) throws Exception {
		await(Duration.ZERO, done);
	}

	/** Runs the main looper, its clock moving on by tick each round, until done holds. */
	public static void await(Duration tick, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idleFor(tick);
		}
	}

	/** A user of the service with a session. */
	public static long user(String nickname) {
		Store store = StubServer.store();
		long id = store.newUser("US", "en");
		store.users.get(id).put("nickname", nickname);
		tokens.put(id, (String) store.newToken(id).get("access_token"));
		return id;
	}

	public static String token(long uid) {
		return tokens.get(uid);
	}

	/** Signs the app in as a new user. */
	public static long signIn(String nickname) throws Exception {
		long id = user(nickname);
		UserPrefs.getInstance().setToken(token(id));
		ApplicationCivo.currentUser = RemoteHelper.getInstance().getMe(token(id));
		return id;
	}

	/**
	 * Registers a user with the service (with an e-mail account, or with Facebook when account is
	 * "") and signs the app in as him; returns his token.
	 */
	public static String signUp(String account, String password) throws Exception {
		RemoteHelper remote = RemoteHelper.getInstance();
		String token = remote.allocate("US", "en").accessToken;
		User user = new User();
		user.account = account;
		user.nickname = "Ann";
		if (account.isEmpty()) {
			remote.registerWithFacebook(token, user, "", "fb-" + token, "");
		} else {
			remote.register(token, user, password, "");
		}
		UserPrefs.getInstance().setToken(token);
		ApplicationCivo.currentUser = remote.getMe(token);
		return token;
	}
}

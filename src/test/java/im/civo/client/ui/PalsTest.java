package im.civo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;

import im.civo.client.R;
import im.civo.client.config.AppConfig;
import im.civo.client.model.User2;
import im.civo.client.util.UserPrefs;
import im.civo.stub.StubServer;
import im.civo.stub.Store;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PalsTest {
	Store store;
	long me;

	@Before
	public void signIn() throws Exception {
		AppConfig.setServerUrl(StubServer.start());
		store = StubServer.store();
		me = user("me", 0);
		UserPrefs.getInstance().setToken((String) store.newToken(me).get("access_token"));
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/** A registered user named name, latitude degrees north of the equator. */
	long user(String name, double latitude) {
		long id = store.newUser("US", "en");
		store.users.get(id).put("nickname", name);
		store.users.get(id).put("isregister", 1);
		store.users.get(id).put("latitude", latitude);
		return id;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idle();
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void pokingAPartnerLeavesThemAPoke() throws Exception {
		long bob = user("bob", 0);
		User2 partner = new User2();
		partner.id = bob;
		final ActivityPoke poke = Robolectric.buildActivity(ActivityPoke.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityPoke.class).putExtra("partner", partner)).setup().get();

		poke.findViewById(R.id.img_yes).performClick();
		waitFor(() -> poke.isFinishing());

		assertEquals(text(R.string.operation_suc), toast());
		Map<String, Object> message = store.messages.get(bob).get(0);
		assertEquals(18, message.get("msgType"));
		assertEquals(me, ((Map<?, ?>) message.get("user")).get("id"));
	}
}

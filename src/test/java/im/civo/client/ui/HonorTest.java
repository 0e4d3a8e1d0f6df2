/*
 * Checks the honor, invite-code and recommended-apps screens against a stub server that each test
 * starts before it runs and stops after it. Each test seeds the server's store with users,
 * contents, favorites and matches, opens a screen through Robolectric, and waits for loading to
 * finish. Then it asserts the counts, distances and texts shown, or the uploads a share button
 * records. The static helpers from TestHelper and CommentsTest sign users in and create their
 * located contents.
 */
package im.civo.client.ui;

import static android.os.Looper.getMainLooper;
import static im.civo.client.TestHelper.await;
import static im.civo.client.TestHelper.signIn;
import static im.civo.client.TestHelper.token;
import static im.civo.client.TestHelper.user;
import static im.civo.client.ui.CommentsTest.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.weiboapi.sdk.client.Weibo;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.config.AppConfig;
import im.civo.client.model.User;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.StubServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HonorTest {
	/**
	 * Used to fetch Bob's profile with Ann's token, so his page opens with the user object the
	 * service returns.
	 */
	private final RemoteHelper remote = RemoteHelper.getInstance();

	@Before
	public void startService() throws Exception {
		// The server URL must be set before any screen is built, because every screen loads its
		// data from it when created.
		AppConfig.setServerUrl(StubServer.start());
	}

	@After
	public void stopService() {
		StubServer.stop();
	}

	/**
	 * Trimmed so that padding in the layout text does not break the exact comparisons.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	/**
	 * Builds the screen with both extras it reads. The scroll view becoming visible marks the end
	 * of loading. Idling the main looper then runs the UI updates that were posted, so the
	 * assertions see final values.
	 */
	private static ActivityHonor openHonor(User user, boolean isMe) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHonor.class).putExtra("user", user).putExtra("isMe", isMe);
		final ActivityHonor screen = Robolectric.buildActivity(ActivityHonor.class, intent).setup().get();
		await(() -> screen.scrollView.getVisibility() == View.VISIBLE);
		shadowOf(getMainLooper()).idle();
		return screen;
	}

	@Test
	public void theHonorPageShowsWhatTheServiceCountsAndOnlyOnesOwnHasTheLevels() throws Exception {
		long me = signIn("Ann"), bob = user("Bob");
		long now = System.currentTimeMillis();
		// 3 * 24 * 3600 * 1000 ms is three days; the extra 1000 ms puts the sign-up just past that
		// mark, so the record-days field reads 3.
		StubServer.store().users.get(me).put("createdAt", now - 3 * 24 * 3600 * 1000L - 1000);
		long paris = content(me, "latitude", 48.8566, "longitude", 2.3522, "location", "Paris");
		long london = content(me, "latitude", 51.5074, "longitude", -0.1278, "location", "London");
		// The four and three favoriting users add up to the 7 likes asserted below.
		StubServer.store().favorites.put(paris, new HashSet<Long>(Arrays.asList(1L, 2L, 3L, 4L)));
		StubServer.store().favorites.put(london, new HashSet<Long>(Arrays.asList(1L, 2L, 3L)));
		content(bob, "latitude", 35.6762, "longitude", 139.6503, "location", "Tokyo");
		content(bob, "latitude", 34.6937, "longitude", 135.5023, "location", "Osaka");
		// The one matched pair gives the exchange count of 1 and makes Bob's two cities count as
		// the partners' travel.
		StubServer.store().matches.add(StubServer.answer("id", 1L, "a", me, "b", bob, "createdAt", now, "relation", "matched"));

		ActivityHonor screen = openHonor(ApplicationCivo.currentUser, true);
		// 7 likes and 1 match: level 1 (5) and 30% of the way to level 2 (15).
		assertEquals("30%", text(screen, R.id.tv_honor_experience_percent));
		assertEquals(1, StubServer.store().users.get(me).get("rank"));
		assertEquals("7", text(screen, R.id.tv_honor_like_desc));
		assertEquals("1", text(screen, R.id.tv_honor_exchange_desc));
		assertEquals("2", text(screen, R.id.tv_honor_jump_desc));
		// Each travel figure is the distance between the two coordinates of that user's contents:
		// Paris–London for Ann, Tokyo–Osaka for Bob.
		assertEquals("343km", text(screen, R.id.tv_honor_distance_desc));
		assertEquals("3", text(screen, R.id.tv_honor_record_day_desc));
		assertEquals("You have travelled 343km through 2 cities", text(screen, R.id.tv_honor_mytravel));
		assertEquals("Your partners have travelled 392km through 2 cities", text(screen, R.id.tv_honor_paltravel));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.l_honor_levelall).getVisibility());
		assertEquals("3 matches a day", text(screen, R.id.level_2_match));
		// Both users' places are on the map, one's own selected.
		assertEquals(4, screen.mapFragment.users.size());
		assertTrue(((LocatedUser) screen.mapFragment.users.get(0)).selected);
		assertTrue(!((LocatedUser) screen.mapFragment.users.get(3)).selected);

		// Bob's page opened with isMe false hides the levels and the Facebook share. It reports
		// his own travel under the "You have" text.
		ActivityHonor partners = openHonor(remote.getUser(token(me), bob), false);
		assertEquals(View.GONE, partners.findViewById(R.id.l_honor_levelall).getVisibility());
		assertEquals(View.GONE, partners.findViewById(R.id.img_honor_facebook).getVisibility());
		assertEquals("0", text(partners, R.id.tv_honor_like_desc));
		assertEquals("You have travelled 392km through 2 cities", text(partners, R.id.tv_honor_mytravel));
	}

	@Test
	public void onesOwnPageKeepsItsLevelsWhenRecreatedTwiceWithoutTheUserInMemory() throws Exception {
		signIn("Ann");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHonor.class).putExtra("user", ApplicationCivo.currentUser).putExtra("isMe", true);
		Bundle saved = new Bundle();
		// Only the saved state outlives this first instance, because the current user is cleared
		// next.
		Robolectric.buildActivity(ActivityHonor.class, intent).setup().saveInstanceState(saved);
		ApplicationCivo.currentUser = null;
		// Two rounds check that a bundle saved by a restored screen still carries what is needed
		// to show the levels.
		for (int time = 0; time < 2; time++) {
			ActivityController<ActivityHonor> restored = Robolectric.buildActivity(ActivityHonor.class, intent).setup(saved);
			await(() -> restored.get().scrollView.getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, restored.get().findViewById(R.id.l_honor_levelall).getVisibility());
			saved = new Bundle();
			restored.saveInstanceState(saved);
		}
	}

	@Test
	public void theAchievementImageIsSharedToFacebook() throws Exception {
		signIn("Ann");
		ActivityHonor screen = openHonor(ApplicationCivo.currentUser, true);
		Session.openForTest(new GraphUser(new JSONObject().put("id", "fb-ann").put("name", "Ann")));
		// Counted before the click so the check finds exactly one new upload, whatever earlier
		// tests recorded.
		int before = Request.uploads.size();

		screen.findViewById(R.id.img_honor_facebook).performClick();

		assertEquals(before + 1, Request.uploads.size());
		Request upload = Request.uploads.get(before);
		// The picture parameter is a path to the rendered achievement image; a non-empty file
		// shows it was written.
		assertTrue(new File(upload.getParameters().getString("picture")).length() > 0);
		assertEquals(screen.getString(R.string.share_achieve_default_message, "exampleapp", screen.getString(R.string.share_achieve_0_color), "",
				"http://www.facebook.com/exampleapp"), upload.getParameters().getString("message"));
	}

	@Test
	public void theInviteCodeIsShownAndTheInvitationSharedToWeibo() throws Exception {
		signIn("Ann");
		final Activity screen = Robolectric.buildActivity(ActivityInviteCode.class).setup().get();
		// The code is fetched after the screen opens, so the test waits for the field to fill.
		await(() -> !text(screen, R.id.tv_invite_code).isEmpty());
		String code = text(screen, R.id.tv_invite_code);
		assertEquals(code, UserPrefs.getInstance().getInviteCode());
		// The service accepts the code that the screen displays.
		assertEquals(true, remote.verifyAccount("cy@example.com", code).get("inviteCode"));

		Weibo.signInForTest(new JSONObject().put("id", "w-ann").put("screen_name", "ann"));
		int before = Weibo.uploads.size();
		screen.findViewById(R.id.img_invite_code_weibo).performClick();

		assertEquals(before + 1, Weibo.uploads.size());
		JSONObject post = Weibo.uploads.get(before);
		assertEquals(screen.getString(R.string.share_invite_default_message, "@examplelife", code, "http://weibo.com/examplelife"), post.getString("text"));
		assertTrue(new File(post.getString("pic")).length() > 0);
	}

	@Test
	public void theRecommendedAppsAreListedAndOpenTheirLinks() throws Exception {
		signIn("Ann");
		final ActivityApps screen = Robolectric.buildActivity(ActivityApps.class).setup().get();
		// The progress bar hiding marks the end of loading; idling then lets the list lay out its
		// rows.
		await(() -> screen.progressBar.getVisibility() == View.GONE);
		shadowOf(getMainLooper()).idle();

		assertEquals(2, screen.appList.getCount());
		View row = screen.appList.getChildAt(1);
		assertEquals("Notes", ((TextView) row.findViewById(R.id.tv_app_list_name)).getText().toString());
		assertEquals("Write things down", ((TextView) row.findViewById(R.id.tv_app_list_info)).getText().toString());
		row.performClick();
		// Tapping a row starts an activity whose data is the app's link.
		assertEquals(Uri.parse("http://example.com/notes"), shadowOf(screen).getNextStartedActivity().getData());
	}
}

/*
 * Robolectric tests of the home screen, its drawer, the messages list and the bonus and pal
 * screens opened from messages, all against a stub server. Before each test the server is started
 * and a registered user "me" is created. Its token is stored in UserPrefs and the current user is
 * cleared, so screens load that user from the service. Helpers write users, tokens and follows
 * straight into the store. Other data goes through the remote client or `store.addMessage`.
 * `home`, `pull`, `scrollToEnd` and `messages` wrap the waits each screen needs before a test can
 * assert. The store, UserPrefs and `ApplicationCivo.currentUser` are static state, which is why
 * setup resets them for each test.
 */
package im.civo.client.ui;

import static im.civo.client.TestHelper.await;
import static android.os.Looper.getMainLooper;
import static im.civo.stub.StubServer.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.adapter.MainMessageAdapter;
import im.civo.client.config.AppConfig;
import im.civo.client.model.Content;
import im.civo.client.model.User;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.Store;
import im.civo.stub.StubServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Store of the server started for the current test, replaced on each start.
	 */
	Store store;
	long me;

	@Before
	public void signIn() throws Exception {
		AppConfig.setServerUrl(StubServer.start());
		store = StubServer.store();
		me = user("me");
		// Clearing prefs drops tokens, match status and cached values a previous test may have
		// left.
		UserPrefs.getInstance().clear();
		UserPrefs.getInstance().setToken(token(me));
		// With no current user, screens fetch it, and `home` waits for that fetch.
		ApplicationCivo.currentUser = null;
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	long user(String name) {
		// Every test user gets country "US" and language "en". It is then given a nickname and
		// marked registered so screens treat it as a full account.
		long id = store.newUser("US", "en");
		store.users.get(id).put("nickname", name);
		store.users.get(id).put("isregister", 1);
		return id;
	}

	String token(long uid) {
		// A fresh token is minted on each call, and only its access_token string is returned.
		return (String) store.newToken(uid).get("access_token");
	}

	void follow(long a, long b) {
		// The first follow creates the follower's set, and repeating a follow adds nothing since
		// it is a set.
		store.follows.computeIfAbsent(a, k -> new HashSet<Long>()).add(b);
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails with the class name when nothing was started, then checks the target before
		// building that activity from the very intent. CommentsTest uses this helper too.
		assertNotNull(cls.getSimpleName() + " was not started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Home, once its first load, the user's load and its first match check are done. */
	ActivityMain home() throws Exception {
		final ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Ready means three things: the first list load has set an adapter, the user has loaded,
		// and the periodic match check has been queued on the screen's handler.
		await(Duration.ofMillis(10), () -> home.getListAdapter() != null && ApplicationCivo.currentUser != null && home.handler.hasCallbacks(home.matchCheckRunnable));
		return home;
	}

	/** Pulls the list down, as a finger does, and waits until the reload is done. */
	static void pull(final ActivityMain home) throws Exception {
		// All events share one timestamp. The finger goes down at y 0, moves in 20-pixel steps to
		// 900 (45 moves) and lifts there, a long enough drag to start a refresh.
		long t = SystemClock.uptimeMillis();
		home.pullRefreshList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		for (int y = 20; y <= 900; y += 20) {
			home.pullRefreshList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		home.pullRefreshList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
		await(Duration.ofMillis(10), () -> !home.pullRefreshList.isRefreshing());
	}

	static String text(ActivityMain home, int position, int id) {
		// Builds the row fresh from the adapter instead of reading laid-out children, so any
		// position can be read whatever is on screen.
		View row = home.mainListAdapter.getView(position, null, home.getListView());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeListsPalsWithTheirPlacesReloadsOnPullAndShowsTheCacheOffline() throws Exception {
		long bob = user("bob"), carol = user("carol");
		follow(me, bob);
		follow(me, carol);
		// Where the service learns where a pal is: a photo published with its coordinates, the profile image's.
		store.files.put("tokyo.jpg", new byte[1]);
		Content tokyo = new Content();
		tokyo.resUri = AppConfig.uploadHost + "p/tokyo.jpg";
		tokyo.latitude = 35.68;
		tokyo.longitude = 139.69;
		tokyo.createdAt = new Date();
		RemoteHelper.getInstance().publishContent(token(bob), tokyo, 0);
		// Carol's place comes from the coordinates sent with her profile image, longitude -0.13
		// and latitude 51.51.
		RemoteHelper.getInstance().updateProfileImage(token(carol), "bg.jpg", -0.13, 51.51);
		final ActivityMain home = home();
		assertEquals(2, home.mainListAdapter.getCount());
		assertEquals("carol", text(home, 0, R.id.tv_main_item_name));
		// Rows show the country and the city joined by " | ".
		assertEquals("United Kingdom | London", text(home, 0, R.id.tv_main_item_place));
		assertEquals("bob", text(home, 1, R.id.tv_main_item_name));
		assertEquals("Japan | Tokyo", text(home, 1, R.id.tv_main_item_place));

		// Dave is followed after the first load, so only the pull can bring him in, and he is
		// listed first.
		follow(me, user("dave"));
		pull(home);
		assertEquals(3, home.mainListAdapter.getCount());
		assertEquals("dave", text(home, 0, R.id.tv_main_item_name));

		ListView list = home.getListView();
		// Header rows count in click positions, so the offset is added. Position 2 after dave and
		// carol is bob.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + 2);
		Intent timeline = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityUserVertical.class.getName(), timeline.getComponent().getClassName());
		assertEquals(bob, timeline.getLongExtra("partnerID", 0));

		// With the server gone the reload fails, and the pull must still end and leave the three
		// rows.
		StubServer.stop();
		// A reload that fails ends the pull, and the list stays.
		pull(home);
		assertEquals(3, home.mainListAdapter.getCount());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing both network types makes the device look offline for the new screen.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// A fresh start: the user too comes from the cache.
		ApplicationCivo.currentUser = null;
		final ActivityMain offline = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Only the adapter is awaited here, since the user cannot be fetched without the server.
		await(Duration.ofMillis(10), () -> offline.getListAdapter() != null);
		assertEquals(3, offline.mainListAdapter.getCount());
		assertEquals("dave", text(offline, 0, R.id.tv_main_item_name));
	}

	@Test
	public void aMatchFoundWhileHomeShowsThePartnerAndRankRisesOpenTheUpgrade() throws Exception {
		long bob = user("bob");
		final ActivityMain home = home();
		// No match has been found yet, so the banner starts hidden.
		assertEquals(View.GONE, home.partnerFoundView.getVisibility());

		// Fourteen likes of one's photo and the match reach level 2 (15), which the poll answers without the honor page.
		long photo = store.nextId();
		store.contents.put(photo, answer("cid", photo, "from", me, "createdAt", 1L));
		HashSet<Long> likes = new HashSet<Long>();
		for (long liker = 1; liker <= 14; liker++) {
			likes.add(liker);
		}
		store.favorites.put(photo, likes);
		// The match is unread by both sides, so it counts as new for me.
		store.matches.add(answer("id", store.nextId(), "a", bob, "b", me, "createdAt", System.currentTimeMillis(),
				"relation", "matched", "unread", new HashSet<Long>(Arrays.asList(bob, me))));
		// A pull before the poll reloads the list, not the user: the poll still sees the rise.
		pull(home);
		// Advancing the clock 30 seconds lets the queued match check run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The partner entry gets its click listener once the check has shown the match.
		await(Duration.ofMillis(10), () -> home.partnerEntryView.hasOnClickListeners());

		assertEquals(View.VISIBLE, home.partnerFoundView.getVisibility());
		assertEquals(home.getString(R.string.home_found_1_partner), home.partnerFoundText.getText().toString());
		// The rank rise opens the upgrade screen, and its badge must be the level 2 image.
		ActivityUpgrade upgrade = open(ActivityUpgrade.class, shadowOf(home).getNextStartedActivity());
		ImageView badge = (ImageView) upgrade.findViewById(R.id.img_upgrade);
		assertEquals(R.drawable.upgrade_level_en_2, shadowOf(badge.getDrawable()).getCreatedFromResId());
		home.partnerEntryView.performClick();
		Intent partner = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityUserVertical.class.getName(), partner.getComponent().getClassName());
		assertEquals(bob, partner.getLongExtra("partnerID", 0));
	}

	@Test
	public void eachDrawerEntryOpensItsScreen() throws Exception {
		ActivityMain home = home();
		// The menu button opens the drawer, which shows the signed-in user's nickname.
		home.findViewById(R.id.btn_main_menu).performClick();
		assertEquals(View.VISIBLE, home.drawerView.getVisibility());
		assertEquals("me", ((TextView) home.findViewById(R.id.tv_main_drawer_name)).getText().toString());
		Object[][] entries = { { R.id.btn_main_drawer_timeline, ActivityUserVertical.class },
				{ R.id.btn_main_drawer_match, ActivityMainMatch.class }, { R.id.btn_main_drawer_photo, ActivityTakingPhoto.class },
				{ R.id.btn_main_drawer_messages, ActivityMainMessage.class }, { R.id.btn_main_drawer_pals, ActivityPals.class },
				{ R.id.btn_main_drawer_search, ActivitySearchPal.class }, { R.id.btn_main_drawer_fm, ActivityVerticalFm.class },
				{ R.id.btn_main_drawer_dismatch, ActivityDismatch.class }, { R.id.btn_main_drawer_apps, ActivityApps.class },
				{ R.id.btn_main_drawer_settings, ActivitySettings.class }, { R.id.tv_main_uploads, ActivityImageUploading.class } };
		for (Object[] entry : entries) {
			// `getNextStartedActivity` consumes the intent it returns, so each check sees only the
			// screen started by its own click.
			home.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		// A match found and not confirmed yet: the match entry opens the partner, whose timeline confirms it.
		UserPrefs.getInstance().setMatchingStatus(2);
		UserPrefs.getInstance().setLastMatchingId(42);
		home.findViewById(R.id.btn_main_drawer_match).performClick();
		Intent partner = shadowOf(home).getNextStartedActivity();
		assertEquals(42, partner.getLongExtra("partnerID", 0));
		assertTrue(partner.getBooleanExtra("isFormMenuMatch", false));
	}

	ActivityMainMessage messages(final int count) throws Exception {
		// The messages screen needs the current user, so it is fetched with the stored token
		// first.
		ApplicationCivo.currentUser = RemoteHelper.getInstance().getMe(UserPrefs.getInstance().getToken());
		final ActivityMainMessage messages = Robolectric.buildActivity(ActivityMainMessage.class).setup().get();
		// The loading dialog closes when a page load finishes, so its state marks each page as
		// done.
		await(Duration.ofMillis(10), () -> !messages.loading.isShowing());
		assertEquals(count, items(messages));
		return messages;
	}

	static int items(ActivityMainMessage messages) {
		MainMessageAdapter adapter = (MainMessageAdapter) messages.getListAdapter();
		// A screen that has set no adapter yet counts as zero items.
		return adapter == null ? 0 : adapter.items.size();
	}

	static void scrollToEnd(ActivityMainMessage messages) {
		ListView list = messages.getListView();
		// Selecting the last row and idling lays it out. The scroll listener is then given the
		// idle state directly, since no real fling happens, and that is what asks for the next
		// page.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void messagesLoadByPagesUntilNoneAreLeft() throws Exception {
		long bob = user("bob");
		for (int i = 0; i < 25; i++) {
			// Twenty-five messages give a first page of 20 and a second of 5, with the newest
			// first, so "poke 0" ends up at index 24.
			store.addMessage(me, 18, bob, null, "poke " + i);
		}
		final ActivityMainMessage messages = messages(20);
		assertEquals(View.GONE, messages.emptyView.getVisibility());
		scrollToEnd(messages);
		await(Duration.ofMillis(10), () -> !messages.loading.isShowing());
		assertEquals(25, items(messages));
		assertEquals("poke 0", ((im.civo.client.model.Message) ((MainMessageAdapter) messages.getListAdapter()).items.get(24)).text);

		// A third page request finds nothing, keeps the count and shows the empty-list toast.
		scrollToEnd(messages);
		await(Duration.ofMillis(10), () -> !messages.loading.isShowing());
		assertEquals(25, items(messages));
		assertEquals(messages.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapOnAMessageOpensItsTarget() throws Exception {
		long bob = user("bob"), carol = user("carol");
		// Two photos: mine for the like and comment targets, and Bob's for the comment on someone
		// else's photo.
		long mine = store.nextId(), bobs = store.nextId();
		store.contents.put(mine, answer("cid", mine, "from", me, "createdAt", 1L));
		store.contents.put(bobs, answer("cid", bobs, "from", bob, "createdAt", 1L));
		store.matches.add(answer("id", store.nextId(), "a", carol, "b", me, "createdAt", 1L, "relation", "dismatch",
				"unread", new HashSet<Long>()));
		// The two pal requests are made before the messages are added, so they are the last two
		// items in the list.
		RemoteHelper.getInstance().requestPal(token(carol), me);
		RemoteHelper.getInstance().requestPal(token(bob), me);
		store.addMessage(me, 14, null, null, "invite bonus");
		store.addMessage(me, 13, null, null, "ticket bonus");
		store.addMessage(me, 12, bob, null, "match");
		store.addMessage(me, 11, null, mine, "choiceness");
		store.addMessage(me, 6, bob, mine, "comment on choiceness");
		store.addMessage(me, 5, bob, mine, "like");
		store.addMessage(me, 4, bob, bobs, "comment on bob's");
		store.addMessage(me, 4, bob, mine, "comment on mine");
		// A like whose user is missing: its row shows no name, and it opens the photo too.
		store.addMessage(me, 5, null, mine, "like");
		ActivityMainMessage messages = messages(11);
		assertEquals("", ((TextView) messages.getListView().getChildAt(0).findViewById(R.id.tv_main_message_name)).getText().toString());

		// Expected targets in list order, newest first. Each entry gives the activity, an extra
		// that must be present (null when none is checked) and the partnerID expected, where 0
		// means absent.
		Object[][] targets = { { ActivityUserHorizontal.class, "isFromMessageLike", me }, { ActivityUserHorizontal.class, "isFromMessageMine", me },
				{ ActivityUserHorizontal.class, "isFromMessage", bob }, { ActivityUserHorizontal.class, "isFromMessageLike", me },
				{ ActivityHorizontalFm.class, "isFromMessage", 0L }, { ActivityHorizontalFm.class, "maxID", 0L },
				{ ActivityUserVertical.class, "partnerID", bob }, { ActivityBonus.class, null, 0L },
				{ ActivityBonusExperience.class, null, 0L }, { ActivitySearchPalConfirm.class, "pal", 0L },
				{ ActivityUserVertical.class, "relation", carol } };
		Intent intent = null;
		for (int i = 0; i < targets.length; i++) {
			shadowOf(messages.getListView()).performItemClick(i);
			intent = shadowOf(messages).getNextStartedActivity();
			assertEquals(((Class<?>) targets[i][0]).getName(), intent.getComponent().getClassName());
			assertTrue(targets[i][1] == null || intent.hasExtra((String) targets[i][1]));
			assertEquals(targets[i][2], intent.getLongExtra("partnerID", 0));
		}
	}

	@Test
	public void ticketAndInviteBonusesAreShownAndTakenOnce() throws Exception {
		// Ann registers with one's invite code: the service leaves one the bonus messages.
		RemoteHelper remote = RemoteHelper.getInstance();
		User ann = new User();
		ann.account = "ann@example.com";
		// Registering a new account with my invite code makes the service leave me the bonus
		// messages counted below.
		remote.register(remote.allocate("US", "en").accessToken, ann, "secret", remote.getInviteCode(token(me), me));
		// Sets the bonus flag on my user record before the screens read it.
		store.users.get(me).put("bonus", 1);
		final ActivityMainMessage messages = messages(2);

		shadowOf(messages.getListView()).performItemClick(0);
		final ActivityBonus bonus = open(ActivityBonus.class, shadowOf(messages).getNextStartedActivity());
		// The quota text fills in once the bonus data has loaded.
		await(Duration.ofMillis(10), () -> bonus.inviteQuotaText.getText().length() > 0);
		assertEquals("1", bonus.inviteQuotaText.getText().toString());
		// A message added before confirming shows that finishing the bonus screen reloads the
		// list, from 2 to 3 items.
		store.addMessage(me, 15, null, null, "later");
		bonus.findViewById(R.id.btn_confirm).performClick();
		await(Duration.ofMillis(10), () -> bonus.isFinishing() && !messages.loading.isShowing());
		assertEquals(2, store.users.get(me).get("quota"));
		assertEquals(3, items(messages));

		// With "later" on top, the second bonus message is now at index 2.
		shadowOf(messages.getListView()).performItemClick(2);
		final ActivityBonusExperience experience = open(ActivityBonusExperience.class, shadowOf(messages).getNextStartedActivity());
		await(Duration.ofMillis(10), () -> experience.percentageText.getText().length() > 0);
		assertEquals("+10%", experience.percentageText.getText().toString());
		experience.findViewById(R.id.btn_confirm).performClick();
		await(Duration.ofMillis(10), experience::isFinishing);
		assertEquals(10, store.users.get(me).get("experience"));

		// Opened again without an intent, each screen's confirm must fail with a toast and stay
		// open, so a bonus is taken only once.
		for (Class<? extends Activity> cls : Arrays.asList(ActivityBonus.class, ActivityBonusExperience.class)) {
			final Activity again = Robolectric.buildActivity(cls).setup().get();
			// Resetting toasts first ensures the awaited toast comes from this click.
			ShadowToast.reset();
			again.findViewById(R.id.btn_confirm).performClick();
			await(Duration.ofMillis(10), () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(again.getString(R.string.operation_fail), ShadowToast.getTextOfLatestToast());
			assertTrue(!again.isFinishing());
		}
	}

	@Test
	public void aPalRequestIsConfirmedARematchRequestRefusedAndTheDisconnectedPalReconnected() throws Exception {
		long bob = user("bob"), carol = user("carol"), photo = store.nextId();
		store.contents.put(photo, answer("cid", photo, "from", bob, "createdAt", 1L));
		Map<String, Object> match = answer("id", store.nextId(), "a", carol, "b", me, "createdAt", 1L, "relation", "dismatch",
				"unread", new HashSet<Long>());
		store.matches.add(match);
		RemoteHelper.getInstance().requestPal(token(carol), me);
		RemoteHelper.getInstance().requestPal(token(bob), me);
		final ActivityMainMessage messages = messages(2);

		// Bob's request is newer than Carol's, so it is the first row.
		shadowOf(messages.getListView()).performItemClick(0);
		final ActivitySearchPalConfirm confirm = open(ActivitySearchPalConfirm.class, shadowOf(messages).getNextStartedActivity());
		await(Duration.ofMillis(10), () -> confirm.palCountView.getText().length() > 0);
		// The count is the number of photos Bob has, one here.
		assertEquals(String.format(confirm.getString(R.string.moments_with_you), 1), confirm.palCountView.getText().toString());
		confirm.findViewById(R.id.img_pal_reconnect).performClick();
		await(Duration.ofMillis(10), () -> confirm.isFinishing() && !messages.loading.isShowing());
		assertEquals(confirm.getString(R.string.done_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(store.follows.get(me).contains(bob));
		// Confirming the request makes me follow Bob and leaves Bob a message of msgType 20 at
		// index 0 of his list.
		assertEquals(20, store.messages.get(bob).get(0).get("msgType"));

		// Carol asked for a rematch: her timeline opens, where it is refused.
		shadowOf(messages.getListView()).performItemClick(1);
		final ActivityUserVertical timeline = open(ActivityUserVertical.class, shadowOf(messages).getNextStartedActivity());
		await(Duration.ofMillis(10), () -> !timeline.adapter.loading);
		// Idling after the load lays out the timeline rows, so the rematch button can be found in
		// them.
		shadowOf(getMainLooper()).idle();
		View rematchButton = timeline.getListView().findViewById(R.id.img_user_vertical_diconnected);
		assertTrue(rematchButton.isShown());
		rematchButton.performClick();
		Activity rematch = open(ActivityVerticalDismatch.class, shadowOf(timeline).getNextStartedActivity());
		assertEquals(View.VISIBLE, rematch.findViewById(R.id.l_rematchreceive).getVisibility());
		ShadowToast.reset();
		rematch.findViewById(R.id.img_rematchreceive_no).performClick();
		await(Duration.ofMillis(10), () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(timeline.getString(R.string.operation_suc), ShadowToast.getTextOfLatestToast());
		// Refusing leaves the match as it was, still dismatched and with no rematchBy key.
		assertEquals("dismatch", match.get("relation"));
		assertTrue(!match.containsKey("rematchBy"));

		// Opening messages again still shows two rows, and Carol's is now at index 1 and opens the
		// reconnect screen.
		final ActivityMainMessage again = messages(2);
		shadowOf(again.getListView()).performItemClick(1);
		final ActivitySearchPalReconnect reconnect = open(ActivitySearchPalReconnect.class, shadowOf(again).getNextStartedActivity());
		reconnect.findViewById(R.id.img_pal_reconnect).performClick();
		await(Duration.ofMillis(10), reconnect::isFinishing);
		// Reconnecting records me as the one asking for the rematch.
		assertEquals(me, match.get("rematchBy"));
	}
}

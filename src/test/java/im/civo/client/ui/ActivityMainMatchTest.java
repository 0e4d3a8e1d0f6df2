/*
 * Robolectric tests drive ActivityMainMatch against an in-process StubServer, whose Store the
 * tests both seed and read back. signIn starts a fresh server, signs Ann in with a stub-issued
 * token, resets her matching status to 0 and puts her in Paris; stop shuts the server down after
 * each test. Other users are allocated through the same RemoteHelper and then edited directly in
 * the store. The match filters are reached through MatchTermFragment, whose rows and selections
 * the tests read through its adapter. Background work is awaited with TestHelper.await, and
 * delayed main-thread work is run by advancing the main looper's shadow.
 */
package im.civo.client.ui;

import static im.civo.client.TestHelper.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.config.AppConfig;
import im.civo.client.model.KeyValueOption;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.StubServer;
import im.civo.stub.Store;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainMatchTest {
	/**
	 * The app's singleton client; tests also act as other users through it by passing their
	 * tokens.
	 */
	private final RemoteHelper remote = RemoteHelper.getInstance();
	private Store store;
	/**
	 * Ann's access token; annId below is the store's user id for it, found through store.tokens.
	 */
	private String ann;
	private long annId;

	@Before
	public void signIn() throws Exception {
		// The app must call the stub's URL before getMe below sends any request.
		AppConfig.setServerUrl(StubServer.start());
		store = StubServer.store();
		ann = user("Ann", "f");
		annId = store.tokens.get(ann);
		UserPrefs.getInstance().setToken(ann);
		// Status 0 is the state the tests treat as neither looking nor matched; the first test
		// sees it become 1 when looking and 2 once matched.
		UserPrefs.getInstance().setMatchingStatus(0);
		// The screen reads the signed-in name from currentUser; one test sets it to null to check
		// that the screen still opens.
		ApplicationCivo.currentUser = remote.getMe(ann);
		Location paris = new Location("gps");
		paris.setLatitude(48.8566);
		paris.setLongitude(2.3522);
		// The screen sends this location when it starts looking; the first test moves it to the
		// other hemisphere.
		ApplicationCivo.lastLocation = paris;
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/** A new user of the service, with a name, gender and the coordinates of the profile image. */
	private String user(String name, String gender) throws Exception {
		// Allocates an account, then overwrites its stored name, gender and coordinates, so every
		// user made here sits at London's coordinates in the store, whatever location later
		// findMatch calls send.
		String token = remote.allocate("FR", "fr").accessToken;
		Map<String, Object> user = store.users.get(store.tokens.get(token));
		user.put("nickname", name);
		user.put("gender", gender);
		user.put("latitude", 51.5074);
		user.put("longitude", -0.1278);
		return token;
	}

	/** A photo of the user's that so many like: the experience that levels 2 (15) and 3 (30) need. */
	private void likes(long uid, int count) {
		// One piece of content by uid, liked by the ids 1 to count; a HashSet per content keeps
		// repeated likers from counting twice, so count 15 gives exactly 15 likes.
		long cid = store.nextId();
		store.contents.put(cid, StubServer.answer("cid", cid, "from", uid, "createdAt", 1L));
		for (long liker = 1; liker <= count; liker++) {
			store.favorites.computeIfAbsent(cid, k -> new HashSet<Long>()).add(liker);
		}
	}

	private static String text(ActivityMainMatch activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startingWaitsAndPollsUntilAnotherUserLooksThenShowsThePartnersCard() throws Exception {
		// South of the equator and west of Greenwich.
		ApplicationCivo.lastLocation.setLatitude(-34.6037);
		ApplicationCivo.lastLocation.setLongitude(-58.3816);
		// setup() runs create, start and resume; with no likes and no rank set, the filter entry
		// stays hidden.
		ActivityMainMatch activity = Robolectric.buildActivity(ActivityMainMatch.class).setup().get();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.r_match_entry).getVisibility());

		activity.findViewById(R.id.activity_main_match_startmatch).performClick();
		// The click must both register Ann in store.looking and set status 1; with nobody else
		// looking, the matched card stays hidden.
		await(Duration.ofSeconds(1), () -> store.looking.containsKey(annId) && UserPrefs.getInstance().getMatchingStatus() == 1);
		assertEquals(View.INVISIBLE, activity.matchedLayout.getVisibility());

		String bob = user("Bob", "m");
		long bobId = store.tokens.get(bob);
		// Bob looks from London; advancing the looper clock by 30 s lets the screen's delayed
		// polls run without real waiting.
		remote.findMatch(bob, "GB", -0.1278, 51.5074);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		await(Duration.ofSeconds(1), () -> "Bob".equals(activity.matchedNameView.getText().toString()));

		assertEquals(View.VISIBLE, activity.matchedLayout.getVisibility());
		assertEquals("United Kingdom | London", text(activity, R.id.tv_activity_main_matching_matched_location));
		// The distance is computed from the location set above to Bob's London coordinates, and
		// shown in km.
		assertEquals("11101", text(activity, R.id.tv_activity_main_matching_matched_distance));
		assertEquals("04", text(activity, R.id.tv_activity_main_matching_matched_hours));
		assertEquals("km", text(activity, R.id.tv_activity_main_matching_matched_distance_mile));
		// After the match the prefs hold status 2 and Bob's id, and the store records Ann as "a"
		// and Bob as "b", in the order they began looking.
		assertEquals(2, UserPrefs.getInstance().getMatchingStatus());
		assertEquals(bobId, UserPrefs.getInstance().getLastMatchingId());
		assertEquals(Arrays.asList(annId, bobId), Arrays.asList(store.matches.get(0).get("a"), store.matches.get(0).get("b")));
	}

	@Test
	public void confirmingTheMatchOpensThePartnersTimelineAsMatched() throws Exception {
		String bob = user("Bob", "m");
		long bobId = store.tokens.get(bob);
		// The store pairs both users before the screen exists; the prefs say "matched with Bob",
		// so the screen opens straight onto Bob's card.
		remote.findMatch(ann, "FR", 2.3522, 48.8566);
		remote.findMatch(bob, "GB", -0.1278, 51.5074);
		UserPrefs.getInstance().setMatchingStatus(2);
		UserPrefs.getInstance().setLastMatchingId(bobId);
		ActivityMainMatch activity = Robolectric.buildActivity(ActivityMainMatch.class).setup().get();
		await(Duration.ofSeconds(1), () -> "Bob".equals(activity.matchedNameView.getText().toString()));

		activity.findViewById(R.id.img_activity_main_matching_matched_confirm).performClick();

		// Confirming starts Bob's timeline with the "matched" relation and finishes this screen;
		// afterwards the status returns to 0 and the server holds no unread match for Ann.
		Intent timeline = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityUserVertical.class.getName(), timeline.getComponent().getClassName());
		assertEquals(bobId, timeline.getLongExtra("partnerID", 0));
		assertEquals("matched", timeline.getStringExtra("relation"));
		assertTrue(activity.isFinishing());
		await(Duration.ofSeconds(1), () -> UserPrefs.getInstance().getMatchingStatus() == 0);
		assertTrue(remote.getUnreadMatching(ann, annId).newMatches.isEmpty());
	}

	/** Opens the filters from the match entry, as the user does. */
	private static MatchTermFragment openTerms(ActivityMainMatch activity) throws Exception {
		// The fragment is added asynchronously, so the test waits for its tag; idling the looper
		// then lets its view and adapter finish building before it is returned.
		activity.findViewById(R.id.r_match_entry).performClick();
		await(Duration.ofSeconds(1), () -> activity.getSupportFragmentManager().findFragmentByTag("fragmentMatchTerm") != null);
		shadowOf(getMainLooper()).idle();
		return (MatchTermFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentMatchTerm");
	}

	/** The list row at position, as the terms list shows it now. */
	private static View row(MatchTermFragment terms, int position) {
		// Builds a fresh row with no convertView, so each call shows the adapter's state at that
		// moment; tests call it again after every click instead of keeping old views.
		ListView list = (ListView) terms.getView().findViewById(R.id.lv_term);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void filtersChosenAtLevelTwoReachTheServerAndDecideWhoIsMatched() throws Exception {
		// 15 likes and rank 2 open the filters with a single row. Dora stores gender term 3 and
		// Carl stores none, so once Ann picks term 3 only Dora matches her and Carl is left
		// looking.
		likes(annId, 15);
		ApplicationCivo.currentUser.rank = 2;
		String carl = user("Carl", "m");
		String dora = user("Dora", "f");
		remote.updateMatchTerms(dora, Collections.singletonMap("gender", 3));
		remote.findMatch(carl, "FR", 2.35, 48.85);
		remote.findMatch(dora, "FR", 2.35, 48.85);
		ActivityMainMatch activity = Robolectric.buildActivity(ActivityMainMatch.class).setup().get();

		MatchTermFragment terms = openTerms(activity);
		assertEquals(1, terms.adapter.getCount());
		row(terms, 0).findViewById(R.id.iv_term_bg_3).performClick();
		terms.getView().findViewById(R.id.iv_close).performClick();
		// Closing the fragment is what sends the selection; the test waits until the store holds
		// it.
		await(Duration.ofSeconds(1), () -> store.matchTerms.get(annId).get("gender") == 3);

		activity.findViewById(R.id.activity_main_match_startmatch).performClick();
		await(Duration.ofSeconds(1), () -> "Dora".equals(activity.matchedNameView.getText().toString()));
		assertTrue(store.looking.containsKey(store.tokens.get(carl)));
	}

	/** The choice that the option's first row names. */
	private static String summary(MatchTermFragment terms) {
		// In the rank-3 layout, row 1 is the first row of the distance option, and it names
		// whichever distance term is chosen.
		return ((TextView) row(terms, 1).findViewById(R.id.tv_choose_what)).getText().toString();
	}

	@Test
	public void aTermPickedInAnOptionsLaterRowClearsItsFirstRowAndTheOtherWayRoundAndAFailedSaveIsTold() throws Exception {
		// 30 likes and rank 3 give three rows, and the stored distance term 4 is marked in row 2.
		// Row 1 holds terms 1 to 3, so row 1's second cell is term 2 and row 2's first cell is
		// term 4, which the selections asserts below confirm.
		likes(annId, 30);
		ApplicationCivo.currentUser.rank = 3;
		remote.updateMatchTerms(ann, Collections.singletonMap("distance", 4));
		ActivityMainMatch activity = Robolectric.buildActivity(ActivityMainMatch.class).setup().get();
		MatchTermFragment terms = openTerms(activity);
		assertEquals(3, terms.adapter.getCount());
		// The stored term is in the later row: the first row names it.
		assertEquals("Within 100 km", summary(terms));
		assertEquals(View.VISIBLE, row(terms, 2).findViewById(R.id.iv_chosen_1).getVisibility());

		row(terms, 1).findViewById(R.id.iv_term_bg_2).performClick();
		assertEquals("Same country", summary(terms));
		assertEquals(View.INVISIBLE, row(terms, 2).findViewById(R.id.iv_chosen_1).getVisibility());
		assertEquals(2, terms.adapter.selections.get("distance"));

		row(terms, 2).findViewById(R.id.iv_term_bg_1).performClick();
		assertEquals("Within 100 km", summary(terms));
		assertEquals(View.INVISIBLE, row(terms, 1).findViewById(R.id.iv_chosen_2).getVisibility());
		ImageView chosen = (ImageView) row(terms, 2).findViewById(R.id.iv_chosen_1);
		assertEquals(View.VISIBLE, chosen.getVisibility());
		assertEquals(R.drawable.match_term_choosen_3, shadowOf(chosen.getDrawable()).getCreatedFromResId());
		assertEquals(4, terms.adapter.selections.get("distance"));

		// With the server stopped, the save that closing triggers fails, and the screen reports it
		// with the operation_fail toast.
		StubServer.stop();
		terms.getView().findViewById(R.id.iv_close).performClick();
		await(Duration.ofSeconds(1), () -> activity.getString(R.string.operation_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTermPickedInAMiddleRowClearsTheRowsAfterIt() throws Exception {
		// Nine terms: rows of 1-3, 4-7 and 8-9, the stored term in the last.
		KeyValueOption option = new KeyValueOption();
		option.key = "distance";
		option.name = "Distance";
		option.valid = true;
		option.value = 9;
		option.items = new LinkedHashMap<Integer, String>();
		for (int term = 1; term <= 9; term++) {
			option.items.put(term, term + "0 km");
		}
		ActivityMainMatch activity = Robolectric.buildActivity(ActivityMainMatch.class).setup().get();
		// Built directly and added to the container, so no rank or likes are needed;
		// executePendingTransactions runs the commit at once so getView is ready for row().
		MatchTermFragment terms = new MatchTermFragment(Collections.singletonList(option));
		activity.getSupportFragmentManager().beginTransaction().add(R.id.r_match_terms_container, terms).commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		row(terms, 1).findViewById(R.id.iv_term_bg_2).performClick();
		assertEquals("50 km", ((TextView) row(terms, 0).findViewById(R.id.tv_choose_what)).getText().toString());
		assertEquals(View.INVISIBLE, row(terms, 2).findViewById(R.id.iv_chosen_2).getVisibility());
	}

	@Test
	public void backLeavesTheMatchScreenForHome() throws Exception {
		// A home screen with its drawer open; backing out of the match screen must both finish it
		// and hide that drawer.
		ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
		home.drawerView.setVisibility(View.VISIBLE);
		// As after a restart, before the user is loaded again: the screen opens without a name.
		ApplicationCivo.currentUser = null;
		ActivityMainMatch activity = Robolectric.buildActivity(ActivityMainMatch.class).setup().get();
		// With no current user the name field stays empty instead of failing.
		assertEquals("", text(activity, R.id.tv_activity_main_match_name));

		activity.findViewById(R.id.activity_main_match_back).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(View.GONE, home.drawerView.getVisibility());
	}

	@Test
	public void onFirstUseBackReplacesHomeWithOneThatShowsRecommendations() throws Exception {
		ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Intent firstUse = new Intent(home, ActivityMainMatch.class).putExtra("isFristUse", true);
		ActivityMainMatch activity = Robolectric.buildActivity(ActivityMainMatch.class, firstUse).setup().get();
		// In this mode the back button is hidden, so the test leaves through the hardware back key
		// instead.
		assertEquals(View.INVISIBLE, activity.backButton.getVisibility());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// On first use, back finishes the old home and starts a new ActivityMain with
		// isShowRecommend set.
		assertTrue(home.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isShowRecommend", false));
	}
}

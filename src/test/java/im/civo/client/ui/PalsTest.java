/*
 * Drives the pal-related screens against a stub server whose store each test reads and edits
 * directly. These cover poking, followers and following, a partner's timeline, recommendations,
 * search, disconnected users and refused requests. The setup signs in a fresh user "me" by saving
 * a token in UserPrefs and setting ApplicationCivo.currentUser from the service, and every screen
 * reads both. Small helpers add users, follow edges and photos to the store, read view texts and
 * toasts, and count laid-out rows. Assertions check both what the screen shows and how the store
 * changed.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.adapter.HorizontalSearchAdapter;
import im.civo.client.adapter.RecommendUsersAdapter;
import im.civo.client.adapter.SearchPalAdapter;
import im.civo.client.config.AppConfig;
import im.civo.client.model.Content;
import im.civo.client.model.Pal;
import im.civo.client.model.User;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.StubServer;
import im.civo.stub.Store;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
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
public class PalsTest {
	/**
	 * Store of the running stub server, replaced for each test by the setup.
	 */
	Store store;
	/**
	 * Id of the signed-in user at latitude 0, against which other users' distances and follow
	 * edges are measured.
	 */
	long me;

	@Before
	public void signIn() throws Exception {
		// The order matters: the server starts before its store is read, and the token is saved
		// before getMe, so later screens find both a token and a current user.
		AppConfig.setServerUrl(StubServer.start());
		store = StubServer.store();
		me = user("me", 0);
		String token = (String) store.newToken(me).get("access_token");
		UserPrefs.getInstance().setToken(token);
		ApplicationCivo.currentUser = RemoteHelper.getInstance().getMe(token);
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/** A registered user named name, latitude degrees north of the equator. */
	long user(String name, double latitude) {
		// Besides the nickname, the user gets a latitude, which decides how far they are from "me"
		// and so the order of recommendations and the distance a row shows.
		long id = store.newUser("US", "en");
		store.users.get(id).put("nickname", name);
		store.users.get(id).put("isregister", 1);
		store.users.get(id).put("latitude", latitude);
		return id;
	}

	void follow(long who, long whom) {
		// The follow set for a user is created on first use, so the helper works for users who
		// follow nobody yet.
		if (!store.follows.containsKey(who)) {
			store.follows.put(who, new HashSet<Long>());
		}
		store.follows.get(who).add(whom);
	}

	/**
	 * Checks the store, not the screen, so a passing test proves the request reached the service.
	 */
	boolean follows(long who, long whom) {
		return store.follows.containsKey(who) && store.follows.get(who).contains(whom);
	}

	static void tapAndWaitForToast(View view) throws Exception {
		// The count is read before the click, so the wait ends on a new toast even when its text
		// matches the previous one.
		final int toasts = ShadowToast.shownToastCount();
		view.performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int colour(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A photo of the owner's, taken at the place. */
	long photo(long owner, String location) {
		// The file names come from the id: id 7 gives "7.jpg" and the thumbnail "7t.jpg".
		long id = store.nextId();
		store.contents.put(id, StubServer.answer("cid", id, "createdAt", System.currentTimeMillis(), "resUrl", id + ".jpg",
				"thumbUrl", id + "t.jpg", "location", location, "from", owner));
		return id;
	}

	/** The rows the list shows, those with a view of the id given. */
	static int rows(ListView list, int id) {
		// Only children currently laid out are counted, and only those holding a view with that
		// id, so header or empty views are left out.
		int rows = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			rows += list.getChildAt(i).findViewById(id) != null ? 1 : 0;
		}
		return rows;
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void pokingAPartnerLeavesThemAPoke() throws Exception {
		long bob = user("bob", 0);
		// Only the id is set, which is all the poke screen sends.
		User partner = new User();
		partner.id = bob;
		final ActivityPoke poke = Robolectric.buildActivity(ActivityPoke.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityPoke.class).putExtra("partner", partner)).setup().get();

		poke.findViewById(R.id.img_yes).performClick();
		await(() -> poke.isFinishing());

		assertEquals(text(R.string.operation_suc), toast());
		Map<String, Object> message = store.messages.get(bob).get(0);
		// The message stored for Bob carries this type and the poker's id as its user.
		assertEquals(18, message.get("msgType"));
		assertEquals(me, ((Map<?, ?>) message.get("user")).get("id"));
	}

	@Test
	public void followersAndFollowingWithTheirCountsFollowBackAndUnfollow() throws Exception {
		long ann = user("ann", 0), bob = user("bob", 0);
		// Ann follows "me" and "me" follows Bob, so each count starts at 1 and the first list
		// holds only Ann.
		follow(ann, me);
		follow(me, bob);
		final ActivityPals pals = Robolectric.buildActivity(ActivityPals.class).setup().get();
		await(() -> pals.palAdapter.getCount() == 1);
		assertEquals("1", text(pals, R.id.tv_pals_friend_count));
		assertEquals("1", text(pals, R.id.tv_pals_follow_count));
		assertEquals("Followers", text(pals, R.id.tv_pals_friend_count_text));
		assertEquals("Following", text(pals, R.id.tv_pals_follow_count_text));
		assertEquals(pals.getResources().getColor(R.color.black), colour(pals, R.id.tv_pals_friend_count_text));

		pals.palAdapter.getView(0, null, pals.listView).findViewById(R.id.img_pals_add_follow).performClick();
		// Following back turns Ann's relation into "friend" and raises the following count to 2.
		await(() -> pals.palAdapter.items != null && "friend".equals(((User) pals.palAdapter.items.get(0)).relation));
		assertTrue(follows(me, ann));
		assertEquals(View.VISIBLE, pals.palAdapter.getView(0, null, pals.listView).findViewById(R.id.tv_search_followed).getVisibility());
		assertEquals("2", text(pals, R.id.tv_pals_follow_count));

		pals.findViewById(R.id.r_pals_followers).performClick();
		// The second list now has two entries, Bob first, then Ann after the follow-back.
		await(() -> pals.palAdapter.getCount() == 2);
		assertEquals(bob, ((User) pals.palAdapter.items.get(0)).id);
		assertEquals(pals.getResources().getColor(R.color.black), colour(pals, R.id.tv_pals_follow_count_text));
		pals.palAdapter.getView(0, null, pals.listView).findViewById(R.id.img_pals_dis_follow).performClick();
		// The unfollow button opens a confirm screen; the unfollow goes through only when that
		// screen's button is tapped.
		Robolectric.buildActivity(ActivityPalsDismatch.class, shadowOf(pals).getNextStartedActivity()).setup().get()
				.findViewById(R.id.img_dismatch).performClick();
		await(() -> "disfollowed".equals(((User) pals.palAdapter.items.get(0)).relation));
		assertFalse(follows(me, bob));
		assertEquals(text(R.string.pal_list_disfollowed),
				((TextView) pals.palAdapter.getView(0, null, pals.listView).findViewById(R.id.tv_search_followed)).getText().toString());
	}

	@Test
	public void fromATimelineFollowStarDisconnectAndAskOrAcceptARematch() throws Exception {
		final long bob = user("bob", 0);
		follow(bob, me);
		final ActivityUserVertical timeline = Robolectric.buildActivity(ActivityUserVertical.class, new Intent().putExtra("partnerID", bob)).setup().get();
		await(() -> !timeline.adapter.loading);
		timeline.adapter.getView(0, null, timeline.getListView()).findViewById(R.id.tv_follow_user).performClick();
		await(() -> "followed".equals(timeline.partnerInfo.relation));
		assertTrue(follows(me, bob));

		View star = timeline.adapter.getView(0, null, timeline.getListView()).findViewById(R.id.img_star_user_vertical);
		tapAndWaitForToast(star);
		assertTrue(store.stars.get(me).contains(bob));
		tapAndWaitForToast(star);
		assertFalse(store.stars.get(me).contains(bob));
		// A star the service refuses is told and taken back: the next tap stars.
		Map<String, Object> away = store.users.remove(bob);
		tapAndWaitForToast(star);
		assertEquals(text(R.string.operation_fail), toast());
		assertEquals(R.drawable.user_vertical_star, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
		store.users.put(bob, away);
		tapAndWaitForToast(star);
		assertTrue(store.stars.get(me).contains(bob));

		// The match is shared with the store, so the waits below can see the service change its
		// relation and rematchBy fields.
		final Map<String, Object> match = StubServer.answer("id", store.nextId(), "a", bob, "b", me, "createdAt", 1L, "relation", "matched");
		store.matches.add(match);
		timeline.adapter.getView(0, null, timeline.getListView()).findViewById(R.id.img_user_vertical_diconnected).performClick();
		Robolectric.buildActivity(ActivityVerticalDismatch.class, shadowOf(timeline).getNextStartedActivity()).setup().get()
				.findViewById(R.id.img_dismatch).performClick();
		await(() -> "dismatch".equals(match.get("relation")));
		assertFalse(follows(me, bob));

		// From "dismatch" the button asks for a rematch, which records "me" as the asker.
		rematch(bob, "dismatch", R.id.img_rematchrequest);
		await(() -> Long.valueOf(me).equals(match.get("rematchBy")));

		// With Bob now the asker, the receive screen's yes button completes the rematch.
		match.put("rematchBy", bob);
		rematch(bob, "ReMatchReceive", R.id.img_rematchreceive_yes);
		await(() -> "rematched".equals(match.get("relation")));
	}

	/** Opens the screen with the one extra given. */
	static Activity open(Class<? extends Activity> screen, String key, Serializable value) {
		// Each screen opened here reads just the one extra it is given.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value)).setup().get();
	}

	/** Opens the disconnect screen for the pal in the relation given and taps the button. */
	static void rematch(long pal, String relation, int button) {
		Robolectric.buildActivity(ActivityVerticalDismatch.class, new Intent(RuntimeEnvironment.getApplication(), ActivityVerticalDismatch.class)
				.putExtra("palID", pal).putExtra("relation", relation)).setup().get().findViewById(button).performClick();
	}

	@Test
	public void recommendedUsersNearestFirstFollowOneThenAll() throws Exception {
		// Erin is already followed, so only Carol and Dave are recommended. Carol at 0.01° is
		// nearer than Dave at 1°, so she comes first.
		long carol = user("carol", 0.01), dave = user("dave", 1), erin = user("erin", 0);
		follow(me, erin);
		photo(carol, "");
		photo(carol, "");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// An 8x8 JPEG served as Carol's background, so her row has a real bitmap to load.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		store.files.put("carol.jpg", jpeg.toByteArray());
		store.users.get(carol).put("profileBgUrl", AppConfig.imageUrl + "carol.jpg");
		store.users.get(dave).remove("profileBgUrl");
		final ActivityRecommend recommend = Robolectric.buildActivity(ActivityRecommend.class).setup().get();
		final RecommendUsersAdapter adapter = (RecommendUsersAdapter) recommend.listView.getAdapter();
		await(() -> adapter.getCount() == 2);
		// Dave has no picture: carol's row, recycled for him, shows none.
		View row = adapter.getView(0, null, recommend.listView);
		final ImageView avatar = (ImageView) row.findViewById(R.id.item_recommend_bg);
		await(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
		// Her row is reused for Dave, whose background URL was removed. The same ImageView must
		// lose the bitmap instead of keeping Carol's.
		adapter.getView(1, row, recommend.listView);
		assertNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
		assertEquals("carol", text(adapter.getView(0, null, recommend.listView), R.id.tv_recommend_name));
		// Carol's two photos give the count of 2 in this text.
		assertEquals("2Moments", text(adapter.getView(0, null, recommend.listView), R.id.tv_recommend_moment));
		assertEquals(View.VISIBLE, recommend.introduceText.getVisibility());

		adapter.getView(0, null, recommend.listView).findViewById(R.id.img_recommend_add).performClick();
		// Following Carol removes her row, leaving Dave.
		await(() -> adapter.getCount() == 1);
		assertTrue(follows(me, carol));

		recommend.findViewById(R.id.tv_recommend_all).performClick();
		// "All" follows every user still listed and closes the screen with a success toast.
		await(() -> recommend.isFinishing());
		assertTrue(follows(me, dave));
		assertEquals(text(R.string.operation_suc), toast());
	}

	@Test
	public void searchPhotosByPlaceThenUsersByNameFollowOneAndOpenAPhoto() throws Exception {
		long anna = user("Anna", 0), annette = user("Annette", 0);
		user("bob", 0);
		long paris = photo(anna, "Paris, France");
		photo(annette, "Tokyo");
		final ActivitySearchPal search = Robolectric.buildActivity(ActivitySearchPal.class).setup().get();
		final HorizontalSearchAdapter photos = (HorizontalSearchAdapter) search.grid.getAdapter();
		final SearchPalAdapter users = (SearchPalAdapter) ((HeaderViewListAdapter) search.list.getAdapter()).getWrappedAdapter();
		RadioGroup type = (RadioGroup) search.findViewById(R.id.rg_search_pal_type);

		// The second radio child searches photos by place, the first users by name.
		type.getChildAt(1).performClick();
		search.searchInput.setText("paris");
		search.findViewById(R.id.img_search_pal_search).performClick();
		// "paris" matches "Paris, France" but not Tokyo, so one photo is found.
		await(() -> photos.getCount() == 1);

		type.getChildAt(0).performClick();
		search.searchInput.setText("ann");
		search.findViewById(R.id.img_search_pal_search).performClick();
		// "ann" matches Anna and Annette but not bob; Annette is listed first.
		await(() -> users.getCount() == 2);
		// In name mode the photo grid is hidden.
		assertEquals(View.GONE, search.gridRefresh.getVisibility());
		assertEquals("Annette", text(users.getView(0, null, search.list), R.id.pal_name));
		users.getView(0, null, search.list).findViewById(R.id.img_search_add_follow).performClick();
		await(() -> users.items != null && "followed".equals(((Pal) users.items.get(0)).relation));
		assertTrue(follows(me, annette));

		// Searching photos again checks that the grid comes back after the user search hid it.
		type.getChildAt(1).performClick();
		search.searchInput.setText("paris");
		search.findViewById(R.id.img_search_pal_search).performClick();
		await(() -> photos.getCount() == 1);
		assertTrue(search.grid.isShown());
		assertEquals("paris", text(search, R.id.tv_seach_locations_info));
		photos.getView(0, null, search.grid).findViewById(R.id.search_pal_img).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityUserHorizontalSearch.class.getName(), open.getComponent().getClassName());
		assertEquals(anna, open.getLongExtra("partnerID", 0));
		// Opening the photo passes its owner and the content itself to the search timeline.
		assertEquals(paris, ((Content) open.getSerializableExtra("searchContent")).id);
	}

	@Test
	public void aSearchedPhotoWithoutAPictureKeepsNoThumbnailOfTheCellsLastPhoto() throws Exception {
		long anna = user("Anna", 0), shown = photo(anna, "Lima"), none = photo(anna, "Lima");
		store.contents.get(shown).put("thumbUrl", AppConfig.storageUrl + "lima.jpg");
		// This photo's resource URL is "(null)", while the other has a cached thumbnail written to
		// the image cache below.
		store.contents.get(none).put("resUrl", "(null)");
		new File(ImageUtils.cachePath).mkdirs();
		FileOutputStream out = new FileOutputStream(ImageUtils.cachePath + "lima.jpg");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final ActivitySearchPal search = Robolectric.buildActivity(ActivitySearchPal.class).setup().get();
		final HorizontalSearchAdapter photos = (HorizontalSearchAdapter) search.grid.getAdapter();
		((RadioGroup) search.findViewById(R.id.rg_search_pal_type)).getChildAt(1).performClick();
		search.searchInput.setText("lima");
		search.findViewById(R.id.img_search_pal_search).performClick();
		await(() -> photos.getCount() == 2);
		// The two results can come back in either order, so the cell for the shown photo is
		// located by id.
		int at = ((Content) photos.items.get(0)).id == shown ? 0 : 1;
		View cell = photos.getView(at, null, search.grid);
		assertNotNull(((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap());
		// Reusing that cell for the photo without a picture must clear the bitmap.
		assertNull(((BitmapDrawable) ((ImageView) photos.getView(1 - at, cell, search.grid)).getDrawable()).getBitmap());
	}

	@Test
	public void disconnectedUsersShowWhenAndHowFarAndOpenTheirPhotos() throws Exception {
		long fay = user("fay", 0.001);
		long at = System.currentTimeMillis();
		// Fay is 0.001° north of "me", which is about 111 m since a degree of latitude spans about
		// 111 km.
		store.matches.add(StubServer.answer("id", store.nextId(), "a", fay, "b", me, "createdAt", at, "relation", "dismatch", "dismatchAt", at));
		final ActivityDismatch dismatch = Robolectric.buildActivity(ActivityDismatch.class).setup().get();
		await(() -> dismatch.getListAdapter() != null && dismatch.getListAdapter().getCount() == 1);
		assertEquals(text(R.string.disconnect_prompt), dismatch.titleText.getText().toString());
		View row = dismatch.getListAdapter().getView(0, null, dismatch.getListView());
		assertEquals("fay", text(row, R.id.name));
		// The date uses the MM-dd-yyyy pattern inside the disconnect_at format.
		assertEquals(String.format(text(R.string.disconnect_at), new SimpleDateFormat("MM-dd-yyyy").format(new Date(at))), text(row, R.id.date));
		assertEquals("111 m", text(row, R.id.distance));
		shadowOf(getMainLooper()).idle();
		assertEquals(1, rows(dismatch.getListView(), R.id.name));

		// Tapping the row opens Fay's timeline with her id.
		dismatch.getListView().performItemClick(row, 1, 1);
		Intent open = shadowOf(dismatch).getNextStartedActivity();
		assertEquals(ActivityUserHorizontal.class.getName(), open.getComponent().getClassName());
		assertEquals(fay, open.getLongExtra("partnerID", 0));

		// Once the match is gone a pull leaves no row; offline, a pull ends at once.
		store.matches.clear();
		// A released pull: the list refreshing, then its listener called.
		PullToRefreshBase.OnRefreshListener2 pull = ReflectionHelpers.getField(dismatch.refreshList, "mOnRefreshListener2");
		dismatch.refreshList.setRefreshing(false);
		pull.onPullDownToRefresh(dismatch.refreshList);
		await(() -> text(R.string.no_disconnect).equals(dismatch.titleText.getText().toString()));
		shadowOf(getMainLooper()).idle();
		assertEquals(0, rows(dismatch.getListView(), R.id.name));
		ConnectivityManager network = (ConnectivityManager) dismatch.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both network types cleared, the screen sees no connection, and the pull must stop
		// refreshing at once without a request.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		dismatch.refreshList.setRefreshing(false);
		pull.onPullDownToRefresh(dismatch.refreshList);
		assertFalse(dismatch.refreshList.isRefreshing());
	}

	@Test
	public void refusedOrEmptyRequestsFailWithoutChangingAnything() throws Exception {
		// Opened without a partner extra, the poke fails with a toast and the screen stays open.
		ActivityPoke poke = Robolectric.buildActivity(ActivityPoke.class).setup().get();
		poke.findViewById(R.id.img_yes).performClick();
		assertEquals(text(R.string.operation_fail), toast());
		assertFalse(poke.isFinishing());

		final ActivitySearchPal search = Robolectric.buildActivity(ActivitySearchPal.class).setup().get();
		// An empty query finds nothing: the earth view returns and a no-result toast is shown.
		search.findViewById(R.id.img_search_pal_search).performClick();
		await(() -> search.earthLayout.getVisibility() == View.VISIBLE && search.progressBar.getVisibility() == View.GONE);
		assertEquals(text(R.string.search_no_result), toast());

		long gone = user("gone", 0);
		search.searchInput.setText("gone");
		search.findViewById(R.id.img_search_pal_search).performClick();
		final SearchPalAdapter users = (SearchPalAdapter) ((HeaderViewListAdapter) search.list.getAdapter()).getWrappedAdapter();
		await(() -> users.getCount() == 1);
		// The user is removed after being listed, so the follow request is refused.
		store.users.remove(gone);
		users.getView(0, null, search.list).findViewById(R.id.img_search_add_follow).performClick();
		await(() -> text(R.string.operation_fail).equals(toast()));
		assertFalse(follows(me, gone));

		// Confirming or reconnecting with a user gone: the screen says so and stays.
		User asker = new User();
		asker.id = gone;
		Pal pal = new Pal();
		pal.id = gone;
		for (Activity screen : Arrays.asList(open(ActivitySearchPalConfirm.class, "pal", asker), open(ActivitySearchPalReconnect.class, "pal", pal))) {
			// Reset for each screen, so the wait stops only on that screen's own toast.
			ShadowToast.reset();
			screen.findViewById(R.id.img_pal_reconnect).performClick();
			await(() -> toast() != null);
			assertEquals(text(R.string.operation_fail), toast());
			assertFalse(screen.isFinishing());
		}

		// After a restart no timeline lies behind the disconnect screen: a tap only closes it.
		ActivityUserVertical.instance = null;
		// The disconnect screen is opened without a partner id, so the tap can only close it.
		Activity disconnect = open(ActivityVerticalDismatch.class, "relation", "followed");
		disconnect.findViewById(R.id.img_dismatch).performClick();
		assertTrue(disconnect.isFinishing());
	}
}

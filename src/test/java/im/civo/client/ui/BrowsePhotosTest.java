/*
 * Robolectric tests cover the photo-browsing screens against StubServer's Store: a user's
 * timeline, its full-screen pager and search variant, the featured grid and pager, the likes list,
 * the map and the share screen. signIn creates Me and Pat directly in the store, issues Me a token
 * and loads Me as the current user; stopService stops the server and clears the app's static
 * cached list and selected content. Photos are seeded by photo() with a fixed location and a noon
 * timestamp, and results are read back from the store's maps under its lock. Pull-to-refresh is
 * triggered by fetching the library's private listener through reflection.
 */
package im.civo.client.ui;

import static im.civo.client.TestHelper.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weiboapi.sdk.client.Weibo;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.adapter.LikeGridAdapter;
import im.civo.client.config.AppConfig;
import im.civo.client.model.Content;
import im.civo.client.model.PendingItems;
import im.civo.client.model.User;
import im.civo.client.model.UserSelection;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.RequestCallback;
import im.civo.client.util.SocialConnectHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.StubServer;
import im.civo.stub.Store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowsePhotosTest {
	private Store store;
	/**
	 * Store user ids, not tokens.
	 */
	private long me, pat;

	@Before
	public void signIn() throws Exception {
		AppConfig.setServerUrl(StubServer.start());
		store = StubServer.store();
		me = user("Me");
		pat = user("Pat");
		// newToken answers with a map; its access_token is what the app sends, and getMe with it
		// loads Me.
		String token = (String) store.newToken(me).get("access_token");
		UserPrefs.getInstance().setToken(token);
		ApplicationCivo.currentUser = RemoteHelper.getInstance().getMe(token);
	}

	@After
	public void stopService() {
		StubServer.stop();
		// These static fields would otherwise carry one test's content into the next.
		ApplicationCivo.cachedList = null;
		ApplicationCivo.selectedContent = null;
	}

	@Test
	public void aTimelineShowsMonthsMatchesAndRowsOfPhotosAndTheSameOffline() throws Exception {
		// A match created on January 2, photos in January and March, and follows in both
		// directions, which make Me and Pat friends. Newest first, that gives March's month and
		// row, January's month and row, then the match.
		store.matches.add(StubServer.answer("id", store.nextId(), "a", me, "b", pat, "createdAt", time(1, 2), "relation", "matched"));
		photo(pat, 1, 5);
		photo(pat, 1, 9);
		photo(pat, 3, 1);
		store.follows.put(me, new HashSet<Long>(Arrays.asList(pat)));
		store.follows.put(pat, new HashSet<Long>(Arrays.asList(me)));

		ActivityUserVertical timeline = timeline(pat);
		// Friends get the poke cell first, in the newest month.
		List<String> rows = Arrays.asList("MONTH", "NORMAL", "MONTH", "NORMAL", "MATCH");
		assertEquals(rows, titles(timeline));
		assertTrue(((Content) ((PendingItems) timeline.adapter.timeline.list.get(1)).items.get(0)).pinned);
		ListView list = timeline.listView.getRefreshableView();
		// Adapter positions run one ahead of the list: position 0 is the header with the name,
		// position 3 is list index 2 (January's month) and position 5 is index 4 (the match).
		assertEquals("Pat", text(timeline.adapter.getView(0, null, list), R.id.tv_name_user_vertical));
		assertEquals("Tokyo", text(timeline.adapter.getView(3, null, list), R.id.tv_location_item_user_vertical_month));
		assertEquals(timeline.getString(R.string.vt_you_found),
				text(timeline.adapter.getView(5, null, list), R.id.tv_act_item_user_vertical_you_do));

		// With no network, a new timeline must rebuild the same rows from what the first one
		// cached.
		offline();
		ActivityUserVertical cached = timeline(pat);
		assertEquals(rows, titles(cached));
		shadowOf(getMainLooper()).idle();
		assertEquals("Pat", text(cached.listView.getRefreshableView(), R.id.tv_name_user_vertical));
		// The cache is the app's own, not in the shared Downloads folder.
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "civo").exists());
	}

	@Test
	public void pullingUpOnOnesOwnTimelineLoadsEveryLaterPhotoAndPullingDownReloads() throws Exception {
		// 32 photos on February days i%28+1, so several share a day. The first load takes 30,
		// while the header counts all 32.
		for (int i = 1; i <= 32; i++) {
			photo(me, 2, i % 28 + 1);
		}
		final ActivityUserVertical timeline = timeline(me);
		assertEquals(30, photos(timeline).size());
		shadowOf(getMainLooper()).idle();
		assertEquals(String.format(timeline.getString(R.string.moments_with_you), 32),
				text(timeline.listView.getRefreshableView(), R.id.tv_moment_user_vertical));

		pulls(timeline.listView).onPullUpToRefresh(null);
		// Waits for more than 31 entries; the HashSet check then makes sure paging brought 32
		// distinct photos and no repeats.
		await(() -> timeline.originalContents.size() > 31);
		assertEquals(32, new HashSet<Long>(photos(timeline)).size());

		// A March photo is newer than all the rest, so after pulling down it must come first, and
		// the reload returns to a first page of 30.
		final long newest = photo(me, 3, 1);
		pulls(timeline.listView).onPullDownToRefresh(null);
		await(() -> photos(timeline).get(0) == newest);
		assertEquals(30, photos(timeline).size());
	}

	@Test
	public void aPhotoTappedOnATimelineOpensFullScreenPagesAtBothEndsAndIsMarkedRead() throws Exception {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 1; i <= 35; i++) {
			// 35 photos; position 2 is the first row of photos, and tapping its centre image opens
			// the pager on item 1, whose caption names the photo seeded at index 33.
			ids.add(photo(pat, 2, i % 28 + 1));
		}
		ActivityUserVertical timeline = timeline(pat);
		View row = timeline.adapter.getView(2, null, timeline.listView.getRefreshableView());
		row.findViewById(R.id.img_user_page_center).performClick();
		ActivityController<ActivityUserHorizontal> opened = open(ActivityUserHorizontal.class, shadowOf(timeline).getNextStartedActivity());
		final ActivityUserHorizontal pager = opened.get();
		await(() -> pager.adapter != null);
		assertEquals(1, pager.pullRefreshPager.getRefreshableView().getCurrentItem());
		assertEquals("photo " + ids.get(33), pager.captionView.getText().toString());

		for (int page = 2; page <= 5; page++) {
			pager.pullRefreshPager.getRefreshableView().setCurrentItem(page);
			// The fifth id starts the send; the next page waits for it, as its list is read on the task's thread.
			await(() -> pager.pendingReadIds.size() < 5);
		}
		await(() -> pager.pendingReadIds.size() == 1);
		// After the loop one id is still pending, and the five already sent are the photos seeded
		// at indexes 30 to 34.
		assertEquals(new HashSet<Long>(ids.subList(30, 35)), readers(me));

		pulls(pager.pullRefreshPager).onPullUpToRefresh(null);
		// Pulling up pages in all 35; the March photo added next must then appear first, at index
		// 0, after pulling down.
		await(() -> pager.adapter.getCount() == 35);
		final long newest = photo(pat, 3, 1);
		pulls(pager.pullRefreshPager).onPullDownToRefresh(null);
		await(() -> pager.adapter.getCount() == 36);
		assertEquals(newest, ((Content) pager.adapter.images.get(0)).id);

		// Destroying the pager sends the ids still pending, the newest photo's among them.
		opened.pause().stop().destroy();
		await(() -> readers(me).contains(newest));
	}

	@Test
	public void featuredPhotosShowAsAGridAndFullScreenAndAreMarkedRead() throws Exception {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 1; i <= 6; i++) {
			// Odd i goes to Pat and even i to Me, so indexes 0, 2 and 4 are Pat's; day i makes
			// index 5 the newest, which is the first page shown.
			ids.add(photo(i % 2 == 0 ? me : pat, 2, i));
		}
		store.chosen.addAll(ids);
		final ActivityVerticalFm grid = start(ActivityVerticalFm.class, new Intent());
		final GridView cells = grid.pullRefreshGrid.getRefreshableView();
		await(() -> cells.getAdapter().getCount() == 6);

		cells.getAdapter().getView(0, null, cells).findViewById(R.id.img_vertical_fm).performClick();
		ActivityController<ActivityHorizontalFm> opened = open(ActivityHorizontalFm.class, shadowOf(grid).getNextStartedActivity());
		final ActivityHorizontalFm pager = opened.get();
		await(() -> pager.pagerAdapter != null);
		assertEquals(6, pager.pagerAdapter.getCount());
		assertEquals("photo " + ids.get(5), pager.captionText.getText().toString());
		for (int page = 1; page < 6; page++) {
			pager.pullRefresh.getRefreshableView().setCurrentItem(page);
		}
		// Only Pat's photos count as views; fewer than five wait until the screen closes.
		opened.pause().stop().destroy();
		await(() -> readers(me).size() == 3);
		assertEquals(new HashSet<Long>(Arrays.asList(ids.get(0), ids.get(2), ids.get(4))), readers(me));

		// Offline, the first page kept is all there is: pulling for more adds nothing.
		offline();
		pulls(grid.pullRefreshGrid).onPullUpToRefresh(null);
		final ActivityHorizontalFm cached = start(ActivityHorizontalFm.class, new Intent());
		await(() -> cached.pagerAdapter != null);
		pulls(cached.pullRefresh).onPullUpToRefresh(null);
		// Lets both offline loads hand back before the counts are compared.
		settle();
		assertEquals(6, cells.getAdapter().getCount());
		assertEquals(6, cached.pagerAdapter.getCount());
	}

	@Test
	public void aFeaturedPhotoSeenWhileFiveAreMarkedReadIsMarkedWhenTheScreenCloses() throws Exception {
		// Six featured photos of Pat's; visiting pages 1 to 4 fills the five that start a send.
		for (int i = 1; i <= 6; i++) {
			store.chosen.add(photo(pat, 2, i));
		}
		ActivityController<ActivityHorizontalFm> opened = open(ActivityHorizontalFm.class, new Intent());
		final ActivityHorizontalFm pager = opened.get();
		await(() -> pager.pagerAdapter != null);
		for (int page = 1; page < 5; page++) {
			pager.pullRefresh.getRefreshableView().setCurrentItem(page);
		}
		// The sixth is seen after the first five are sent and before their answer is handled.
		for (int i = 0; readers(me).size() < 5 && i < 3000; i++) {
			Thread.sleep(10);
		}
		pager.pullRefresh.getRefreshableView().setCurrentItem(5);
		// The sixth id is held back from the send already in flight; closing the screen must send
		// it, making six.
		await(() -> pager.readIds.size() < 6);
		opened.pause().stop().destroy();
		await(() -> readers(me).size() == 6);
	}

	@Test
	public void aLikeIsSharedWhereLikesAreSharedAndCanBeTakenBack() throws Exception {
		long cid = photo(pat, 2, 1);
		// An 8x8 JPEG under the cache name cid.jpg gives the shared like an image to upload.
		File image = new File(ImageUtils.cachePath + cid + ".jpg");
		image.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Signs the Weibo client in for tests and binds it with a callback that ignores every
		// outcome; the share setting then turns sharing on for Me, and clearing uploads leaves
		// only this like's upload to count.
		Weibo.signInForTest(new JSONObject("{\"id\":7,\"screen_name\":\"pat\"}"));
		SocialConnectHelper.getInstance().bindWeibo(null, true, new RequestCallback() {
			public void onSuccess() {
			}

			public void onError(Exception error) {
			}

			public void onError(Throwable error) {
			}

			public void onFinish() {
			}
		});
		new ShareSettingDbHelper(ApplicationCivo.getContext()).saveShareSetting(me, SocialType.Sinaweibo, 1, 1);
		Weibo.uploads.clear();

		ActivityUserHorizontal pager = pager(pat);
		pager.likeButton.performClick();
		await(() -> likers(cid).contains(me) && Weibo.uploads.size() == 1);
		// The like also leaves Pat a message of msgType 5; the second click removes the like.
		assertEquals(5, ((Number) store.messages.get(pat).get(0).get("msgType")).intValue());
		pager.likeButton.performClick();
		await(() -> likers(cid).isEmpty());
	}

	@Test
	public void aFeaturedPhotoIsCollectedAndUncollected() throws Exception {
		final long cid = photo(pat, 2, 1);
		store.chosen.add(cid);
		final ActivityHorizontalFm pager = start(ActivityHorizontalFm.class, new Intent());
		await(() -> pager.pagerAdapter != null);
		pager.likeButton.performClick();
		await(() -> likers(cid).contains(me));
		pager.likeButton.performClick();
		// Un-collecting reports itself with the hud_discollecting toast, so the test waits for a
		// toast as well as the empty likers set.
		await(() -> likers(cid).isEmpty() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(pager.getString(R.string.hud_discollecting), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOwnerSeesWhoLikedAPhotoThenWhoOnlyViewedIt() throws Exception {
		long cid = photo(me, 2, 1);
		long ann = user("Ann"), bob = user("Bob"), cyd = user("Cyd");
		// Ann and Bob liked the photo, and Ann, Cyd and Bob viewed it; the screen shows 2 likes
		// and 3 views.
		store.favorites.put(cid, new LinkedHashSet<Long>(Arrays.asList(ann, bob)));
		store.reads.put(cid, new LinkedHashSet<Long>(Arrays.asList(ann, cyd, bob)));

		ActivityUserHorizontal pager = pager(me);
		pager.likeButton.performClick();
		final ActivityHorizontalLike likes = start(ActivityHorizontalLike.class, shadowOf(pager).getNextStartedActivity());
		await(() -> likes.progressBar.getVisibility() == View.GONE);
		assertEquals("2", likes.likeCountText.getText().toString());
		assertEquals("3", likes.viewCountText.getText().toString());
		List<String> shown = new ArrayList<String>();
		for (Object item : ((LikeGridAdapter) likes.gridView.getAdapter()).items) {
			shown.add(((UserSelection) item).user.nickname + (((UserSelection) item).selected ? "+" : ""));
		}
		// Likers come first, the last added first, each marked "+"; Cyd only viewed it and comes
		// after them unmarked.
		assertEquals(Arrays.asList("Bob+", "Ann+", "Cyd"), shown);
	}

	@Test
	public void theMapShowsWhereAndWhenAPhotoWasTaken() throws Exception {
		photo(pat, 2, 1);
		ActivityUserHorizontal pager = pager(pat);
		// The map shows the photo's stored location, date and coordinates; the second start passes
		// coordinates through extras, to check that negative values keep their sign.
		pager.findViewById(R.id.l_map).performClick();
		ActivityMap map = start(ActivityMap.class, shadowOf(pager).getNextStartedActivity());
		shadowOf(getMainLooper()).idle();
		assertEquals("Tokyo", ((TextView) map.findViewById(R.id.txt_desc_location)).getText().toString());
		assertEquals("2024-02-01", ((TextView) map.findViewById(R.id.txt_date)).getText().toString());
		LatLng centre = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.google_map)).getMap()
				.getCameraPosition().target;
		assertEquals(35.6, centre.latitude, 1e-6);
		assertEquals(139.7, centre.longitude, 1e-6);

		// South of the equator and west of Greenwich.
		map = start(ActivityMap.class, new Intent().putExtra("latitude", -12.05).putExtra("longitude", -77.04).putExtra("uid", pat));
		shadowOf(getMainLooper()).idle();
		centre = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.google_map)).getMap().getCameraPosition().target;
		assertEquals(-12.05, centre.latitude, 1e-6);
		assertEquals(-77.04, centre.longitude, 1e-6);
	}

	@Test
	public void oneDeletesOnesOwnPhotoAndHidesOrReportsAnothers() throws Exception {
		// Newest first, Me's pager shows mine3, mine2, mine. Deleting item 1 removes mine2 and
		// moves the pager to item 0, mine3; deleting again removes mine3, which leaves mine.
		final long mine = photo(me, 2, 1), mine2 = photo(me, 2, 2), mine3 = photo(me, 2, 3), his = photo(pat, 2, 3), his2 = photo(pat, 2, 4);
		final ActivityUserHorizontal own = pager(me);
		// The pager, as the details, goes back to the photo before the one deleted.
		own.pullRefreshPager.getRefreshableView().setCurrentItem(1);
		menu(own, R.id.img_delete);
		await(() -> own.adapter.getCount() == 2);
		assertFalse(store.contents.containsKey(mine2));
		assertEquals(0, own.pullRefreshPager.getRefreshableView().getCurrentItem());
		menu(own, R.id.img_delete);
		await(() -> own.adapter.getCount() == 1);
		assertFalse(store.contents.containsKey(mine3));
		assertTrue(store.contents.containsKey(mine));

		final ActivityUserHorizontal other = pager(pat);
		// Pat's newest, his2, is item 0, so the report names it; "delete" on another's photo only
		// hides it, so it stays in the store and Pat's timeline as Me sees it holds only his.
		menu(other, R.id.tv_report);
		await(() -> store.reports.size() == 1);
		assertEquals(his2, ((Number) store.reports.get(0).get("cid")).longValue());
		menu(other, R.id.tv_delete);
		await(() -> other.adapter.getCount() == 1);
		assertTrue(store.contents.containsKey(his2));
		assertEquals(Arrays.asList(his), ids(RemoteHelper.getInstance().getOwnerHorizontalTimeline(UserPrefs.getInstance().getToken(),
				user(pat), 0, 15, 0, 0)));
	}

	@Test
	public void theSameMenuWorksOverASearchedPhoto() throws Exception {
		long his = photo(pat, 2, 1);
		// The searched photo is passed in as the Content that the server's timeline returns.
		Intent intent = new Intent().putExtra("partnerID", pat).putExtra("searchContent",
				(Content) RemoteHelper.getInstance().getOwnerHorizontalTimeline(UserPrefs.getInstance().getToken(), user(pat), 0, 1, 0, 0).get(0));
		ActivityUserHorizontalSearch search = start(ActivityUserHorizontalSearch.class, intent);
		search.deleteButton.performClick();
		shadowOf(getMainLooper()).idle();
		search.findViewById(R.id.tv_report).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(search.getString(R.string.operation_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(his, ((Number) store.reports.get(0).get("cid")).longValue());

		// Recreated after the app's process was gone, before a user is in memory again.
		Bundle saved = new Bundle();
		saved.putLong("userId", me);
		ApplicationCivo.currentUser = null;
		// Passes if creating the screen from saved state, with no current user, does not throw.
		Robolectric.buildActivity(ActivityUserHorizontalSearch.class, intent).create(saved);
	}

	@Test
	public void oneContributesOnesOwnPhotoToTheFeaturedListFromTheShareScreen() throws Exception {
		final long cid = photo(me, 2, 1);
		ActivityUserHorizontal pager = pager(me);
		pager.findViewById(R.id.share).performClick();
		ActivityShare share = start(ActivityShare.class, shadowOf(pager).getNextStartedActivity());
		// Contributing from the share screen adds the photo to the featured list and reports
		// hud_contribute_success.
		share.findViewById(R.id.tv_share_fm).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(store.chosen.contains(cid));
		assertEquals(pager.getString(R.string.hud_contribute_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePagersAvatarOpensThePhotoOwnersTimeline() throws Exception {
		// Pat's photo is day 1 and Me's day 2, so Me's is page 0 and Pat's page 1. Pat's avatar is
		// served by the stub and removed from the local cache so it must be downloaded.
		store.chosen.add(photo(pat, 2, 1));
		store.chosen.add(photo(me, 2, 2));
		store.users.get(pat).put("thumbUrl", AppConfig.storageUrl + "pat-avatar.jpg");
		ByteArrayOutputStream avatar = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, avatar);
		store.files.put("pat-avatar.jpg", avatar.toByteArray());
		new File(ImageUtils.cachePath + "pat-avatar.jpg").delete();
		// A picture not yet downloaded reads as none, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		final ActivityHorizontalFm pager = start(ActivityHorizontalFm.class, new Intent());
		await(() -> pager.pagerAdapter != null);
		pager.pullRefresh.getRefreshableView().setCurrentItem(1);
		pager.avatarView.performClick();
		Intent opened = shadowOf(pager).getNextStartedActivity();
		assertEquals(ActivityUserVertical.class.getName(), opened.getComponent().getClassName());
		assertEquals(pat, opened.getLongExtra("partnerID", 0));

		// Back on one's own photo before Pat's avatar came: it has none.
		pager.pullRefresh.getRefreshableView().setCurrentItem(0);
		settle();
		// Going back to Me's photo must show the avatar_square placeholder rather than Pat's
		// picture.
		assertEquals(R.drawable.avatar_square, shadowOf(pager.avatarView.getDrawable()).getCreatedFromResId());
	}

	// Helpers

	private long user(String name) {
		// A store-only user with a nickname and no token.
		long id = store.newUser("US", "en");
		store.users.get(id).put("nickname", name);
		return id;
	}

	/**
	 * A bare User carrying only the id, for client calls that take one.
	 */
	private User user(long id) {
		User user = new User();
		user.id = id;
		return user;
	}

	/** A photo of owner, taken in Tokyo on a day of 2024. */
	private long photo(long owner, int month, int day) {
		long cid = store.nextId();
		// The caption "photo <cid>" lets tests tell which photo a page shows.
		store.contents.put(cid, StubServer.answer("cid", cid, "from", owner, "resUrl", AppConfig.storageUrl + cid + ".jpg",
				"thumbUrl", AppConfig.storageUrl + "t" + cid + ".jpg", "caption", "photo " + cid, "createdAt", time(month, day),
				"location", "Tokyo", "latitude", 35.6, "longitude", 139.7));
		return cid;
	}

	private static long time(int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field first, so the millis depend only on the arguments; month is
		// 1-based here, hence month - 1, in the default time zone.
		calendar.clear();
		calendar.set(2024, month - 1, day, 12, 0);
		return calendar.getTimeInMillis();
	}

	private ActivityUserVertical timeline(long uid) throws Exception {
		final ActivityUserVertical timeline = Robolectric.buildActivity(ActivityUserVertical.class,
				new Intent().putExtra("partnerID", uid)).setup().get();
		// The adapter's timeline is filled in the background; callers need it before they read
		// rows.
		await(() -> timeline.adapter.timeline != null);
		return timeline;
	}

	/** A user's photos full screen, as ActivityDismatch opens them. */
	private ActivityUserHorizontal pager(long uid) throws Exception {
		final ActivityUserHorizontal pager = start(ActivityUserHorizontal.class, new Intent().putExtra("partnerID", uid));
		await(() -> pager.adapter != null);
		return pager;
	}

	/** Opens the pager's menu and taps one of its actions. */
	private static void menu(ActivityUserHorizontal pager, int action) {
		// The delete button opens the menu; idling lets it show before the action is found and
		// clicked.
		pager.deleteButton.performClick();
		shadowOf(getMainLooper()).idle();
		pager.findViewById(action).performClick();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return open(type, intent).get();
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() runs create, start and resume; open keeps the controller so tests can later
		// pause, stop and destroy the screen.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs the main looper until the tasks started so far, which AsyncTask runs one at a time, have handed back. */
	private static void settle() throws Exception {
		// An empty task executed last finishes only after the tasks queued before it.
		final AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		await(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	private static void offline() {
		ConnectivityManager manager = (ConnectivityManager) ApplicationCivo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both mobile and wifi info leaves the app with no network.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	private static List<String> titles(ActivityUserVertical timeline) {
		List<String> titles = new ArrayList<String>();
		for (Object row : timeline.adapter.timeline.list) {
			titles.add(((PendingItems) row).title);
		}
		return titles;
	}

	/** The ids of the photos on a timeline, without its pinned or hidden cells. */
	private static List<Long> photos(ActivityUserVertical timeline) {
		List<Long> ids = new ArrayList<Long>();
		for (Object item : timeline.originalContents) {
			if (item instanceof Content && !((Content) item).pinned && !((Content) item).hidden) {
				ids.add(((Content) item).id);
			}
		}
		return ids;
	}

	private static List<Long> ids(List contents) {
		List<Long> ids = new ArrayList<Long>();
		for (Object content : contents) {
			ids.add(((Content) content).id);
		}
		return ids;
	}

	private Set<Long> readers(long uid) {
		Set<Long> read = new HashSet<Long>();
		// The stub server writes these maps from its own threads, so reads take the store's lock;
		// the result is the ids of content uid has read.
		synchronized (store) {
			for (Map.Entry<Long, Set<Long>> entry : store.reads.entrySet()) {
				if (entry.getValue().contains(uid)) {
					read.add(entry.getKey());
				}
			}
		}
		return read;
	}

	private Set<Long> likers(long cid) {
		synchronized (store) {
			// Returns a copy taken under the lock, so callers can check it without racing the
			// server.
			return store.favorites.containsKey(cid) ? new HashSet<Long>(store.favorites.get(cid)) : new HashSet<Long>();
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static PullToRefreshBase.OnRefreshListener2 pulls(PullToRefreshBase view) throws Exception {
		// The listener sits in a private field; calling its handlers directly stands in for a pull
		// gesture.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2) listener.get(view);
	}}

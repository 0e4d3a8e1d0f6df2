/*
 * Robolectric tests that drive the photo-posting, avatar and profile-image screens against the
 * stub service, then check what its store and the app's static state hold afterwards. Before each
 * test, a user is registered on a freshly started stub, its token is stored in UserPrefs, a Tokyo
 * location is set, and a red JPEG is written for the gallery to hand back. pickPhoto and
 * chooseAvatar replay the gallery and chooser results that each screen asks for, and shareScreen
 * chains ActivityTakingPhoto into ActivityMainShare. After each test, the stub is stopped and the
 * static location and upload queue are reset so the next test starts empty.
 */
package im.civo.client.ui;

import static im.civo.client.TestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.weiboapi.sdk.client.Weibo;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.config.AppConfig;
import im.civo.client.model.UploadItem;
import im.civo.client.model.User;
import im.civo.client.util.GeoAddressCache;
import im.civo.client.util.GeoCallback;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.Md5Utils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Posting a photo, and changing the avatar and profile image, against the stub service. */
@RunWith(RobolectricTestRunner.class)
public class PostPhotoTest {
    /**
     * Id the stub service gave the registered user; it is the key into StubServer.store().users
     * and the expected "from" of posted content.
     */
    private long uid;
    /**
     * The 320x240 JPEG that every gallery pick returns; the avatar tests also hash it to predict
     * the upload name.
     */
    private File photo;

    @Before
    public void signIn() throws Exception {
        // The server URL must point at the stub before any RemoteHelper call, because allocate,
        // register and getMe all go to it.
        AppConfig.setServerUrl(StubServer.start());
        RemoteHelper remote = RemoteHelper.getInstance();
        String token = remote.allocate("JP", "ja").accessToken;
        User user = new User();
        user.account = "ann@example.com";
        user.nickname = "Ann";
        remote.register(token, user, "secret", "");
        uid = remote.getMe(token).id;
        // Clearing first drops prefs left by an earlier test, so only this run's token is stored.
        UserPrefs.getInstance().clear();
        UserPrefs.getInstance().setToken(token);
        // Left null so the share screen loads the user itself; shareScreen waits for exactly that.
        ApplicationCivo.currentUser = null;
        // Tokyo coordinates, which the first test expects the geocoder to name "Japan | Tokyo" and
        // the profile-image test expects back as latitude 35.68.
        ApplicationCivo.lastLocation = new Location("gps");
        ApplicationCivo.lastLocation.setLatitude(35.68);
        ApplicationCivo.lastLocation.setLongitude(139.69);
        // Both upload lists are static, so recordings from earlier tests must be dropped before
        // counting.
        Request.uploads.clear();
        Weibo.uploads.clear();
        // ImageUtils keeps the first run's folder; each run has its own.
        new File(ImageUtils.cachePath).mkdirs();
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        // A solid-red 320x240 bitmap compressed as JPEG at quality 90 gives a real decodable image
        // with non-empty bytes.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @After
    public void stopService() {
        StubServer.stop();
        // Static fields outlive the test; resetting them keeps the next test's location and queue
        // counts clean.
        ApplicationCivo.lastLocation = null;
        ApplicationCivo.pendingQueue.clear();
    }

    /** Picks the photo from the gallery on a screen that asked for one with the album button. */
    private void pickPhoto(Activity screen) {
        // The album button starts the gallery for a result; the shadow then hands that same
        // request an OK result whose data is the photo's file URI.
        screen.findViewById(R.id.img_activity_user_avatar_albums).performClick();
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
    }

    /** The share screen as ActivityTakingPhoto opens it with the picked photo, once the user loaded. */
    private ActivityMainShare shareScreen(Intent takingPhoto) throws Exception {
        // takingPhoto may carry extras from the screen that opened it, as in the guide test, so
        // they reach the share screen.
        ActivityTakingPhoto taking = Robolectric.buildActivity(ActivityTakingPhoto.class, takingPhoto).setup().get();
        pickPhoto(taking);
        Intent share = shadowOf(taking).getNextStartedActivity();
        // Cleared so a later getNextStartedActivity on this screen does not return the share
        // intent again.
        shadowOf(taking).clearNextStartedActivities();
        ActivityMainShare screen = Robolectric.buildActivity(ActivityMainShare.class, share).setup().get();
        // The share screen fetches the user in the background, because signIn left currentUser
        // null.
        await(() -> ApplicationCivo.currentUser != null);
        return screen;
    }

    /**
     * Fails unless the stub stored exactly one content, then returns that content's fields.
     */
    private Map<String, Object> onlyContent() {
        assertEquals(1, StubServer.store().contents.size());
        return StubServer.store().contents.values().iterator().next();
    }

    @Test
    public void aPostedPhotoIsPublishedWithItsPlaceAndSharedToTheNetworksSwitchedOn() throws Exception {
        ActivityMainShare screen = shareScreen(new Intent());
        // A test Facebook session makes the icon tap switch Facebook sharing on without a real
        // sign-in.
        Session.openForTest(new GraphUser(new JSONObject("{\"id\":\"7\",\"name\":\"Ann\"}")));
        screen.facebookIcon.performClick();
        Weibo.signInForTest(new JSONObject("{\"id\":8,\"screen_name\":\"ann\"}"));
        screen.weiboIcon.performClick();
        // Bound and on; a second tap switches it off.
        screen.weiboIcon.performClick();
        screen.captionInput.setText("Sunset");
        // Submitting finishes the screen at once; the upload, geocoding and sharing go on in the
        // background, which is why the next lines wait.
        screen.findViewById(R.id.img_submit_main_share).performClick();
        assertTrue(screen.isFinishing());

        // Waits for one Facebook upload and for the geocoded place to be saved in prefs, the last
        // of the background results.
        await(() -> Request.uploads.size() == 1 && "Japan | Tokyo".equals(UserPrefs.getInstance().getLocation()));
        Map<String, Object> content = onlyContent();
        assertEquals(uid, content.get("from"));
        assertEquals("Sunset", content.get("caption"));
        assertEquals("Japan | Tokyo", content.get("location"));
        // The address cache is keyed by longitude first, then latitude.
        assertEquals("Japan | Tokyo", GeoAddressCache.getInstance().getAddress(139.69, 35.68));
        String resUrl = (String) content.get("resUrl");
        // The file name is the part of resUrl after the last slash, and the stub stores uploaded
        // bytes under that name.
        assertTrue(StubServer.store().files.containsKey(resUrl.substring(resUrl.lastIndexOf('/') + 1)));
        // Weibo was switched off by the second tap, so nothing may be uploaded there.
        assertTrue(Weibo.uploads.isEmpty());
        // A finished upload leaves the pending queue.
        assertTrue(ApplicationCivo.pendingQueue.isEmpty());
    }

    @Test
    public void aGalleryPickThatMediaStoreHasNoRowForOpensTheShareScreenWithoutAFile() throws Exception {
        // Built without an intent, so the flow is the plain one, not the guide's.
        ActivityTakingPhoto taking = Robolectric.buildActivity(ActivityTakingPhoto.class).setup().get();
        taking.findViewById(R.id.img_activity_user_avatar_albums).performClick();
        // The gallery hands back an image that MediaStore has no row for.
        shadowOf(taking).receiveResult(shadowOf(taking).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        Intent share = shadowOf(taking).getNextStartedActivity();
        // Even without a readable file, the share screen is opened, with an empty filePath extra
        // rather than no extra.
        assertEquals(ActivityMainShare.class.getName(), share.getComponent().getClassName());
        assertEquals("", share.getStringExtra("filePath"));
    }

    @Test
    public void aQueuedPhotoIsCountedOnHomeAndCancellingItInTheQueuePublishesNothing() throws Exception {
        final ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Home counts as ready once its list adapter is set and its match check is scheduled; only
        // then does it show queued uploads.
        await(() -> home.getListAdapter() != null && home.handler.hasCallbacks(home.matchCheckRunnable));
        ActivityMainShare screen = shareScreen(new Intent());
        final UploadItem item;
        // The service answers nothing meanwhile, so the upload is still being sent when it is cancelled.
        synchronized (StubServer.store()) {
            screen.findViewById(R.id.img_submit_main_share).performClick();
            TextView uploads = (TextView) home.findViewById(R.id.tv_main_uploads);
            assertEquals(View.VISIBLE, uploads.getVisibility());
            // Home shows the number of queued uploads, here the single one just submitted.
            assertEquals("1", uploads.getText().toString());
            item = ApplicationCivo.pendingQueue.peek();
            // Progress reaching a positive max means the request body has been fully written while
            // the answer is still held back.
            await(() -> item.max > 0 && item.progress == item.max);
            uploads.performClick();
            ActivityImageUploading queue = Robolectric.buildActivity(ActivityImageUploading.class, shadowOf(home).getNextStartedActivity()).setup().get();
            // Idling the main looper lets the queue screen's list lay out its first row.
            shadowOf(Looper.getMainLooper()).idle();
            View row = ((ListView) queue.findViewById(R.id.lv_image_uploading)).getChildAt(0);
            // The row shows the photo sent whole; the service has not answered yet.
            ProgressBar bar = (ProgressBar) row.findViewById(R.id.progress_bar);
            assertTrue(bar.getMax() > 0 && bar.getProgress() == bar.getMax());
            row.findViewById(R.id.cancel_button).performClick();
        }
        // Read once the lock is released; the stub can then answer, and the cancelled task still
        // finishes.
        final AsyncTask task = item.task;
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The cancelled post must not reach the store.
        assertTrue(StubServer.store().contents.isEmpty());
    }

    @Test
    public void theFirstPhotoAfterRegistrationAlsoBecomesTheProfileImageAndOpensTheMatchScreen() throws Exception {
        ActivityUserGuidePhoto guide = Robolectric.buildActivity(ActivityUserGuidePhoto.class).setup().get();
        // showPhoto is called with a null view, as a click handler would be, to reach the guide's
        // photo step.
        guide.showPhoto(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The button starts ActivityTakingPhoto with the guide's intent, which shareScreen passes
        // along to the share screen.
        guide.findViewById(R.id.btn_fragment_user_guide_takingphoto).performClick();
        ActivityMainShare screen = shareScreen(shadowOf(guide).getNextStartedActivity());
        screen.findViewById(R.id.img_submit_main_share).performClick();
        // On the first post the screen stays open behind a progress dialog instead of finishing.
        assertTrue(screen.progressDialog.isShowing());

        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent match = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMainMatch.class.getName(), match.getComponent().getClassName());
        // The extra's name is spelled as the screen reads it.
        assertTrue(match.getBooleanExtra("isFristUse", false));
        assertTrue(guide.isFinishing());
        assertFalse(screen.progressDialog.isShowing());
        // The first photo's resUrl is also stored as the user's profileBgUrl.
        assertEquals(onlyContent().get("resUrl"), StubServer.store().users.get(uid).get("profileBgUrl"));
    }

    @Test
    public void aPlaceTheGeocoderDoesNotKnowIsNamedByTheService() throws Exception {
        final String[] name = new String[1];
        // Arguments are longitude 150.0 and latitude 10.0, a point the geocoder has no name for.
        GeoAddressCache.getInstance().requestAddress(150.0, 10.0, new GeoCallback() {
            public void onLocation(double longitude, double latitude, String address) {
                name[0] = address;
            }

            public void onAddress(String country, String city, String countryCode, String address) {
            }
        });
        await(() -> name[0] != null);
        // The service's fallback name is latitude then longitude to two decimals: 10.0 gives
        // "10.00" and 150.0 gives "150.00".
        assertEquals("10.00, 150.00", name[0]);
    }

    /** The avatar chooser opened for result by screen, with the photo picked; hands its result back. */
    private void chooseAvatar(Activity screen, Class<?> chooser) {
        // The intent the screen started for result; the chooser is built from it, and its result
        // is later returned to that same request.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(chooser.getName(), request.getComponent().getClassName());
        Activity picker = (Activity) Robolectric.buildActivity(chooser.asSubclass(Activity.class), request).setup().get();
        // The chooser has the same album button id, so pickPhoto works on it too.
        pickPhoto(picker);
        assertTrue(picker.isFinishing());
        // Passes the chooser's result code and intent back, as Android would when the chooser
        // finishes.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void theAvatarChangedFromSettingsIsUploadedAndBecomesTheUsersAvatar() throws Exception {
        // Loaded directly, since the settings screen reads the current user and does not fetch it.
        ApplicationCivo.currentUser = RemoteHelper.getInstance().getMe(UserPrefs.getInstance().getToken());
        // The upload name is the MD5 hex of the photo's bytes plus ".jpg", so it can be predicted
        // before the upload.
        String name = Md5Utils.md5Hex(photo) + ".jpg";
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        settings.findViewById(R.id.r_settings_avatar).performClick();
        chooseAvatar(settings, ActivityUserAvatar.class);

        // The dialog closes when the upload and the profile update are done.
        await(() -> !settings.progressDialog.isShowing());
        assertTrue(StubServer.store().files.containsKey(name));
        assertEquals(AppConfig.imageUrl + name, StubServer.store().users.get(uid).get("resUrl"));
        assertEquals(AppConfig.imageUrl + name, ApplicationCivo.currentUser.avatar);
    }

    /** The own timeline, once its header shows the user. */
    private ActivityUserVertical ownTimeline() throws Exception {
        ApplicationCivo.currentUser = RemoteHelper.getInstance().getMe(UserPrefs.getInstance().getToken());
        // Passing the user's own id as partnerID opens the own timeline, whose header offers the
        // avatar and profile-image taps.
        Intent intent = new Intent().putExtra("partnerID", uid);
        ActivityUserVertical timeline = Robolectric.buildActivity(ActivityUserVertical.class, intent).setup().get();
        // The header can only be built once the timeline has loaded.
        await(() -> timeline.adapter.timeline != null);
        return timeline;
    }

    private View header(ActivityUserVertical timeline) {
        // Position 0 is the header; a null convertView makes the adapter build a new view, inside
        // the pull-to-refresh list's inner ListView.
        return timeline.adapter.getView(0, null, (ListView) timeline.listView.getRefreshableView());
    }

    @Test
    public void theAvatarChangedFromTheOwnTimelineIsUploadedAndBecomesTheUsersAvatar() throws Exception {
        ActivityUserVertical timeline = ownTimeline();
        String name = Md5Utils.md5Hex(photo) + ".jpg";
        header(timeline).findViewById(R.id.img_avatar_user_vertical).performClick();
        chooseAvatar(timeline, ActivityUserAvatar.class);

        await(() -> !timeline.uploadDialog.isShowing());
        assertEquals(AppConfig.imageUrl + name, StubServer.store().users.get(uid).get("resUrl"));
        // From the timeline, the same URL is stored for both the full and thumbnail avatar.
        assertEquals(AppConfig.imageUrl + name, StubServer.store().users.get(uid).get("thumbUrl"));
        assertEquals(AppConfig.imageUrl + name, ApplicationCivo.currentUser.avatar);
    }

    @Test
    public void anAvatarThatCouldNotBeUploadedDoesNotBecomeTheUsersAvatar() throws Exception {
        ActivityUserVertical timeline = ownTimeline();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The avatar before the attempt, which must survive both failed uploads.
        String avatar = ApplicationCivo.currentUser.avatar, name = Md5Utils.md5Hex(photo) + ".jpg";
        // With the stub stopped, every upload from here on fails.
        StubServer.stop();
        settings.findViewById(R.id.r_settings_avatar).performClick();
        chooseAvatar(settings, ActivityUserAvatar.class);
        await(() -> !settings.progressDialog.isShowing());
        assertEquals(avatar, ApplicationCivo.currentUser.avatar);

        // The photo was moved to its upload name; it is picked again.
        assertTrue(new File(AppConfig.imageDir + name).renameTo(photo));
        // The second attempt goes through the timeline, whose failure path is separate from the
        // settings one.
        header(timeline).findViewById(R.id.img_avatar_user_vertical).performClick();
        chooseAvatar(timeline, ActivityUserAvatar.class);
        await(() -> !timeline.uploadDialog.isShowing());
        assertEquals(avatar, ApplicationCivo.currentUser.avatar);
    }

    @Test
    public void theProfileImageChangedFromTheOwnTimelineIsUploadedWithWhereItWasTaken() throws Exception {
        ActivityUserVertical timeline = ownTimeline();
        header(timeline).findViewById(R.id.img_bg_user_vertical).performClick();
        // The background image goes through ActivityUserProfile rather than the avatar chooser.
        chooseAvatar(timeline, ActivityUserProfile.class);

        await(() -> !timeline.uploadDialog.isShowing());
        Map<String, Object> user = StubServer.store().users.get(uid);
        String url = (String) user.get("profileBgUrl");
        assertTrue(url.startsWith(AppConfig.imageUrl));
        // The stored file name is the URL with the image URL prefix removed.
        assertTrue(StubServer.store().files.containsKey(url.substring(AppConfig.imageUrl.length())));
        // The latitude comes from the Tokyo location set before each test.
        assertEquals(35.68, (Double) user.get("latitude"), 1e-9);
        // The open timeline's owner is updated in place to the new image.
        assertEquals(url, timeline.timelineOwner.profileImage);
    }
}

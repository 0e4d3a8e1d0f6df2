/*
 * Robolectric tests for binding social networks from settings and for sharing a photo through
 * ActivityShare to each network. Before each test, the stub service and a Twitter stub are
 * started, a user is signed up, Facebook and Weibo test sessions are opened, and their recorded
 * uploads are cleared. Twitter alone needs a browser round trip, which approveTwitter performs
 * against the stub. The sent posts are read from the Weibo, Facebook and Twitter stub recordings.
 */
package im.civo.client.ui;

import static android.os.Looper.getMainLooper;
import static im.civo.client.TestHelper.await;
import static im.civo.client.TestHelper.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.weiboapi.sdk.client.Weibo;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.TestHelper;
import im.civo.client.config.AppConfig;
import im.civo.client.model.Content;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.SocialConnectHelper;
import im.civo.stub.StubServer;
import im.civo.stub.TwitterStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {
	private final SocialConnectHelper social = SocialConnectHelper.getInstance();
	private TwitterStub twitter;

	@Before
	public void start() throws Exception {
		AppConfig.setServerUrl(StubServer.start());
		twitter = new TwitterStub();
		AppConfig.twitterUrl = twitter.start();
		signUp("ann@example.com", "secret1");
		// With test sessions open, tapping Facebook or Weibo binds without any sign-in screen.
		Session.openForTest(new GraphUser(new JSONObject("{\"id\":\"fb1\",\"name\":\"Ann\"}")));
		Weibo.signInForTest(new JSONObject("{\"id\":7,\"screen_name\":\"ann\"}"));
		Weibo.uploads.clear();
		Request.uploads.clear();
	}

	@After
	public void stop() {
		twitter.stop();
		StubServer.stop();
	}

	/**
	 * Approves the Twitter sign-in the screen sent to the browser as the user "ann", and returns
	 * to the screen the way the browser does.
	 */
	private static void approveTwitter(ActivityController<? extends Activity> screen) throws Exception {
		// The screen opens the authorize URL only after its request-token call returns, so this
		// waits for that.
		await(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
		String authorize = shadowOf(screen.get()).getNextStartedActivity().getDataString();
		// Adding screen_name tells the stub which user approved the request.
		HttpURLConnection conn = (HttpURLConnection) new URL(authorize + "&screen_name=ann").openConnection();
		// The redirect is not followed, so its Location, the app's callback URI, can be read and
		// delivered.
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		// The callback arrives as a new intent to the same screen, as it does from a browser.
		screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(conn.getHeaderField("Location"))));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Unbinds a network from its bind setting screen, opened from the settings screen. */
	private static void unbind(ActivityController<ActivitySettings> settings, int row) {
		settings.get().findViewById(row).performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		ActivityBindSetting bindSetting = Robolectric.buildActivity(ActivityBindSetting.class, intent).setup().get();
		// The cancel button asks for confirmation; the negative button is the one that confirms
		// the unbind here.
		bindSetting.findViewById(R.id.btn_cancel_bind).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(bindSetting.isFinishing());
		// The result goes back to settings so it refreshes the row's label.
		shadowOf(settings.get()).receiveResult(intent, shadowOf(bindSetting).getResultCode(), null);
	}

	@Test
	public void eachNetworkIsBoundAndUnboundFromTheSettingsScreen() throws Exception {
		ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
		ActivitySettings screen = settings.get();
		String unbindLabel = screen.getString(R.string.setting_unbind);
		String connectLabel = screen.getString(R.string.setting_connect);

		screen.findViewById(R.id.r_settings_facebook).performClick();
		screen.findViewById(R.id.r_settings_weibo).performClick();
		screen.findViewById(R.id.r_settings_twitter).performClick();
		approveTwitter(settings);
		// The Twitter binding completes in the background after the callback, so it is awaited.
		await(() -> social.isTwitterBound());
		assertTrue(social.isFacebookBound() && social.isWeiboBound());
		// Idling lets the label updates posted to the main looper run.
		shadowOf(getMainLooper()).idle();
		for (int button : new int[] { R.id.btn_setting_fb, R.id.btn_setting_weibo, R.id.btn_setting_tw }) {
			assertEquals(unbindLabel, text(screen, button));
		}
		// The binding lasts: a new settings screen shows it.
		assertEquals(unbindLabel, text(Robolectric.buildActivity(ActivitySettings.class).setup().get(), R.id.btn_setting_tw));

		unbind(settings, R.id.r_settings_facebook);
		unbind(settings, R.id.r_settings_weibo);
		unbind(settings, R.id.r_settings_twitter);
		assertFalse(social.isFacebookBound() || social.isWeiboBound() || social.isTwitterBound());
		for (int button : new int[] { R.id.btn_setting_fb, R.id.btn_setting_weibo, R.id.btn_setting_tw }) {
			assertEquals(connectLabel, text(screen, button));
		}
	}

	@Test
	public void aTwitterSignInTheUserRefusesLeavesTwitterUnbound() throws Exception {
		ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
		settings.get().findViewById(R.id.r_settings_twitter).performClick();
		await(() -> shadowOf(settings.get()).peekNextStartedActivity() != null);

		// A callback carrying denied=1 is what the stub's refusal looks like.
		settings.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("civo-setting://twitter?denied=1")));
		shadowOf(getMainLooper()).idle();

		assertFalse(social.isTwitterBound());
		// The progress dialog's window is hidden once the refusal is handled.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().getWindow().getDecorView().getVisibility());
		assertEquals(settings.get().getString(R.string.setting_connect), text(settings.get(), R.id.btn_setting_tw));
	}

	/** The share screen of a photo of the current user's, taken in Paris. */
	private static ActivityController<ActivityShare> shareScreen() throws Exception {
		new File(ImageUtils.cachePath).mkdirs();
		// A 64x48 JPEG written under the cache folder as photo1.jpg, the name the content's resUri
		// ends with.
		FileOutputStream out = new FileOutputStream(ImageUtils.cachePath + "photo1.jpg");
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Content content = new Content();
		content.owner = ApplicationCivo.currentUser;
		content.fromUid = ApplicationCivo.currentUser.id;
		content.fromUserAvatar = "";
		content.resUri = AppConfig.imageUrl + "photo1.jpg";
		content.caption = "";
		// The place and coordinates the share text and the Weibo upload are checked against.
		content.location = "Paris";
		content.latitude = 48.85;
		content.longitude = 2.35;
		content.createdAt = new Date();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShare.class).putExtra("content", content);
		return Robolectric.buildActivity(ActivityShare.class, intent).setup();
	}

	/** Opens the editable text for a network on a share screen, binding it first. */
	private static ActivityShare input(ActivityController<ActivityShare> controller, int button) throws Exception {
		ActivityShare screen = controller.get();
		screen.findViewById(button).performClick();
		// Each share screen is new, so Twitter has to be approved again before its input opens.
		if (button == R.id.tv_share_twitter) {
			approveTwitter(controller);
		}
		// The input container appears only once the network is bound.
		await(() -> screen.findViewById(R.id.r_share_input_container).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static void post(ActivityShare screen, String text) {
		((EditText) screen.findViewById(R.id.et_share_input)).setText(text);
		screen.findViewById(R.id.iv_share_confirm).performClick();
	}

	@Test
	public void aPhotoIsSharedToEachNetworkWithTheEditedText() throws Exception {
		ActivityShare screen = input(shareScreen(), R.id.tv_share_weibo);
		EditText input = (EditText) screen.findViewById(R.id.et_share_input);
		TextView count = (TextView) screen.findViewById(R.id.tv_share_count);
		// The text is prefilled with the place, then " - shared from ".
		assertTrue(input.getText().toString().startsWith("Paris - shared from "));
		// The counter shows how many of 140 characters remain.
		assertEquals(String.valueOf(140 - input.length()), count.getText().toString());
		// 150 characters leave 140 - 150 = -10, which the counter shows in red.
		input.setText(new String(new char[150]).replace('\0', 'a'));
		assertEquals("-10", count.getText().toString());
		assertEquals(screen.getResources().getColor(R.color.red), count.getCurrentTextColor());
		post(screen, "Paris at dawn");
		post(input(shareScreen(), R.id.tv_share_facebook), "Paris at noon");
		post(input(shareScreen(), R.id.tv_share_twitter), "Paris at dusk");
		// Twitter answers on twitter4j's thread: the test ends once its screen's progress dialog is closed.
		Dialog progress = ShadowDialog.getLatestDialog();
		// The dialog is read before waiting, so the wait also covers Twitter's callback closing
		// it.
		await(() -> twitter.posts.size() == 1 && Weibo.uploads.size() == 1 && Request.uploads.size() == 1 && !progress.isShowing());

		assertEquals("Paris at dawn", Weibo.uploads.get(0).getString("text"));
		// The Weibo upload carries the photo's latitude, 48.85.
		assertEquals(48.85, Weibo.uploads.get(0).getDouble("lat"), 0);
		assertEquals("Paris at noon", Request.uploads.get(0).getParameters().getString("message"));
		assertEquals("Paris at dusk", twitter.posts.get(0).get("status"));
		assertEquals("ann", twitter.posts.get(0).get("user"));
		// A positive media count means the picture was attached to the tweet.
		assertTrue(Integer.parseInt(twitter.posts.get(0).get("media")) > 0);
	}

	@Test
	public void aPhotoSeenInAnotherUsersPagerIsSharedWithItsPicture() throws Exception {
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		// The picture exists only in the stub's file store, so the pager must download it.
		StubServer.store().files.put("bob1.jpg", photo.toByteArray());
		long bob = TestHelper.user("Bob");
		// Creates a post by Bob with this picture and place, through the comments test's helper.
		CommentsTest.content(bob, "resUrl", AppConfig.imageUrl + "bob1.jpg", "caption", "", "location", "Rome");
		ActivityUserHorizontal pager = Robolectric.buildActivity(ActivityUserHorizontal.class, new Intent().putExtra("partnerID", bob)).setup().get();
		// The share button can only be used once the pager's image has been drawn.
		await(() -> pager.findViewById(R.id.image) != null && ((ImageView) pager.findViewById(R.id.image)).getDrawable() != null);

		pager.findViewById(R.id.share).performClick();
		post(input(Robolectric.buildActivity(ActivityShare.class, shadowOf(pager).getNextStartedActivity()).setup(), R.id.tv_share_weibo), "Rome");
		await(() -> Weibo.uploads.size() == 1);
		// The shared picture is drawn from the copy that the pager cached, where the export reads it.
		assertEquals(photo.size(), new File(ImageUtils.toLocalPath(AppConfig.imageUrl + "bob1.jpg")).length());
	}

	@Test
	public void aPhotoIsHandedToWeChatAndToTheMailApp() throws Exception {
		ActivityShare screen = shareScreen().get();

		screen.findViewById(R.id.tv_share_weixin).performClick();
		// The messaging app's intent is addressed to its package and carries the image as a
		// stream.
		Intent weixin = shadowOf(screen).getNextStartedActivity();
		screen.findViewById(R.id.tv_share_email).performClick();
		// The mail button starts a chooser, and the send intent it wraps is read from
		// EXTRA_INTENT.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);

		assertEquals("com.tencent.mm", weixin.getPackage());
		Uri image = weixin.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(image.getPath()).length() > 0);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// Both apps get the same exported image file.
		assertEquals(image, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// The first recipient is the signed-up user's own account.
		assertEquals("ann@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}

/*
 * Shows a user's honor page, with rank badge, experience, activity counts, travel distances, a
 * map, and a share card that can be posted to Weibo, Facebook, Twitter or WeChat. onCreate reads
 * the "user" extra, binds every view and compares the shown userId with the logged-in meId to
 * choose between the own-profile layout and the visitor layout. It then shows an empty map and
 * starts HonorLoadTask. refreshStats fills the texts from the experienceInfo, honorSummary and
 * travelStats fields. Each share path binds the account first if needed, then calls share, which
 * exports sharePointLayout to an image and dispatches it; the callbacks close the loading dialog.
 */
package im.civo.client.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.Session;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Amount;
import im.civo.client.model.Stats;
import im.civo.client.model.User;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RequestCallback;
import im.civo.client.util.ShareTarget;
import im.civo.client.util.SocialConnectHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

@SuppressLint("NewApi")
public class ActivityHonor extends android.support.v4.app.FragmentActivity {
	private static final String className = ActivityHonor.class.getName();

	/**
	 * The View parameter matches the signature Android needs for a layout click handler; it is not
	 * read.
	 */
	public void back(View v) {
		this.finish();
	}
	
	/**
	 * Its background comes from getHonorDrawable(honorLevel).
	 */
	private LinearLayout rankBgLayout;			// 等级背景
	/**
	 * The full level list is visible only when userId equals meId and is gone for other users.
	 */
	private LinearLayout levelAllLayout;		// 所有等级

	private TextView rankText;					// 等级
	private TextView experienceText;			// 体验
	private TextView experiencePercentText;		// 体验百分比
	private TextView likeDescText;				// 点赞描述
	private TextView exchangeDescText;			// 交换描述
	private TextView rematchDescText;			// 相遇描述
	private TextView jumpDescText;				// 跳级描述 
	private TextView distanceDescText;			// 距离描述
	private TextView recordDayDescText;			// 记录天数描述
	private TextView myTravelText;				// 我的旅行
	private TextView palTravelText;				// 零点之交旅行
	private TextView nameText;					// 名字
	private TextView level0Title;				// 0等级标题
	/**
	 * The level N title and match views are bound in onCreate; resetLevelTextColors paints only
	 * the pair for the current honorLevel black.
	 */
	TextView level0Match;						// 0等级匹配
	private TextView level1Title;				// 1等级标题
	TextView level1Match;						// 1等级匹配
	private TextView level2Title;				// 2等级标题
	TextView level2Match;						// 2等级匹配
	private TextView level2Privilege;			// 2等级特权
	private TextView level3Title;				// 3等级标题
	TextView level3Match;						// 3等级匹配
	private TextView level3Privilege;			// 3等级特权
	private TextView level4Title;				// 4等级标题
	TextView level4Match;						// 4等级匹配
	private TextView level5Title;				// 5等级标题
	TextView level5Match;						// 5等级匹配
	private TextView level6Title;				// 6等级标题
	TextView level6Match;						// 6等级匹配
	private TextView level6Privilege;			// 6等级特权
	private TextView level7Title;				// 7等级标题
	TextView level7Match;						// 7等级匹配
	private TextView level8Title;				// 8等级标题
	TextView level8Match;						// 8等级匹配
	
	/**
	 * Loaded in onCreate; refreshStats formats each with a distance text, a city count and the
	 * singular or plural city word.
	 */
	private String partnerTravelFormat;			// Partner旅行格式
	private String ownerTravelFormat;			// Owner旅行格式
	
	/**
	 * refreshStats picks citiesWord only for counts above 1, so 0 and 1 both use this word.
	 */
	private String cityWord; 					// city
	private String citiesWord; 					// cities
	
	/**
	 * Formatted with honorLevel for the rank label on the own-profile layout.
	 */
	private String rankFormat;					// 等级格式
	/**
	 * Taken from the intent user's rank; it drives the badge, the rank text and which level row is
	 * recoloured.
	 */
	private int honorLevel;						// 等级
	private String userName;					// 名字
	/**
	 * Compared with meId in onCreate and refreshStats; equality selects the own-profile layout.
	 */
	long userId;								// 用户ID
	long meId;									// 当前登录用户ID
	
	/**
	 * refreshStats skips each section whose field is null.
	 */
	Amount experienceInfo;
	Stats honorSummary;
	/**
	 * Raw map read by refreshStats through the keys "myMile", "myCityCount", "palMile" and
	 * "palCityCount", each unboxed as Integer.
	 */
	Map travelStats;
	/**
	 * The fragment most recently committed by showMapFragment; it keeps its old value if creation
	 * or the transaction throws.
	 */
	HonorMapFragment mapFragment;
	
	ScrollView scrollView;						// ScrollView
	FrameLayout progressLayout;
	/**
	 * Non-null only while a dialog from showLoadingDialog is open; dismissLoadingDialog clears it.
	 */
	private ProgressDialog progressDialog;

	private ImageView weiboButton;				// 微博按钮
	/**
	 * From the "isMe" extra, separate from the userId/meId check; when false all four share
	 * buttons are hidden.
	 */
	private boolean isOwnProfile;				// 是否是自己的Profile
	
	/**
	 * This screen's own layout for the share image. Both captureMap and share export from it.
	 */
	private RelativeLayout sharePointLayout; // 分享图所在的layout
	/**
	 * This and the following views belong to the share card inside sharePointLayout, so whatever
	 * they show ends up in the exported image.
	 */
	private ImageView profileBgImage; 			// 分享背景图片
	private ImageView portraitImage; 			// 个人头像图片
	private ImageView mapImage;					// Map图片
	private TextView daysText; 					// days picked up
	private TextView placesText;				// places stopped by
	private TextView distanceText;				// km travelled
	private TextView likesText;					// likes recieved
	
	/**
	 * 截取地图
	 * @return 地图图片路径
	 */
	final String captureMap() {
		// Draws the map container into a bitmap of its current size. The container must already be
		// laid out, because Bitmap.createBitmap throws on a zero width or height.
		View mapLayout = findViewById(R.id.l_map_container);
		Bitmap bmp = Bitmap.createBitmap(mapLayout.getWidth(), mapLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        mapLayout.draw(canvas);
        // The snapshot goes into mapImage on the share card first, so the export below includes
        // the map.
        mapImage.setImageBitmap(bmp);
		
		return ImageUtils.exportViewImage(sharePointLayout);
	}
	/**
	 * Get a Honor Drawable
	 * 
	 * @param rank
	 *            int
	 * @return int
	 */
	public int getHonorDrawable(int rank) {
		// Ranks 1 to 8 map to coloured badges; 0 and any other value, for example 9 or -1, keep
		// the grey default.
		int resource = R.drawable.honor0grey;
		switch (rank) {
		case 1:
			resource = R.drawable.honor1green;
			break;
		case 2:
			resource = R.drawable.honor2yellow;
			break;
		case 3:
			resource = R.drawable.honor3orange;
			break;
		case 4:
			resource = R.drawable.honor4red;
			break;
		case 5:
			resource = R.drawable.honor5pink;
			break;
		case 6:
			resource = R.drawable.honor6purple;
			break;
		case 7:
			resource = R.drawable.honor7blue;
			break;
		case 8:
			resource = R.drawable.honor8blackgrey;
			break;
		}
		return resource;
	}
	
	/**
	 * 显示Map Fragment
	 * @param positionData 位置信息
	 */
	public void showMapFragment(List positionData) {
		// Replaces whatever occupies l_map_container. Any exception is swallowed, so on failure
		// the map and mapFragment stay as they were.
		try { 
		HonorMapFragment map = new HonorMapFragment(positionData);
		
        android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.l_map_container, map);
        // commit schedules the transaction, so the fragment attaches later rather than when this
        // returns.
        transaction.commit();
        
        mapFragment = map;
		} catch(Exception ex) {}
	}
	/**
	 * Get a Timeline Drawable
	 * 
	 * @param rank
	 *            int
	 * @return int
	 */
	public int getTimelineDrawable(int rank) {
		// Same mapping as getHonorDrawable: 1 to 8 pick their own image and anything else falls
		// back to level 0.
		int resource = R.drawable.timeline_level_0;
		switch (rank) {
		case 1:
			resource = R.drawable.timeline_level_1;
			break;
		case 2:
			resource = R.drawable.timeline_level_2;
			break;
		case 3:
			resource = R.drawable.timeline_level_3;
			break;
		case 4:
			resource = R.drawable.timeline_level_4;
			break;
		case 5:
			resource = R.drawable.timeline_level_5;
			break;
		case 6:
			resource = R.drawable.timeline_level_6;
			break;
		case 7:
			resource = R.drawable.timeline_level_7;
			break;
		case 8:
			resource = R.drawable.timeline_level_8;
			break;
		}
		return resource;
	}
	
	/**
	 * 分享到Facebook
	 */
	public void shareToFacebook() {
		SocialConnectHelper socialHelper = SocialConnectHelper.getInstance();
		// When no Facebook account is bound, it binds first and shares only from onSuccess. A
		// failed bind is only logged, and because share has not run yet there is no dialog to
		// close.
		if (socialHelper.isFacebookBound()) {
			share(ShareTarget.ShareToFacebook);
		} else {
			socialHelper.bindFacebook(this, false, new RequestCallback() {
				@Override
				public void onSuccess() {
					share(ShareTarget.ShareToFacebook);
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onError(Exception e) {
					Log.e("shareToFacebook bindFacebook", e.toString());
				}

				@Override
				public void onError(Throwable e) {
					Log.e("shareToFacebook bindFacebook", e.toString());
				}
			});
		}
	}

	final void shareToTwitter() {
		SocialConnectHelper socialHelper = SocialConnectHelper.getInstance();
		if (socialHelper.isTwitterBound()) {
			share(ShareTarget.ShareToTwitter);
		} else {
			socialHelper.bindTwitter(this, false, "civo-honor", new RequestCallback() {

				@Override
				public void onSuccess() {
					share(ShareTarget.ShareToTwitter);
				}

				@Override
				public void onError(Exception e) {

				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onError(Throwable e) {

				}

			});
		}
	}

	/**
	 * 分享
	 */
	private void share(final ShareTarget target) {
		// 显示读取对话框
		if (target != ShareTarget.ShareToWeixin) {
			// WeChat gets no dialog because its branch below has no completion callback that could
			// dismiss it.
			showLoadingDialog();
		}

		// 导出分享图
		String imagePath = ImageUtils.exportViewImage(sharePointLayout);

		// Without a known location both coordinates stay 0; only the Weibo and Twitter uploads use
		// them.
		double latitude = 0;
		double longitude = 0;
		if (ApplicationCivo.lastLocation != null) {
			latitude = ApplicationCivo.lastLocation.getLatitude();
			longitude = ApplicationCivo.lastLocation.getLongitude();
		}

		// The colour word comes from the logged-in user's rank, not the shown profile, and falls
		// back to rank 0 when nobody is logged in.
		int rank = 0;
		if (ApplicationCivo.currentUser != null) {
			rank = ApplicationCivo.currentUser.rank;
		}

		SocialConnectHelper helper = SocialConnectHelper.getInstance();

		// 分享文字
		String shareName = helper.getShareName(target);
		String shareUrl = helper.getShareUrl(target);
		String sinaName = "";
		String colorString = getResources().getString(getLevelColorRes(rank));
		// The four arguments fill the message template in this order: share name, level colour,
		// Weibo name, share URL.
		String message = getResources().getString(
				R.string.share_achieve_default_message, shareName,
				colorString, sinaName, shareUrl);

		switch (target) {
		case ShareToSina:
			// The dialog is dismissed on both completion and error, so it closes either way.
			helper.uploadImageToWeibo(message, imagePath ,latitude, longitude, new com.weiboapi.sdk.client.net.RequestListener() {

				@Override
				public void onComplete(String response) {
					Log.e("onComplete", "onComplete");
					dismissLoadingDialog();
				}

				@Override
				public void onError(com.weiboapi.sdk.client.WeiboException e) {
					Log.e("onError", e.toString());
					dismissLoadingDialog();
				}

			});
			break;
		case ShareToFacebook:
			try {
				// The dialog is closed in onCompleted; an exception thrown while starting the
				// upload is only printed.
				helper.uploadFacebookPhoto(new File(imagePath), message, new com.facebook.Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								dismissLoadingDialog();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ShareToWeixin:
			// Handed to the helper with this activity as context, and no callback comes back here.
			helper.shareImageToWeixin(this, imagePath);
			break;
		case ShareToTwitter:
			// The image file and the coordinates go along with the message; the dialog closes once
			// updatedStatus reports the posted status.
			helper.postTwitterStatus(message, new File(imagePath), 
					latitude, longitude, new TwitterAdapter() {

				@Override
				public void updatedStatus(Status status) {
					dismissLoadingDialog();
				}

				@Override
				public void onException(TwitterException te,
						TwitterMethod method) {

				}
			});
			break;
		default:
			break;
		}

	}

	private int getLevelColorRes(int rank) {
		// A string resource per rank, 1 to 8, with rank 0 as the default for any other value;
		// share turns it into the colour word.
		int resource = R.string.share_achieve_0_color;
		switch (rank) {
		case 1:
			resource = R.string.share_achieve_1_color;
			break;
		case 2:
			resource = R.string.share_achieve_2_color;
			break;
		case 3:
			resource = R.string.share_achieve_3_color;
			break;
		case 4:
			resource = R.string.share_achieve_4_color;
			break;
		case 5:
			resource = R.string.share_achieve_5_color;
			break;
		case 6:
			resource = R.string.share_achieve_6_color;
			break;
		case 7:
			resource = R.string.share_achieve_7_color;
			break;
		case 8:
			resource = R.string.share_achieve_8_color;
			break;
		}
		return resource;
	}

	/**
	 * 显示等待对话框
	 */
	private void showLoadingDialog() {
		String loadingText = getResources().getString(R.string.common_loading);
		// A new dialog replaces the field on each call. It is not cancelable, so only
		// dismissLoadingDialog closes it while an upload is running.
		progressDialog = new ProgressDialog(this, R.style.dialog);
		progressDialog.setMessage(loadingText);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	final void dismissLoadingDialog() {
		// The null check and reset make repeated calls harmless, so several callbacks may each
		// call this.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 分享到微博
	 */
	public void shareToSina() {
		SocialConnectHelper socialHelper = SocialConnectHelper.getInstance();
		// Same pattern as shareToFacebook: bind Weibo first if needed and share only after
		// onSuccess; bind errors are ignored.
		if (socialHelper.isWeiboBound()) {
			share(ShareTarget.ShareToSina);
		} else {
			socialHelper.bindWeibo(this, false, new RequestCallback() {
				@Override
				public void onFinish() {

				}

				@Override
				public void onError(Exception e) {
				}

				@Override
				public void onError(Throwable e) {
				}

				@Override
				public void onSuccess() {
					Log.e("bind weibo", "on complete");
					share(ShareTarget.ShareToSina);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only Facebook's request code is forwarded to the active Facebook session.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// onCreate also calls this with its own launch intent, so a Twitter redirect that starts
		// the activity is handled as well.
		super.onNewIntent(intent);
		// 处理twitter登录
		Uri uri = intent.getData();
		if (uri != null) {
			String uriString = uri.toString();
			// Only this prefix is handled; any other data URI is ignored.
			if (uriString.startsWith("civo-honor://twitter")) { // $NON-NLS-1$
				String oauthVerifier = uri.getQueryParameter("oauth_verifier"); //$NON-NLS-1$
				String oauthToken = uri.getQueryParameter("oauth_token"); //$NON-NLS-1$
				// Either parameter is null when the redirect URI lacks that query key; both go to
				// the helper as they are.
				SocialConnectHelper.getInstance().connectTwitter(this, oauthVerifier, oauthToken);
			}
		}
	}

	/**
	 * 刷新统计
	 */
	final void refreshStats() {
		// The percentage is shown only on the own-profile layout; for other users onCreate has
		// already put the rank number in this view.
		if (userId == meId) { // 当前登录用户
			// 体验
			if (experienceInfo != null) {
				BigDecimal experienceBigDecimal = new BigDecimal(experienceInfo.percentage);
				// Rounds half up to a whole percent, for example 42.5 gives "43%" and 42.4 gives
				// "42%".
				experienceBigDecimal = experienceBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
				experiencePercentText.setText(experienceBigDecimal.toString() + "%");
			}
		}
		if (honorSummary != null) {
			// 获赞数
			String text = likeDescText.getText().toString();
			likeDescText.setText(honorSummary.collectCount + " " + text);
			
			// 交换数
			text = exchangeDescText.getText().toString();
			exchangeDescText.setText(honorSummary.exchangeCount + " " + text);
			
			// 相遇数
			text = rematchDescText.getText().toString();
			rematchDescText.setText(honorSummary.rematchCount + " " + text);
			
			// 跳级数
			text = jumpDescText.getText().toString();
			jumpDescText.setText(honorSummary.locationCount + " " + text);
			
			// 距离
			String distanceString = "";
			// Below 1000 the value is shown in metres; otherwise integer division truncates to
			// kilometres, so 999 gives "999" in metres and 1999 gives "1" in kilometres.
			if (honorSummary.maxDistance < 1000) { // 小于1000米
				distanceString = honorSummary.maxDistance + getString(R.string.m);
			} else {
				int distance = honorSummary.maxDistance / 1000; //公里数
				distanceString = distance + getString(R.string.Km);
			}
			
			text = distanceDescText.getText().toString();
			distanceDescText.setText(distanceString + " " + text);
			
			// 记录天数
			text = recordDayDescText.getText().toString();
			recordDayDescText.setText(honorSummary.registerDay + " " + text);
			
			// 分享上的显示
			daysText.setText("" + honorSummary.registerDay); // 记录天数
			placesText.setText("" + honorSummary.locationCount); // 已停靠次数
			distanceText.setText("" + (honorSummary.maxDistance / 1000)); // 累计走过公里数
			likesText.setText("" + honorSummary.collectCount); // 获赞
		}
		
		if (travelStats != null) {
			// 我的和零点之交旅行数据
			int myMile = (Integer) travelStats.get("myMile"); //$NON-NLS-1$
			String myMileText = "";
			if (myMile < 1000) {
				myMileText = myMile + getString(R.string.m);
			} else {
				myMileText = myMile / 1000 + getString(R.string.Km);
			}
			int myCityCount = (Integer) travelStats.get("myCityCount"); //$NON-NLS-1$
	
			int palMile = (Integer) travelStats.get("palMile"); //$NON-NLS-1$
			String palMileText = "";
			if (palMile < 1000) {
				palMileText = palMile + getString(R.string.m);
			} else {
				palMileText = palMile / 1000 + getString(R.string.Km);
			}
			int palCityCount = (Integer) travelStats.get("palCityCount"); //$NON-NLS-1$
	
			// Only counts above 1 use the plural, for example 1 gives "city" and 0 also gives
			// "city".
			String myCityWord = myCityCount > 1 ? citiesWord : cityWord;
			 myTravelText.setText(String.format(ownerTravelFormat, myMileText,
			 myCityCount, myCityWord));
	
			String palCityWord = palCityCount > 1 ? citiesWord : cityWord;
			 palTravelText.setText(String.format(partnerTravelFormat,
			 palMileText, palCityCount, palCityWord));
		}
	}

	/**
	 * 重设等级文字颜色
	 */
	private void resetLevelTextColors() {
		// Paints the current level's title, match and, where present, privilege text black. Level
		// 0 and out-of-range levels have no case and keep their colours. It is called only on the
		// own-profile layout.
		switch (honorLevel) { // 重设
		case 1:
			level1Title.setTextColor(getResources().getColor(R.color.black));
			level1Match.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			level2Title.setTextColor(getResources().getColor(R.color.black));
			level2Match.setTextColor(getResources().getColor(R.color.black));
			level2Privilege.setTextColor(getResources().getColor(
					R.color.black));
			break;
		case 3:
			level3Title.setTextColor(getResources().getColor(R.color.black));
			level3Match.setTextColor(getResources().getColor(R.color.black));
			level3Privilege.setTextColor(getResources().getColor(
					R.color.black));
			break;
		case 4:
			level4Title.setTextColor(getResources().getColor(R.color.black));
			level4Match.setTextColor(getResources().getColor(R.color.black));
			break;
		case 5:
			level5Title.setTextColor(getResources().getColor(R.color.black));
			level5Match.setTextColor(getResources().getColor(R.color.black));
			break;
		case 6:
			level6Title.setTextColor(getResources().getColor(R.color.black));
			level6Match.setTextColor(getResources().getColor(R.color.black));
			level6Privilege.setTextColor(getResources().getColor(
					R.color.black));
			break;
		case 7:
			level7Title.setTextColor(getResources().getColor(R.color.black));
			level7Match.setTextColor(getResources().getColor(R.color.black));
			break;
		case 8:
			level8Title.setTextColor(getResources().getColor(R.color.black));
			level8Match.setTextColor(getResources().getColor(R.color.black));
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below.
		setContentView(R.layout.activity_honor);

		partnerTravelFormat = getResources().getString(R.string.achieve_growup_partner_travel);
		ownerTravelFormat = getResources().getString(R.string.achieve_growup_owner_travel);

		cityWord = getResources().getString(R.string.achieve_city);
		citiesWord = getResources().getString(R.string.achieve_cities);

		 rankFormat =
		 getResources().getString(R.string.achieve_rank_value);

		Intent intent = getIntent();
		// The "user" extra is required; without it user.id throws NullPointerException.
		User user = (User) intent.getSerializableExtra("user"); //$NON-NLS-1$
		isOwnProfile = getIntent().getBooleanExtra("isMe",false); //$NON-NLS-1$
		userId = user.id;
		userName = user.nickname;
		honorLevel = user.rank;

		rankBgLayout = (LinearLayout) findViewById(R.id.l_honor_rankbg);
		levelAllLayout = (LinearLayout) findViewById(R.id.l_honor_levelall);
		rankText = (TextView) findViewById(R.id.tv_honor_rank);
		experienceText = (TextView) findViewById(R.id.tv_honor_experience);
		experiencePercentText = (TextView) findViewById(R.id.tv_honor_experience_percent);
		likeDescText = (TextView) findViewById(R.id.tv_honor_like_desc);
		exchangeDescText = (TextView) findViewById(R.id.tv_honor_exchange_desc);
		rematchDescText = (TextView) findViewById(R.id.tv_honor_rematch_desc);
		jumpDescText = (TextView) findViewById(R.id.tv_honor_jump_desc);
		distanceDescText = (TextView) findViewById(R.id.tv_honor_distance_desc);
		recordDayDescText = (TextView) findViewById(R.id.tv_honor_record_day_desc);
		myTravelText = (TextView) findViewById(R.id.tv_honor_mytravel);
		palTravelText = (TextView) findViewById(R.id.tv_honor_paltravel);

		nameText = (TextView) findViewById(R.id.tv_honor_name);
		nameText.setText(userName);

		// 等级
		String ranks = getResources().getString(R.string.achieve_rank_text);
		 level0Title = (TextView) findViewById(R.id.level_0_title);
		 level0Match = (TextView) findViewById(R.id.level_0_match);
		 // Each title is built as the rank word, the level number and the level's colour word.
		 level0Title.setText(ranks + " 0 " +
		 getResources().getString(R.string.achieve_stranger));

		level1Title = (TextView) findViewById(R.id.level_1_title);
		level1Match = (TextView) findViewById(R.id.level_1_match);
		level1Title.setText(ranks + " 1 "
				+ getResources().getString(R.string.achieve_green_color));

		level2Title = (TextView) findViewById(R.id.level_2_title);
		level2Match = (TextView) findViewById(R.id.level_2_match);
		level2Privilege = (TextView) findViewById(R.id.level_2_privilege);
		level2Title.setText(ranks + " 2 "
				+ getResources().getString(R.string.achieve_yellow_color));

		level3Title = (TextView) findViewById(R.id.level_3_title);
		level3Match = (TextView) findViewById(R.id.level_3_match);
		level3Privilege = (TextView) findViewById(R.id.level_3_privilege);
		level3Title.setText(ranks + " 3 "
				+ getResources().getString(R.string.achieve_orange_color));

		level4Title = (TextView) findViewById(R.id.level_4_title);
		level4Match = (TextView) findViewById(R.id.level_4_match);
		level4Title.setText(ranks + " 4 "
				+ getResources().getString(R.string.achieve_red_color));

		 level5Title = (TextView) findViewById(R.id.level_5_title);
		 level5Match = (TextView) findViewById(R.id.level_5_match);
		 level5Title.setText(ranks + " 5 " +
		 getResources().getString(R.string.achieve_pink_color));

		 level6Title = (TextView) findViewById(R.id.level_6_title);
		 level6Match = (TextView) findViewById(R.id.level_6_match);
		 level6Privilege = (TextView) findViewById(R.id.level_6_privilege);
		 level6Title.setText(ranks + " 6 " +
		 getResources().getString(R.string.achieve_purple_color));

		 level7Title = (TextView) findViewById(R.id.level_7_title);
		 level7Match = (TextView) findViewById(R.id.level_7_match);
		 level7Title.setText(ranks + " 7 " +
		 getResources().getString(R.string.achieve_blue_color));

		 level8Title = (TextView) findViewById(R.id.level_8_title);
		 level8Match = (TextView) findViewById(R.id.level_8_match);
		 level8Title.setText(ranks + " 8 " +
		 getResources().getString(R.string.achieve_colorful));

		// A logged-in user in memory overrides the saved value. For example, a restored meId of 12
		// with a current user id of 34 gives 34; with neither it stays 0.
		meId = 0;

		// 当前登录用户ID, 优先使用内存中的用户
		if (savedInstanceState != null) {
			meId = savedInstanceState.getLong("meId"); //$NON-NLS-1$
		}
		if (ApplicationCivo.currentUser != null) {
			meId = ApplicationCivo.currentUser.id;
		}

		// Visitor layout: the rank label and level list are hidden, and the experience row is
		// reused to show the rank word and the level number.
		if (userId != meId) {
			rankText.setVisibility(View.GONE);
			experienceText.setText(R.string.achieve_rank_text);
			experiencePercentText.setText(String.valueOf(honorLevel));

			levelAllLayout.setVisibility(View.GONE);
		} else {
			resetLevelTextColors();
			rankText.setText(String.format(rankFormat, honorLevel));
			levelAllLayout.setVisibility(View.VISIBLE);
		}

		rankBgLayout.setBackgroundResource(getHonorDrawable(honorLevel));

		weiboButton = (ImageView) findViewById(R.id.img_honor_weibo);
		weiboButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				captureMap();
			}

		});
		
		// 显示Map
		List noPositionList = Collections.emptyList();
		// An empty position list puts a map fragment on screen before any data exists.
		showMapFragment(noPositionList);
		progressLayout = (FrameLayout) findViewById(R.id.f_progress);
		scrollView = (ScrollView) findViewById(R.id.sv_honor);
		scrollView.setOnTouchListener(new HonorTouchListener(this));

		// The task is started with meId, not the shown userId.
		new HonorLoadTask(this).execute(meId);

		/*
		 * 分享相关
		 */
		sharePointLayout = (RelativeLayout) findViewById(R.id.sharepoint);
		ImageView rankBar = (ImageView) findViewById(R.id.rankbar);
		// Uses the same user.rank as honorLevel, so the timeline bar matches the badge.
		rankBar.setImageResource(getTimelineDrawable(user.rank));
		
		String post = String.format(getString(R.string.achieve_from), user.nickname);
		TextView nickname = (TextView) findViewById (R.id.nickname);
		nickname.setText(post);

		profileBgImage = (ImageView) findViewById(R.id.profilebg);
		portraitImage = (ImageView) findViewById(R.id.portrait);
		
		// 设置背景图片
		Log.d("civo", "profileImage: " + user.profileImage);
		// A null bitmap leaves the layout's default background on the share card.
		Bitmap bg = ImageUtils.loadBitmap(user.profileImage, 640, -1);
		if (bg  != null) {
			profileBgImage.setImageBitmap(bg);
		}
		// 设置个人头像
		if (!"".equals(user.thumbAvatar)) {//$NON-NLS-1$
			Bitmap portrait = ImageUtils.loadBitmap(user.thumbAvatar, 100, 100, true);
			if (portrait != null) {
				portrait = ImageUtils.toCircleBitmap(portrait);
				portraitImage.setImageBitmap(portrait);
			}				
		}
		daysText = (TextView) findViewById(R.id.days);
		placesText = (TextView) findViewById(R.id.places);
		distanceText = (TextView) findViewById(R.id.distance);
		likesText = (TextView) findViewById(R.id.likes);
		
		// Android keeps one click listener per view, so this replaces the captureMap listener set
		// earlier on the same view; a tap now runs shareToSina.
		ImageView weiboButton = (ImageView) findViewById(R.id.img_honor_weibo);
		weiboButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToSina();
			}
		});
		
		ImageView facebookButton = (ImageView) findViewById(R.id.img_honor_facebook);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToFacebook();
			}
		});

		ImageView twitterButton = (ImageView) findViewById(R.id.img_honor_twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToTwitter();
			}
		});
		
		ImageView weixinButton = (ImageView) findViewById(R.id.img_honor_weixin);
		weixinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share(ShareTarget.ShareToWeixin);
			}
		});

		// Routes the launch intent through the Twitter redirect check as well.
		this.onNewIntent(getIntent());
		
		if (!this.isOwnProfile) {
			// The local weiboButton is the same view as the field, so hiding it hides that view.
			weiboButton.setVisibility(View.GONE);
			facebookButton.setVisibility(View.GONE);
			twitterButton.setVisibility(View.GONE);
			weixinButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the "meId" read in onCreate: the id resolved there, from the user in memory
		// or from the state saved before.
		outState.putLong("meId", meId); //$NON-NLS-1$

		// The active Facebook session is saved into the same bundle so it can survive the activity
		// being recreated.
		Session.saveSession(Session.getActiveSession(), outState);
	}
}

/*
 * Shows one user's content items as a horizontally paged, pull-to-refresh gallery, with a header
 * and a bottom bar that show details and actions for the page in view. onCreate reads the intent
 * extras to set partnerId, maxId, the avatar URL and the message-source flags, then starts
 * PresetDataTask, ContentLoadTask or RefreshContentTask. displayContent builds the pager through
 * initPager on its first call and later merges lists in at the head or the tail. Every page shown
 * goes through showItem, which fills the views and sets currentItem, contentId and ownerId, which
 * the button handlers read. showItem also opens the local SQLite database that holds favorites and
 * read history.
 */
package im.civo.client.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.Request;
import com.facebook.Response;
import com.handmark.pulltorefresh.library.extras.PullToRefreshViewPager;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.database.DatabaseHelper;
import im.civo.client.geo.DistanceInfo;
import im.civo.client.geo.DistanceUtil;
import im.civo.client.model.Content;
import im.civo.client.task.LikeTask;
import im.civo.client.util.DataCache;
import im.civo.client.util.FileDownloadTask;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.ResultHolder;
import im.civo.client.util.ShareTarget;
import im.civo.client.util.SocialConnectHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户横列表
 * **/
public class ActivityUserHorizontal extends FragmentActivity implements DeleteMenuFragment.Host {
	
	/**
	 * Set to the newly created activity in onCreate; onDestroy does not reset it.
	 */
	public static ActivityUserHorizontal instance;
	ImageView likeButton;
	private ImageView shareButton;
	private TextView likeCountView;
	private TextView messageCountView;
	private LinearLayout mapLayout;
	private LinearLayout bottomLayout;
	ImageView deleteButton;
	private ImageView backButton;
	ImageView moreButton;
	private ImageView messageButton;
	ImageView avatarView;
	EditText captionEdit;
	TextView captionView;
	private TextView dateView;
	TextView viewCountView;
	private TextView locationView;
	private TextView distanceView;
	private RelativeLayout headLayout;
	private RelativeLayout bottomBar;
	private RelativeLayout operateLayout;
	
	TextView loadingView;
	
	/**
	 * True while moreButton has expanded the caption editor; showItem collapses it and clears the
	 * flag whenever another item is shown.
	 */
	boolean editing = false;
	/**
	 * Set by the pull listeners before a load starts; displayContent reads it to choose between
	 * prepending and appending.
	 */
	boolean refreshFromHead = false;
	/**
	 * Set in onDestroy only when read ids are still pending, the case in which the database is
	 * left open instead of closed.
	 */
	boolean destroyed = false;
	/**
	 * True means the current item is not a local favorite, so the next tap on likeButton likes it.
	 * showItem sets it from isFavorite and the like handler flips it.
	 */
	boolean liked = true;
	
	int initialPosition = 0;
	/**
	 * Updated on every page selection; removeCurrentItem removes the entry at this index.
	 */
	int currentPosition = 0;
	int pageSize = 15;
	/**
	 * Both sizes are overwritten in onCreate with the list_portrait_width dimension before any
	 * avatar is decoded.
	 */
	int avatarWidth = 90;
	int avatarHeight = 90;
	
	String avatarUrl = "";
	/**
	 * contentId and ownerId hold the current item's ids as strings; they are reset on every
	 * showItem call and used by the like, message, share and favorite code.
	 */
	String contentId = "";
	String ownerId = "";
	/**
	 * The user whose items are listed; when it equals the current user's id, the screen switches
	 * to its own-content mode.
	 */
	long partnerId = 0;
	long msgUserId = 0;
	/**
	 * After each displayContent call this is the id at adapter index 0; before the first network
	 * load it is set to maxId.
	 */
	long currentId;
	/**
	 * Taken from the "maxID" extra; initPager opens on the page whose id matches it.
	 */
	long maxId;
	Content currentItem;
	/**
	 * Opened lazily by showItem or the like handler; removeFavorite and isFavorite need it to be
	 * open.
	 */
	SQLiteDatabase database = null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();	
	private ViewPager viewPager;
	PullToRefreshViewPager pullRefreshPager;
	private final String TAG = "ActivityUserHorizontal";
	/**
	 * Minute-precision pattern used for the date under each item.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	boolean isFromMessage;
	boolean hasSource;
	boolean isFromMessageMine;
	boolean isFromMessageLike;

	ProgressDialog progressDialog;

	/**
	 * Platforms that a like is re-shared to, filled by loadBindPlatforms; an empty array means
	 * nothing is shared.
	 */
	private BindType[] bindPlatforms;
	private ShareSettingDbHelper bindingStore;
    /**
     * Hosts DeleteMenuFragment; it is made visible when the menu opens and hidden again on back or
     * after an item is removed.
     */
    public FrameLayout container;

	/**
	 * Closes any handle still held in database, then opens a writable handle to
	 * "db_user_horzontal" at version 1 through DatabaseHelper. The caller must store the result.
	 */
	private SQLiteDatabase openDatabase(Context context) {
		if (database != null) {
			database.close();
		}
		DatabaseHelper dbHelper = new DatabaseHelper(
				context, "db_user_horzontal", null, 1);
		return dbHelper.getWritableDatabase();
	}

	/**
	 * Formats a share caption from string resources. The integer in R.string.share_order picks the
	 * argument order, and the choice of template depends on binded and on whether location is
	 * empty. For example, with order 1, binded false, location "Park", distance 3 and unit "km",
	 * the template gets ("Park", 3, "km", appName, pageUrl, token).
	 */
	final String buildShareMessage(boolean binded, ShareTarget target,
			String location, int distance, String unit) {
		// Integer.parseInt throws NumberFormatException if the resource text is not a whole
		// number.
		int shareMessageOrder = Integer.parseInt(getResources().getString(R.string.share_order));
		String message = "";
		String weiboAccessToken = SocialConnectHelper
				.getInstance().getWeiboAccessToken();
		String appName = SocialConnectHelper
				.getInstance().getShareName(target);
		String pageUrl = SocialConnectHelper
				.getInstance().getShareUrl(target);
		// When binded is true, distance and unit are never used, so the callers in this class pass
		// 0 and "".
		if (binded) {
			// Without a location both branches use the share_default_message_nl template. Order 1
			// puts the app name before the URL; any other order puts the URL first.
			if (StringUtils.isEmpty(location)) {
				if (shareMessageOrder == 1) {
					message = getResources().getString(
							R.string.share_default_message_nl, appName,
							pageUrl,weiboAccessToken);			
				} else {
					message = getResources().getString(
							R.string.share_default_message_nl, pageUrl,
							appName, weiboAccessToken);
				}
			} else {
				message = getResources().getString(
						R.string.share_default_message, location, appName,
						pageUrl, weiboAccessToken);
			}

		} else {

			if (StringUtils.isEmpty(location)) {
				if (shareMessageOrder == 1) {
					message = getResources().getString(
							R.string.share_default_message_nl, appName,
							pageUrl, weiboAccessToken);
				} else {
					message = getResources().getString(
							R.string.share_default_message_nl, pageUrl,
							appName, weiboAccessToken);
				}
			} else if (shareMessageOrder == 1) {
				message = getResources().getString(
						R.string.share_default_message_other, location,
						distance, unit, appName, pageUrl, weiboAccessToken);
			} else if (shareMessageOrder == 0) {
				// Order values other than 0 and 1 match no branch here, and the method returns the
				// empty string.
				message = getResources().getString(
						R.string.share_default_message_other, distance, unit,
						location, appName, pageUrl, weiboAccessToken);
			}
		}
		return message;
	}

	/**
	 * Keeps only the platforms whose stored settings have likeOut == 1 and which
	 * SocialConnectHelper reports as bound. With no settings, the result is an empty array rather
	 * than null, so shareToBindPlatforms loops zero times.
	 */
	private void loadBindPlatforms(long userid) {
		List<BindType> bindPlatformList = new ArrayList<BindType>();

		SocialConnectHelper helper = SocialConnectHelper.getInstance();

		List<ShareLikeStats> shareSettings = bindingStore
				.getShareSettings(userid);
		if (shareSettings != null && shareSettings.size() > 0) {
			for (ShareLikeStats stats : shareSettings) {
				switch (stats.type) {
				case Sinaweibo:
					if (helper.isWeiboBound() && stats.likeOut == 1) {
						bindPlatformList.add(BindType.BindSinaweibo);
					}
					break;
				case Facebook:
					if (helper.isFacebookBound() && stats.likeOut == 1) {
						bindPlatformList.add(BindType.BindFacebook);
					}
					break;
				case Twitter:
					if (helper.isTwitterBound() && stats.likeOut == 1) {
						bindPlatformList.add(BindType.BindTwitter);
					}
					break;
				}
			}
		}
		bindPlatforms = bindPlatformList.toArray(new BindType[0]);

	}
	
	boolean canStartActivity = true;
	Handler handler = new Handler();
	/**
	 * Debounces screen launches: the first call starts the intent and blocks further calls for
	 * 1000 ms. For example, two taps 300 ms apart launch one screen, and a tap at 1200 ms launches
	 * again. The reset runs on this Handler's thread.
	 */
	void startActivityOnce(Intent intent) {
		if (canStartActivity) {
			startActivity(intent);
			canStartActivity = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					canStartActivity = true;
				}
			}, 1000);
		}
	}
	
	/**
	 * 加载列表
	 * 
	 * @param contents
	 */
	void displayContent(List<Content> contents) {
		
		// 添加头
		if(ApplicationCivo.selectedContent != null && hasSource) {
			// The content tapped (ApplicationCivo.selectedContent) goes at index 0 when the screen was
			// opened from a message, unless the first loaded item already has that id. This adds to the caller's
			// list, so the added entry is also counted in latest below.
			boolean prependSelectedContent = true;			
			if(!contents.isEmpty()) {
				Content firstItem = contents.get(0);
				if(ApplicationCivo.selectedContent.id == firstItem.id) {
					prependSelectedContent = false;
				}
			}			
			if(prependSelectedContent) {
				contents.add(0, ApplicationCivo.selectedContent);
			}
		}
		
		// A null adapter means no page has been built yet, so the whole list goes to initPager.
		if (adapter != null) {
			if (refreshFromHead) {
				// latest is taken before the merge, so page latest - 1 is the last new item,
				// placed just before the previously first item. For example, 15 prepended items
				// show page 14, and the old first item moves to 15.
				int latest = contents.size();
				adapter.images.addAll(0, contents);
				viewPager.getAdapter().notifyDataSetChanged();
				// Setting the adapter again after the notify rebuilds the pages, so the
				// setCurrentItem that follows applies to the merged list.
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(latest - 1);
				currentItem = (Content) adapter.images.get(latest - 1);
				contentId = "" + currentItem.id;
				ownerId = "" + currentItem.owner.id;
			} else {
				// New items are appended at the tail, and the pager moves to initialPosition
				// rather than to the new items.
				adapter.images.addAll(contents);
				viewPager.getAdapter().notifyDataSetChanged();
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(initialPosition);
				currentItem = (Content) adapter.images.get(initialPosition);
				contentId = "" + currentItem.id;
				ownerId = "" + currentItem.owner.id;
			}
			showItem(currentItem);
			// Recorded after every merge, so currentId always follows the head of the adapter
			// list.
			currentId = ((Content) adapter.images.get(0)).id;
		} else {
			initPager(contents);
		}
	}

	ImagePagerAdapter adapter;

	/**
	 * Builds the adapter, wires the pull-to-refresh listeners and shows the first item. It then
	 * moves the pager to the item whose id is maxId. contents must not be empty, because
	 * contents.get(0) is read.
	 */
	private void initPager(List<Content> contents) {
		adapter = new ImagePagerAdapter(this, contents);
		adapter.images = contents;
		pullRefreshPager = (PullToRefreshViewPager)findViewById(R.id.pull_refresh_viewpager);
		pullRefreshPager.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ViewPager>() {
			@Override
			public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ViewPager> refreshView) {
				// Both directions start the same ContentLoadTask with partnerId; only
				// refreshFromHead differs. When the network is unavailable, no task is started.
				refreshFromHead = true;
				NetworkType netType = NetworkTypeUtil.currentNetworkType();
				if (netType != NetworkType.UNAVAILABLE){
					new ContentLoadTask(ActivityUserHorizontal.this).execute(partnerId);
				}
			}
			@Override
			public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ViewPager> refreshView) {
				refreshFromHead = false;
				NetworkType netType = NetworkTypeUtil.currentNetworkType();
				if (netType != NetworkType.UNAVAILABLE){
					new ContentLoadTask(ActivityUserHorizontal.this).execute(partnerId);
				}
			}
		});
		viewPager = pullRefreshPager.getRefreshableView();
		viewPager.setAdapter(adapter);
		Content firstItem = contents.get(0);

		currentId = firstItem.id;
		// Forces the header and bottom bar visible for the first item, even if an earlier toggle
		// hid them.
		showHeader = true;
		showItem(firstItem);
		// The listener is attached after the first showItem. The setCurrentItem in the loop below
		// can then fire onPageSelected, which shows the item for the target page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.i(TAG, "position:" + position);
				currentPosition = position;
				Content content = (Content) adapter.images.get(position);
				showItem(content);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Linear search for maxId. For example, a match on the third item selects page 2; with no
		// match, the pager stays on page 0.
		int i = 0;
		for(Content content : contents) {
			if(content.id == maxId) {
				viewPager.setCurrentItem(i);
				break;
			}
			i++;
		}
	}

	private boolean showHeader = true;
	/**
	 * Hides or shows the header and the bottom layout together. showHeader keeps the choice, so
	 * that showItem does not show hidden bars again.
	 */
	final void toggleHeader() {
		if (headLayout.getVisibility() == View.VISIBLE) {
			headLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			showHeader = false;
		} else {
			headLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			showHeader = true;
		}
	}

	/**
	 * Raw list of boxed item ids that were viewed but are not yet in readhistory, waiting to be
	 * sent as a batch.
	 */
	List pendingReadIds = new ArrayList();
	/**
	 * Checks readhistory with the current user's id as the oid argument, not with ownerid. An id
	 * is queued once, thanks to the contains check, and MarkReadTask starts when the list size
	 * equals 5.
	 */
	public void markRead(long id, String ownerid) {
		if (!isRead("" + id, ""
				+ ApplicationCivo.currentUser.id)) {
			if (!pendingReadIds.contains(id)) {
				pendingReadIds.add(id);
			}
			if (pendingReadIds.size() == 5) {
				new MarkReadTask(this).execute();
			}
		} else {
			Log.d("ActivityUserHorizontal", "" + id + " horizontal has read before");
		}
	}

	/**
	 * Exports the item's share image through ImageUtils, then starts one AsyncTask per platform.
	 * Each task checks again that the platform is bound and uploads with a caption from
	 * buildShareMessage(true, ...). It does nothing when no platforms were loaded, when item is
	 * null, or when the export returns null.
	 */
	public void shareToBindPlatforms(final Content item) {
		if (bindPlatforms == null || item == null) {
			return;
		}
		String path = ImageUtils.exportShareImage(this, item);
		if (path != null) {
			try {
				final String filePath = path;
				final SocialConnectHelper helper = SocialConnectHelper
						.getInstance();
				// Copied into final locals so the anonymous tasks can capture them. When there is
				// no last known location, 0, 0 is sent.
				final double latitude;
				final double longitude;
				if (ApplicationCivo.lastLocation != null) {
					latitude = ApplicationCivo.lastLocation.getLatitude();
					longitude = ApplicationCivo.lastLocation.getLongitude();
				} else {
					latitude = 0;
					longitude = 0;
				}

				for (final BindType platform : bindPlatforms) {

					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... voids) {
							if (platform == BindType.BindFacebook) {
								if (helper.isFacebookBound()) {
									try {

										String message = buildShareMessage(
												true, ShareTarget.ShareToFacebook,
												item.location, 0, "");
										// The completion callbacks of all three platforms have
										// empty bodies, so success and failure are not reported to
										// the user.
										helper.uploadFacebookPhoto(new File(
												filePath), message,
												new Request.Callback() {
													@Override
													public void onCompleted(
															Response response) {

													}
												});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else if (platform == BindType.BindSinaweibo) {
								if (helper.isWeiboBound()) {
									String message = buildShareMessage(true,
											ShareTarget.ShareToSina, item.location, 0,
											"");
									helper.uploadImageToWeibo(message, filePath,
											latitude, longitude,
											new com.weiboapi.sdk.client.net.RequestListener() {
												@Override
												public void onError(
														com.weiboapi.sdk.client.WeiboException error) {

												}

												@Override
												public void onComplete(String result) {

												}
											});
								}
							} else if (platform == BindType.BindTwitter) {
								if (helper.isTwitterBound()) {
									String message = buildShareMessage(true,
											ShareTarget.ShareToTwitter, item.location, 0,
											"");
									helper.postTwitterStatus(message, new File(
											filePath), latitude, longitude,
											new TwitterAdapter() {
												@Override
												public void onException(
														TwitterException e,
														TwitterMethod method) {

												}

												@Override
												public void updatedStatus(
														twitter4j.Status status) {

												}
											});
								}
							}
							return null;
						}
					}.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts one cid/oid row each time it is called; the rows are not de-duplicated. It does
	 * nothing while database is null.
	 */
	public void addFavorite(String contentId, String ownerId) {
		ContentValues values = new ContentValues();
		values.put("cid", contentId);
		values.put("oid", ownerId);
		if (database != null) {
			database.insert("userfavorite", null, values);
		}
	}

	/**
	 * Same row shape as addFavorite, but in the readhistory table that isRead queries.
	 */
	public void addReadHistory(String contentId, String ownerId) {
		ContentValues values = new ContentValues();
		values.put("cid", contentId);
		values.put("oid", ownerId);
		if (database != null) {
			database.insert("readhistory", null, values);
		}
	}

	/**
	 * Deletes every userfavorite row matching both ids, duplicates included. database must already
	 * be open, because there is no null check here.
	 */
	public void removeFavorite(String id, String ownerId) {
		ContentValues values = new ContentValues();
		values.put("cid", id);
		values.put("oid", ownerId);
		String[] whereArgs = { id, ownerId };
		database.delete("userfavorite", "cid = ? and oid = ?", whereArgs);
	}

	/**
	 * True when at least one row matches both ids. This needs an open database; showItem opens it
	 * before calling.
	 */
	public boolean isFavorite(String id, String ownerId) {
		boolean result = false;
		Cursor c = database.rawQuery(
				"select * from userfavorite where cid = ? and oid = ?",
				new String[] { id, ownerId });
		result = (c != null) && c.getCount() > 0;
		if (result) {
			c.close();
		} else {
			c.close();
		}
		return result;
	}

	/**
	 * Unlike isFavorite, this returns false instead of failing when database is null.
	 */
	public boolean isRead(String id, String ownerId) {
		boolean result = false;
		if (database != null) {
			Cursor c = database.rawQuery(
					"select * from readhistory where cid = ? and oid = ?",
					new String[] { id, ownerId });
			result = (c != null) && c.getCount() > 0;
			if (result) {
				c.close();
			} else {
				c.close();
			}
		}
		return result;
	}

	/**
	 * deleteItem and sendRegard both show a cancelable progress dialog and run ContentActionTask;
	 * only the dialog text differs.
	 */
	public void deleteItem() {
		progressDialog = ProgressDialog.show(this,
				"",
				getResources().getString(R.string.hud_deleting));
		progressDialog.setCancelable(true);
		new ContentActionTask(this).execute();
	}
	
	public void sendRegard() {
		progressDialog = ProgressDialog.show(this,
				"",
				getResources().getString(R.string.vt_regard_sending));
		progressDialog.setCancelable(true);
		new ContentActionTask(this).execute();
	}

	/**
	 * Same pattern, but it runs ReportContentTask.
	 */
	public void reportItem() {
		progressDialog = ProgressDialog.show(this,
				"",
				getResources().getString(R.string.hud_reporting));
		progressDialog.setCancelable(true);
		new ReportContentTask(this).execute();
	}
	
	/**
	 * Flags the vertical list screen, if one exists, to reload on restart. It then swaps the
	 * adapter's list for a copy without the entry at currentPosition. The size check skips the
	 * removal when the index is past the end.
	 */
	public void removeCurrentItem() {
		if (ActivityUserVertical.instance != null) {
			ActivityUserVertical.instance.reloadOnRestart = true;
		}
		List images = new ArrayList();
		images.addAll(adapter.images);
		if(images.size() > currentPosition) {
			images.remove(currentPosition);
		}
		adapter.images.clear();
		adapter.images = null;
		adapter.images = images;
		adapter.notifyDataSetChanged();
		// With no items left, the item-level controls are hidden, because there is nothing for
		// them to act on.
		if (adapter.images.isEmpty()) {
			deleteButton.setVisibility(View.INVISIBLE);
			locationView.setVisibility(View.INVISIBLE);
			distanceView.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			locationView.setVisibility(View.VISIBLE);
			distanceView.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			// The pager and the details show the item before the removed one, or index 0 if the
			// first was removed. For example, removing position 3 shows the new index 2.
			int position = currentPosition > 0 ? currentPosition - 1
					: currentPosition;
			viewPager.setCurrentItem(position);
			Content content = (Content) adapter.images.get(position);
			showItem(content);
		}

		// Closes the delete-menu container if it is still open.
		if (container.getVisibility() == View.VISIBLE) {
			container.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows a cancelable upload dialog and starts ContributeTask.
	 */
	public void uploadItem() {
		progressDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.hud_uploading));
		progressDialog.setCancelable(true);
		new ContributeTask(this).execute();
	}
	
	DisplayImageOptions displayOptions;
	/**
	 * Fills every detail view from item and records it as the current item. It also switches the
	 * like and message buttons between own-content and other-user modes, queues other users' items
	 * for read marking, and loads the avatar. An empty location shows R.string.unknown and hides
	 * the distance. Otherwise the distance is formatted with "%d%s", for example 3 and "km" give
	 * "3km".
	 */
	private void showItem(Content item) {
		if("".equals(item.location)) {
			locationView.setText(R.string.unknown);
			distanceView.setText("");
			distanceView.setVisibility(View.GONE);
		} else {
			locationView.setText(item.location);
			DistanceInfo distanceInfo = DistanceUtil.computeDistance(item.latitude, item.longitude);
			distanceView.setText(String.format("%d%s", distanceInfo.getDistance(), distanceInfo.getUnitLabel()));
			distanceView.setVisibility(View.VISIBLE);
		}
		captionView.setText(item.caption);
		captionEdit.setText(item.caption);
		dateView.setText(dateFormat.format(item.createdAt));
		String likeViewFormat = getResources().getString(R.string.hud_like_view);
		// The hud_like_view template receives the favorite count first, then the view count.
		viewCountView.setText(String.format(likeViewFormat, item.favoriteCount, item.viewCount));
		if (showHeader) {
			headLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
		if (editing) {
			moreButton.setImageResource(R.drawable.session_arrow);
			captionEdit.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			captionView.setVisibility(View.VISIBLE);
			viewCountView.setVisibility(View.GONE);
			editing = false;
		}
		// With a caption, the more button is shown and the delete button and view count stay
		// behind it. Without a caption, they are shown directly.
		if (StringUtils.isNotEmpty(item.caption)) {
			captionView.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			viewCountView.setVisibility(View.GONE);
		} else {
			captionView.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			viewCountView.setVisibility(View.VISIBLE);
		}
		contentId = "" + item.id;
		ownerId = "" + item.owner.id;
		currentItem = item;
		// isFavorite below needs an open database, so it is opened on first use.
		if (database == null) {
			database = openDatabase(this);
		}
		Log.e("setViewValue partnerId", partnerId + " " + ApplicationCivo.currentUser.id);
		// On one's own items, the buttons show the like and comment counts instead of a like
		// toggle.
		if (partnerId == ApplicationCivo.currentUser.id) {
			likeButton.setImageResource(R.drawable.session_like_me);
			likeCountView.setVisibility(View.VISIBLE);
			likeCountView.setText("" + item.favoriteCount);
			messageButton.setImageResource(R.drawable.session_message_me);
			messageCountView.setVisibility(View.VISIBLE);
			messageCountView.setText("" + item.totalCommentUser);
		} else {
			if (isFavorite(contentId, ownerId)) {
				liked = false;
				likeButton.setImageResource(R.drawable.session_liking);
			} else {
				liked = true;
				likeButton.setImageResource(R.drawable.session_like);
			}
		}
		// ownerId is parsed back to a number; markRead is skipped for the current user's own
		// items.
		if (ApplicationCivo.currentUser.id != Long
				.valueOf(ownerId)) {
			markRead(item.id, ownerId);
		}
		
		String imageUrl = avatarUrl;
		if (imageUrl != null && imageUrl.startsWith("http://")) {
			Bitmap bitmap = ImageUtils.loadBitmap(imageUrl,
					avatarWidth, avatarHeight);
			if (bitmap == null) {
				FileDownloadTask fileDownloadTask = new FileDownloadTask(
						new ResultHolder() {
							@Override
							public void execute() {
							}

							@Override
							public void apply(String[] urls, String[] filePaths) {
								// A late download is applied only if avatarUrl still equals the
								// URL it was started for.
								if (avatarUrl.equals(urls[0])) {
									Bitmap bitmap = ImageUtils.loadBitmapFromFile(filePaths[0], avatarWidth, avatarHeight);
									avatarView.setImageBitmap(bitmap);
								}

							}
						}, null);
				fileDownloadTask.execute(imageUrl);
			} else {
				avatarView.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Avatar decode width and height both come from the list_portrait_width dimension.
		avatarWidth = avatarHeight = (int)ApplicationCivo.getContext().getResources().getDimension(R.dimen.list_portrait_width);
		setContentView(R.layout.activity_user_horizontal);
		// Any of the three message flags sets hasSource, which makes displayContent add the
		// current user's entry.
		if (getIntent().getBooleanExtra("isFromMessage",
				false) == true) {
			msgUserId = getIntent().getLongExtra("msguserID",
					0);
			isFromMessage = true;
			hasSource = true;
		}
		if (getIntent().getBooleanExtra("isFromMessageMine",
				false) == true) {
			partnerId = getIntent().getLongExtra("partnerID",
					0);
			isFromMessageMine = true;
			
			msgUserId = getIntent().getLongExtra("msguserID",
					0);
			hasSource = true;
		}
		if (getIntent().getBooleanExtra("isFromMessageLike",
				false) == true) {
			isFromMessageLike = true;
			hasSource = true;
		}
		maxId = getIntent().getLongExtra("maxID", 0);
		// Read for every source; for the isFromMessageMine case this is the same extra that was
		// already read above.
		partnerId = getIntent().getLongExtra("partnerID", 0);
		String imageUrl = getIntent().getStringExtra("userAvatar");
		// Avatar precedence: the current user's own avatar; for message sources, the DataCache
		// text cached under partnerId, falling back to the "userAvatar" extra; in all other cases,
		// the extra.
		if (partnerId == ApplicationCivo.currentUser.id && ApplicationCivo.currentUser.avatar != null) {
			avatarUrl = ApplicationCivo.currentUser.avatar;
		} else if(isFromMessage || isFromMessageMine || isFromMessageLike) {
			DataCache dataCache = DataCache.getInstance(UserPrefs.getInstance().getToken());
			try {
				String avatar = dataCache.getCachedText(partnerId);
				if(avatar != null) {
					avatarUrl = avatar;
				}
			} catch (Exception e) {
			}
			if(avatarUrl == null || "".equals(avatarUrl)) {
				avatarUrl = imageUrl;
			}
		} else {
			avatarUrl = imageUrl;
		}
		// A non-empty application-level cached list is shown through PresetDataTask. Otherwise,
		// online loads start from maxId with ContentLoadTask, and offline loads use
		// RefreshContentTask.
		if (ApplicationCivo.cachedList != null && ApplicationCivo.cachedList.size() > 0) {
			new PresetDataTask(this).execute(partnerId);
		} else {
			NetworkType netType = NetworkTypeUtil.currentNetworkType();
			if (netType != NetworkType.UNAVAILABLE) {
				currentId = maxId;
				new ContentLoadTask(this)
						.execute(partnerId);
			} else {
				new RefreshContentTask(this).execute(partnerId);
			}
		}
		
		// Image options: placeholders for empty and failed URIs, disk caching, exact scaling,
		// RGB_565 bitmaps and a 300 ms fade-in.
		displayOptions = new Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading().cacheOnDisc().imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();
		container = (FrameLayout) findViewById(R.id.f_user_horizontal_container);
		operateLayout = (RelativeLayout) findViewById(R.id.r_operate);
		// Returning true consumes every touch, so touches on these bars are not passed on to the
		// views underneath.
		operateLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		headLayout = (RelativeLayout) findViewById(R.id.r_head);
		headLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		deleteButton = (ImageView) findViewById(R.id.delete);
		// Opens DeleteMenuFragment in the container, with isSelf telling it whether the list is
		// the current user's. addToBackStack lets the back key in onKeyDown close it.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				container
						.setVisibility(View.VISIBLE);

				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				DeleteMenuFragment deleteMenuFragment = new DeleteMenuFragment();
				
				Bundle bundle = new Bundle();
				if(partnerId != ApplicationCivo.currentUser.id)
					bundle.putBoolean("isSelf", false);
				else
					bundle.putBoolean("isSelf", true);
				
				deleteMenuFragment.setArguments(bundle);
				transaction.replace(
						R.id.f_user_horizontal_container, deleteMenuFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		avatarView = (ImageView) findViewById(R.id.avatar);
		shareButton = (ImageView) findViewById(R.id.share);
		backButton = (ImageView) findViewById(R.id.back);
		likeButton = (ImageView) findViewById(R.id.like);
		messageButton = (ImageView) findViewById(R.id.message);
		likeCountView = (TextView) findViewById(R.id.like_count);
		messageCountView = (TextView) findViewById(R.id.message_count);
		captionEdit = (EditText) findViewById(R.id.caption_more);
		captionView = (TextView) findViewById(R.id.caption);
		dateView = (TextView) findViewById(R.id.datetime);
		viewCountView = (TextView) findViewById(R.id.viewCount);
		locationView = (TextView) findViewById(R.id.location);
		distanceView = (TextView) findViewById(R.id.distance);
		
		loadingView = (TextView) findViewById(R.id.tv_user_horizontal_pager_loading);
		
		bottomLayout = (LinearLayout) findViewById(R.id.l_bottom);
		bottomBar = (RelativeLayout) findViewById(R.id.r_bottom);
		bottomBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		// Opens the vertical list for the current item's author. It uses startActivity directly,
		// so it is not debounced, and currentItem must already be set.
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivityUserHorizontal.this, ActivityUserVertical.class);
				intent.putExtra("partnerID",currentItem.fromUid);
				startActivity(intent);
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty contentId means no item has been shown yet, so sharing is ignored.
				if (StringUtils.isNotEmpty(contentId)) {
					Intent shareIntent = new Intent(ActivityUserHorizontal.this,
							ActivityShare.class);
					shareIntent.putExtra("content", currentItem);
					startActivityOnce(shareIntent);
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// On one's own items, this opens the list of likers. Otherwise it toggles the like locally
		// and on the server.
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (partnerId == ApplicationCivo.currentUser.id) {
					Intent intent = new Intent(ActivityUserHorizontal.this,
							ActivityHorizontalLike.class);
					intent.putExtra("ownerID", partnerId);
					intent.putExtra("contentID", contentId);
					startActivityOnce(intent);
				} else {
					if (database == null) {
						database = openDatabase(ActivityUserHorizontal.this);
					}
					if (liked) {
						likeButton.setImageResource(R.drawable.session_liking);
						
						// The server request is skipped unless both ids pass StringUtils.isNotEmpty, but
						// the local state still changes.
						if (StringUtils.isNotEmpty(contentId) && StringUtils.isNotEmpty(ownerId)) {
							new LikeTask(ActivityUserHorizontal.this).execute(contentId, ownerId, "no");
						}
						liked = false;
						addFavorite(contentId, ownerId);
						// Re-sharing to bound platforms happens only when liking, never when
						// unliking.
						shareToBindPlatforms(currentItem);
					} else {
						likeButton.setImageResource(R.drawable.session_like);
						removeFavorite(contentId, ownerId);
						if (StringUtils.isNotEmpty(contentId) && StringUtils.isNotEmpty(ownerId)) {
							new LikeTask(ActivityUserHorizontal.this)
									.execute(contentId, ownerId, "yes");
						}	
						liked = true;
					}

				}
			}
		});
		// The current user's own items open the owner's message screen keyed by partnerID; other
		// users' items open the message screen with the owner's id and name.
		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (StringUtils.isNotEmpty(contentId)) {
					if (currentItem.owner.id == ApplicationCivo.currentUser.id){
						Intent intent = new Intent(ActivityUserHorizontal.this,
						ActivityHorizontalMessageMine.class);
						intent.putExtra("contentID", contentId);
						intent.putExtra("partnerID", Long.valueOf(ownerId));
						startActivityOnce(intent);
					}else{
						Intent intent = new Intent(ActivityUserHorizontal.this,
								ActivityHorizontalMessage.class);
						intent.putExtra("contentID", contentId);
						intent.putExtra("ownerID", Long.valueOf(ownerId));
						intent.putExtra("ownerName", currentItem.fromUserName);
						startActivityOnce(intent);
					}						
				}
			}
		});
		mapLayout = (LinearLayout) findViewById(R.id.l_map);
		// Passes the current item's coordinates, author, avatars, location and creation time in
		// milliseconds to the map screen.
		mapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentItem != null) {
					Intent intent = new Intent(ActivityUserHorizontal.this,
							ActivityMap.class);
					intent.putExtra("longitude", currentItem.longitude);
					intent.putExtra("latitude", currentItem.latitude);
					intent.putExtra("uid", currentItem.fromUid);
					intent.putExtra("thumbAvatar", currentItem.fromUserThumbAvatar);
					intent.putExtra("avatar", currentItem.fromUserAvatar);
					intent.putExtra("location", currentItem.location);
					intent.putExtra("createTime", currentItem.createdAt.getTime());
					startActivityOnce(intent);
				}
			}
		});
		moreButton = (ImageView) findViewById(R.id.more);
		// Toggles between the collapsed caption and the expanded editor with the delete button and
		// view count; showItem collapses it again on each page change.
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!editing) {
					moreButton.setImageResource(R.drawable.session_arrow_down);
					captionView.setVisibility(View.GONE);
					captionEdit.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					viewCountView.setVisibility(View.VISIBLE);
					editing = true;
				} else {
					moreButton.setImageResource(R.drawable.session_arrow);
					captionEdit.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					captionView.setVisibility(View.VISIBLE);
					viewCountView.setVisibility(View.GONE);
					editing = false;
				}
			}
		});
		// Must be created before loadBindPlatforms, which reads the share settings from it.
		bindingStore = new ShareSettingDbHelper(this);

		// The saved "userId" is preferred, with the current user as the fallback. It only decides
		// whether platforms are loaded; the load itself always uses the current user's id.
		long userid = 0;
		if (savedInstanceState != null) {
			userid = savedInstanceState.getLong("userId");
		}
		if (userid == 0) {
			if (ApplicationCivo.currentUser != null) {
				userid = ApplicationCivo.currentUser.id;
			}
		}
		if(userid != 0) {
			loadBindPlatforms(ApplicationCivo.currentUser.id);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pendingReadIds.size() > 0) {
			new MarkReadTask(this).execute();
			destroyed = true;
		}else {
			if (database != null) {
				database.close();
				database = null;
			}
		}
		if (bindingStore != null) {
			bindingStore.close();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back hides the container and pops the back stack while it is not empty; otherwise it
			// finishes the activity. The method always returns false.
			if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
				container.setVisibility(View.GONE);
				getSupportFragmentManager().popBackStack();				
			} else {
				finish();
			}
		}
		return false;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        if (viewPager != null) {
        	outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
        }
        if (ApplicationCivo.currentUser != null) {
        	outState.putLong("userId", ApplicationCivo.currentUser.id);
        }
    }
}

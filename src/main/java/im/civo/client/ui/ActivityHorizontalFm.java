/*
 * Shows content items one per page in a horizontal pull-to-refresh pager, with a header and footer
 * that describe the page in view. onCreate reads the intent extras, wires the buttons and starts
 * either FmPresetDataTask (when ApplicationCivo.cachedList has entries) or FmContentLoadTask.
 * Lists passed to addItems build the pager on the first call through initPager and are prepended
 * or appended after that. Each page change runs bindItem, which fills the texts, reads the like
 * state from a local SQLite favorites table and buffers unseen content ids in readIds, which
 * FmMarkReadTask receives at five ids or on destroy.
 */
package im.civo.client.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.extras.PullToRefreshViewPager;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.database.DatabaseHelper;
import im.civo.client.model.Content;
import im.civo.client.util.FileDownloadTask;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.ResultHolder;
import im.civo.client.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityHorizontalFm extends android.support.v4.app.FragmentActivity {
	/**
	 * Set to each new activity in onCreate, giving static access to the latest one.
	 */
	public static ActivityHorizontalFm instance;

	private ImageView backButton, shareButton;
	ImageView likeButton, moreButton, avatarView;
	private LinearLayout bottomLayout;
	private RelativeLayout operateLayout;
	private TextView datetimeText, locationText, distanceText;
	TextView captionText, historyText, captionMoreText, loadingText;

	private ViewPager viewPager;
	PullToRefreshViewPager pullRefresh;
	FmImagePagerAdapter pagerAdapter;

	/**
	 * fromMessage and fromMessageLike record which intent flag opened the screen. prependPending
	 * is set by either flag and read in addItems.
	 */
	boolean fromMessage, prependPending, fromMessageLike;
	boolean captionExpanded = false;
	boolean prepending = false;
	/**
	 * True means the current item is absent from the local userfavorite table and the like button
	 * shows the unliked icon. A click flips it.
	 */
	boolean liked = true;
	/**
	 * Set in onDestroy only when read ids were still waiting to be sent.
	 */
	boolean destroyed = false;
	String contentId = "", userId = "";
	int startPosition = 0, pageSize = 15;
	/**
	 * Replaced in onCreate by the list_portrait_width dimension and used as both sides of the
	 * decoded avatar bitmap.
	 */
	int imageWidth = 90, imageHeight = 90;// avatar size
	/**
	 * maxId is the intent's "maxID", the item whose page initPager opens on. currentId is the id
	 * of the first item in the pager's list.
	 */
	long maxId, currentId;
	long messageUserId = 0;
	SQLiteDatabase database = null;
	DisplayImageOptions imageOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Content currentItem;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public FrameLayout containerLayout;
	/**
	 * Content ids viewed but not yet sent, without duplicates, filled by recordRead.
	 */
	List readIds = new ArrayList();

	private final String logTag = "ActivityUserHorizontal";
	/**
	 * Remembers a toggleHeader hide so that bindItem does not show the header again on the next
	 * page.
	 */
	private boolean headVisible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		imageWidth = imageHeight = (int) ApplicationCivo.getContext().getResources()
				.getDimension(R.dimen.list_portrait_width);

		setContentView(R.layout.activity_horizontal_fm);
		// Opening from a message or a message-like sets prependPending, so the shared
		// ApplicationCivo.selectedContent item is put at the front of the first list that addItems
		// receives.
		if (getIntent().getBooleanExtra("isFromMessage", false)) {
			this.messageUserId = getIntent().getLongExtra("msguserID", 0);
			this.fromMessage = true;
			this.prependPending = true;
		}
		if (getIntent().getBooleanExtra("isFromMessageLike", false)) {
			this.fromMessageLike = true;
			this.prependPending = true;
		}
		maxId = getIntent().getLongExtra("maxID", 0);
		// RGB_565 uses two bytes per pixel instead of four, and images fade in over 300 ms.
		imageOptions = new Builder().showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();

		// build layout
		operateLayout = (RelativeLayout) findViewById(R.id.r_operate);
		headLayout = (RelativeLayout) findViewById(R.id.r_head);
		// Returning true consumes every touch on the header, so it does not fall through to the
		// pager behind it. The operate layout below does the same.
		headLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		avatarView = (ImageView) findViewById(R.id.avatar);
		backButton = (ImageView) findViewById(R.id.back);
		likeButton = (ImageView) findViewById(R.id.like);
		shareButton = (ImageView) findViewById(R.id.share);
		captionText = (TextView) findViewById(R.id.caption);
		captionMoreText = (TextView) findViewById(R.id.caption_more);
		historyText = (TextView) findViewById(R.id.history);
		datetimeText = (TextView) findViewById(R.id.datetime);
		locationText = (TextView) findViewById(R.id.location);
		distanceText = (TextView) findViewById(R.id.distance);
		loadingText = (TextView) findViewById(R.id.tv_user_horizontal_pager_loading);
		bottomLayout = (LinearLayout) findViewById(R.id.l_bottom);
		headLayout = (RelativeLayout) findViewById(R.id.r_head);
		operateLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		containerLayout = (FrameLayout) findViewById(R.id.f_horizontal_fm_container);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityHorizontalFm.this.finish();
			}
		});
		// The database is opened lazily because the click can come before bindItem has opened it.
		likeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ActivityHorizontalFm.this.database == null) {
					ActivityHorizontalFm.this.database = ActivityHorizontalFm.this
							.openDatabase(ActivityHorizontalFm.this);
				}
				if (ActivityHorizontalFm.this.liked) {
					ActivityHorizontalFm.this.likeButton.setImageResource(R.drawable.session_liking);
					if ((StringUtils.isNotEmpty(ActivityHorizontalFm.this.contentId))
							&& (StringUtils.isNotEmpty(ActivityHorizontalFm.this.userId))) {
						// The server call is made only when both ids are set. The local table is
						// updated either way, so the two can differ when an id is empty.
						new CollectToggleTask(ActivityHorizontalFm.this)
								.execute(new String[] {
										ActivityHorizontalFm.this.contentId, "no" });
					}
					ActivityHorizontalFm.this.liked = false;
					ActivityHorizontalFm.this.addFavorite(ActivityHorizontalFm.this.contentId,
							ActivityHorizontalFm.this.userId);
				} else {
					ActivityHorizontalFm.this.likeButton.setImageResource(R.drawable.session_like);
					ActivityHorizontalFm.this.removeFavorite(ActivityHorizontalFm.this.contentId,
							ActivityHorizontalFm.this.userId);
					if ((StringUtils.isNotEmpty(ActivityHorizontalFm.this.contentId))
							&& (StringUtils.isNotEmpty(ActivityHorizontalFm.this.userId))) {
						new CollectToggleTask(ActivityHorizontalFm.this)
								.execute(new String[] {
										ActivityHorizontalFm.this.contentId, "yes" });
					}
					ActivityHorizontalFm.this.liked = true;
				}
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// contentId stays empty until bindItem has run, so sharing does nothing before the
				// first page is bound.
				if (StringUtils.isNotEmpty(ActivityHorizontalFm.this.contentId)) {
					Intent intent = new Intent(ActivityHorizontalFm.this, ActivityShare.class);
					intent.putExtra("content", ActivityHorizontalFm.this.currentItem);
					ActivityHorizontalFm.this.startActivity(intent);
					return;
				}
			}
		});

		LinearLayout mapLayout = (LinearLayout) findViewById(R.id.l_map);
		mapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts once a page has been bound. createdAt must be non-null here or getTime
				// throws.
				if (ActivityHorizontalFm.this.currentItem != null) {
					Intent intent = new Intent(ActivityHorizontalFm.this, ActivityMap.class);
					intent.putExtra("longitude",
							ActivityHorizontalFm.this.currentItem.longitude);
					intent.putExtra("latitude", ActivityHorizontalFm.this.currentItem.latitude);
					intent.putExtra("uid", ActivityHorizontalFm.this.currentItem.fromUid);
					intent.putExtra("thumbAvatar",
							ActivityHorizontalFm.this.currentItem.fromUserThumbAvatar);
					intent.putExtra("avatar", ActivityHorizontalFm.this.currentItem.fromUserAvatar);
					intent.putExtra("location", ActivityHorizontalFm.this.currentItem.location);
					intent.putExtra("createTime",
							ActivityHorizontalFm.this.currentItem.createdAt.getTime());
					ActivityHorizontalFm.this.startActivity(intent);
				}
			}
		});

		// A non-empty cached list is shown without a fresh load.
		if ((ApplicationCivo.cachedList != null) && (ApplicationCivo.cachedList.size() > 0)) {
			new FmPresetDataTask(this).execute(new Long[0]);
		} else {
			new FmContentLoadTask(this).execute(new Long[0]);
		}
		moreButton = (ImageView) findViewById(R.id.more);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expanding swaps the one-line caption for the full caption plus the like and view
				// counts. Collapsing reverses it.
				if (!captionExpanded) {
					moreButton.setImageResource(R.drawable.session_arrow_down);
					captionText.setVisibility(View.GONE);
					captionMoreText.setVisibility(View.VISIBLE);
					historyText.setVisibility(View.VISIBLE);
					captionExpanded = true;
				} else {
					moreButton.setImageResource(R.drawable.session_arrow);
					captionMoreText.setVisibility(View.GONE);
					captionText.setVisibility(View.VISIBLE);
					historyText.setVisibility(View.GONE);
					captionExpanded = false;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With ids pending, the database is left open for FmMarkReadTask and destroyed records
		// that. Otherwise it is closed and cleared here.
		if (this.readIds.size() > 0) {
			new FmMarkReadTask(this).execute(new Void[0]);
			this.destroyed = true;
		} else {
			if (this.database != null) {
				this.database.close();
				this.database = null;
			}

		}
	}

	private SQLiteDatabase openDatabase(Context context) {
		// Each call builds a new helper for the "db_user_horzontal" database at version 1 and
		// returns a writable handle.
		DatabaseHelper databaseHelper = new DatabaseHelper(context, "db_user_horzontal", null, 1);
		return databaseHelper.getWritableDatabase();
	}

	/**
	 * Binds one item to the header and footer and makes it currentItem, which the like, share, map
	 * and avatar-download handlers read.
	 */
	private void bindItem(final Content item) {
		this.currentItem = item;
		// Only an exactly empty location shows the "unknown" text and hides the distance.
		if ("".equals(item.location)) {
			this.locationText.setText(R.string.unknown);
			this.distanceText.setText("");
			this.distanceText.setVisibility(View.GONE);
		} else {
			this.locationText.setText(item.location);
			try {
				if (ApplicationCivo.lastLocation != null) {
					float[] results = new float[1];
					Location.distanceBetween(item.latitude, item.longitude,
							ApplicationCivo.lastLocation.getLatitude(),
							ApplicationCivo.lastLocation.getLongitude(), results);
					// The result is truncated to whole metres. For example, 999.7 m shows "999"
					// with the metre label, and 1500 m shows 1500 / 1000 = 1 with the km label,
					// because of integer division.
					int distance = (int) results[0];
					String distanceStr = "";
					if (distance < 1000) {
						distanceStr = distance + getResources().getString(R.string.m);
					} else {
						distanceStr = distance / 1000 + getResources().getString(R.string.Km);
					}
					this.distanceText.setText(distanceStr);
					this.distanceText.setVisibility(View.VISIBLE);
				} else {
					this.distanceText.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.datetimeText.setText(this.dateFormat.format(item.createdAt));

		this.captionText.setText(item.caption);
		this.captionMoreText.setText(item.caption);
		String likeAndViewCount = getResources().getString(R.string.hud_like_view);
		this.historyText.setText(String.format(likeAndViewCount,
				Integer.valueOf(item.favoriteCount), Integer.valueOf(item.viewCount)));

		// The header is re-shown on each bind unless toggleHeader hid it.
		if (this.headVisible) {
			this.headLayout.setVisibility(View.VISIBLE);
			this.bottomLayout.setVisibility(View.VISIBLE);
		}
		// A caption expanded on the previous page is collapsed, so every page opens collapsed.
		if (this.captionExpanded) {
			this.moreButton.setImageResource(R.drawable.session_arrow);
			this.captionMoreText.setVisibility(View.GONE);
			this.captionText.setVisibility(View.VISIBLE);
			this.historyText.setVisibility(View.GONE);
			this.captionExpanded = false;
		}

		// Without a caption, the counts line takes its place and the expand button is hidden.
		if (StringUtils.isNotEmpty(item.caption)) {
			this.captionText.setVisibility(View.VISIBLE);
			this.moreButton.setVisibility(View.VISIBLE);
			this.historyText.setVisibility(View.GONE);
		} else {
			this.captionText.setVisibility(View.GONE);
			this.moreButton.setVisibility(View.GONE);
			this.historyText.setVisibility(View.VISIBLE);
		}

		// The ids are kept as strings because the like handlers and the favorite and read tables
		// use them in that form.
		this.contentId = ("" + item.id);
		this.userId = ("" + item.owner.id);

		if (this.database == null) {
			this.database = openDatabase(this);
		}

		// The like state comes only from the local table, so a like made on another device is not
		// reflected.
		if (isFavorite(this.contentId, this.userId)) {
			this.liked = false;
			this.likeButton.setImageResource(R.drawable.session_liking);
		} else {
			this.liked = true;
			this.likeButton.setImageResource(R.drawable.session_like);
		}

		// save read history
		if (ApplicationCivo.currentUser.id != Long.valueOf(this.userId).longValue()) {
			recordRead(item.id, this.userId);
		}

		this.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivityHorizontalFm.this,
						ActivityUserVertical.class);
				intent.putExtra("partnerID", item.owner.id);
				ActivityHorizontalFm.this.startActivity(intent);
			}
		});

		// The literal string "null" is treated like a missing avatar URL.
		if ((item.fromUserThumbAvatar == null) || ("".equals(item.fromUserThumbAvatar))
				|| ("null".equals(item.fromUserThumbAvatar))) {
			ActivityHorizontalFm.this.avatarView.setImageResource(R.drawable.avatar_square);
		} else {
			Bitmap avatarBitmap = ImageUtils.loadBitmap(item.fromUserThumbAvatar,
					this.imageWidth, this.imageHeight);
			// A null bitmap from ImageUtils.loadBitmap leads to a download. The callback below
			// loads the saved file at the avatar size.
			if (avatarBitmap == null) {
				new FileDownloadTask(new ResultHolder() {
					@Override
					public void execute() {
					}

					@Override
					public void apply(String[] urls, String[] paths) {
						// The downloaded file is applied only if its URL is the one the page now
						// shown asks for, since the user may have moved on before it came.
						if (urls[0].equals(ActivityHorizontalFm.this.currentItem.fromUserThumbAvatar)) {
							Bitmap bitmap = ImageUtils.loadBitmapFromFile(paths[0],
									ActivityHorizontalFm.this.imageWidth, ActivityHorizontalFm.this.imageHeight);
							ActivityHorizontalFm.this.avatarView.setImageBitmap(bitmap);
						}
					}
				}, null).execute(new String[] { item.fromUserThumbAvatar });
			} else {
				ActivityHorizontalFm.this.avatarView.setImageBitmap(avatarBitmap);
			}
		}
	}

	@SuppressWarnings("unchecked")
	void addItems(List items) {
		// selectedContent is consumed once: it is cleared after insertion so a later page does not insert
		// it again.
		if ((ApplicationCivo.selectedContent != null) && (this.prependPending)) {
			items.add(0, ApplicationCivo.selectedContent);
			ApplicationCivo.selectedContent = null;
		}

		if (this.pagerAdapter != null) {
			int currentSize;
			// Prepending shows the last new item, which is the page just before the old first. For
			// example, 3 new items take indices 0 to 2, the old first moves to 3, and page 2 is
			// selected. currentSize includes any inserted selectedContent.
			if (this.prepending) {
				currentSize = items.size();
				this.pagerAdapter.images.addAll(0, items);
				this.viewPager.getAdapter().notifyDataSetChanged();
				// Setting the adapter again resets the pager, so setCurrentItem then picks the
				// page explicitly. An append always jumps to startPosition.
				this.viewPager.setAdapter(this.pagerAdapter);
				this.viewPager.setCurrentItem(currentSize - 1);
			} else {
				this.pagerAdapter.images.addAll(items);
				this.viewPager.getAdapter().notifyDataSetChanged();
				this.viewPager.setAdapter(this.pagerAdapter);
				this.viewPager.setCurrentItem(this.startPosition);
			}
			// After a prepend, this becomes the id of the newest first item.
			this.currentId = ((Content) this.pagerAdapter.images.get(0)).id;
		} else {
			initPager(items);
		}
	}

	private void initPager(List items) {
		this.pagerAdapter = new FmImagePagerAdapter(this, items);

		// images refers to the same list that was passed in, so later addAll calls in addItems
		// change the caller's list too.
		this.pagerAdapter.images = items;
		this.pullRefresh = ((PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager));
		// A pull down sets prepending before loading, so addItems puts the result at the front. A
		// pull up loads without touching the flag.
		this.pullRefresh.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
				ActivityHorizontalFm.this.prepending = true;
				new FmContentLoadTask(ActivityHorizontalFm.this).execute(new Long[0]);
			}

			@Override
			public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
				new FmContentLoadTask(ActivityHorizontalFm.this).execute(new Long[0]);
			}
		});

		this.viewPager = this.pullRefresh.getRefreshableView();
		this.viewPager.setAdapter(this.pagerAdapter);
		// items must be non-empty, or get(0) throws.
		Content item = (Content) items.get(0);
		this.currentId = item.id;
		this.headVisible = true;

		// The first page is bound directly because the page listener is attached only after this.
		bindItem(item);
		this.viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.i("ActivityUserHorizontal", "position:" + position);

				Content item = (Content) ActivityHorizontalFm.this.pagerAdapter.images
						.get(position);

				ActivityHorizontalFm.this.bindItem(item);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Opens on the item whose id equals maxId. If several match, the last one wins. If none
		// match, the pager stays on page 0. This runs after the listener is set, so a move here
		// rebinds through onPageSelected.
		int index = 0;
		for (Object object : items) {
			Content element = (Content) object;
			if (element.id == ActivityHorizontalFm.this.maxId) {
				this.viewPager.setCurrentItem(index);
				index++;
			} else {
				index++;
			}
		}
	}

	private RelativeLayout headLayout;

	/**
	 * Read state is checked against the current user's id. An id already in readIds is not added
	 * again, and FmMarkReadTask starts when the buffer reaches exactly five ids.
	 */
	public void recordRead(long cid, String oid) {
		if (!hasReadHistory("" + cid, "" + ApplicationCivo.currentUser.id)) {
			if (!this.readIds.contains(Long.valueOf(cid))) {
				this.readIds.add(Long.valueOf(cid));
			}
			if (this.readIds.size() == 5) {
				new FmMarkReadTask(this).execute(new Void[0]);
			}
		} else {
			Log.d("ActivityUserHorizontal", "" + cid + " horizontal has read before");
		}
	}

	/**
	 * No check is made for an existing row. removeFavorite deletes every row matching both ids, so
	 * repeated adds are undone by one removal.
	 */
	public void addFavorite(String cid, String oid) {
		ContentValues cvs = new ContentValues();
		cvs.put("cid", cid);
		cvs.put("oid", oid);
		this.database.insert("userfavorite", null, cvs);
	}

	public void removeFavorite(String cid, String oid) {
		ContentValues cvs = new ContentValues();
		cvs.put("cid", cid);
		cvs.put("oid", oid);
		String[] whereArgs = { cid, oid };
		String where = "cid = ? and oid = ?";

		this.database.delete("userfavorite", where, whereArgs);
	}

	/**
	 * Requires database to be open, which bindItem ensures before calling. Returns true for one or
	 * more matching rows.
	 */
	public boolean isFavorite(String cid, String oid) {
		boolean ret = true;
		String[] selectionArgs = { cid, oid };
		Cursor cursor = this.database.rawQuery(
				"select * from userfavorite where cid = ? and oid = ?", selectionArgs);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.close();
		} else {
			cursor.close();
			ret = false;
		}
		return ret;
	}

	public void addReadHistory(String cid, String oid) {
		ContentValues cvs = new ContentValues();
		cvs.put("cid", cid);
		cvs.put("oid", oid);
		this.database.insert("readhistory", null, cvs);
	}

	/**
	 * Returns false while the database is not open, so early items count as unread.
	 */
	public boolean hasReadHistory(String cid, String oid) {
		boolean ret = false;
		if (this.database != null) {
			String[] selectionArgs = { cid, oid };
			Cursor cursor = this.database.rawQuery(
					"select * from readhistory where cid = ? and oid = ?", selectionArgs);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.close();
				ret = true;
			} else {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Header and footer are always hidden or shown together. headVisible keeps the choice for
	 * bindItem.
	 */
	public void toggleHeader() {
		if (this.headLayout.getVisibility() == View.VISIBLE) {
			this.headLayout.setVisibility(View.GONE);
			this.bottomLayout.setVisibility(View.GONE);
			this.headVisible = false;
		} else {
			this.headLayout.setVisibility(View.VISIBLE);
			this.bottomLayout.setVisibility(View.VISIBLE);
			this.headVisible = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		if (this.viewPager != null) {
			state.putInt("STATE_POSITION", this.viewPager.getCurrentItem());
		}
	}
}

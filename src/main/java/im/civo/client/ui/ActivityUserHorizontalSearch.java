/*
 * Shows one user's photos as a horizontally swiped pager, with a header and bottom panel that
 * describe the photo on screen. onCreate reads the intent extras (partner id, maxID, the
 * message-entry flags and the avatar), starts SearchContentLoadTask for the partner, wires the
 * buttons and loads the share targets. Loaded items arrive through displayImages, which builds the
 * pager through setupPager on the first call and adds to it on later calls. Each page change calls
 * showUserDetail, which refreshes the views, sets contentId, ownerId and currentItem, and reads
 * the like and read state from a local SQLite database. Liking toggles a userfavorite row, runs
 * LikeTask and, for a new like, posts to each network in shareTargets; viewed ids are batched in
 * pendingReads for SearchMarkReadTask.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.ResultHolder;
import im.civo.client.util.ShareTarget;
import im.civo.client.util.SocialConnectHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityUserHorizontalSearch extends FragmentActivity implements DeleteMenuFragment.Host
{
  /**
   * Set when the activity was opened from any of the three message entry points; displayImages
   * then puts ApplicationCivo.selectedContent at the front of the loaded list.
   */
  boolean hasIntentSource;
  private final String logTag = "ActivityUserHorizontal";
  /**
   * Id of the item at pager index 0, refreshed after every load.
   */
  private long firstItemId;
  Handler handler = new Handler();
  EditText captionEdit;
  com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
  private TextView datetimeView;
  private int pageSize = 15;
  /**
   * String forms of the current item's id and owner id, kept in step with currentItem by
   * showUserDetail and displayImages. An empty string means no item has been shown yet, and the
   * share and message buttons check for that.
   */
  String contentId = "";
  public FrameLayout containerLayout;
  private ImageView backButton;
  private ImageView shareButton;
  String ownerId = "";
  ImageView deleteButton;
  ImageView likeButton;
  private ImageView messageButton;
  ImageView moreButton;
  /**
   * Last position reported by onPageSelected.
   */
  int currentPage = 0;
  private ViewPager viewPager;
  PullToRefreshViewPager refreshViewPager;
  TextView captionView;
  SearchImagePagerAdapter pagerAdapter;
  /**
   * Set by either pull gesture; when true, displayImages prepends the next batch instead of
   * appending it.
   */
  boolean refreshing = false;
  /**
   * Set in onDestroy when leftover read ids are sent there, instead of closing the database.
   */
  boolean pendingFlush = false;
  /**
   * True means the next tap on the like button adds a like, and false means it removes one.
   * showUserDetail sets it to false when a userfavorite row exists for the current item.
   */
  boolean liked = true;
  boolean fromMessage = false, fromMessageMine = false, fromMessageLike = false;
  /**
   * The user whose photos are shown. When it equals the signed-in user's id, the like and message
   * buttons switch to owner mode and show counts.
   */
  long partnerId = 0L;
  long msgUserId = 0L;
  Content currentItem;
  int avatarWidth = 90; int avatarHeight = 90;
  ImageView avatarView;
  TextView viewCountView;
  Content searchItem;
  String avatarUrl = "";
  private RelativeLayout headLayout;
  private LinearLayout bottomPanel;
  private TextView messageCountView;
  private TextView likeCountView;
  private RelativeLayout operateLayout;
  private RelativeLayout bottomLayout;
  private LinearLayout mapLayout;
  private TextView locationView;
  private TextView distanceView;
  /**
   * Whether the more button has expanded the header to show the caption editor, the delete button
   * and the view count.
   */
  boolean headerExpanded = false;
  /**
   * Id from the "maxID" extra; setupPager opens the pager on the item with this id.
   */
  private long maxId;
  /**
   * Page that displayImages selects after appending a batch; no code here changes it from 0.
   */
  int startIndex = 0;
  public static ActivityUserHorizontalSearch instance;
  /**
   * Opened lazily by showUserDetail or by the like button, and closed in onDestroy only when no
   * reads are left to send.
   */
  SQLiteDatabase database = null;
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  /**
   * Ids of items that were viewed but not yet marked read remotely; recordRead skips duplicates.
   */
  List<Long> pendingReads = new ArrayList<>();

  protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
  TextView loadingView;
  /**
   * The user's header visibility choice from toggleHeader; showUserDetail only forces the header
   * visible while this is true.
   */
  private boolean headerVisible = true;
  private ShareSettingDbHelper bindingStore;
  /**
   * Networks a like is posted to, built by loadShareTargets and walked by share.
   */
  private BindType[] shareTargets;

  /**
   * Closes any handle already held before opening a new one, so this.database never leaks when it
   * is replaced. The helper holds the userfavorite and readhistory tables used below.
   */
  private SQLiteDatabase openDatabase(Context context)
  {
    if (null != this.database)
      this.database.close();
    return new DatabaseHelper(context, "db_user_horzontal", null, 1).getWritableDatabase();
  }

  /**
   * Chooses a format string by isDefault, by whether location is empty, and by the share_order
   * resource. For example, isDefault false, location "Paris", distance 3, unit "km" and order 1
   * format share_default_message_other with (Paris, 3, km, name, url, ""); with order 0 the
   * arguments become (3, km, Paris, name, url, ""). Without a location the _nl format is used, and
   * order 1 puts the name before the URL.
   */
  final String buildShareText(boolean isDefault, ShareTarget target, String location, int distance, String unit)
  {
    // The share_order resource must parse as an integer, or parseInt throws NumberFormatException.
    int order = Integer.parseInt(getResources().getString(R.string.share_order));
    String message = "";
    String shareName = SocialConnectHelper.getInstance().getShareName(target);
    String shareUrl = SocialConnectHelper.getInstance().getShareUrl(target);
    if (isDefault)
      if (StringUtils.isEmpty(location))
        if (order == 1)
          message = getResources().getString(R.string.share_default_message_nl, new Object[] { shareName, shareUrl, "" });
        else
          message = getResources().getString(R.string.share_default_message_nl, new Object[] { shareUrl, shareName, "" });
      else
        message = getResources().getString(R.string.share_default_message, new Object[] { location, shareName, shareUrl, "" });
    else if (StringUtils.isEmpty(location))
      if (order == 1)
        message = getResources().getString(R.string.share_default_message_nl, new Object[] { shareName, shareUrl, "" });
      else
        message = getResources().getString(R.string.share_default_message_nl, new Object[] { shareUrl, shareName, "" });
    else if (order == 1)
      message = getResources().getString(R.string.share_default_message_other, new Object[] { location, Integer.valueOf(distance), unit, shareName, shareUrl, "" });
    else if (order == 0)
      message = getResources().getString(R.string.share_default_message_other, new Object[] { Integer.valueOf(distance), unit, location, shareName, shareUrl, "" });
    return message;
  }

  // Collects the bound networks that the user allows likes to be shared to.
  private void loadShareTargets(long userId)
  {
    List<BindType> list = new ArrayList<>();
    SocialConnectHelper helper = SocialConnectHelper.getInstance();
    // A null or empty list leaves the result empty, so share() then posts nothing.
    List<ShareLikeStats> settings = this.bindingStore.getShareSettings(userId);
    if (null != settings)
      if (settings.size() > 0)
      {
        Iterator<ShareLikeStats> iterator = settings.iterator();
        while (iterator.hasNext())
        {
          ShareLikeStats stats = iterator.next();
          // A network is added only when it is bound in SocialConnectHelper and its likeOut flag
          // is exactly 1.
          switch (stats.type)
          {
            case Facebook:
              if ((helper.isFacebookBound()) && (stats.likeOut == 1))
                list.add(BindType.BindFacebook);
              break;
            case Sinaweibo:
              if (helper.isWeiboBound() && stats.likeOut == 1)
                list.add(BindType.BindSinaweibo);
              break;
            case Twitter:
              if (helper.isTwitterBound() && stats.likeOut == 1)
                list.add(BindType.BindTwitter);
              break;
            default:
              break;
          }
        }
      }
    this.shareTargets = list.toArray(new BindType[0]);
  }

  boolean canStart = true;

  // Starts the activity unless another one was started within the last second.
  void startActivityOnce(Intent intent) {
    // canStart is cleared on the first tap and restored 1000 ms later on the main-thread handler,
    // so further taps in that window are ignored.
    if (canStart) {
      startActivity(intent);
      canStart = false;
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          canStart = true;
        }
      }, 1000);
    }
  }

  /**
   * items is a raw list of Content and is changed in place: the selected content may be inserted
   * at its front before the items are copied into the adapter.
   */
  void displayImages(List items)
  {
    boolean prependSelectedContent = true;
    // When opened from a message, the content tapped is put at the front unless the list
    // already starts with that id. An empty list always gets it.
    if (ApplicationCivo.selectedContent != null && hasIntentSource) {
      if(!items.isEmpty()) {
        Content first = (Content) items.get(0);
        if (ApplicationCivo.selectedContent.id != first.id)
          prependSelectedContent = true;
        else
          prependSelectedContent = false;
      }if (prependSelectedContent)
        items.add(0, ApplicationCivo.selectedContent);

    }
    // A null adapter means this is the first batch, so the pager is created instead of extended.
    if (this.pagerAdapter != null)
    {
      int size;
      Content selected;
      // A refresh prepends the batch and selects its last item, which sits next to the page that
      // was first before. For example, 4 new items are added at indices 0 to 3 and page 3 is
      // selected.
      if (this.refreshing) {
        size = items.size();
        pagerAdapter.images.addAll(0, items);

        viewPager.getAdapter().notifyDataSetChanged();
        // Setting the adapter again returns the pager to page 0, so setCurrentItem has to follow
        // it.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(size - 1);
        selected = (Content) pagerAdapter.images.get(size - 1);
        this.currentItem = selected;
        this.contentId = (selected.id + "");
        this.ownerId = (selected.owner.id + "");
      } else {
        pagerAdapter.images.addAll(items);

        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setCurrentItem(startIndex);

        // startIndex must be a valid index into images, or get throws.
        Content item = (Content) pagerAdapter.images.get(startIndex);
        this.currentItem = item;
        this.contentId = (item.id + "");
        this.ownerId = (item.owner.id + "");
      }
      showUserDetail(this.currentItem);
      this.firstItemId = ((Content)this.pagerAdapter.images.get(0)).id;
    } else {
      setupPager(items);
    }
  }

  /**
   * Fills the header and bottom panel from one item and makes it the current item. Page changes,
   * the first load and every later batch all pass through here.
   */
  private void showUserDetail(Content content)
  {
    // Only an empty string counts as no location: it shows the unknown label and hides the
    // distance.
    if ("".equals(content.location)) {
      this.locationView.setText(R.string.unknown);
      this.distanceView.setText("");
      distanceView.setVisibility(View.GONE);
    } else {
      this.locationView.setText(content.location);
      // The distance from DistanceUtil is shown as a whole number followed by its unit label, for
      // example 3 and "km" give "3km".
      DistanceInfo distance = DistanceUtil.computeDistance(content.latitude, content.longitude);
      this.distanceView.setText(String.format("%d%s", Integer.valueOf(distance.getDistance()), distance.getUnitLabel()));
      distanceView.setVisibility(View.VISIBLE);
    }
    this.captionView.setText(content.caption);
    this.captionEdit.setText(content.caption);
    this.datetimeView.setText(this.dateFormat.format(content.createdAt));
    // hud_like_view takes the favorite count first and then the view count.
    String format = getResources().getString(R.string.hud_like_view);
    this.viewCountView.setText(String.format(format, new Object[] { Integer.valueOf(content.favoriteCount), Integer.valueOf(content.viewCount) }));
    if (headerVisible)
    {
      this.headLayout.setVisibility(View.VISIBLE);
      this.bottomPanel.setVisibility(View.VISIBLE);
    }
    // Each newly shown item starts with the header collapsed, undoing an expansion left by the
    // more button.
    if (this.headerExpanded)
    {
      this.moreButton.setImageResource(R.drawable.session_arrow);
      this.captionEdit.setVisibility(View.GONE);
      this.deleteButton.setVisibility(View.GONE);
      this.captionView.setVisibility(View.VISIBLE);
      this.viewCountView.setVisibility(View.GONE);
      this.headerExpanded = false;
    }
    // With a caption, the more button is offered to expand the header; without one, the delete
    // button and view count are shown directly.
    if (StringUtils.isNotEmpty(content.caption))
    {
      this.captionView.setVisibility(View.VISIBLE);
      this.moreButton.setVisibility(View.VISIBLE);
      this.deleteButton.setVisibility(View.GONE);
      this.viewCountView.setVisibility(View.GONE);
    }
    else
    {
      this.captionView.setVisibility(View.GONE);
      this.moreButton.setVisibility(View.GONE);
      this.deleteButton.setVisibility(View.VISIBLE);
      this.viewCountView.setVisibility(View.VISIBLE);
    }
    this.contentId = (content.id + "");
    this.ownerId = (content.owner.id + "");
    currentItem = content;
    // isFavorite below queries this.database without a null check, so the database is opened here
    // first.
    if (this.database == null)
      this.database = openDatabase(this);
    Log.e("setViewValue partnerId", partnerId +" "+ ApplicationCivo.currentUser.id);

    // On the user's own photos, like and message become counters: the favorite count and the
    // number of commenting users. The liked flag is left unchanged.
    if (this.partnerId == ApplicationCivo.currentUser.id) {
      this.likeButton.setImageResource(R.drawable.session_like_me);
      this.likeCountView.setVisibility(View.VISIBLE);
      this.likeCountView.setText(content.favoriteCount + "");
      this.messageButton.setImageResource(R.drawable.session_message_me);
      this.messageCountView.setVisibility(View.VISIBLE);
      this.messageCountView.setText(content.totalCommentUser + "");
    }
    else if (isFavorite(this.contentId, this.ownerId)) {
      liked = false;
      this.likeButton.setImageResource(R.drawable.session_liking);
    } else {
      liked = true;
      this.likeButton.setImageResource(R.drawable.session_like);
    }
    // The user's own items are never queued as read; Long.valueOf throws if ownerId is not
    // numeric.
    if(ApplicationCivo.currentUser.id != Long.valueOf(ownerId)) {
      recordRead(content.id, this.ownerId);
    }
    if ((this.avatarUrl != null) && (this.avatarUrl.startsWith("http://"))) {
      Bitmap bitmap = ImageUtils.loadBitmap(this.avatarUrl, this.avatarWidth, this.avatarHeight);
      if (bitmap == null)
        new FileDownloadTask(new ResultHolder() {
          public void apply(String[] urls, String[] paths) {
            // A finished download is applied only if its URL still matches avatarUrl.
            if (avatarUrl.equals(urls[0])) {
              Bitmap downloaded = ImageUtils.loadBitmapFromFile(paths[0], avatarWidth, avatarHeight);
              avatarView.setImageBitmap(downloaded);
            }
          }

          public void execute() {
          }
        }
                , null).execute(new String[] { this.avatarUrl });
      else
        avatarView.setImageBitmap(bitmap);
    }

  }

  /**
   * Creates the adapter and the pull-to-refresh pager, shows the first item and opens the page
   * whose id equals maxId. items must not be empty, because items.get(0) is read below.
   */
  private void setupPager(List<Content> items)
  {
    this.pagerAdapter = new SearchImagePagerAdapter(this, items);
    this.pagerAdapter.images = items;
    int i = 0;
    this.refreshViewPager = ((PullToRefreshViewPager)findViewById(R.id.pull_refresh_viewpager));
    // Either pull direction sets refreshing, so the next batch is prepended. When the network is
    // available, the refresh indicator is ended at once.
    this.refreshViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
      public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refreshing = true;
        if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE)
          refreshViewPager.onRefreshComplete();
      }

      public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        refreshing = true;
        if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE)
          refreshViewPager.onRefreshComplete();
      }
    });
    this.viewPager = this.refreshViewPager.getRefreshableView();
    this.viewPager.setAdapter(this.pagerAdapter);
    Content first = items.get(0);
    this.firstItemId = first.id;
    this.headerVisible = true;
    showUserDetail(first);
    // From now on, each swipe records the position and redraws the details for that page's item.
    this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      public void onPageSelected(int position) {
        Log.i("ActivityUserHorizontal", "position:" + position);
        ActivityUserHorizontalSearch.this.currentPage = position;
        Content item = (Content)ActivityUserHorizontalSearch.this.pagerAdapter.images.get(position);
        ActivityUserHorizontalSearch.this.showUserDetail(item);
      }

      public void onPageScrolled(int position, float offset, int offsetPixels) {
      }

      public void onPageScrollStateChanged(int state) {
      }
    });
    // Counts pages until an item's id equals maxId; if none matches, the pager stays on page 0.
    // For example, a match on the third item gives setCurrentItem(2).
    Iterator<Content> iterator = items.iterator();
    while (iterator.hasNext()) {
      if(iterator.next().id!= maxId) {
        i++;
      } else {
        this.viewPager.setCurrentItem(i);
        break;
      }
    }
  }

  final void toggleHeader()
  {
    // headerVisible records the user's choice so that showUserDetail respects it.
    if (this.headLayout.getVisibility() == View.VISIBLE)
    {
      this.headLayout.setVisibility(View.GONE);
      this.bottomPanel.setVisibility(View.GONE);
      this.headerVisible = false;
    }
    else
    {
      this.headLayout.setVisibility(View.VISIBLE);
      this.bottomPanel.setVisibility(View.VISIBLE);
      this.headerVisible = true;
    }
  }

  // Queues unread items and sends them once five have been collected.
  public void recordRead(long id, String owner)
  {
    // The readhistory lookup uses the signed-in user's id as the oid column.
    if (!isRead(id + "", ApplicationCivo.currentUser.id + "")) {
      if (!this.pendingReads.contains(id))
        this.pendingReads.add(id);
      // The task starts when the queue reaches exactly five ids; smaller batches wait for this
      // point or for onDestroy.
      if (this.pendingReads.size() == 5)
        new SearchMarkReadTask(this).execute(new Void[0]);
    }
    else {
      Log.d("ActivityUserHorizontal", id + " horizontal has read before");
    }
  }

  /**
   * Exports the share image once and starts one upload task per target. Coordinates are 0,0 when
   * no last location is known, and nothing is posted if the export returns null.
   */
  public void share(Content content)
  {
    if ((this.shareTargets != null) && (content != null))
    {
      String imagePath = ImageUtils.exportShareImage(this, content);
      if (imagePath != null) {
        try {
          SocialConnectHelper helper = SocialConnectHelper.getInstance();
          double lat = 0.0D, lng = 0.0D;
          if (ApplicationCivo.lastLocation != null) {
            lat = ApplicationCivo.lastLocation.getLatitude();
            lng = ApplicationCivo.lastLocation.getLongitude();
          }
          for (BindType target : this.shareTargets)
            new ShareUploadTask(this, target, helper, content, imagePath, lat, lng).execute(new Void[0]);
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    }
  }

  ProgressDialog progressDialog;

  /** Deletes the photo when it is the user's own, as ActivityUserHorizontal does; the screen then closes. */
  public void deleteItem() {
    act(R.string.hud_deleting, true);
  }

  /** Hides another's photo from the user; the screen then closes. */
  public void sendRegard() {
    act(R.string.vt_regard_sending, true);
  }

  public void reportItem() {
    act(R.string.hud_reporting, false);
  }

  /**
   * Shows a cancelable progress dialog and runs the request off the main thread: removeContent
   * when remove is true, otherwise reportSpam, both with contentId and partnerId. Any exception
   * counts as failure.
   */
  private void act(int hud, final boolean remove) {
    progressDialog = ProgressDialog.show(this, "", getResources().getString(hud));
    progressDialog.setCancelable(true);
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        String token = UserPrefs.getInstance().getToken();
        try {
          if (remove) {
            return RemoteHelper.getInstance().removeContent(token, Long.valueOf(contentId), partnerId);
          }
          return RemoteHelper.getInstance().reportSpam(token, Long.valueOf(contentId), partnerId);
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
      }

      @Override
      protected void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        Toast.makeText(ActivityUserHorizontalSearch.this, result ? R.string.operation_suc : R.string.operation_fail, Toast.LENGTH_LONG).show();
        // The menu container is hidden whatever the result; the activity closes only after a
        // successful removal, so a report leaves the pager open.
        containerLayout.setVisibility(View.GONE);
        if (result && remove) {
          finish();
        }
      }
    }.execute();
  }

  /**
   * Records a like locally so that isFavorite can restore the button state; it does nothing while
   * the database is not open.
   */
  public void addFavorite(String cid, String oid)
  {
    ContentValues values = new ContentValues();
    values.put("cid", cid);
    values.put("oid", oid);
    if (null != this.database)
      this.database.insert("userfavorite", null, values);
  }

  public void addReadHistory(String cid, String oid)
  {
    ContentValues values = new ContentValues();
    values.put("cid", cid);
    values.put("oid", oid);
    if (null != this.database)
      this.database.insert("readhistory", null, values);
  }

  /**
   * Deletes every userfavorite row that matches both ids; this.database must already be open.
   */
  public void removeFavorite(String cid, String oid)
  {
    ContentValues values = new ContentValues();
    values.put("cid", cid);
    values.put("oid", oid);
    String[] whereArgs = new String[2];
    whereArgs[0] = cid;
    whereArgs[1] = oid;
    this.database.delete("userfavorite", "cid = ? and oid = ?", whereArgs);
  }

  /**
   * True when at least one userfavorite row matches both ids; this.database must already be open.
   */
  public boolean isFavorite(String cid, String oid)
  {
    Cursor cursor = this.database.rawQuery("select * from userfavorite where cid = ? and oid = ?", new String[] { cid, oid });
    if ((cursor != null) && (cursor.getCount() > 0)) {
      cursor.close();
      return true;
    }
    else {
      cursor.close();
      return false;
    }
  }

  /**
   * Returns false while the database is not open, so the item is treated as unread.
   */
  public boolean isRead(String cid, String oid) {
    boolean result = false;
    if(database != null) {
      final Cursor cursor = database.rawQuery("select * from readhistory where cid = ? and oid = ?", new String[] {
              cid, oid
      });

      if ((cursor != null) && (cursor.getCount() > 0)) {
        cursor.close();
        result = true;
      } else {
        cursor.close();
      }
    }
    return result;
  }

  public void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);

    ActivityUserHorizontalSearch.instance = this;
    // The avatar is decoded square at the list portrait width.
    avatarWidth = avatarHeight = (int)ApplicationCivo.getContext().getResources().getDimension(R.dimen.list_portrait_width);
    setContentView(R.layout.activity_user_horizontal);

    // Each message entry point sets its own flag and hasIntentSource; more than one can be set by
    // the same intent.
    if (getIntent().getBooleanExtra("isFromMessage", false)) {
      msgUserId = getIntent().getLongExtra("msguserID", 0L);
      fromMessage = true;
      hasIntentSource = true;
    }
    if (getIntent().getBooleanExtra("isFromMessageMine", false)) {
      partnerId = getIntent().getLongExtra("partnerID", 0L);
      msgUserId = getIntent().getLongExtra("msguserID", 0L);
      fromMessageMine = true;
      hasIntentSource = true;
    }
    if (getIntent().getBooleanExtra("isFromMessageLike", false)) {
      fromMessageLike = true;
      hasIntentSource = true;
    }

    this.searchItem = ((Content) getIntent().getSerializableExtra("searchContent"));
    this.maxId = getIntent().getLongExtra("maxID",0L);
    // partnerID is read for every entry path, not only the isFromMessageMine one.
    this.partnerId = getIntent().getLongExtra("partnerID", 0L);
    String avatarExtra = getIntent().getStringExtra("userAvatar");

    if (null == ApplicationCivo.currentUser) {
      Log.e("ActivityUserHorizontalSearch on create", "ApplicationCivo.user is null null null");
    }
    // Avatar source, in order: the signed-in user's own avatar when viewing themselves; for
    // message entries, the cached text for partnerId, falling back to the userAvatar extra;
    // otherwise the extra alone.
    if (null != ApplicationCivo.currentUser && partnerId == ApplicationCivo.currentUser.id && ApplicationCivo.currentUser.avatarUrl != null) {
      this.avatarUrl = ApplicationCivo.currentUser.avatarUrl;
    } else if ((fromMessage ) || (fromMessageMine ) || (fromMessageLike)) {
      DataCache cache = DataCache.getInstance(UserPrefs.getInstance().getToken());
      try {
        String cachedText = cache.getCachedText(partnerId);
        if (cachedText != null) {
          this.avatarUrl = cachedText;
        }
      } catch (Exception ignored) {
      }
      if ((avatarUrl == null) || ("".equals(avatarUrl))){
        this.avatarUrl = avatarExtra;
      }
    }else {
      this.avatarUrl = avatarExtra;
    }

    // The loaded items come back through displayImages.
    new SearchContentLoadTask(this).execute(new Long[]{Long.valueOf(this.partnerId)});
    this.displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading().cacheOnDisc().imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();
    this.containerLayout = ((FrameLayout)this.findViewById(R.id.f_user_horizontal_container));
    this.operateLayout = ((RelativeLayout)this.findViewById(R.id.r_operate));
    // These touch listeners return true, which consumes touches on the panels so they do not reach
    // the pager beneath.
    this.operateLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return true;
      }
    });
    this.headLayout = ((RelativeLayout)findViewById(R.id.r_head));
    this.headLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return true;
      }
    });
    this.deleteButton = ((ImageView)findViewById(R.id.delete));
    // Opens DeleteMenuFragment in the container with isSelf set for the user's own photos. The
    // fragment goes on the back stack, so the back key closes it before the activity.
    this.deleteButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ActivityUserHorizontalSearch.this.containerLayout.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = ActivityUserHorizontalSearch.this.getSupportFragmentManager().beginTransaction();
        DeleteMenuFragment fragment = new DeleteMenuFragment();
        Bundle arguments = new Bundle();
        if (ActivityUserHorizontalSearch.this.partnerId == ApplicationCivo.currentUser.id)
          arguments.putBoolean("isSelf", true);
        else
          arguments.putBoolean("isSelf", false);
        fragment.setArguments(arguments);
        transaction.replace(R.id.f_user_horizontal_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
      }
    });
    this.avatarView = ((ImageView)findViewById(R.id.avatar));
    this.shareButton = ((ImageView)findViewById(R.id.share));
    this.backButton = ((ImageView)findViewById(R.id.back));
    this.likeButton = ((ImageView)findViewById(R.id.like));
    this.messageButton = ((ImageView)findViewById(R.id.message));
    this.likeCountView = ((TextView)findViewById(R.id.like_count));
    this.messageCountView = ((TextView)findViewById(R.id.message_count));
    this.captionEdit = ((EditText)findViewById(R.id.caption_more));
    this.captionView = ((TextView)findViewById(R.id.caption));
    this.datetimeView = ((TextView)findViewById(R.id.datetime));
    this.viewCountView = ((TextView)findViewById(R.id.viewCount));
    this.locationView = ((TextView)findViewById(R.id.location));
    this.distanceView = ((TextView)findViewById(R.id.distance));
    this.loadingView = ((TextView)findViewById(R.id.tv_user_horizontal_pager_loading));
    this.bottomPanel = ((LinearLayout)findViewById(R.id.l_bottom));
    this.bottomLayout = ((RelativeLayout)findViewById(R.id.r_bottom));
    this.bottomLayout.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        return true;
      }
    });
    this.avatarView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent(ActivityUserHorizontalSearch.this, ActivityUserVertical.class);
        intent.putExtra("partnerID", ActivityUserHorizontalSearch.this.currentItem.fromUid);
        ActivityUserHorizontalSearch.this.startActivity(intent);
      }
    });
    this.shareButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (StringUtils.isNotEmpty(ActivityUserHorizontalSearch.this.contentId))
        {
          Intent intent = new Intent(ActivityUserHorizontalSearch.this, ActivityShare.class);
          intent.putExtra("content", ActivityUserHorizontalSearch.this.currentItem);
          ActivityUserHorizontalSearch.this.startActivityOnce(intent);
        }
      }
    });

    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ActivityUserHorizontalSearch.this.finish();
      }
    });
    // On the user's own photos this opens the list of likers. Otherwise it toggles the like: the
    // icon, the liked flag and the local favorite row change at once, and LikeTask is sent "no" to
    // add a like or "yes" to remove it.
    this.likeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (ActivityUserHorizontalSearch.this.partnerId == ApplicationCivo.currentUser.id) {
          Intent intent = new Intent(ActivityUserHorizontalSearch.this, ActivityHorizontalLike.class);
          intent.putExtra("ownerID", ActivityUserHorizontalSearch.this.partnerId);
          intent.putExtra("contentID", ActivityUserHorizontalSearch.this.contentId);
          ActivityUserHorizontalSearch.this.startActivityOnce(intent);
        } else {
          if (null == ActivityUserHorizontalSearch.this.database)
            ActivityUserHorizontalSearch.this.database = ActivityUserHorizontalSearch.this.openDatabase(ActivityUserHorizontalSearch.this);
          if (ActivityUserHorizontalSearch.this.liked) {
            ActivityUserHorizontalSearch.this.likeButton.setImageResource(R.drawable.session_liking);
            if ((StringUtils.isNotEmpty(ActivityUserHorizontalSearch.this.contentId)) && (StringUtils.isNotEmpty(ActivityUserHorizontalSearch.this.ownerId)))
              new LikeTask(ActivityUserHorizontalSearch.this).execute(new String[] { ActivityUserHorizontalSearch.this.contentId, ActivityUserHorizontalSearch.this.ownerId, "no" });
            ActivityUserHorizontalSearch.this.liked = false;
            ActivityUserHorizontalSearch.this.addFavorite(ActivityUserHorizontalSearch.this.contentId, ActivityUserHorizontalSearch.this.ownerId);
            // Only a newly added like is posted to the bound networks.
            ActivityUserHorizontalSearch.this.share(ActivityUserHorizontalSearch.this.currentItem);
          }
          else {
            ActivityUserHorizontalSearch.this.likeButton.setImageResource(R.drawable.session_like);
            ActivityUserHorizontalSearch.this.removeFavorite(ActivityUserHorizontalSearch.this.contentId, ActivityUserHorizontalSearch.this.ownerId);
            if ((StringUtils.isNotEmpty(ActivityUserHorizontalSearch.this.contentId)) && (StringUtils.isNotEmpty(ActivityUserHorizontalSearch.this.ownerId)))
              new LikeTask(ActivityUserHorizontalSearch.this).execute(new String[] { ActivityUserHorizontalSearch.this.contentId, ActivityUserHorizontalSearch.this.ownerId, "yes" });
            ActivityUserHorizontalSearch.this.liked = true;
          }
        }
      }
    });
    this.messageButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // The user's own photos open the message list for their comments; others open a
        // conversation with the owner.
        if (StringUtils.isNotEmpty(ActivityUserHorizontalSearch.this.contentId))
        {
          if (ActivityUserHorizontalSearch.this.currentItem.owner.id == ApplicationCivo.currentUser.id) {
            Intent mineIntent = new Intent(ActivityUserHorizontalSearch.this, ActivityHorizontalMessageMine.class);
            mineIntent.putExtra("contentID", ActivityUserHorizontalSearch.this.contentId);
            mineIntent.putExtra("partnerID", Long.valueOf(ActivityUserHorizontalSearch.this.ownerId));
            ActivityUserHorizontalSearch.this.startActivityOnce(mineIntent);
          } else {
            Intent messageIntent = new Intent(ActivityUserHorizontalSearch.this, ActivityHorizontalMessage.class);
            messageIntent.putExtra("contentID", ActivityUserHorizontalSearch.this.contentId);
            messageIntent.putExtra("ownerID", Long.valueOf(ActivityUserHorizontalSearch.this.ownerId));
            messageIntent.putExtra("ownerName", ActivityUserHorizontalSearch.this.currentItem.fromUserName);
            ActivityUserHorizontalSearch.this.startActivityOnce(messageIntent);
          }
        }
      }
    });
    this.mapLayout = ((LinearLayout)findViewById(R.id.l_map));
    // Hands the current item's coordinates, owner avatars, location and creation time in
    // milliseconds to the map screen.
    this.mapLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (ActivityUserHorizontalSearch.this.currentItem != null) {
          Intent intent = new Intent(ActivityUserHorizontalSearch.this, ActivityMap.class);
          intent.putExtra("longitude", ActivityUserHorizontalSearch.this.currentItem.longitude);
          intent.putExtra("latitude", ActivityUserHorizontalSearch.this.currentItem.latitude);
          intent.putExtra("uid", ActivityUserHorizontalSearch.this.currentItem.fromUid);
          intent.putExtra("thumbAvatar", ActivityUserHorizontalSearch.this.currentItem.fromUserThumbAvatar);
          intent.putExtra("avatar", ActivityUserHorizontalSearch.this.currentItem.fromUserAvatar);
          intent.putExtra("location", ActivityUserHorizontalSearch.this.currentItem.location);
          intent.putExtra("createTime", ActivityUserHorizontalSearch.this.currentItem.createdAt.getTime());
          ActivityUserHorizontalSearch.this.startActivityOnce(intent);
        }
      }
    });
    this.moreButton = ((ImageView)findViewById(R.id.more));
    // Toggles the header between its collapsed and expanded forms; showUserDetail applies the same
    // collapse on every page change.
    this.moreButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (!ActivityUserHorizontalSearch.this.headerExpanded) {
          ActivityUserHorizontalSearch.this.moreButton.setImageResource(R.drawable.session_arrow_down);
          ActivityUserHorizontalSearch.this.captionView.setVisibility(View.GONE);
          ActivityUserHorizontalSearch.this.captionEdit.setVisibility(View.VISIBLE);
          ActivityUserHorizontalSearch.this.deleteButton.setVisibility(View.VISIBLE);
          ActivityUserHorizontalSearch.this.viewCountView.setVisibility(View.VISIBLE);
          ActivityUserHorizontalSearch.this.headerExpanded = true;
        }
        else {
          ActivityUserHorizontalSearch.this.moreButton.setImageResource(R.drawable.session_arrow);
          ActivityUserHorizontalSearch.this.captionEdit.setVisibility(View.GONE);
          ActivityUserHorizontalSearch.this.deleteButton.setVisibility(View.GONE);
          ActivityUserHorizontalSearch.this.captionView.setVisibility(View.VISIBLE);
          ActivityUserHorizontalSearch.this.viewCountView.setVisibility(View.GONE);
          ActivityUserHorizontalSearch.this.headerExpanded = false;
        }
      }
    });
    this.bindingStore = new ShareSettingDbHelper(this);
      // The user id comes from saved state, then from the signed-in user. A value of 0 means
      // neither exists, and shareTargets stays null.
      long userId = 0;
      if (savedInstanceState != null)
        userId = savedInstanceState.getLong("userId");
      if ((userId == 0) && (ApplicationCivo.currentUser != null))
        userId = ApplicationCivo.currentUser.id;
      if (userId != 0)
        loadShareTargets(userId);


  }

  protected void onDestroy()
  {
    super.onDestroy();
    // Ids still waiting are sent before the screen goes away. The database is only closed here
    // when nothing is left to send.
    if (this.pendingReads.size() > 0) {
      new SearchMarkReadTask(this).execute(new Void[0]);
      this.pendingFlush = true;
    }else if (this.database != null) {
      this.database.close();
      this.database = null;
    }
    if (bindingStore != null)
      bindingStore.close();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // An open menu fragment is popped first, and the activity finishes only when the back stack
    // is empty.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Hiding the container along with the pop keeps its empty frame from covering the pager.
      if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
        this.containerLayout.setVisibility(View.GONE);
        getSupportFragmentManager().popBackStack();
      }
      else {
        finish();
      }
    }
    // Returning false leaves the event unconsumed.
    return false;
  }

  public void onSaveInstanceState(Bundle outState)
  {
    // The userId saved here is read back in onCreate to rebuild the share targets.
    if (this.viewPager != null)
      outState.putInt("STATE_POSITION", this.viewPager.getCurrentItem());
    if (ApplicationCivo.currentUser != null)
      outState.putLong("userId", ApplicationCivo.currentUser.id);
  }

}

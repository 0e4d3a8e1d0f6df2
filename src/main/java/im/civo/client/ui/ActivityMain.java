package im.civo.client.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.User;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.UserPrefs;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Home: the index list (MainLoadTask online, the cached home through SessionLoadTask offline),
 * the partner banner that MatchCheckTask shows while it polls every 30 s, the upload count and
 * the drawer that opens the other screens.
 */
public class ActivityMain extends ListActivity {
	static final String TAG = ActivityMain.class.getName();
	public static ActivityMain instance;

	int ticketBonus;
	long lastItemId = 0;
	int itemCount = 0;
	int pageSize = 30;
	MainListAdapter mainListAdapter;
	View loadingView;
	PullToRefreshListView pullRefreshList;
	boolean hasRecommendUsers;

	boolean matchCheckEnabled;
	AtomicBoolean matchTaskRunning = new AtomicBoolean();
	Handler handler = new Handler();
	Runnable matchCheckRunnable = new Runnable() {
		public void run() {
			new MatchCheckTask(ActivityMain.this).execute();
		}
	};

	View drawerView;
	View partnerFoundView;
	ImageView partnerAvatarView;
	TextView partnerFoundText;
	View partnerEntryView;
	TextView uploadsText;

	/** Reloads the list from its first page, and the upload count. */
	public void refresh() {
		refreshUploads();
		lastItemId = 0;
		itemCount = 0;
		new MainLoadTask(this).execute();
	}

	/** Back to the list, with the drawer closed. */
	public void showHome() {
		drawerView.setVisibility(View.GONE);
		refresh();
	}

	/** Shows how many photos are still in the upload queue; a tap opens the queue. */
	public void refreshUploads() {
		int count = ApplicationCivo.pendingQueue.size();
		uploadsText.setText(String.valueOf(count));
		uploadsText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** Marks the drawer's match entry while a match is being sought or was found. */
	public void refreshMatchStatus() {
		drawerView.findViewById(R.id.tv_main_drawer_matching)
				.setVisibility(UserPrefs.getInstance().getMatchingStatus() == 0 ? View.GONE : View.VISIBLE);
	}

	void updateDrawer() {
		if (ApplicationCivo.currentUser != null) {
			((TextView) drawerView.findViewById(R.id.tv_main_drawer_name)).setText(ApplicationCivo.currentUser.nickname);
		}
		((TextView) drawerView.findViewById(R.id.tv_main_drawer_unread)).setText(String.valueOf(ApplicationCivo.unreadMessages));
		refreshMatchStatus();
	}

	public void toggleDrawer(View v) {
		drawerView.setVisibility(drawerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		if (drawerView.getVisibility() == View.VISIBLE) {
			updateDrawer();
		}
	}

	/** The drawer's entries and the upload count: each opens its screen. */
	public void openEntry(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_main_drawer_timeline:
			intent.setClass(this, ActivityUserVertical.class);
			intent.putExtra("partnerID", ApplicationCivo.currentUser.id);
			break;
		case R.id.btn_main_drawer_match:
			// A match that was found and not yet confirmed opens the partner; the timeline
			// confirms it.
			if (UserPrefs.getInstance().getMatchingStatus() == 2) {
				intent.setClass(this, ActivityUserVertical.class);
				intent.putExtra("partnerID", UserPrefs.getInstance().getLastMatchingId());
				intent.putExtra("isFormMenuMatch", true);
			} else {
				intent.setClass(this, ActivityMainMatch.class);
			}
			break;
		case R.id.btn_main_drawer_photo:
			intent.setClass(this, ActivityTakingPhoto.class);
			break;
		case R.id.btn_main_drawer_messages:
			intent.setClass(this, ActivityMainMessage.class);
			break;
		case R.id.btn_main_drawer_pals:
			intent.setClass(this, ActivityPals.class);
			break;
		case R.id.btn_main_drawer_search:
			intent.setClass(this, ActivitySearchPal.class);
			break;
		case R.id.btn_main_drawer_fm:
			intent.setClass(this, ActivityVerticalFm.class);
			break;
		case R.id.btn_main_drawer_dismatch:
			intent.setClass(this, ActivityDismatch.class);
			break;
		case R.id.btn_main_drawer_apps:
			intent.setClass(this, ActivityApps.class);
			break;
		case R.id.btn_main_drawer_settings:
			intent.setClass(this, ActivitySettings.class);
			break;
		default:
			intent.setClass(this, ActivityImageUploading.class);
		}
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		// ActivityMainMatch asks for the recommended users after the first match; MainLoadTask
		// opens them.
		if (getIntent().getBooleanExtra("isShowRecommend", false)) {
			UserPrefs.getInstance().setRecommendUsers("yes");
		}
		loadingView = findViewById(R.id.p_main_loading);
		drawerView = findViewById(R.id.l_main_drawer);
		partnerFoundView = findViewById(R.id.r_main_partner_found);
		partnerAvatarView = (ImageView) findViewById(R.id.img_main_partner_avatar);
		partnerFoundText = (TextView) findViewById(R.id.tv_main_partner_found);
		partnerEntryView = findViewById(R.id.r_main_partner_entry);
		uploadsText = (TextView) findViewById(R.id.tv_main_uploads);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshList.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				new MainLoadTask(ActivityMain.this).execute();
			}
		});
		mainListAdapter = new MainListAdapter(this);
		refreshUploads();
		if (NetworkTypeUtil.currentNetworkType() == NetworkType.UNAVAILABLE) {
			new SessionLoadTask(this).execute();
		} else {
			new MainLoadTask(this).execute();
		}
	}

	/** A user item opens that user's timeline. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map item = (Map) l.getItemAtPosition(position);
		User user = (User) item.get("user");
		if (user != null) {
			Intent intent = new Intent(this, ActivityUserVertical.class);
			intent.putExtra("partnerID", user.id);
			intent.putExtra("userAvatar", user.avatar);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		matchCheckEnabled = true;
		handler.post(matchCheckRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		matchCheckEnabled = false;
		handler.removeCallbacks(matchCheckRunnable);
	}
}

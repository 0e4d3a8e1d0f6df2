/*
 * Shows one partner's timeline as a pull-to-refresh list whose header of avatars and actions comes
 * from UserVerticalAdapter. onCreate reads the partner id, relation and avatar from the intent,
 * loads partner info, then starts a TimelineLoadTask when a network is available or a
 * CachedTimelineTask otherwise. refreshList turns originalContents into grouped rows with
 * groupByDate and hands them to the adapter. Pulling down reloads from page 0, pulling up loads
 * more unless a load is running, and picture results start an upload task; other screens reach
 * this one through the static instance field.
 */
package im.civo.client.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.adapter.UserVerticalAdapter;
import im.civo.client.model.Buffer;
import im.civo.client.model.Comment;
import im.civo.client.model.Content;
import im.civo.client.model.MatchState;
import im.civo.client.model.PendingItems;
import im.civo.client.model.Record;
import im.civo.client.model.User;
import im.civo.client.util.DataCache;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityUserVertical extends ListActivity {

	private final String logTag = ActivityUserVertical.class.getSimpleName();
	/**
	 * Read from the "isFristUse" extra; goBack uses it to decide between returning to ActivityMain
	 * and just finishing.
	 */
	private boolean isFirstUse;
	boolean isFromMenuMatch;
	/**
	 * Set in onCreate; ActivityVerticalDismatch uses it to reach this screen's adapter or to
	 * finish it.
	 */
	public static ActivityUserVertical instance;
	public boolean reloadOnRestart;
	public User timelineOwner;
	public Comment partnerInfo;
	PullToRefreshListView listView;
	UserVerticalAdapter adapter;
	int pageSize = 30;
	int pageNumber = 0;
	/**
	 * Stays 0 until refreshList takes it from the first content that is neither pinned nor hidden;
	 * reloadHistory resets it together with pageNumber.
	 */
	long oldestMsgId = 0;
	public long partnerId = 0;
	private String userAvatar = "";
	public String partnerAvatar = "";
	String relation = "matched";
	/**
	 * Raw list mixing Content and Record objects, read in order by refreshList and groupByDate.
	 */
	public List originalContents = new ArrayList();
	public ProgressDialog uploadDialog;
	public int albumRequestCode = 1;
	public int cameraRequestCode = 2;

	/**
	 * Pull-up refresh checks this so no second load starts while one is running.
	 */
	boolean isLoading = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("onConfigurationChanged", "onConfigurationChanged");
	}

	final void showContentViews() {
		// Before the list has built its header row, getView shows these views when it does.
		if (adapter.avatarLayout != null) {
			adapter.avatarLayout.setVisibility(View.VISIBLE);
			adapter.operateLayout.setVisibility(View.VISIBLE);
		}
	};

	final void refreshList() {
		Log.e(logTag, "originalContents size:" + originalContents.size());
		// Only the first Content that is neither pinned nor hidden sets oldestMsgId, and only
		// while it is still 0; Records and pinned or hidden items are skipped. If none qualifies
		// it stays 0.
		if (oldestMsgId == 0) {
			for (Object object : originalContents) {
				if (object instanceof Content) {
					Content content = (Content) object;
					if (!content.pinned && !content.hidden) {
						oldestMsgId = content.id;
						break;
					}
				}
			}
		}

		Buffer timeline = groupByDate(originalContents);
		// The previous Buffer's rows are emptied and released before the freshly built Buffer
		// replaces it.
		if (adapter.timeline != null) {
			adapter.timeline.list.clear();
			adapter.timeline.list = null;
			adapter.timeline = null;
		}
		adapter.timeline = timeline;
		adapter.loading = false;

		adapter.notifyDataSetChanged();
		// Ends the pull-to-refresh indicator once the new rows are in the adapter.
		listView.onRefreshComplete();
		showContentViews();
	}

	// Builds the timeline rows: a header row per month and per match state change,
	// and rows holding up to three contents each.
	private Buffer groupByDate(List originalContents) {
		// Rows go into timeline.list; cacheRemark fills timeline.map with place names keyed by
		// "year-month".
		Buffer timeline = new Buffer();
		Calendar calSrc = Calendar.getInstance();
		int preNumYear = 0;
		int preCurrentMonth = 0;
		int itemNum = 0;
		// pi is the row being filled; done marks a row already added to the list, so a later flush
		// does not add it a second time.
		PendingItems pi = null;

		for (Object object : originalContents) {
			Date dateRelate;
			if (object instanceof Record) {
				// Flushes a row holding one or two contents before the record header, so it is not
				// lost. It is done then, and the next content opens a new row, so it is not added
				// again when no header follows.
				if ((pi != null) && !pi.done) {
					timeline.list.add(pi);
					pi.done = true;
					itemNum = 0;
				}
				Record r = (Record) object;
				// Only these five states produce a header row; a Record in any other state adds
				// nothing, but any partly filled row was still flushed above.
				if (r.state.name() == MatchState.MATCH.name() || r.state.name() == MatchState.SEND.name()
						|| r.state.name() == MatchState.RECEIVE.name() || r.state.name() == MatchState.DISMATCH.name()
						|| r.state.name() == MatchState.REMATCHED.name()) {
					pi = new PendingItems();
					pi.updatedAt = r.time;
					// SEND records always show as DISMATCH, and RECEIVE records do too unless the
					// partner is the current user; every other listed state keeps its own name, so
					// a RECEIVE on one's own timeline shows as RECEIVE.
					if (r.state.name() == MatchState.SEND.name()) {
						pi.title = MatchState.DISMATCH.name();
					} else if (r.state.name() == MatchState.RECEIVE.name() && partnerId != ApplicationCivo.currentUser.id) {
						pi.title = MatchState.DISMATCH.name();
					} else {
						pi.title = r.state.name();
					}
					timeline.list.add(pi);
					pi.done = true;
					itemNum = 0;
				}
			} else {
				Content content = (Content) object;
				dateRelate = content.createdAt;
				calSrc.setTime(dateRelate);
				int currentYear = calSrc.get(Calendar.YEAR);
				int currentMonth = calSrc.get(Calendar.MONTH) + 1;
				// preNumYear starts at 0, so the first content always gets a MONTH header. year
				// holds the year and month the month 1-12; March 2015 gives year 2015, month 3.
				if (preNumYear != currentYear) {
					// A partly filled row, holding one or two contents, is added before the new
					// MONTH header so those contents keep their place above it.
					if ((pi != null) && !pi.done) {
						timeline.list.add(pi);
					}
					pi = new PendingItems();
					pi.title = "MONTH";
					pi.updatedAt = dateRelate;
					pi.year = currentYear;
					pi.month = currentMonth;
					timeline.list.add(pi);
					itemNum = 0;
					pi.done = true;
				} else if (preCurrentMonth != currentMonth) {
					if ((pi != null) && !pi.done) {
						timeline.list.add(pi);
					}
					pi = new PendingItems();
					pi.title = "MONTH";
					pi.updatedAt = dateRelate;
					pi.year = currentYear;
					pi.month = currentMonth;
					timeline.list.add(pi);
					itemNum = 0;
					pi.done = true;
				}
				// Rows fill three at a time: itemNum 0 opens a NORMAL row, 1 adds the second
				// content, and 2 adds the third and appends the row. A row holding one or two
				// contents is appended only when its content is the list's last element or when a
				// header flushes it. Five contents in one month give MONTH, a row of three, then a
				// row of two added at the fifth content.
				if (itemNum == 0) {
					pi = new PendingItems();
					pi.title = "NORMAL";
					pi.items.add(content);
					itemNum++;
					// A pinned or hidden content skips the place remark only when it opens a row;
					// as the second or third content in a row it is still recorded.
					if (!content.pinned && !content.hidden) {
						timeline = cacheRemark(timeline, currentYear, currentMonth, content.location);
					}
					if (object.equals(originalContents.get(originalContents.size() - 1))) {
						timeline.list.add(pi);
					}
				} else if (itemNum == 1) {
					pi.title = "NORMAL";
					pi.items.add(content);
					itemNum++;
					timeline = cacheRemark(timeline, currentYear, currentMonth, content.location);
					if (object.equals(originalContents.get(originalContents.size() - 1))) {
						timeline.list.add(pi);
					}
				} else if (itemNum == 2) {
					pi.title = "NORMAL";
					pi.items.add(content);
					timeline.list.add(pi);

					itemNum = 0;
					pi.done = true;
					timeline = cacheRemark(timeline, currentYear, currentMonth, content.location);
				}
				preNumYear = currentYear;
				preCurrentMonth = currentMonth;
			}
		}
		return timeline;
	}

	/**
	 * Keeps up to two place names per month under the key "year-month", for example "2015-3". The
	 * place is the trimmed remark after its first '|', or the whole remark when there is none,
	 * since indexOf then returns -1 and the substring starts at 0. The first place fills slot 0;
	 * any later place that differs from it overwrites slot 1, so slot 1 ends up holding the last
	 * different place. Remarks that StringUtils.isNotEmpty rejects change nothing.
	 */
	public Buffer cacheRemark(Buffer timeline, int currentYear, int currentMonth, String remark) {

		String[] remarks = (String[]) timeline.map.get(currentYear + "-" + currentMonth);

		if (remarks != null && remarks[0] != null) {
			if (StringUtils.isNotEmpty(remark)) {
				remark = remark.trim();
				String location = remark.substring(remark.indexOf("|") + 1, remark.length());
				if (!location.equals(remarks[0])) {
					remarks[1] = location;
					timeline.map.put(currentYear + "-" + currentMonth, remarks);
				}
			}

		} else {
			if (StringUtils.isNotEmpty(remark)) {
				remark = remark.trim();
				remarks = new String[2];
				remarks[0] = remark.substring(remark.indexOf("|") + 1, remark.length());
				timeline.map.put(currentYear + "-" + currentMonth, remarks);
			}
		}

		return timeline;
	}

	public void goBack() {
		// When opened as the first screen, any running ActivityMain is finished and a new one is
		// started so Back leads to the main screen; otherwise the screen simply closes.
		if (isFirstUse) {
			if (ActivityMain.instance != null) {
				ActivityMain.instance.finish();
			}
			Intent intent = new Intent(this, ActivityMain.class);
			startActivity(intent);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key: Back goes through goBack, and all other keys are swallowed without
		// the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return true;
	}

	public void loadPartnerInfo(long id, String relation) {

		DataCache dc = DataCache.getInstance(UserPrefs.getInstance().getToken());

		// Cache read errors are ignored. Without a cached entry, a placeholder is built: follow 0,
		// the current date, and the given relation.
		try {
			partnerInfo = dc.getCachedRelation(id);
		} catch (Exception ignored) {

		}

		if (partnerInfo == null) {
			partnerInfo = new Comment();
			partnerInfo.createdAt = new Date();
			partnerInfo.follow = 0;
			partnerInfo.palUid = id;
			partnerInfo.relation = relation;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String fileName = "";
		// For any successful result the path is read and the upload dialog shown; the request code
		// then picks the task, with album results going to ProfileUploadTask and camera results to
		// ImageUploadTask.
		if (resultCode == RESULT_OK) {
			fileName = data.getStringExtra("filePath");
			uploadDialog = ProgressDialog.show(this, "", getResources().getString(R.string.hud_uploading));
		}

		if (requestCode == albumRequestCode && resultCode == RESULT_OK) {
			new ProfileUploadTask(this).execute(fileName);
		}

		if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			new ImageUploadTask(this).execute(fileName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_vertical);
		instance = this;

		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// The extra keys "isFristUse" and "isFormMenuMatch" must match the senders' spelling
		// exactly, or the flags default to false.
		isFirstUse = getIntent().getBooleanExtra("isFristUse", false);
		isFromMenuMatch = getIntent().getBooleanExtra("isFormMenuMatch", false);
		partnerId = getIntent().getLongExtra("partnerID", 0);
		userAvatar = getIntent().getStringExtra("userAvatar");

		String relateString = getIntent().getStringExtra("relation");
		if (relateString != null) {
			relation = relateString;
		}

		// With a loaded user, one's own timeline uses the user's thumbnail; for a partner, the
		// intent's avatar is shown and cached under the partner id when both are present. With no
		// user loaded, the id and thumbnail saved in onSaveInstanceState are used instead; with
		// neither, partnerAvatar stays empty.
		if (ApplicationCivo.currentUser != null) {
			if (partnerId == ApplicationCivo.currentUser.id) {
				partnerAvatar = ApplicationCivo.currentUser.thumbAvatar;
			} else {
				partnerAvatar = userAvatar;
				if (partnerId > 0 && userAvatar != null) {
					DataCache dc = DataCache.getInstance(UserPrefs.getInstance().getToken());
					dc.saveCache(partnerId, userAvatar);
				}
			}
		} else if (savedInstanceState != null) {
			long userID = savedInstanceState.getLong("userID");
			String thumbAvatar = savedInstanceState.getString("thumbAvatar");
			if (userID != 0) {
				if (partnerId == userID) {
					partnerAvatar = thumbAvatar;
				} else {
					partnerAvatar = userAvatar;
					if (partnerId > 0 && userAvatar != null) {
						DataCache dc = DataCache.getInstance(UserPrefs.getInstance().getToken());
						dc.saveCache(partnerId, userAvatar);
					}
				}
			}
		}

		loadPartnerInfo(partnerId, relation);

		listView.setOnRefreshListener(new TimelineRefreshListener(this));

		adapter = new UserVerticalAdapter(this);
		listView.getRefreshableView().setAdapter(adapter);
		// Offline, the timeline is built from the cache task instead of the network.
		if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
			new TimelineLoadTask(this).execute(partnerId);
		} else {
			new CachedTimelineTask(this).execute(partnerId);
		}
	}

	/**
	 * Does nothing offline; otherwise restarts at page 0 with oldestMsgId cleared so refreshList
	 * picks it again from the new data.
	 */
	public void reloadHistory() {
		if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
			pageNumber = 0;
			oldestMsgId = 0;
			new TimelineLoadTask(this).execute(partnerId);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When reloadOnRestart is set, returning to this screen drops the shown rows, resets the
		// page counter and clears originalContents; a fresh load starts only when online, so
		// offline the list stays empty.
		if (reloadOnRestart) {

			adapter.timeline.list.clear();
			adapter.timeline.list = null;
			adapter.timeline = null;

			pageNumber = 0;
			if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
				new TimelineLoadTask(this).execute(partnerId);
			}
			adapter.notifyDataSetChanged();
			originalContents.clear();
			reloadOnRestart = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current user's id and thumbnail so onCreate can still pick the partner avatar
		// when the screen is recreated before a user is loaded.
		if (ApplicationCivo.currentUser != null) {
			if (ApplicationCivo.currentUser.thumbAvatar != null) {
				outState.putString("thumbAvatar", ApplicationCivo.currentUser.thumbAvatar);
			}
			outState.putLong("userID", ApplicationCivo.currentUser.id);
		}
	}

	/**
	 * Pull down reloads the timeline from the first page; pull up loads more for the same partner
	 * unless isLoading is set. Both do nothing while offline.
	 */
	private static class TimelineRefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {
		final ActivityUserVertical activity;

		TimelineRefreshListener(ActivityUserVertical activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
			if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
				this.activity.reloadHistory();
			}
		}

		@Override
		public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
			if (!this.activity.isLoading)
				if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
					new TimelineLoadTask(this.activity).execute(this.activity.partnerId);
				}
		}
	}
}

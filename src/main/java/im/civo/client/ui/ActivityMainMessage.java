package im.civo.client.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.adapter.MainMessageAdapter;
import im.civo.client.model.Message;
import im.civo.client.model.Pal;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages, pageSize at a time through MessageLoadTask; the next page loads when the
 * list is scrolled to its end.
 */
public class ActivityMainMessage extends ListActivity {
	public static ActivityMainMessage instance;

	int page = 0;
	int pageSize = 20;
	long lastId = 0;
	View emptyView;
	Dialog loading;

	public void back(View v) {
		finish();
	}

	public boolean isSameUser(String userId, String otherId) {
		return userId.equals(otherId);
	}

	/** Reloads the first page. */
	public void refresh() {
		page = 0;
		lastId = 0;
		load(true);
	}

	void load(boolean clearExisting) {
		loading = ProgressDialog.show(this, "", getString(R.string.common_loading));
		new MessageLoadTask(this).execute(false, clearExisting);
	}

	void showMessages(List messages) {
		emptyView.setVisibility(View.GONE);
		MainMessageAdapter adapter = (MainMessageAdapter) getListAdapter();
		if (adapter == null) {
			adapter = new MainMessageAdapter(this);
			adapter.items = new ArrayList();
		}
		adapter.items.addAll(messages);
		if (getListAdapter() == null) {
			setListAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		page++;
		lastId = ((Message) messages.get(messages.size() - 1)).id;
	}

	/**
	 * Opens what the message is about. A comment (4) opens the photo and then its comments, with the
	 * commenters when the photo is one's own; a like (5) opens one's photo and then its likers; a
	 * comment on a choiceness photo (6) and a choiceness notice (11) open the photo among the
	 * choiceness. A match (12), a poke (18) and an accepted pal request (20) open the user's
	 * timeline; the ticket (13) and invite (14) bonuses open their screens; a pal request (19) opens
	 * the screen that confirms it, after a disconnection the one that reconnects, and a rematch
	 * request the sender's timeline, where ActivityVerticalDismatch accepts or refuses it.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Message message = (Message) ((MainMessageAdapter) getListAdapter()).items.get(position);
		Intent intent = new Intent();
		ApplicationCivo.selectedContent = message.content;
		ApplicationCivo.cachedList = null;
		switch (message.type) {
		case 4:
		case 5:
			intent.setClass(this, ActivityUserHorizontal.class);
			intent.putExtra("partnerID", message.content.fromUid);
			intent.putExtra("maxID", message.content.id);
			intent.putExtra("msguserID", message.user == null ? 0 : message.user.id);
			boolean mine = message.content.fromUid == ApplicationCivo.currentUser.id;
			intent.putExtra(message.type == 5 ? "isFromMessageLike" : mine ? "isFromMessageMine" : "isFromMessage", true);
			break;
		case 6:
			intent.putExtra("isFromMessage", true);
			intent.putExtra("msguserID", message.user == null ? 0 : message.user.id);
		case 11:
			intent.setClass(this, ActivityHorizontalFm.class);
			intent.putExtra("maxID", message.content.id);
			break;
		case 12:
		case 18:
		case 20:
			intent.setClass(this, ActivityUserVertical.class);
			intent.putExtra("partnerID", message.user.id);
			intent.putExtra("userAvatar", message.user.avatar);
			break;
		case 13:
			intent.setClass(this, ActivityBonus.class);
			break;
		case 14:
			intent.setClass(this, ActivityBonusExperience.class);
			break;
		case 19:
			if ("ReMatchReceive".equals(message.user.relation)) {
				intent.setClass(this, ActivityUserVertical.class);
				intent.putExtra("partnerID", message.user.id);
				intent.putExtra("relation", message.user.relation);
			} else if ("dismatch".equals(message.user.relation)) {
				Pal pal = new Pal();
				pal.id = message.user.id;
				pal.nickname = message.user.nickname;
				pal.thumbAvatar = message.user.thumbAvatar;
				intent.setClass(this, ActivitySearchPalReconnect.class).putExtra("pal", pal);
			} else {
				intent.setClass(this, ActivitySearchPalConfirm.class).putExtra("pal", message.user);
			}
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_message);
		instance = this;
		emptyView = findViewById(R.id.tv_main_message_loading);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& !loading.isShowing()) {
					load(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		refresh();
	}
}

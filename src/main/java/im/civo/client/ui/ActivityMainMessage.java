package im.civo.client.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import im.civo.client.R;
import im.civo.client.adapter.MainMessageAdapter;
import im.civo.client.model.Message;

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}

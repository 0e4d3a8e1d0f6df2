/*
 * Shows a pull-to-refresh grid of Content items. onCreate attaches a VerticalFmAdapter to the grid
 * and starts a FeedLoadTask, and every pull-up starts another one. Pull-down loads nothing and
 * only closes the refresh indicator. Loaded batches go through addItems, which records the first
 * item id once, hides the progress bar and appends the batch to the adapter. The static instance
 * points at the most recently created activity.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import im.civo.client.R;
import im.civo.client.adapter.VerticalFmAdapter;
import im.civo.client.model.Content;

import java.util.List;

public class ActivityVerticalFm extends Activity {

	PullToRefreshGridView pullRefreshGrid;
	private final  String userTag = "ActivityUserVertical";
	/**
	 * Assigned in onCreate, so it refers to whichever instance was created last.
	 */
	public static ActivityVerticalFm instance;
	int pageSize = 30;
	int pageIndex = 0;
	long lastItemId = 0;

	private GridView gridView;
	ProgressBar progressBar;

	@SuppressWarnings("rawtypes")
	final void addItems(List items) {
		// lastItemId stays 0 until the first batch arrives, is then taken from that batch's first
		// item, and later batches leave it unchanged.
		if (this.lastItemId == 0) {
			Content item = (Content) items.get(0);
			this.lastItemId = item.id;
		}
		if(this.progressBar.getVisibility() == View.VISIBLE){
			this.progressBar.setVisibility(View.GONE);
		}
		VerticalFmAdapter adapter = (VerticalFmAdapter) gridView.getAdapter();
		// On the first batch the adapter keeps the passed list itself; later batches are appended
		// and the passed list is cleared, so the caller's list is empty on return.
		if(adapter.items == null){
			adapter.items = items;
		}else{
			adapter.items.addAll(items);
			items.clear();
		}
		adapter.notifyDataSetChanged();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vertical_fm);
		instance = this;
		pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);

		gridView = pullRefreshGrid.getRefreshableView();

		// Set a listener to be invoked when the list should be refreshed.
		pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down fetches nothing; it only ends the refresh animation after 1000 ms.
				pullRefreshGrid.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullRefreshGrid.onRefreshComplete();
					}
				}, 1000);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A fresh task is built for every pull because an AsyncTask instance can be
				// executed only once.
				FeedLoadTask task = new FeedLoadTask(ActivityVerticalFm.this);
				task.execute(new Long[0]);
			}
		});

		// The adapter must be set before any load starts, because addItems casts getAdapter() to
		// VerticalFmAdapter.
		gridView.setAdapter(new VerticalFmAdapter(this));

		progressBar = (ProgressBar) findViewById(R.id.p_vertical_fm);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		FeedLoadTask task = new FeedLoadTask(this);
		task.execute(new Long[0]);
	}
}

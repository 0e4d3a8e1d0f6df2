/*
 * Shows who liked a content item in a pull-to-refresh grid backed by LikeGridAdapter.
 * ReadFavoriteTask runs on create and on every pull with the intent's content id and a flag: "0"
 * on create and on pull down, "1" on pull up. The refresh indicator closes after a fixed delay
 * instead of waiting for the task.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import im.civo.client.R;
import im.civo.client.adapter.LikeGridAdapter;

public class ActivityHorizontalLike extends Activity {
	PullToRefreshGridView gridRefresh;
	GridView gridView;
	ProgressBar progressBar;
	TextView likeCountText, viewCountText, noneText;
	String contentId;
	int pageLimit = 50;
	String lastLikeCount = "0", lastViewCount = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_horizontal_like);

		// The "contentID" extra is passed to every ReadFavoriteTask as its first argument. It is
		// null if the intent lacks it.
		contentId = this.getIntent().getStringExtra("contentID");
		gridRefresh = (PullToRefreshGridView) this.findViewById(R.id.pull_refresh_grid);
		gridView = gridRefresh.getRefreshableView();
		gridRefresh.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				new ReadFavoriteTask(ActivityHorizontalLike.this).execute(new String[] {
						contentId, "0" });
				// The indicator closes 1000 ms after the pull whether or not the task has
				// finished.
				gridRefresh.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridRefresh.onRefreshComplete();
					}
				}, 1000L);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				new ReadFavoriteTask(ActivityHorizontalLike.this).execute(new String[] {
						contentId, "1" });
				gridRefresh.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridRefresh.onRefreshComplete();
					}
				}, 1000L);
			}
		});

		// The adapter is set before the first ReadFavoriteTask starts.
		gridView.setAdapter(new LikeGridAdapter(this));
		this.progressBar = ((ProgressBar) this.findViewById(R.id.p_horizontal_like));
		this.noneText = ((TextView) this.findViewById(R.id.tv_horizontal_like_none));
		this.likeCountText = ((TextView) this.findViewById(R.id.tv_horzontal_like_likecount));
		this.viewCountText = ((TextView) this.findViewById(R.id.tv_horzontal_like_viewcount));

		new ReadFavoriteTask(this).execute(new String[] { contentId, "0" });
	}

	/**
	 * Public with a single View parameter, the signature a layout's android:onClick attribute
	 * needs. It closes the screen.
	 */
	public void back(View view) {
		this.finish();
	}
}

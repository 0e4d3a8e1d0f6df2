/*
 * Lists recommended users and lets the user follow all of them at once. onCreate fills the list
 * with a RecommendUsersAdapter and starts LoadRecommendTask. The all button joins the adapter's
 * user ids into one string, shows a progress dialog and passes the string to FollowAllTask.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.civo.client.R;
import im.civo.client.adapter.RecommendUsersAdapter;

/**
 * 类说明：推荐用acitivity
 */
public class ActivityRecommend extends Activity {
	private TextView backButton, allButton;
	TextView introduceText;
	String tag = ActivityRecommend.class.getName();
	ListView listView;
	/**
	 * Set in onCreate to the most recently created instance; nothing here clears it.
	 */
	public static ActivityRecommend instance;
	ProgressBar progressBar;
	ProgressDialog followDialog;

	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		instance = this;
		progressBar = (ProgressBar) findViewById(R.id.p_recommend);
		backButton = (TextView) findViewById(R.id.tv_recommend_back);
		allButton = (TextView) findViewById(R.id.tv_recommend_all);
		introduceText = (TextView) findViewById(R.id.tv_recommend_introduce);
		introduceText.setVisibility(View.GONE);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		allButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The direct cast works because this plain ListView has no header views, so
				// getAdapter returns the adapter that was set.
				RecommendUsersAdapter adapter = (RecommendUsersAdapter) listView.getAdapter();
				String userIds = adapter.joinUserIds();
				String message = getResources().getString(R.string.hud_following_pal);
				// The dialog is stored in followDialog, the only reference to it that outlives
				// this listener; nothing in this class dismisses it.
				followDialog = ProgressDialog.show(ActivityRecommend.this, "", message);
				new FollowAllTask(ActivityRecommend.this).execute(userIds);
			}
		});
		listView = (ListView) findViewById(R.id.recommend_list);

		RecommendUsersAdapter adapter = new RecommendUsersAdapter(this);

		listView.setAdapter(adapter);
		new LoadRecommendTask(this).execute();
	}

}

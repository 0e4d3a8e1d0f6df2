/*
 * Shows a list of apps. onCreate inflates the layout, looks up the progress bar and list view,
 * creates an AppListAdapter and then starts an AppListTask, passing this activity so the task can
 * reach those package-visible fields.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import im.civo.client.R;
import im.civo.client.adapter.AppListAdapter;

public class ActivityApps extends Activity {
    ProgressBar progressBar;
    ListView appList;
    AppListAdapter appAdapter;

    public void back(View v) {
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps);

        progressBar = (ProgressBar)findViewById(R.id.p_apps);
        appList = (ListView) findViewById(R.id.applist);
        appAdapter = new AppListAdapter(this);
        new AppListTask(this).execute();
	}
}

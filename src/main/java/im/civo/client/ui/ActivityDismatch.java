/*
 * Paged list of users that is refreshed by pulling. onCreate wires the pull-to-refresh list and
 * starts a first DismatchLoadTask. Pulling down resets pageIndex to 0 and loads again, pulling up
 * loads without resetting, and with no network either pull just ends. Tapping a row opens
 * ActivityUserHorizontal for that row's user, passing the partner id and, when usable, the avatar.
 */
package im.civo.client.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import im.civo.client.R;
import im.civo.client.adapter.DismatchAdapter;
import im.civo.client.model.User;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;

import java.text.SimpleDateFormat;
import java.util.Map;

public class ActivityDismatch extends ListActivity {
    static final String TAG = ActivityDismatch.class.getName();
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
    long lastTimestamp = 0;

    /**
     * Only the pull-down handler resets this to 0; this class never moves it forward.
     */
    int pageIndex = 0;
    int pageSize = 15;

    TextView titleText;
    ProgressBar progressBar;
    ImageView vLine;
    PullToRefreshListView refreshList;

    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dismatch);

        titleText = (TextView)findViewById(R.id.title);
        refreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        refreshList.setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // With no network nothing is loaded, and the pull ends at once.
                if(NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
                    pageIndex = 0;
                    new DismatchLoadTask(ActivityDismatch.this).execute();
                } else {
                    refreshList.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Same network check as pull-down, but the page index is kept.
                if(NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
                    new DismatchLoadTask(ActivityDismatch.this).execute();
                } else {
                    refreshList.onRefreshComplete();
                }
            }
        });
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        vLine = (ImageView)findViewById(R.id.vline);

        // First load on open, without waiting for a pull.
        new DismatchLoadTask(this).execute();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        DismatchAdapter adapter = (DismatchAdapter)getListAdapter();
        // The click position is one ahead of the adapter's items, so position 1 reads
        // items.get(0); each item is a map that holds the User under "user".
        Map<String, Object> item = (Map<String, Object>)adapter.items.get(position-1);
        User user = (User)item.get("user");

        Intent intent = new Intent(this, ActivityUserHorizontal.class);
        intent.putExtra("partnerID", user.id);
        // The avatar extra is left out when it is null or the literal text "(null)".
        if(user.avatar != null && !"(null)".equals(user.avatar))
            intent.putExtra("userAvatar", user.avatar);
        startActivity(intent);
    }
}

/*
 * Shows a pull-to-refresh list of the user's pals and switches it between a following mode and a
 * followers mode with two header buttons. showFriends and showFollowers run the same sequence:
 * they recolor the tab labels, flip the triangle markers, reset the paging fields, hide the list
 * behind a progress bar, empty the adapter and start a LoadPalsTask. The showingFriends flag
 * records the current mode, and reloadPals reruns the matching method. The static instance field
 * lets other screens, such as the dismatch screen, reach this activity's adapter.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import im.civo.client.R;
import im.civo.client.adapter.PalsAdapter;

/**
 * 类说明：显示关注和被关注都列表
 */
public class ActivityPals extends Activity {
    private TextView friendCountTextView;
    private TextView followCountTextView;
    private ImageView friendTriangle;
    private ImageView followTriangle;
    private RelativeLayout friendsButton;
    private RelativeLayout followersButton;
    /**
     * Set in onCreate to the most recently created ActivityPals; nothing here clears it when the
     * activity finishes.
     */
    public static ActivityPals instance;
    PullToRefreshListView refreshList;
    ListView listView;
    public PalsAdapter palAdapter;
    TextView friendCountView;
    TextView followCountView;
    ProgressBar progressBar;

    /**
     * Both tab methods reset offset and lastId to zero before each new LoadPalsTask; pageSize
     * stays 20.
     */
    int pageSize = 20;
    int offset = 0;
    long lastId = 0;

    /**
     * Starts false, so reloadPals calls showFollowers until showFriends has run once.
     */
    boolean showingFriends = false;

    public void showFriends() {
        followCountView.setTextColor(getResources().getColor(R.color.black));
        followCountTextView.setTextColor(getResources().getColor(R.color.black));
        friendCountView.setTextColor(getResources().getColor(R.color.gray));
        friendCountTextView.setTextColor(getResources().getColor(R.color.gray));
        followTriangle.setVisibility(View.VISIBLE);
        friendTriangle.setVisibility(View.GONE);

        showingFriends = true;
        lastId = 0;
        offset = 0;
        refreshList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The cast requires the list's adapter to be a HeaderViewListAdapter wrapping a
        // PalsAdapter; any other adapter throws ClassCastException.
        palAdapter = (PalsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // Old rows are cleared and the list is set to null, so the task starts from an empty
        // adapter; the null check skips an adapter that holds no list.
        if (palAdapter.items != null) {
            palAdapter.items.clear();
            palAdapter.items = null;
        }

        palAdapter.followingMode = true;
        new LoadPalsTask(this).execute();
    }

    public void showFollowers() {
        followCountView.setTextColor(getResources().getColor(R.color.gray));
        followCountTextView.setTextColor(getResources().getColor(R.color.gray));
        friendCountView.setTextColor(getResources().getColor(R.color.black));
        friendCountTextView.setTextColor(getResources().getColor(R.color.black));
        followTriangle.setVisibility(View.GONE);
        friendTriangle.setVisibility(View.VISIBLE);

        showingFriends = false;
        lastId = 0;
        offset = 0;
        refreshList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        palAdapter = (PalsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        if (palAdapter.items != null) {
            palAdapter.items.clear();
            palAdapter.items = null;
        }

        palAdapter.followingMode = false;
        new LoadPalsTask(this).execute();
    }

    /** Reloads the list shown, as its tab does. */
    public void reloadPals() {
        // Calling the tab method, rather than only starting the task, also clears the old rows and
        // resets paging.
        if (showingFriends) {
            showFriends();
        } else {
            showFollowers();
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pals);
        instance = this;

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Both pull directions start the same LoadPalsTask without changing offset or lastId. The
        // spinner closes after a fixed one second, not when the task ends.
        refreshList.setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                new LoadPalsTask(ActivityPals.this).execute();
                refreshList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                new LoadPalsTask(ActivityPals.this).execute();
                refreshList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        listView = refreshList.getRefreshableView();
        palAdapter = new PalsAdapter(this);

        // The adapter is set on the refreshable ListView here, and the tab methods later read it
        // back through the HeaderViewListAdapter wrapper.
        listView.setAdapter(palAdapter);

        friendCountView = (TextView) findViewById(R.id.tv_pals_friend_count);
        friendCountTextView = (TextView) findViewById(R.id.tv_pals_friend_count_text);
        followCountView = (TextView) findViewById(R.id.tv_pals_follow_count);
        followCountTextView = (TextView) findViewById(R.id.tv_pals_follow_count_text);
        friendTriangle = (ImageView) findViewById(R.id.img_pals_list_triangle_friend);
        followTriangle = (ImageView) findViewById(R.id.img_pals_list_triangle_follow);

        friendsButton = (RelativeLayout) findViewById(R.id.r_pals_friends);
        // Tapping the friends area switches to followers mode only when showingFriends is true; in
        // followers mode the tap does nothing.
        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showingFriends) {
                    showFollowers();
                }

            }
        });

        followersButton = (RelativeLayout) findViewById(R.id.r_pals_followers);
        // Mirrors the friends button: it switches to following mode only while followers mode is
        // showing.
        followersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showingFriends) {
                    showFriends();
                }

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.p_pals);

        // This first load runs with showingFriends false, and no tab styling or progress bar has
        // been applied yet because neither tab method has run.
        new LoadPalsTask(this).execute();
    }

}

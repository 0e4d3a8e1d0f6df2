/*
 * Shows the message thread about one piece of content and lets the user send a new message to it.
 * onCreate reads the content id, owner id and owner name from the launching intent, wires the
 * views and starts a LoadCommentsTask. showMessages turns a received page of Notification objects
 * into list rows, advancing page and lastId and clearing the loading flag. Pulling down starts
 * another load unless loading is set; pulling up drops the adapter and resets page and lastId so
 * the list is rebuilt from the first page.
 */
package im.civo.client.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import im.civo.client.R;
import im.civo.client.adapter.MessageListAdapter;
import im.civo.client.model.Notification;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.StringUtils;

import java.util.Collections;
import java.util.List;

public class ActivityHorizontalMessage extends ListActivity {
    final String logTag = ActivityHorizontalMessage.class.getName();
    PullToRefreshListView listView;
    EditText inputEdit;

    private ImageView backButton;
    private TextView nameText;
    ProgressDialog progressDialog;
    private ImageView submitButton;
    private boolean loadingMore = false;
    long ownerId;
    long contentId;
    /**
     * Checked by the pull-down handler before starting a load, and cleared at the end of
     * showMessages whatever the page held.
     */
    boolean loading = false;
    private ProgressBar progressBar;
    /**
     * Page counter: starts at 1, grows by one per non-empty page in showMessages and goes back to
     * 1 on pull-up.
     */
    int page = 1;
    private final int pageSize = 15;
    /**
     * Zero means no page has been shown yet; pull-up resets it to zero along with page.
     */
    long lastId = 0;
    private RelativeLayout emptyLayout;
    private RelativeLayout bodyLayout;
    private boolean fromMainMessage;

    /**
     * Renders one page, received newest first. The list is reversed in place so the newest row
     * ends up last; for example ids [30, 29, 28] set lastId to 30 and become [28, 29, 30], and on
     * the first page the selection lands on index 2, the row with id 30.
     */
    public void showMessages(List data) {
        progressBar.setVisibility(View.GONE);
        if (data != null && data.size() > 0) {
            page++;
            // Read before the reverse below: the first element in the order received is the newest.
            // lastId keeps the newest of the first page, so later pages' offsets count from it.
            lastId = Math.max(lastId, ((Notification) data.get(0)).id);
            listView.setVisibility(View.VISIBLE);
            Collections.reverse(data);
            if (getListAdapter() == null) {
                MessageListAdapter adapter = new MessageListAdapter(this);
                // The adapter keeps this very list as its items, which is why only the other
                // branch clears data afterwards.
                adapter.items = data;
                setListAdapter(adapter);
                setSelection(adapter.getCount() - 1);
            } else {
                MessageListAdapter adapter = (MessageListAdapter) getListAdapter();
                if (loadingMore) {
                    int count = adapter.getCount();
                    adapter.items.addAll(data);
                } else {
                    // Older messages go on top; keep the view on the previously first item
                    int added = data.size();
                    adapter.items.addAll(0, data);
                    // For example, with 15 rows shown and 15 new ones inserted at index 0,
                    // setSelection(15) points at the row that was first before.
                    setSelection(added);
                }
                // addAll copied the elements into the adapter's list, so emptying the caller's
                // list leaves the shown rows intact.
                data.clear();
                adapter.notifyDataSetChanged();
            }
            emptyLayout.setVisibility(View.GONE);
        } else {
            // An empty page shows the empty layout only when nothing has been listed; rows already
            // listed stay untouched.
            if (getListAdapter() == null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        loading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_message);
        if (getIntent().getBooleanExtra("isFromMainMessage", false)) {
            fromMainMessage = true;
            Log.d(logTag, "isFromMainMessage:" + fromMainMessage);
        }
        String id = getIntent().getStringExtra("contentID");
        ownerId = getIntent().getLongExtra("ownerID", 0);
        if (StringUtils.isNotEmpty(id)) {
            // The id arrives as text; it stays 0 when the extra is missing or empty, and
            // Long.valueOf throws NumberFormatException on text that is not a whole number.
            contentId = Long.valueOf(id);
        }
        String name = getIntent().getStringExtra("ownerName");
        nameText = (TextView) findViewById(R.id.tv_horizontal_message_name);
        nameText.setText(name);

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // No load starts while the network is unavailable, and the loading check keeps a
                // second task from starting while one is pending.
                if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
                    if (!loading) {
                        new LoadCommentsTask(ActivityHorizontalMessage.this).execute();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
                    // Unlike onPullDownToRefresh, this runs even while loading is set. It drops the adapter and
                    // resets paging so showMessages rebuilds the list from the first page.
                    MessageListAdapter adapter = (MessageListAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.items.clear();
                        adapter.items = null;
                        setListAdapter(null);
                    }
                    page = 1;
                    lastId = 0;
                    new LoadCommentsTask(ActivityHorizontalMessage.this).execute();

                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.p_horizontal_message);
        submitButton = (ImageView) findViewById(R.id.img_horizontal_message_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = inputEdit.getText().toString();
                if (msg != null) {
                    // Whitespace-only input trims to empty, so the else branch just clears the
                    // field and nothing is sent.
                    msg = msg.trim();
                }
                if (StringUtils.isNotEmpty(msg)) {
                    String text = getResources().getString(R.string.vt_regard_sending);
                    // The dialog goes into a field rather than a local so it can still be reached
                    // after onClick returns.
                    progressDialog = ProgressDialog.show(ActivityHorizontalMessage.this, "", text);
                    new SendCommentTask(ActivityHorizontalMessage.this).execute(msg);
                } else {
                    inputEdit.setText("");
                }

            }
        });

        inputEdit = (EditText) findViewById(R.id.et_horizontal_message_content);
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Swallow the enter key so the input stays on one line
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;

                }
                return false;
            }
        });
        backButton = (ImageView) findViewById(R.id.img_horizontal_message_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHorizontalMessage.this.finish();
            }
        });
        emptyLayout = (RelativeLayout) findViewById(R.id.r_horizontal_message_empty);

        bodyLayout = (RelativeLayout) findViewById(R.id.r_horizontal_message_body);
        bodyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true reports every touch that reaches the body layout itself as
                // handled.
                return true;
            }
        });

        // First load, started last so every view that showMessages touches has already been looked
        // up.
        new LoadCommentsTask(this).execute();

    }

}

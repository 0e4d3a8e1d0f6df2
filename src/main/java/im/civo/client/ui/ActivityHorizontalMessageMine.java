/*
 * Shows who commented on one piece of the user's own content and the message thread with one
 * chosen commenter. onCreate wires the views and starts a LoadCommentUsersTask; showUsers lays the
 * commenters out in a single-row grid, picks the selected one and starts a LoadMineMessagesTask,
 * whose pages showMessages renders. Tapping another commenter resets page and lastId, drops the
 * list adapter and loads that commenter's thread. The pair selectedUserId and previousUserId
 * decides in showMessages whether a page is added to the current list or replaces it, and the
 * pull-down and grid-tap handlers set them before starting a load.
 */
package im.civo.client.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import im.civo.client.R;
import im.civo.client.adapter.MessageListAdapter;
import im.civo.client.adapter.MineGridAdapter;
import im.civo.client.adapter.MineGridViewHolder;
import im.civo.client.model.User;
import im.civo.client.util.ClickGuard;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityHorizontalMessageMine extends ListActivity {
    final String logTag = ActivityHorizontalMessageMine.class.getName();
    PullToRefreshListView listView;
    EditText inputEdit;

    private ImageView backButton;
    TextView palNameText;
    ProgressDialog progressDialog;
    private ImageView submitButton;
    private LinearLayout userListLayout;
    RelativeLayout processLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout contentsLayout;
    /**
     * Width of one grid cell in pixels; 100 is only the starting value, replaced in showUsers by
     * one sixth of the user strip's width.
     */
    private int userItemWidth = 100;
    private RelativeLayout emptyLayout;
    private boolean loadingMore = false;
    private GridView userGrid;
    MineGridAdapter userAdapter;
    long contentId;
    /**
     * Id of the commenter whose thread is shown; 0 until showUsers or a grid tap sets it.
     */
    long selectedUserId;
    /**
     * Set to the shown commenter's id before a pull-down load and to the old id when a tap
     * switches commenter; showMessages appends only when it equals selectedUserId.
     */
    long previousUserId;
    private long partnerId;
    /**
     * False until the first grid tap, so that first tap reloads even when it hits the commenter
     * already chosen by showUsers.
     */
    boolean hasSelectedUser = false;
    boolean loading = false;
    ProgressBar progressBar;
    int page = 1;
    private final int pageSize = 15;
    long lastId = 0;
    private RelativeLayout bodyLayout;
    private TextView commentCountText;
    private boolean fromMainMessage;

    /**
     * Receives the commenters as Maps whose "user" entry is a User. Each cell is one sixth of the
     * strip's current width and the strip is resized to hold all of them; for example a 600-pixel
     * strip gives 100-pixel cells, and 8 commenters make the strip 800 wide.
     */
    public void showUsers(List data) {
        userItemWidth = ((LinearLayout.LayoutParams) userListLayout.getLayoutParams()).width / 6;

        String commentLabel = getResources().getString(R.string.comment);
        if (data != null && data.size() > 0) {
            contentsLayout.setVisibility(View.VISIBLE);
            commentCountText.setText(commentLabel + "(" + data.size() + ")");
            int userCount = data.size();
            userListLayout.setLayoutParams(new LinearLayout.LayoutParams(userCount * userItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            int selectedPosition = 0;
            // The partnerID extra picks the initial commenter; the loop stops at the first Map
            // whose user id matches.
            if (partnerId > 0) {
                for (Object item : data) {
                    User user = (User) ((Map) item).get("user");
                    if (partnerId == user.id) {
                        selectedPosition = data.indexOf(item);
                        selectedUserId = partnerId;
                        palNameText.setText(user.nickname);
                        break;
                    }
                }
            }
            // If no partner matched and nothing was selected earlier, the first commenter is
            // chosen; a selectedUserId left from an earlier call is kept as it is.
            if (selectedUserId == 0) {
                selectedUserId = ((User) ((Map) data.get(0)).get("user")).id;
                palNameText.setText(((User) ((Map) data.get(0)).get("user")).nickname);
            }
            // Move the selected partner to the front of the grid
            Map comment;
            if (selectedPosition > 0) {
                comment = new HashMap();
                // The entry is copied into a new HashMap, removed and put back at index 0; for
                // example [A, B, C, P, D] with P selected becomes [P, A, B, C, D].
                comment.putAll((Map) data.get(selectedPosition));
                data.remove(selectedPosition);
                data.add(0, comment);
            }
            userAdapter = new MineGridAdapter(this);
            userAdapter.items = data;
            userGrid.setAdapter(userAdapter);
            // One column per commenter keeps the whole grid in a single row.
            userGrid.setNumColumns(userAdapter.getCount());
            // The first message load starts only here, after a commenter has been selected.
            new LoadMineMessagesTask(this).execute();
        } else {
            commentCountText.setText(commentLabel + "(0)");
            progressBar.setVisibility(View.GONE);
            // With no commenters the empty layout is shown, the bottom layout is hidden and no
            // message load starts.
            emptyLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Renders one page of messages received newest first; the list is reversed in place so the
     * newest row comes last and, when the list is replaced, is selected.
     */
    public void showMessages(List data) {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (data != null && data.size() > 0) {
            MessageListAdapter adapter;
            Collections.reverse(data);
            // Append to the current list only when paging through the same partner
            if (getListAdapter() != null && page != 1 && previousUserId == selectedUserId) {
                adapter = (MessageListAdapter) getListAdapter();
                if (loadingMore) {
                    int count = adapter.getCount();
                    adapter.items.addAll(data);
                } else {
                    int added = data.size();
                    adapter.items.addAll(0, data);
                    // With 15 rows shown and 15 inserted at index 0, setSelection(15) points at
                    // the row that was first before.
                    setSelection(added);
                }
                // addAll copied the elements, so clearing the caller's list leaves the adapter's
                // rows intact.
                data.clear();


            } else {
                // An existing adapter is reused and its old rows are cleared before it takes this
                // list as its items; setListAdapter is called again either way.
                adapter = (MessageListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.items.clear();
                    adapter.items = null;
                } else {
                    adapter = new MessageListAdapter(this);
                }
                adapter.items = data;

                setListAdapter(adapter);
                setSelection(adapter.getCount() - 1);

            }
            adapter.notifyDataSetChanged();
            // page advances only on a non-empty page, so after the first page it is 2 and the
            // append branch becomes possible.
            page++;

        }
        // Cleared even for an empty page; the list view stays visible then and its rows are left
        // unchanged.
        loading = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_message_mine);
        palNameText = (TextView) findViewById(R.id.tv_horizontal_message_pal_name);
        contentsLayout = (RelativeLayout) findViewById(R.id.r_horizontal_message_contents);
        emptyLayout = (RelativeLayout) findViewById(R.id.r_horizontal_message_empty);
        bottomLayout = (RelativeLayout) findViewById(R.id.r_horizontal_message_bottom);
        // 0 means no partner was named, and showUsers then falls back to the first commenter.
        partnerId = getIntent().getLongExtra("partnerID", 0);
        String id = getIntent().getStringExtra("contentID");
        if (StringUtils.isNotEmpty(id)) {
            contentId = Long.valueOf(id);
        }
        if (getIntent().getBooleanExtra("isFromMainMessage", false)) {
            fromMainMessage = true;
            Log.d(logTag, "isFromMainMessage:" + fromMainMessage);
        }

        commentCountText = (TextView) findViewById(R.id.tv_horizontal_message_name);

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
                    // Recording the shown commenter before loading lets showMessages append the
                    // next page to the current list.
                    previousUserId = selectedUserId;
                    if (!loading) {
                        new LoadMineMessagesTask(ActivityHorizontalMessageMine.this).execute();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
                    // Pull-up keeps the adapter but resets paging, so the next page arrives with
                    // page 1 and replaces the list's rows.
                    page = 1;
                    lastId = 0;
                    new LoadMineMessagesTask(ActivityHorizontalMessageMine.this).execute();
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
                    msg = msg.trim();
                }
                // Whitespace-only input trims to empty; the field is then cleared and nothing is
                // sent.
                if (StringUtils.isNotEmpty(msg)) {
                    String text = getResources().getString(R.string.vt_regard_sending);
                    // Kept in a field rather than a local so the dialog can still be reached after
                    // onClick returns.
                    progressDialog = ProgressDialog.show(ActivityHorizontalMessageMine.this, "", text);
                    new SendMineCommentTask(ActivityHorizontalMessageMine.this).execute(msg);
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
                ActivityHorizontalMessageMine.this.finish();
            }
        });

        bodyLayout = (RelativeLayout) findViewById(R.id.r_horizontal_message_body);
        bodyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true reports every touch that reaches the body layout itself as
                // handled.
                return true;
            }
        });


        userListLayout = (LinearLayout) findViewById(R.id.l_horizontal_message_users);
        processLayout = (RelativeLayout) findViewById(R.id.r_horizontal_message_process);
        userGrid = (GridView) findViewById(R.id.grid);
        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that ClickGuard.isTooSoon reports as too soon are ignored.
                if (!ClickGuard.isTooSoon()) {
                    Map item = (Map) userAdapter.items.get(position);
                    User user = (User) item.get("user");

                    // The name label follows the tap even when the same commenter is tapped again
                    // and nothing reloads.
                    palNameText.setText(user.nickname);
                    if (selectedUserId != user.id) {
                        previousUserId = selectedUserId;
                    }
                    if (selectedUserId != user.id || !hasSelectedUser) {
                        // Reads the holder from userAdapter.selectedView, so that view must be set
                        // before the first tap reaches here.
                        MineGridViewHolder oldHolder = (MineGridViewHolder) userAdapter.selectedView.getTag();
                        oldHolder.selectBackground.setBackgroundResource(0);
                        userAdapter.notifyDataSetChanged();
                        MineGridViewHolder newHolder = (MineGridViewHolder) view.getTag();
                        newHolder.selectBackground.setBackgroundResource(R.drawable.grid_item_select_bg);
                        userAdapter.selectedView = view;

                        selectedUserId = user.id;
                        page = 1;
                        lastId = 0;
                        // Dropping the adapter and resetting page and lastId make the next
                        // showMessages build a new list for this commenter; the list stays hidden
                        // behind the progress bar meanwhile.
                        setListAdapter(null);
                        new LoadMineMessagesTask(ActivityHorizontalMessageMine.this).execute();
                        hasSelectedUser = true;
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        // Only the commenters are loaded here; messages follow from showUsers once one is
        // selected.
        new LoadCommentUsersTask(this).execute();
    }
}

/*
 * Searches for pals by name or by location and shows the results in two pull-to-refresh views: a
 * grid backed by HorizontalSearchAdapter and a list backed by SearchPalAdapter. search runs from
 * the search key or the search image: it resets paging, empties both adapters, hides both views
 * behind a progress bar and starts a SearchTask. The radio group only sets locationSearch. Pull
 * gestures start further SearchTasks, and loadedCount limits the grid's pull-up.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import im.civo.client.R;
import im.civo.client.adapter.HorizontalSearchAdapter;
import im.civo.client.adapter.SearchPalAdapter;
import im.civo.client.util.KeyboardUtils;

/**
 * 类说明：搜索pal用acitivity
 */
public class ActivitySearchPal extends Activity {
    PullToRefreshGridView gridRefresh;
    PullToRefreshListView listRefresh;
    GridView grid;
    ListView list;
    ProgressBar progressBar;
    EditText searchInput;
    private ImageView searchButton;
    LinearLayout earthLayout;
    TextView resultText;
    TextView locationsInfo; // 基于位置搜索时显示的头部文字
    private RadioGroup typeGroup;
    RadioButton locationRadio;

    /**
     * search and loadMore reset offset and lastId to zero; pageSize stays 20 and is the step added
     * to loadedCount.
     */
    int pageSize = 20;
    int offset = 0;
    long lastId = 0;
    /**
     * search sets this to false, and nothing else in this class changes it.
     */
    private boolean searching = false;
    boolean locationSearch = false;
    /**
     * Grows by pageSize on each accepted grid pull-up; neither search nor loadMore resets it.
     */
    int loadedCount = 0; // 实际加载的数量

    public void search() {
        earthLayout.setVisibility(View.GONE);
        KeyboardUtils.hide(this);

        offset = 0;
        lastId = 0;
        searching = false;
        // The grid adapter is read directly, while the list adapter below must be unwrapped from a
        // HeaderViewListAdapter; any other adapter type in either place throws ClassCastException.
        HorizontalSearchAdapter adapter = (HorizontalSearchAdapter) grid.getAdapter();
        // Items are cleared and set to null in both adapters so neither view keeps rows from the
        // previous query; the null checks skip an adapter that holds no list.
        if (adapter.items != null) {
            adapter.items.clear();
            adapter.items = null;
        }
        locationsInfo.setVisibility(View.GONE);
        gridRefresh.setVisibility(View.GONE);

        SearchPalAdapter searchedAdapter = (SearchPalAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        if (searchedAdapter.items != null) {
            searchedAdapter.items.clear();
            searchedAdapter.items = null;
        }

        listRefresh.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new SearchTask(this).execute();
    }

    /**
     * Resets offset and lastId and empties the list adapter as search does, but does not touch the
     * grid, the list's visibility or the keyboard before starting the task.
     */
    public void loadMore() {
        offset = 0;
        lastId = 0;
        SearchPalAdapter searchedAdapter = (SearchPalAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        if (searchedAdapter.items != null) {
            searchedAdapter.items.clear();
            searchedAdapter.items = null;
        }
        progressBar.setVisibility(View.VISIBLE);
        new SearchTask(this).execute();
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_pal);

        gridRefresh = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        listRefresh = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        grid = gridRefresh.getRefreshableView();
        list = listRefresh.getRefreshableView();
        searchInput = (EditText) findViewById(R.id.et_search_pal_name);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search, and returning false leaves the event
                // unconsumed so the editor still applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
        earthLayout = (LinearLayout) findViewById(R.id.l_search_earth);
        resultText = (TextView) findViewById(R.id.tv_seach_pal_result);
        locationsInfo = (TextView) findViewById(R.id.tv_seach_locations_info);

        locationRadio = (RadioButton) findViewById(R.id.search_pal_type_location);
        typeGroup = (RadioGroup) findViewById(R.id.rg_search_pal_type);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than locationRadio turns location search off; changing
                // the choice does not start a search by itself.
                if (checkedId == locationRadio.getId()) {
                    locationSearch = true;
                } else {
                    locationSearch = false;
                }
            }
        });
        searchButton = (ImageView) findViewById(R.id.img_search_pal_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        gridRefresh.setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                new SearchTask(ActivitySearchPal.this).execute();
                // The spinner closes after a fixed one second, whether or not the task has
                // finished.
                gridRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridRefresh.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // A new page is requested only when loadedCount equals offset. For example, with
                // both at 0, a pull-up sets loadedCount to 20 and starts a task; further pull-ups
                // start none until offset also reaches 20.
                if (loadedCount == offset) {
                    loadedCount += pageSize;
                    new SearchTask(ActivitySearchPal.this).execute();
                }
                gridRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridRefresh.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        listRefresh.setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                new SearchTask(ActivitySearchPal.this).execute();
                listRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listRefresh.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Unlike the grid, the list's pull-up has no loadedCount check and starts a task
                // on every pull.
                new SearchTask(ActivitySearchPal.this).execute();
                listRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listRefresh.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        // The adapters are attached here and progressBar is looked up after them; search and
        // loadMore use all three, so they depend on onCreate having finished.
        grid.setAdapter(new HorizontalSearchAdapter(this));
        list.setAdapter(new SearchPalAdapter(this));

        progressBar = (ProgressBar) findViewById(R.id.p_search_pal);
    }

}

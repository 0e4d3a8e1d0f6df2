/*
 * Runs one page of a search and shows it; ActivitySearchPal.locationSearch chooses between content
 * near a place and pals. The query is read from the input when the task is built. The request runs
 * with the stored token and the activity's offset, pageSize and lastId. showResults on the UI
 * thread switches between the grid and list views, appends to the matching adapter and advances
 * offset. A null result, from an empty query or a failed request, shows the empty-state layout and
 * a no-result toast.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.adapter.HorizontalSearchAdapter;
import im.civo.client.adapter.SearchPalAdapter;
import im.civo.client.model.Pal;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 搜索好友或者地点
 * 
 */
class SearchTask extends AsyncTask<Void, Void, Map<String, List<?>>> {
	String query = "";
	RemoteHelper api = RemoteHelper.getInstance();
	final ActivitySearchPal activity;

	SearchTask(ActivitySearchPal host) {
		activity = host;
		// The query is captured here, so edits made after construction do not change this run.
		query = activity.searchInput.getText().toString();
	}

	@Override
	protected Map<String, List<?>> doInBackground(Void... args) {
		String token = UserPrefs.getInstance().getToken();
		Map<String, List<?>> result = null;
		// No request is sent for an empty query, which leaves result null.
		if (StringUtils.isNotEmpty(query)) {
			query = query.trim();
			try {
				if (activity.locationSearch) {
					result = api.searchContentByLocation(token, query,
							activity.offset, activity.pageSize);
				} else {
					result = api.searchPals(token, query, activity.lastId, 0L,
							activity.offset, activity.pageSize);
				}
			} catch (ApiException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// resultText is hidden while the request runs and is shown again only when a page has
		// items.
		activity.resultText.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPostExecute(Map<String, List<?>> result) {
		showResults(result);
	}

	void showResults(Map<String, List<?>> result) {
		activity.progressBar.setVisibility(View.GONE);
		if (result == null) {
			activity.earthLayout.setVisibility(View.VISIBLE);
			Toast.makeText(activity, R.string.search_no_result,
					Toast.LENGTH_LONG).show();
		} else {
			if (activity.locationSearch) {
				@SuppressWarnings("rawtypes")
				List momentResults = (List) result
						.get("contents");
				if (momentResults != null && momentResults.size() > 0) {
					activity.resultText.setVisibility(View.VISIBLE);
					// A location page replaces the pal list with the grid; the grid's header text
					// is set to the query only when the grid was hidden.
					if(activity.listRefresh.getVisibility() == View.VISIBLE) {
						activity.listRefresh.setVisibility(View.GONE);
					}
					if (activity.gridRefresh.getVisibility() == View.GONE) {
						activity.locationsInfo.setVisibility(View.VISIBLE);
						activity.locationsInfo.setText(query);
						activity.gridRefresh.setVisibility(View.VISIBLE);
						activity.grid.setVisibility(View.VISIBLE);
					}
					if (momentResults != null && momentResults.size() > 0) {
						HorizontalSearchAdapter adapter = (HorizontalSearchAdapter) activity.grid
								.getAdapter();
						if (adapter.items == null) {
							adapter.items = momentResults;
						} else {
							adapter.items.addAll(momentResults);
						}

						activity.offset += activity.pageSize;
						// loadedCount is set only once, after the first page; for example, a
						// pageSize of 20 leaves it at 20.
						if (activity.loadedCount == 0) {
							activity.loadedCount = activity.offset;
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					// An empty page after earlier pages is treated as the end and shows nothing
					// new.
					if(activity.offset == 0) {
						activity.earthLayout.setVisibility(View.VISIBLE);
						Toast.makeText(activity, R.string.search_no_result,
								Toast.LENGTH_LONG).show();
					}
				}
				// The grid's refresh is completed whether or not the page had items.
				activity.gridRefresh.onRefreshComplete();
			} else {
				@SuppressWarnings("unchecked")
				List<Pal> pals = (List<Pal>) result.get("users");
				if (result.get("users") != null
						&& pals.size() > 0) {
					activity.resultText.setVisibility(View.VISIBLE);
					if (activity.gridRefresh.getVisibility() == View.VISIBLE) {
						activity.locationsInfo.setVisibility(View.GONE);
						activity.gridRefresh.setVisibility(View.GONE);
						activity.grid.setVisibility(View.GONE);
					}
					if (activity.listRefresh.getVisibility() == View.GONE) {
						activity.listRefresh.setVisibility(View.VISIBLE);
						activity.list.setVisibility(View.VISIBLE);
					}
					HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) activity.list
							.getAdapter();
					SearchPalAdapter adapter = (SearchPalAdapter) listAdapter
							.getWrappedAdapter();
					@SuppressWarnings("unchecked")
					List<Pal> palResults = (List<Pal>) result.get("users");
					if (adapter.items == null) {
						adapter.items = palResults;
						// lastId comes from the first pal of the first page and is sent back with
						// later page requests.
						activity.lastId = palResults.get(0).id;
					} else {
						adapter.items.addAll(palResults);
					}

					activity.offset += activity.pageSize;
					adapter.notifyDataSetChanged();
					activity.listRefresh.onRefreshComplete();
				} else {
					if(activity.offset == 0) {
						activity.earthLayout.setVisibility(View.VISIBLE);
						Toast.makeText(activity, R.string.search_no_result,
								Toast.LENGTH_LONG).show();
						activity.locationSearch = false;
					}
				}
			}
		}
	}

}

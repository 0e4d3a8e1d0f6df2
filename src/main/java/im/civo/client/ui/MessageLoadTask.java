/*
 * Loads one page of the message timeline in the background and hands it to ActivityMainMessage.
 * The page, page size and last id are read from the activity when the task runs. onPostExecute
 * either shows the messages or hides the empty view with a toast, and it dismisses the loading
 * dialog either way.
 */
package im.civo.client.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.adapter.MainMessageAdapter;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

class MessageLoadTask extends AsyncTask<Boolean, Void, List> {
    private boolean clearExisting = false;
    final ActivityMainMessage activity;

    MessageLoadTask(ActivityMainMessage activity) {
        this.activity = activity;
    }

    @Override
    protected List doInBackground(Boolean... params) {
        // Callers must pass at least two values; the second decides whether existing items are
        // cleared.
        clearExisting = params[1];

        String token = UserPrefs.getInstance().getToken();

        try {
            return RemoteHelper.getInstance().getMessageTimeline(token, activity.page, activity.pageSize, activity.lastId, 0L);
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any API, IO or JSON error ends here; onPostExecute shows it as a failure.
        return null;
    }

    @Override
    protected void onPostExecute(final List result) {

        if (result != null && result.size() > 0) {
            // Clearing first makes a refresh replace the list rather than append to it.
            if (clearExisting) {
                MainMessageAdapter adapter = (MainMessageAdapter) activity.getListAdapter();
                if (adapter != null && adapter.items != null) {
                    adapter.items.clear();
                }
            }

            activity.showMessages(result);
        } else {
            // An empty or failed load hides emptyView and says which it was in a toast.
            activity.emptyView.setVisibility(View.GONE);
            Toast.makeText(activity, result == null ? R.string.operation_fail : R.string.message_empty, Toast.LENGTH_LONG).show();
        }

        // Reached on success, empty result and failure alike.
        activity.loading.dismiss();
    }
}

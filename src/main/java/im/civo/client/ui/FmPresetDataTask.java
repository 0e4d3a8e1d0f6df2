/*
 * Seeds the FM pager from ApplicationCivo.cachedList instead of the network, and reuses
 * FmContentLoadTask's onPostExecute to append the items. The cached list is consumed: it is
 * cleared and set to null, so it is used only once.
 */
package im.civo.client.ui;

import android.util.Log;

import im.civo.client.ApplicationCivo;
import im.civo.client.model.Content;

import java.util.ArrayList;

class FmPresetDataTask extends FmContentLoadTask {
    FmPresetDataTask(ActivityHorizontalFm host) {
        super(host);
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        if (ApplicationCivo.cachedList != null && ApplicationCivo.cachedList.size() > 0) {
            items = new ArrayList<Content>();
            items.addAll(ApplicationCivo.cachedList);

            ApplicationCivo.cachedList.clear();
            ApplicationCivo.cachedList = null;
            Log.d("civo", "Preset FM Data size: " + items.size() + ", jumptoCID: " + activity.maxId);
            return true;
        }
        // With no cached data, items stays null, so onPostExecute appends nothing but still resets
        // the loading flags.
        return false;
    }
}

package im.civo.client.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import im.civo.client.R;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Fetches the match filter list. The result is null on any caught error.
 */
class ActivityMainMatch$12 extends AsyncTask {

    ActivityMainMatch$12(ActivityMainMatch activitymainmatch) {
        super();
        a = activitymainmatch;
    }

    protected List doInBackground(Void avoid[]) {
        String s = UserPrefs.getInstance().getToken();
        List list = null;
        try {
            list = RemoteHelper.getInstance().getMatchFilter(s);
        } catch (ApiException apiexception) {
            apiexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        return list;
    }

    protected void onPostExecute(List list) {

        try {
            // Only a non-null list adds the terms fragment, shows its container and hides the
            // entry.
            if (list != null) {
                Log.e("List<MatchFilter>", list.toString());
                MatchTermFragment fragmentmatchterm = new MatchTermFragment(list);
                android.support.v4.app.FragmentTransaction s = a.getSupportFragmentManager().beginTransaction();
                // The tag string must equal the one hideMatchTerms looks up.
                s.add(R.id.r_match_terms_container, fragmentmatchterm, "fragmentMatchTerm");
                s.commit();
                a.findViewById(R.id.r_match_terms_container).setVisibility(View.VISIBLE);
                a.hideMatchEntry();
            }
            // Re-enabled on failure as well, so the user can tap again.
            a.findViewById(R.id.r_match_entry).setEnabled(true);
        }
        catch(Exception e){
            a.findViewById(R.id.r_match_entry).setEnabled(true);
        }
    }

    protected Object doInBackground(Object aobj[]) {
        return doInBackground((Void[]) aobj);
    }

    protected void onPostExecute(Object obj) {
        onPostExecute((List) obj);
    }

    final ActivityMainMatch a;
}

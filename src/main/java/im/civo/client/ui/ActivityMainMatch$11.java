package im.civo.client.ui;

import android.util.Log;
import android.view.View;

/**
 * Match entry tap.
 */
class ActivityMainMatch$11 implements android.view.View.OnClickListener {

    ActivityMainMatch$11(ActivityMainMatch activitymainmatch) {
        a = activitymainmatch;
    }

    public void onClick(View arg0) {
        Log.e("matchEntryView", "onclick");
        // Stays disabled until ActivityMainMatch$12 finishes, which blocks duplicate loads.
        arg0.setEnabled(false);
        a.loadMatchTerms();
    }

    final ActivityMainMatch a;
}

package im.civo.client.ui;

import android.view.View;

class ActivityMainMatch$6 implements android.view.View.OnClickListener {

    ActivityMainMatch$6(ActivityMainMatch activitymainmatch) {
        a = activitymainmatch;
    }

    /**
     * Same path as the hardware back key.
     */
    public void onClick(View arg0) {
        a.goBackHome();
    }

    final ActivityMainMatch a;
}

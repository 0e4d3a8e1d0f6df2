package im.civo.client.ui;

import android.view.View;

/**
 * Back button closes the map.
 */
class ActivityMap$1 implements android.view.View.OnClickListener {

    ActivityMap$1(ActivityMap activitymap) {
        a = activitymap;
    }

    public void onClick(View arg0) {
        a.finish();
    }

    final ActivityMap a;
}

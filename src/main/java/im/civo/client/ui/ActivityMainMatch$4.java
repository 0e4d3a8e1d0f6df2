package im.civo.client.ui;

import android.view.View;
import android.view.animation.Animation;

class ActivityMainMatch$4 implements android.view.animation.Animation.AnimationListener {

    ActivityMainMatch$4(ActivityMainMatch activitymainmatch, long l) {
        b = activitymainmatch;
        a = l;
    }

    /**
     * Runs after the fade-in. It shows the matched layout, then loads the partner for the stored
     * id.
     */
    public void onAnimationEnd(Animation animation) {
        b.matchedLayout.setVisibility(View.VISIBLE);
        (new LoadPalDataTask(b)).execute(new Long[]{a});

    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {

    }

    final long a;
    final ActivityMainMatch b;
}

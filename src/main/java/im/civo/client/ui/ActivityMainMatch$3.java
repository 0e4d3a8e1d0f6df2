package im.civo.client.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class ActivityMainMatch$3 implements android.view.animation.Animation.AnimationListener {

    ActivityMainMatch$3(ActivityMainMatch activitymainmatch, AlphaAnimation alphaanimation) {
        b = activitymainmatch;
        a = alphaanimation;
    }

    /**
     * Runs after the fade-out. It hides the unmatched layout before fading in the matched one, so
     * the two never show together.
     */
    public void onAnimationEnd(Animation animation) {
        b.unmatchedLayout.setVisibility(View.INVISIBLE);
        b.matchedLayout.startAnimation(a);
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {

    }

    final AlphaAnimation a;
    final ActivityMainMatch b;
}

/*
 * Keeps the pal name view where its translate animation ended by moving its real layout by offset.
 * This is the same 50 px the click listener gives the avatar block, so the name and avatar stay
 * aligned.
 */
package im.civo.client.ui;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import im.civo.client.R;

class PalNameAnimListener extends BaseAnimListener {
    final ActivityMainMatch matchActivity;

    PalNameAnimListener(ActivityMainMatch activity, int offset, Interpolator interpolator, AnimPhase phase) {
        super(activity, offset, interpolator, phase);
        this.matchActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View palNameView = matchActivity.findViewById(R.id.tv_activity_main_matching_matched_name);
        int left = palNameView.getLeft();
        int right = palNameView.getRight();
        int top = palNameView.getTop();
        int bottom = palNameView.getBottom();

        Log.e("PalNameAnimListener layout", left + "," + right + "," + top + "," + bottom + " " + offset);

        // A negative offset moves it up and a positive one moves it down.
        palNameView.layout(left, top + this.offset, right, bottom + this.offset);
    }
}

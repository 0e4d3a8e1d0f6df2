/*
 * Moves the middle line's real layout by offset once its translate animation ends, so the line
 * stays where the animation left it instead of snapping back.
 */
package im.civo.client.ui;

import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import im.civo.client.R;

class MiddleLineAnimListener extends BaseAnimListener {
    final ActivityMainMatch matchActivity;

    MiddleLineAnimListener(ActivityMainMatch activity, int offset, Interpolator interpolator, AnimPhase phase) {
        super(activity, offset, interpolator, phase);
        this.matchActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ViewGroup rMiddleLine = (ViewGroup) matchActivity.findViewById(R.id.r_middle_line);
        int left = rMiddleLine.getLeft();
        int right = rMiddleLine.getRight();
        int top = rMiddleLine.getTop();
        int bottom = rMiddleLine.getBottom();
        Log.e("layout", left + "," + right + "," + top + "," + bottom + " " + offset);

        // The animations set fillAfter to false, so without this shift the line would return to
        // its old place; a negative offset moves it up.
        rMiddleLine.layout(left, top + offset, right, bottom + offset);
    }
}

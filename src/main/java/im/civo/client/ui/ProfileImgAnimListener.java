/*
 * Keeps the main profile image where its translate animation ended by shifting its layout by
 * offset. It records the resulting frame in matchingBounds, which LoadPalDataTask uses to size the
 * pal profile image.
 */
package im.civo.client.ui;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

class ProfileImgAnimListener extends BaseAnimListener {
    final ActivityMainMatch matchActivity;

    ProfileImgAnimListener(ActivityMainMatch activity, int offset, Interpolator interpolator, AnimPhase phase) {
        super(activity, offset, interpolator, phase);
        this.matchActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int left = matchActivity.profileImage.getLeft();
        int right = matchActivity.profileImage.getRight();
        int top = matchActivity.profileImage.getTop();
        int bottom = matchActivity.profileImage.getBottom();

        matchActivity.matchingBounds[0] = left;
        // For example, top 600 and offset -480 store 120, matching where the layout call below
        // places the image.
        matchActivity.matchingBounds[1] = offset + top;
        matchActivity.matchingBounds[2] = right;
        matchActivity.matchingBounds[3] = offset + bottom;


        Log.e("ProfileImgAnimListener layout", left + "," + right + "," + top + "," + bottom + " " + offset);

        matchActivity.profileImage.layout(left, top + offset, right, bottom + offset);
    }
}

/*
 * Finishes the pal profile image's move by shifting its layout by offset and recording the new
 * frame in mainBounds, which PalProfileBounds serves and the click listener reads for the next
 * move.
 */
package im.civo.client.ui;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import im.civo.client.R;

class PalProfileAnimListener extends BaseAnimListener {
    final ActivityMainMatch matchActivity;

    PalProfileAnimListener(ActivityMainMatch activity, int offset, Interpolator interpolator, AnimPhase phase) {
        super(activity, offset, interpolator, phase);
        this.matchActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        FixImageView palProfileImgView = (FixImageView) matchActivity.findViewById(R.id.f_activity_main_matching_matched_profileImage);

        int palProfileImgViewLeft = palProfileImgView.getLeft();
        int palProfileImgViewRight = palProfileImgView.getRight();
        int palProfileImgViewTop = palProfileImgView.getTop();
        int palProfileImgViewBottom = palProfileImgView.getBottom();

        Log.e("layout", palProfileImgViewLeft + "," + palProfileImgViewRight + "," + palProfileImgViewTop + "," + palProfileImgViewBottom + " " + offset);

        matchActivity.mainBounds[0] = palProfileImgViewLeft;
        // For example, top 300 and offset -300 store 0, so the next click moves the image back by
        // the stored profileShift.
        matchActivity.mainBounds[1] = offset + palProfileImgViewTop;
        matchActivity.mainBounds[2] = palProfileImgViewRight;
        matchActivity.mainBounds[3] = offset + palProfileImgViewBottom;


        palProfileImgView.layout(palProfileImgViewLeft, palProfileImgViewTop + offset, palProfileImgViewRight, palProfileImgViewBottom + offset);
        // Re-enables the view that the click listener disabled, so a new click is only taken after
        // this move completes.
        palProfileImgView.setEnabled(true);
    }
}

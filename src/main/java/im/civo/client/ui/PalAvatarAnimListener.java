/*
 * Finishes the move of the pal avatar and info block by shifting its layout by offset. It then
 * toggles the match confirm button, hiding and disabling it if visible, or showing and enabling it
 * if invisible.
 */
package im.civo.client.ui;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import im.civo.client.R;

class PalAvatarAnimListener extends BaseAnimListener {
    final ActivityMainMatch matchActivity;

    PalAvatarAnimListener(ActivityMainMatch activity, int offset, Interpolator interpolator, AnimPhase phase) {
        super(activity, offset, interpolator, phase);
        this.matchActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View rProfileAvatarInfo = matchActivity.findViewById(R.id.l_activity_main_matching_matched_userinfo);
        int left = rProfileAvatarInfo.getLeft();
        int right = rProfileAvatarInfo.getRight();
        int top = rProfileAvatarInfo.getTop();
        int bottom = rProfileAvatarInfo.getBottom();

        Log.e("PalAvatarAnimListener layout", left + "," + right + "," + top + "," + bottom + " " + offset);

        // The offset here is the 50 px, up or down, that the click listener passes.
        rProfileAvatarInfo.layout(left, top + offset, right, bottom + offset);

        // toggle the match confirm button

        ImageView confirmButton = (ImageView) matchActivity.findViewById(R.id.img_activity_main_matching_matched_confirm);
        // A GONE button is left as it is. Because clicks alternate the panel up and down, the
        // button is shown in one position and hidden in the other.
        if (confirmButton.getVisibility() == View.VISIBLE) {
            confirmButton.setVisibility(View.INVISIBLE);
            confirmButton.setEnabled(false);
        } else if (confirmButton.getVisibility() == View.INVISIBLE) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(true);
        }
    }
}

package im.civo.client.ui;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import im.civo.client.R;

/**
 * On end, moves the user-info block by offset and flips the confirm button once.
 */
class PalAvatarAnimListener extends BaseAnimListener {
    final ActivityMainMatch matchActivity;

    PalAvatarAnimListener(ActivityMainMatch activity, int offset, Interpolator interpolator, AnimPhase phase) {
        super(activity, offset, interpolator, phase);
        this.matchActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View rProfilePalInfo = matchActivity.findViewById(R.id.l_activity_main_matching_matched_userinfo);
        int left = rProfilePalInfo.getLeft();
        int right = rProfilePalInfo.getRight();
        int top = rProfilePalInfo.getTop();
        int bottom = rProfilePalInfo.getBottom();

        Log.e("PalAvatarAnimListener layout", left + "," + right + "," + top + "," + bottom + " " + offset);

        // fillAfter is off, so the layout call keeps the block where the translation ended.
        rProfilePalInfo.layout(left, top + offset, right, bottom + offset);

        // toggle the match confirm button

        ImageView matchOnlyBtn = (ImageView) matchActivity.findViewById(R.id.img_activity_main_matching_matched_confirm);
        // VISIBLE becomes INVISIBLE and disabled, and INVISIBLE becomes VISIBLE and enabled. GONE
        // is left as it is.
        if (matchOnlyBtn.getVisibility() == View.VISIBLE) {
            matchOnlyBtn.setVisibility(View.INVISIBLE);
            matchOnlyBtn.setEnabled(false);
        } else if (matchOnlyBtn.getVisibility() == View.INVISIBLE) {
            matchOnlyBtn.setVisibility(View.VISIBLE);
            matchOnlyBtn.setEnabled(true);
        }
    }
}

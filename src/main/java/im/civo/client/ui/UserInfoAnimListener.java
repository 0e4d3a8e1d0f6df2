/*
 * Finishes each move of the user info block by shifting its layout by offset and recording the
 * frame in profileBounds. After its first phase it starts one more 40 px, 100 ms downward step and
 * reuses itself with phase Second, so the chain ends after that step.
 */
package im.civo.client.ui;

import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import im.civo.client.R;

class UserInfoAnimListener extends BaseAnimListener {
    final ActivityMainMatch matchActivity;

    UserInfoAnimListener(ActivityMainMatch activity, int offset, Interpolator interpolator, AnimPhase phase) {
        super(activity, offset, interpolator, phase);
        this.matchActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ViewGroup rUserInfo = (ViewGroup) matchActivity.findViewById(R.id.r_activity_user_info);
        int left = rUserInfo.getLeft();
        int right = rUserInfo.getRight();
        int top = rUserInfo.getTop();
        int bottom = rUserInfo.getBottom();

        Log.e("UserTransAnimListener", left + "," + right + "," + top + "," + bottom + " " + offset);

        // profileBounds holds the frame after the shift, e.g. top 200 and offset 500 store 700.
        matchActivity.profileBounds[0] = left;
        matchActivity.profileBounds[1] = offset + top;
        matchActivity.profileBounds[2] = right;
        matchActivity.profileBounds[3] = offset + bottom;

        rUserInfo.layout(left, top + offset, right, bottom + offset);

        if (this.phase == AnimPhase.First) {
            TranslateAnimation stepAnim = new TranslateAnimation(
                    0, 0,
                    0, 40);
            stepAnim.setInterpolator(interpolator);
            // 动画完成所需时间
            stepAnim.setDuration(100);
            stepAnim.setFillAfter(false);
            stepAnim.setFillBefore(true);
            stepAnim.setFillEnabled(true);
            // Offset and phase are updated before the step ends, so the second end shifts by 40
            // and chains nothing; a first drop of 500 px thus totals 540.
            offset = 40;
            phase = AnimPhase.Second;
            stepAnim.setAnimationListener(this);

            rUserInfo.startAnimation(stepAnim);
        }
    }
}

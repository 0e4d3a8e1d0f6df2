/*
 * Ends the main profile image's slide-up and, in its first phase, starts a second leg that moves
 * the top edges of the profile image and the user info block to the bottom edge of
 * r_activity_main_matching. Each end shifts the profile image's real layout by offset and records
 * the new frame in matchingBounds. For the second leg the listener reuses itself with phase
 * Second, so the chain stops after two animations.
 */
package im.civo.client.ui;

import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import im.civo.client.R;

class MatchSlideUpListener extends BaseAnimListener {

    final ActivityMainMatch matchActivity;

    MatchSlideUpListener(ActivityMainMatch activity, int offset, Interpolator interpolator, AnimPhase phase) {
        super(activity, offset, interpolator, phase);
        this.matchActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int profileLeft = matchActivity.profileImage.getLeft();
        int profileRight = matchActivity.profileImage.getRight();
        int profileTop = matchActivity.profileImage.getTop();
        int profileBottom = matchActivity.profileImage.getBottom();

        Log.e("layout", profileLeft + "," + profileRight + "," + profileTop + "," + profileBottom + " " + offset);

        matchActivity.matchingBounds[0] = profileLeft;
        matchActivity.matchingBounds[1] = offset + profileTop;
        matchActivity.matchingBounds[2] = profileRight;
        matchActivity.matchingBounds[3] = offset + profileBottom;

        matchActivity.profileImage.layout(profileLeft, profileTop + offset, profileRight, profileBottom + offset);

        if (this.phase == AnimPhase.First) {
            ViewGroup rMain = (ViewGroup) matchActivity.findViewById(R.id.r_activity_main_matching);
            // This is read after the layout shift above, so it is the distance from the image's
            // new top to the bottom edge of r_activity_main_matching.
            float animHeightDelta = rMain.getHeight() + rMain.getTop() - matchActivity.profileImage.getTop();
            // The duration scales with distance at 150 ms per offset length, e.g. an offset of 200
            // and a delta of 600 give 450 ms.
            long duration = (long) (animHeightDelta * 1.0f / offset * 150);

            TranslateAnimation profileAnim = new TranslateAnimation(
                    0, 0,
                    0, animHeightDelta);
            profileAnim.setInterpolator(interpolator);
            // 动画完成所需时间
            profileAnim.setDuration(duration);
            profileAnim.setFillAfter(false);
            profileAnim.setFillBefore(true);
            profileAnim.setFillEnabled(true);
            // Reassigned so that the second end shifts the image by the drop distance rather than
            // by the first offset.
            offset = (int) animHeightDelta;
            phase = AnimPhase.Second;
            profileAnim.setAnimationListener(this);

            ViewGroup rUserInfo = (ViewGroup) matchActivity.findViewById(R.id.r_activity_user_info);
            float userInfoHeightDelta = rMain.getHeight() + rMain.getTop() - rUserInfo.getTop();
            TranslateAnimation userInfoAnim = new TranslateAnimation(
                    0, 0,
                    0, userInfoHeightDelta);
            userInfoAnim.setInterpolator(interpolator);
            // 动画完成所需时间
            userInfoAnim.setDuration(duration);
            userInfoAnim.setFillAfter(false);
            userInfoAnim.setFillBefore(true);
            userInfoAnim.setFillEnabled(true);
            // The user info block runs for the same duration, so both land together, and its own
            // listener adds a further step after its first phase.
            userInfoAnim.setAnimationListener(new UserInfoAnimListener(matchActivity, (int) userInfoHeightDelta, interpolator, AnimPhase.First));

            rUserInfo.startAnimation(userInfoAnim);
            matchActivity.profileImage.startAnimation(profileAnim);
        }
    }
}

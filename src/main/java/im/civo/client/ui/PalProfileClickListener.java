/*
 * Handles a tap on the pal profile image by sliding the pal panel up to the top or back down,
 * moving five views together with 150 ms linear translate animations. The pal image, the middle
 * line and the main profile image move by heightDelta, while the avatar block and the name move 50
 * px the other way. Each animation's listener then moves its view's real layout by the same
 * amount. The state lives in the activity: profileShift holds how far the panel rose, and
 * mainBounds holds the pal image frame, which PalProfileAnimListener updates on end.
 */
package im.civo.client.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import im.civo.client.R;

class PalProfileClickListener implements View.OnClickListener {
    final LoadPalDataTask task;
    final FixImageView view;

    PalProfileClickListener(LoadPalDataTask loadPalDataTask, FixImageView view) {
        task = loadPalDataTask;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int heightDelta = 0;
        int animOffset = 0;
        ViewGroup rMiddleLine = (ViewGroup) task.activity.findViewById(R.id.r_middle_line);
        Log.e("palProfileImgView", "click");

        // Disabled until PalProfileAnimListener re-enables it, so a second tap cannot start while
        // mainBounds still holds the old frame.
        v.setEnabled(false);

        // profileShift 0 moves the profile up by its current top and stores that distance.
        // Otherwise it moves back by the stored distance and resets to 0. For example, top 300
        // gives -300, then +300.
        if (task.activity.profileShift == 0) {
            // With mainBounds top 480 the panel rises 480 px, and PalProfileAnimListener then
            // records top 0.
            heightDelta = -1 * task.activity.mainBounds[1];
            // The avatar and name move down 50 px while the panel rises, and back up 50 px when it
            // drops.
            animOffset = 50;
            task.activity.profileShift = task.activity.mainBounds[1];

        } else {
            heightDelta = task.activity.profileShift;
            task.activity.profileShift = 0;
            animOffset = -50;
        }


        // One interpolator instance is handed to every listener, while each animation gets its own
        // LinearInterpolator.
        final LinearInterpolator ANIM_INTERPOLATOR = new LinearInterpolator();
        final Animation profileAnimation = new TranslateAnimation(
                0, 0,
                0, 1.0f * heightDelta);

        profileAnimation.setInterpolator(new LinearInterpolator());
        Log.e("profileAnimation", profileAnimation.willChangeBounds() + "," + profileAnimation.willChangeTransformationMatrix());

        // 动画完成所需时间
        profileAnimation.setDuration(150);
        // With fillAfter false the translation is dropped at the end and the listener's layout
        // shift takes over; without that shift the views would jump back to their start.
        profileAnimation.setFillAfter(false);
        profileAnimation.setFillBefore(true);
        profileAnimation.setFillEnabled(true);
        // These listeners only shift layout, and none of them starts a further animation.
        profileAnimation.setAnimationListener(new PalProfileAnimListener(task.activity, heightDelta, ANIM_INTERPOLATOR, AnimPhase.None));

        final Animation middleLineAnimation = new TranslateAnimation(
                0, 0,
                0, 1.0f * heightDelta);
        middleLineAnimation.setInterpolator(new LinearInterpolator());
        Log.e("rPalLocationInfo", middleLineAnimation.willChangeBounds() + "," + middleLineAnimation.willChangeTransformationMatrix());
        // 动画完成所需时间
        middleLineAnimation.setDuration(150);
        middleLineAnimation.setFillAfter(false);
        middleLineAnimation.setFillBefore(true);
        middleLineAnimation.setFillEnabled(true);
        middleLineAnimation.setAnimationListener(new MiddleLineAnimListener(task.activity, heightDelta, ANIM_INTERPOLATOR, AnimPhase.None));


        final Animation profileImgAnimation = new TranslateAnimation(
                0, 0,
                0, 1.0f * heightDelta);
        profileImgAnimation.setInterpolator(new LinearInterpolator());
        Log.e("profileImgAnimation", profileImgAnimation.willChangeBounds() + "," + profileImgAnimation.willChangeTransformationMatrix());
        // 动画完成所需时间
        profileImgAnimation.setDuration(150);
        profileImgAnimation.setFillAfter(false);
        profileImgAnimation.setFillBefore(true);
        profileImgAnimation.setFillEnabled(true);
        profileImgAnimation.setAnimationListener(new ProfileImgAnimListener(task.activity, heightDelta, ANIM_INTERPOLATOR, AnimPhase.None));

        view.startAnimation(profileAnimation);
        rMiddleLine.startAnimation(middleLineAnimation);
        // profileImage is the main profile image, so ProfileImgAnimListener shifts matchingBounds
        // along with the pal panel.
        task.activity.profileImage.startAnimation(profileImgAnimation);


        final View rProfileAvatarInfo = task.activity.findViewById(R.id.l_activity_main_matching_matched_userinfo);
        final Animation palAvatarAnimation = new TranslateAnimation(
                0, 0,
                0, animOffset * 1.0f);
        palAvatarAnimation.setInterpolator(new LinearInterpolator());
        Log.e("palAvatarAnimation", palAvatarAnimation.willChangeBounds() + "," + palAvatarAnimation.willChangeTransformationMatrix());
        // 动画完成所需时间
        palAvatarAnimation.setDuration(150);
        palAvatarAnimation.setFillAfter(false);
        palAvatarAnimation.setFillBefore(true);
        palAvatarAnimation.setFillEnabled(true);
        palAvatarAnimation.setAnimationListener(new PalAvatarAnimListener(task.activity, animOffset, ANIM_INTERPOLATOR, AnimPhase.None));


        final View palNameView = task.activity.findViewById(R.id.tv_activity_main_matching_matched_name);
        final Animation palNameAnimation = new TranslateAnimation(
                0, 0,
                0, animOffset * 1.0f);
        palNameAnimation.setInterpolator(new LinearInterpolator());
        Log.e("palNameAnimation", palNameAnimation.willChangeBounds() + "," + palNameAnimation.willChangeTransformationMatrix());
        // 动画完成所需时间
        palNameAnimation.setDuration(150);
        palNameAnimation.setFillAfter(false);
        palNameAnimation.setFillBefore(true);
        palNameAnimation.setFillEnabled(true);
        palNameAnimation.setAnimationListener(new PalNameAnimListener(task.activity, animOffset, ANIM_INTERPOLATOR, AnimPhase.None));


        // All five animations share the 150 ms duration, so the views move in step.
        view.startAnimation(profileAnimation);
        rMiddleLine.startAnimation(middleLineAnimation);
        task.activity.profileImage.startAnimation(profileImgAnimation);
        rProfileAvatarInfo.startAnimation(palAvatarAnimation);
        palNameView.startAnimation(palNameAnimation);
    }
}

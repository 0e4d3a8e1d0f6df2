package im.civo.client.ui;

import android.view.ViewGroup;

import im.civo.client.R;

/**
 * Frame for the matching group. Top and bottom extend to the profile image's height.
 */
class ActivityMainMatch$9 implements FrameProvider {

    ActivityMainMatch$9(ActivityMainMatch activitymainmatch, int i) {
        b = activitymainmatch;
        a = i;
    }

    @Override
    public int getFrameLeft() {
        if (a > 0) {
            ViewGroup viewgroup = (ViewGroup) b.findViewById(R.id.r_activity_main_matching);
            b.matchingBounds[0] = viewgroup.getLeft();
        }
        return b.matchingBounds[0];
    }

    @Override
    public int getFrameTop() {
        if (a > 0) {
            ViewGroup viewgroup = (ViewGroup) b.findViewById(R.id.r_activity_main_matching);
            // Math.max keeps the largest value seen, so a later smaller layout never moves this
            // edge up.
            b.matchingBounds[1] = Math.max(viewgroup.getHeight() + viewgroup.getTop(), b.matchingBounds[1]);
        }
        return b.matchingBounds[1];
    }

    @Override
    public int getFrameRight() {
        if (a > 0) {
            ViewGroup viewgroup = (ViewGroup) b.findViewById(R.id.r_activity_main_matching);
            b.matchingBounds[2] = viewgroup.getRight();
        }
        return b.matchingBounds[2];
    }

    @Override
    public int getFrameBottom() {
        if (a > 0) {
            ViewGroup viewgroup = (ViewGroup) b.findViewById(R.id.r_activity_main_matching);
            // For example, group top 100, height 300 and image 900 give 1300. Smaller results do
            // not replace a larger stored one.
            b.matchingBounds[3] = Math.max(viewgroup.getHeight() + viewgroup.getTop() + b.profileImage.getHeight(), b.matchingBounds[3]);
        }
        return b.matchingBounds[3];
    }

    @Override
    public boolean isEnabled() {
        // False only while all four values are zero, as with status 0.
        return getFrameTop() != 0 || getFrameRight() != 0 || getFrameLeft() != 0 || getFrameBottom() != 0;
    }

    final int a;
    final ActivityMainMatch b;
}

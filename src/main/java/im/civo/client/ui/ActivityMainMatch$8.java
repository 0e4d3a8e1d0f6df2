package im.civo.client.ui;

import android.view.ViewGroup;

import im.civo.client.R;

/**
 * Frame for the user info layout, placed 40 px below the matching group.
 */
class ActivityMainMatch$8 implements FrameProvider {

    ActivityMainMatch$8(ActivityMainMatch activitymainmatch, int i, FixRelativeLayout fixrelativelayout) {
        c = activitymainmatch;
        a = i;
        b = fixrelativelayout;
    }

    @Override
    public int getFrameLeft() {
        // Left and right come from the layout. For status 0 the cached zeros are returned
        // unchanged.
        if (a > 0)
            c.profileBounds[0] = b.getLeft();
        return c.profileBounds[0];
    }

    @Override
    public int getFrameTop() {
        if (a > 0) {
            ViewGroup viewgroup = (ViewGroup) c.findViewById(R.id.r_activity_main_matching);
            // For example, group top 100 and height 300 give a top of 440.
            c.profileBounds[1] = 40 + (viewgroup.getHeight() + viewgroup.getTop());
        }
        return c.profileBounds[1];
    }

    @Override
    public int getFrameRight() {
        if (a > 0)
            c.profileBounds[2] = b.getRight();
        return c.profileBounds[2];
    }

    @Override
    public int getFrameBottom() {
        if (a > 0) {
            ViewGroup viewgroup = (ViewGroup) c.findViewById(R.id.r_activity_main_matching);
            // Top plus the layout height. A 200 px layout under the example above ends at 640.
            c.profileBounds[3] = 40 + (viewgroup.getHeight() + viewgroup.getTop() + b.getHeight());
        }
        return c.profileBounds[3];
    }

    @Override
    public boolean isEnabled() {
        // False only while all four values are zero, as with status 0.
        return getFrameTop() != 0 || getFrameRight() != 0 || getFrameLeft() != 0 || getFrameBottom() != 0;
    }

    final int a;
    final FixRelativeLayout b;
    final ActivityMainMatch c;
}

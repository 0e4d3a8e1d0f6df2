/*
 * Shared base for animation listeners that move a view's real layout once its translate animation
 * ends. Start and repeat events are ignored, so each subclass supplies only onAnimationEnd.
 */
package im.civo.client.ui;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

abstract class BaseAnimListener implements Animation.AnimationListener {

    final ActivityMainMatch activity;

    /**
     * Pixels the subclasses add to the view's top and bottom on end; a negative value moves it up.
     */
    int offset = 0;
    Interpolator interpolator;

    AnimPhase phase;

    BaseAnimListener(ActivityMainMatch activity, int offset, Interpolator interpolator, AnimPhase phase) {
        this.activity = activity;
        this.offset = offset;
        this.interpolator = interpolator;
        this.phase = phase;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

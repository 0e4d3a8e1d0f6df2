/*
 * A RelativeLayout that can take its own bounds from a FrameProvider. When a provider is attached
 * and enabled and the layout changed, it first moves itself to the provider's coordinates with
 * layout(). It then lays out its children through RelativeLayout as usual. Without an enabled
 * provider it behaves like a plain RelativeLayout apart from logging.
 */
package im.civo.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class FixRelativeLayout extends RelativeLayout {
    FrameProvider frameProvider;

    public FixRelativeLayout(Context context) {
        super(context);
    }

    public FixRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("FixRelativeLayout","ondraw");
        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
                            final int right, final int bottom) {
        Log.e("FixRelativeLayout", "onLayout");
        if(this.frameProvider != null && this.frameProvider.isEnabled()) {
            final int leftPos = this.frameProvider.getFrameLeft();
            final int topPos = this.frameProvider.getFrameTop();
            final int rightPos = this.frameProvider.getFrameRight();
            final int bottomPos = this.frameProvider.getFrameBottom();
            Log.e("FixRelativeLayout onlayout", "" + leftPos + " " + topPos + " " + rightPos + " " + bottomPos + " changed:" + changed);
            // layout() is called on this view itself, before the children are placed, so the new
            // bounds are in effect when super.onLayout runs.
            if(changed) layout(leftPos, topPos, rightPos, bottomPos);
        }
        // The children are laid out with the original arguments of this call, not with the
        // provider's coordinates.
        super.onLayout(changed, left, top, right, bottom);
    }
}

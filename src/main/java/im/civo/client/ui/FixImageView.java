/*
 * An ImageView whose placement can be overridden by a FrameProvider. After the normal layout, if a
 * provider is attached and enabled and the layout changed, the view's frame is replaced by the
 * provider's four coordinates. With no provider, or a disabled one, it lays out like a plain
 * ImageView and only adds logging.
 */
package im.civo.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class FixImageView extends ImageView {
    /**
     * Package-visible so code in this package can attach a provider; null means the normal layout
     * is kept.
     */
    FrameProvider frameProvider;

    public FixImageView(Context context) {
        super(context);
    }

    public FixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
                               final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("FixImageView onLayout", "" + changed + " " + left + " " + top + " " + right + " " + bottom);
        if(this.frameProvider != null && this.frameProvider.isEnabled()) {
            // The four provider values are used as left, top, right and bottom in this order.
            final int leftPos = this.frameProvider.getFrameLeft();
            final int topPos = this.frameProvider.getFrameTop();
            final int rightPos = this.frameProvider.getFrameRight();
            final int bottomPos = this.frameProvider.getFrameBottom();
            Log.e("FixImageView onlayout", "" + leftPos + " " + topPos + " " + rightPos + " " + bottomPos);
            // setFrame runs after super.onLayout, so it overrides the position the parent
            // assigned. It applies only when changed is true, so an unchanged re-layout keeps the
            // last frame.
            if(changed) setFrame(leftPos, topPos, rightPos, bottomPos);
        }
    }
}

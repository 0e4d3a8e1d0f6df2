/*
 * A two-state toggle drawn from three bitmaps: an on or off background, chosen by the thumb
 * position, and a thumb drawn on top. The view handles its own touches. A press inside the off
 * bitmap starts a drag and moves make the thumb follow the finger. Lifting the finger flips
 * checked, snaps the thumb to the matching end and notifies the listener. The view's size is
 * always that of the on bitmap.
 */
package im.civo.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import im.civo.client.R;

public class Switch extends View implements View.OnTouchListener {
    private Bitmap onBitmap, offBitmap, thumbBitmap;
    private boolean dragging = false;
    private boolean checked = false;
    /**
     * thumbX is in view pixels: while dragging it is the finger's x, otherwise it marks an end
     * position.
     */
    private float downX, thumbX;
    
    private SwitchChangeListener listener;

    public Switch(Context context) {
        super(context);
        loadBitmaps();
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public void loadBitmaps() {
        onBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.switch_on_btn);
        offBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.switch_off_btn);
        thumbBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.switch_btn);
        setOnTouchListener(this);
    }

    @Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        
        // The background switches at half the on bitmap's width; with a width of 100, any thumbX
        // of 50 or more shows the on image.
        if (thumbX < onBitmap.getWidth() / 2) {
            canvas.drawBitmap(offBitmap, matrix, paint);
        } else {
            canvas.drawBitmap(onBitmap, matrix, paint);
        }

        float newThumbX;
        // While dragging, the thumb is centred on the finger and then clamped to the range 0 to
        // onWidth - thumbWidth. With onWidth 100 and thumbWidth 40, a finger at 80 gives 60 and a
        // finger at 10 gives -10, which is clamped to 0.
        if (dragging){
            if (thumbX >= onBitmap.getWidth()){
                newThumbX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
            }
            else{
                newThumbX = thumbX - thumbBitmap.getWidth() / 2;
            }
        }
        else{
            if (checked){
                newThumbX = onBitmap.getWidth() - thumbBitmap.getWidth();
            }
            else{
                newThumbX = 0;
            }
        }
        if (newThumbX < 0){
            newThumbX = 0;
        }
        else if (newThumbX > onBitmap.getWidth() - thumbBitmap.getWidth()) {
            newThumbX = onBitmap.getWidth() - thumbBitmap.getWidth();
        }
        canvas.drawBitmap(thumbBitmap, newThumbX, 0, paint);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the parent cannot stretch or shrink the switch.
        setMeasuredDimension(onBitmap.getWidth(), onBitmap.getHeight());
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the off bitmap's bounds is left unconsumed, and no drag starts.
                if (event.getX() > offBitmap.getWidth() || event.getY() > offBitmap.getHeight()){
                    return false;
                }
                dragging = true;
                downX = event.getX();
                thumbX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
            	thumbX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Lifting always flips the state, wherever the finger ended, so a drag that
                // returns to its start still toggles.
                if (!checked) {
                    checked = true;
                    thumbX = onBitmap.getWidth() - thumbBitmap.getWidth();
                } else {
                    checked = false;
                    thumbX = 0;
                }
                if(listener != null){
                	listener.onCheckedChanged(this, checked);
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Neither redraws nor notifies the listener; the new state shows on the next draw, where
     * checked decides the thumb end and a thumbX equal to the off width selects the on background.
     */
    public void setChecked(boolean isChecked){
        if (isChecked){
            thumbX = offBitmap.getWidth();
        }
        else{
            thumbX = 0;
        }
        checked = isChecked;
    }
    
    public void setOnChangedListener(SwitchChangeListener l){
    	listener = l;
    }
}

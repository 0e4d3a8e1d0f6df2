/*
 * A TextView that shrinks its font on each layout until the text fits a maximum width. That width
 * comes from the maxTextWidth attribute, or 90 pixels by default. Measuring uses a private copy of
 * the view's paint, so the search does not disturb the paint the view draws with.
 */
package im.civo.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import im.civo.client.R;

public class AutoSizeTextView extends TextView {
	private TextPaint paint;
	/**
	 * Width limit in pixels, because getDimension returns pixels; it is 90 when the view is
	 * created without attributes.
	 */
	private float maxWidth = 90;

	private float density;

	public AutoSizeTextView(Context context) {
		super(context);
		init(context, null);
	}

	public AutoSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		paint = new TextPaint(getPaint());
		density = context.getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView);
			// maximum text width
			maxWidth = a.getDimension(R.styleable.AutoSizeTextView_maxTextWidth, 90);
			a.recycle();
		}
	}

	/**
	 * Divides by density and rounds half up. For example, 91 px at density 2.0 gives 45.5 + 0.5 =
	 * 46.
	 */
	public int pxToDp(float px){
		Log.e("density", density +" "+ px);
		return (int) (px/density+0.5f);
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		String name = getText().toString();

		float size = paint.measureText(name);
		Log.e("onLayout width", size +" "+ getPaddingLeft() +" "+ getPaddingRight());

		float textSize = getTextSize();
		Log.e("onLayout", textSize +"");

		// Steps the size down by 1 px on each pass. For example, text 100 px wide at size 20 with
		// a limit of 90 is re-measured at 19, 18 and so on until it fits. Padding is not
		// subtracted, and empty text measures 0, so the loop is skipped.
		while(size > maxWidth) {
			textSize = textSize - 1.0f;
			paint.setTextSize(textSize);
			// measure text width
			size = paint.measureText(name);
			Log.e("onLayout width", size +" "+ textSize);
		}
		// The size found is in pixels, and is set as pixels.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	@Override protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);

	}

}

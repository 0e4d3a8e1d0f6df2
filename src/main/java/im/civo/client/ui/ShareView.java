/*
 * A FrameLayout that always measures itself at 640 by 2000 pixels, ignoring the parent's
 * constraints. Each visible child is given exactly that size as well.
 */
package im.civo.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ShareView extends FrameLayout {

	public ShareView(Context context) {
		super(context);
		
	}

	public ShareView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		int specWidth = MeasureSpec.getSize(widthMeasureSpec); 
	    int specHeight = MeasureSpec.getSize(heightMeasureSpec); 
	    int height = MeasureSpec.getSize(heightMeasureSpec); 
	    int childHeightMeasureSpec, childWidthMeasureSpec; 
	    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY); 
	    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY); 
	    // The parent's specs are not used; setMeasuredDimension is the call onMeasure must make to
	    // report the fixed size.
	    setMeasuredDimension(640, 2000); 
	    // measureChildren already skips GONE children, and the loop below applies the same rule,
	    // so each visible child is measured twice with identical exact specs.
	    this.measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);
	    for (int i = 0; i < getChildCount(); i++) { 
	    	View child = getChildAt(i); 
	    	if (child.getVisibility() != GONE) { 
	    		measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec); 
	        } 
	    } 
	}

}

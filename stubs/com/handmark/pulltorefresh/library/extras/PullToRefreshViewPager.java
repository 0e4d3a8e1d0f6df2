/*
 * Written for this project: pull-to-refresh 2.1.1 serves no ViewPager variant, so this is a small
 * PullToRefreshBase around a support-v4 ViewPager. It pulls from the start on the first page and
 * from the end on the last page.
 */
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		// Without the wrapper's attributes, so the pager does not take the wrapper's id.
		return new ViewPager(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = getRefreshableView().getAdapter();
		return adapter != null && getRefreshableView().getCurrentItem() == adapter.getCount() - 1;
	}
}

package im.civo.client.ui;

import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;

class ActivityUserVertical$1 implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 {
	final ActivityUserVertical activity;

	ActivityUserVertical$1(ActivityUserVertical activity) {
		this.activity = activity;
	}

	/**
	 * Restarts the timeline from the first page; does nothing offline.
	 */
	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
			this.activity.reloadHistory();
		}
	}

	/**
	 * Loads more timeline unless a load is already running; does nothing offline.
	 */
	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		if (!this.activity.isLoading)
			if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
				new TimelineLoadTask(this.activity).execute(this.activity.partnerId);
			}
	}
}

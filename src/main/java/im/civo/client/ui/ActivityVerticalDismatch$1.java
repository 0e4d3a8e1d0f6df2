package im.civo.client.ui;

import android.view.View;

import im.civo.client.adapter.UserVerticalAdapter;

class ActivityVerticalDismatch$1 implements View.OnClickListener {
	final ActivityVerticalDismatch activity;

	ActivityVerticalDismatch$1(ActivityVerticalDismatch activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
		if (ActivityUserVertical.instance == null) {
			return;
		}
		UserVerticalAdapter uva = ActivityUserVertical.instance.adapter;
		uva.state = "disMatch";
		uva.disconnect();
	}
}

package im.civo.client.ui;

import android.view.View;

import im.civo.client.adapter.UserVerticalAdapter;

class ActivityVerticalDismatch$2 implements View.OnClickListener {
	final ActivityVerticalDismatch activity;

	ActivityVerticalDismatch$2(ActivityVerticalDismatch activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
		if (ActivityUserVertical.instance == null) {
			return;
		}
		UserVerticalAdapter uva = im.civo.client.ui.ActivityUserVertical.instance.adapter;
		uva.state = "reMatch";
		uva.disconnect();
	}
}

package im.civo.client.ui;

import android.content.Intent;
import android.view.View;

class ActivityVerticalDismatch$3 implements View.OnClickListener {
	final ActivityVerticalDismatch activity;

	ActivityVerticalDismatch$3(ActivityVerticalDismatch activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (ActivityUserVertical.instance != null) {
			ActivityUserVertical.instance.finish();
		}
		this.activity.finish();
		Intent intent = new Intent(this.activity, ActivityUserVertical.class);
		intent.putExtra("partnerID", this.activity.palId);
		intent.putExtra("relation", "dismatch");
		this.activity.startActivity(intent);
	}
}

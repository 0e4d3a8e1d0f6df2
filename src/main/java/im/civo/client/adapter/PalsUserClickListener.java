/*
 * Click handler for a pals row that opens the user screen for its id, passed as the "partnerID"
 * extra.
 */
package im.civo.client.adapter;

import android.content.Intent;
import android.view.View;

import im.civo.client.ui.ActivityUserVertical;

final class PalsUserClickListener implements View.OnClickListener {
	final PalsAdapter adapter;
	final long userId;
	PalsUserClickListener(PalsAdapter adapter, long userId){
		this.adapter = adapter;
		this.userId = userId;
	}
	
	@Override
	public void onClick(View v) {
		// An id of 0 is ignored and opens nothing.
		if (userId != 0) {
			Intent userIntent = new Intent(adapter.activity, ActivityUserVertical.class);
			userIntent.putExtra("partnerID", userId);
			adapter.activity.startActivity(userIntent);
		}
	}
}

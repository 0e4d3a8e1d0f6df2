/*
 * Click handler for an avatar in the like grid; it opens the user screen for the stored id,
 * passing it as the "partnerID" extra.
 */
package im.civo.client.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import im.civo.client.ui.ActivityUserVertical;

class LikeAvatarClickListener implements View.OnClickListener {
	final LikeGridAdapter adapter;
	final long userId;

	LikeAvatarClickListener(LikeGridAdapter adapter, long userId) {
		this.adapter = adapter;
		this.userId = userId;
	}

	@Override
	public void onClick(View v) {
		Log.e("avatar uid", userId + "");
		// An id of 0 opens nothing.
		if (userId != 0) {
			Intent userIntent = new Intent(adapter.context, ActivityUserVertical.class);
			userIntent.putExtra("partnerID", userId);
			adapter.context.startActivity(userIntent);
		}
	}
}

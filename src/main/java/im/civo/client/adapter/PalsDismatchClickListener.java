/*
 * Click handler for a row's unfollow button. It records the row in the adapter as position + 1,
 * then opens ActivityPalsDismatch with the pal's relation, id, avatar URL and nickname.
 */
package im.civo.client.adapter;

import android.content.Intent;
import android.view.View;

import im.civo.client.model.User;
import im.civo.client.ui.ActivityPalsDismatch;

final class PalsDismatchClickListener implements View.OnClickListener {
	final PalsAdapter adapter;
	final int position;
	final User user;

	PalsDismatchClickListener(PalsAdapter adapter, int position, User user) {
		this.adapter = adapter;
		this.position = position;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		// The +1 keeps 0 free to mean that nothing was clicked; e.g. row 0 stores 1, and
		// UnfollowPalTask then reads items.get(0).
		adapter.clickedPosition = position + 1;
		Intent userIntent = new Intent(adapter.activity, ActivityPalsDismatch.class);
		// The relation marker is passed on as "relation".
		userIntent.putExtra("relation", user.relation);
		userIntent.putExtra("palID", user.id);
		userIntent.putExtra("avatar", user.thumbAvatar);
		userIntent.putExtra("userName", user.nickname);
		adapter.activity.startActivity(userIntent);
	}
}

/*
 * Click handler for the add-follow button. It shows a progress dialog on the adapter, which
 * FollowPalTask dismisses later, then runs that task for the user's id.
 */
package im.civo.client.adapter;

import android.app.ProgressDialog;
import android.view.View;

import im.civo.client.R;
import im.civo.client.model.User;

final class PalsFollowClickListener implements View.OnClickListener {
	final PalsAdapter adapter;
	final User user;

	PalsFollowClickListener(PalsAdapter adapter, User user) {
		this.adapter = adapter;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		String hud_msg = adapter.activity.getResources().getString(R.string.hud_following_pal);
		adapter.progressDialog = ProgressDialog.show(adapter.activity, "", hud_msg);
		new FollowPalTask(adapter).execute(new Long[] { user.id });
	}
}

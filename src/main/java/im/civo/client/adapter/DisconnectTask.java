/*
 * Changes the relationship with the partner shown in UserVerticalAdapter off the UI thread, then
 * reports the outcome. doInBackground refreshes the partner's relation and picks either a pal
 * request or a dismatch, based on the adapter's state and that relation. onPostExecute dismisses
 * owner.progressDialog, sets the relation to none on success and shows a toast. Execute it with a
 * Long[] holding the user id.
 */
package im.civo.client.adapter;

import android.os.AsyncTask;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import im.civo.client.R;
import im.civo.client.model.Comment;
import im.civo.client.util.ApiException;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

public class DisconnectTask extends AsyncTask {
	final UserVerticalAdapter owner;

	public DisconnectTask(UserVerticalAdapter owner) {
		super();
		this.owner = owner;
	}

	/**
	 * params[0] is the user the request targets, while the relationship lookup uses the activity's
	 * partnerId.
	 */
	protected Boolean disconnect(Long... params) {
		long userId = params[0];
		String token = UserPrefs.getInstance().getToken();

		// Check latest relationship
		RemoteHelper remote = RemoteHelper.getInstance();

		try {
			Comment relation = remote.getRelationship(token, owner.activity.partnerId);

			if (relation != null) {
                owner.activity.partnerInfo = relation;
			}

			// Asking for or accepting a rematch is a pal request; refusing one is a dismatch.
			if ("reMatch".equals(owner.state) || "reMatchAgree".equals(owner.state)) {
				return remote.requestPal(token, userId);
			} else if ("reMatchRefuse".equals(owner.state)) {
				return remote.dismatch(token, userId);
			}

			// Outside the rematch states, only a friend or followed relation (compared ignoring
			// case) is dismatched; any other relation returns true without sending a request.
			if ("friend".equalsIgnoreCase(owner.activity.partnerInfo.relation) || "followed".equalsIgnoreCase(owner.activity.partnerInfo.relation)) {
                FlurryAgent.logEvent("disconnect_standard");
				return remote.dismatch(token, userId);
			}

			return true;
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// API, network and JSON errors are logged above and reported as false.
		return false;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
        owner.progressDialog.dismiss();

		if (result) {
            owner.activity.partnerInfo.relation = "none";
            owner.notifyDataSetChanged();
			Toast.makeText(owner.activity, R.string.operation_suc, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(owner.activity, R.string.operation_fail, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return disconnect((Long[]) params);
	}

	@Override
	protected void onPostExecute(Object o) {
		showResult((Boolean) o);
	}
}

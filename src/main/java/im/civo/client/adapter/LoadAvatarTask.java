/*
 * Fetches a user's detail off the UI thread and shows its profile background in an ImageView for
 * UserVerticalAdapter. loadAvatar stores the view and user id in fields, which showAvatar reads
 * later on the UI thread; AsyncTask runs onPostExecute after doInBackground, so the fields are set
 * in time. With no network or a failed request it returns null, and showAvatar then falls back to
 * the cached detail.
 */
package im.civo.client.adapter;

import android.os.AsyncTask;
import android.widget.ImageView;

import im.civo.client.model.Matcher;
import im.civo.client.util.ApiException;
import im.civo.client.util.DataCache;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

class LoadAvatarTask extends AsyncTask {
	private ImageView imageView;
	long userId;
	final UserVerticalAdapter owner;

	LoadAvatarTask(UserVerticalAdapter owner) {
		super();
		this.owner = owner;
	}

	/**
	 * params[0] must be the target ImageView and params[1] the user id in any form whose string value
	 * parses as a long.
	 */
	protected Matcher loadAvatar(Object... params) {
		imageView = (ImageView) params[0];
		userId = Long.valueOf(String.valueOf(params[1]));

		// Check network status
		if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE) {
			String token = UserPrefs.getInstance().getToken();

			try {
				return RemoteHelper.getInstance().getUserDetail(token, userId);
			} catch (ApiException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// No network, or an API, network or JSON error, gives null, which sends showAvatar to the
		// cache.
		return null;
	}

	protected void showAvatar(Matcher unreadMatch) {
		// Fall back to the cached avatar
		if (unreadMatch == null || unreadMatch.profileBackground == null) {
			String token = UserPrefs.getInstance().getToken();

			try {
				// Any failure here, such as no cached detail for this user, is swallowed and the
				// image is left as it was.
				String path = StringUtils.resolveUrl(DataCache.getInstance(token).getCachedDetail(userId).profileBackground);
				ImageUtils.displayAvatar(path, imageView, -1, -1);
			} catch (Exception ex) {
			}
		} else {
			String path = StringUtils.resolveUrl(unreadMatch.profileBackground);
            // The resolved URL is also kept as the timeline owner's profileImage.
            owner.activity.timelineOwner.profileImage = path;
			
			ImageUtils.displayAvatar(path, imageView, -1, -1);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadAvatar(params);
	}

	@Override
	protected void onPostExecute(Object o) {
		showAvatar((Matcher) o);
	}
}

/*
 * Posts the shared photo to one social network off the main thread. share() creates one task per
 * target. doInBackground calls sendShare, which checks the target's binding again, builds the text
 * with buildShareText and uploads the file at imagePath. The network callbacks leave every result
 * and error unhandled.
 */
package im.civo.client.ui;

import android.os.AsyncTask;

import com.facebook.Request;
import com.facebook.Response;

import im.civo.client.model.Content;
import im.civo.client.util.ShareTarget;
import im.civo.client.util.SocialConnectHelper;

import java.io.File;

import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

// Posts the shared image to one bound social network.
class ShareUploadTask extends AsyncTask<Void, Void, Void> {
    private final BindType target;
    private final SocialConnectHelper helper;
    private final Content entry;
    private final String imagePath;
    private final double latitude;
    private final double longitude;
    /**
     * Used only for its buildShareText method.
     */
    private final ActivityUserHorizontalSearch activity;

    ShareUploadTask(ActivityUserHorizontalSearch activity, BindType bindType, SocialConnectHelper helper,
                          Content entry, String imagePath, double lat, double lng) {

        this.activity = activity;
        this.target = bindType;
        this.helper = helper;
        this.entry = entry;
        this.imagePath = imagePath;
        this.latitude = lat;
        this.longitude = lng;
    }

    protected Void sendShare(Void... params)
        {
        // Only the Facebook branch catches exceptions, printing them; failures in the Weibo and
        // Twitter branches propagate out of doInBackground.
        if (target == BindType.BindFacebook) {
        if (helper.isFacebookBound())
        try {
        // Shared posts always use the default message with no distance or unit. Only Weibo and
        // Twitter receive the coordinates.
        String shareText = activity.buildShareText(true, ShareTarget.ShareToFacebook, entry.location, 0, "");
        helper.uploadFacebookPhoto(new File(imagePath), shareText, new Request.Callback() {
public void onCompleted(Response response) {
        }
				});
        } catch (Exception e) {
        e.printStackTrace();
        }

        } else if (target == BindType.BindSinaweibo) {
        if (helper.isWeiboBound()) {
        String shareText = activity.buildShareText(true, ShareTarget.ShareToSina, entry.location, 0, "");
        helper.uploadImageToWeibo(shareText, imagePath, latitude, longitude, new com.weiboapi.sdk.client.net.RequestListener() {
@Override
public void onComplete(String response) {
        }

@Override
public void onError(com.weiboapi.sdk.client.WeiboException error) {
        }

				});
        }
        }
        else if (target == BindType.BindTwitter) {
        if (helper.isTwitterBound()) {
        // The Twitter status carries the same default text with the image and the coordinates.
        String shareText = activity.buildShareText(true, ShareTarget.ShareToTwitter, entry.location, 0, "");
        helper.postTwitterStatus(shareText, new File(imagePath), latitude, longitude, new TwitterAdapter() {
public void onException(TwitterException twitterException, TwitterMethod twitterMethod) {
        }

public void updatedStatus(twitter4j.Status status) {
        }
				});
        }
        }
        // The task has no result, so onPostExecute receives null.
        return null;
        }

    @Override
    protected Void doInBackground(Void[] params) {
        return sendShare(params);
    }
}

/*
 * Fetches a matched pal's details off the main thread, then fills the matched-pal panel of
 * ActivityMainMatch with them. doInBackground takes the pal id, asks RemoteHelper for the user
 * detail with the stored token, and returns null on any failure; onPostExecute then does nothing.
 * On success it sets the name, avatar, location, distance and time offset, and sizes and places
 * the pal profile image. It also gives that view a PalProfileBounds and a PalProfileClickListener,
 * which both read the activity's mainBounds that this method writes first.
 */
package im.civo.client.ui;

import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import im.civo.client.R;
import im.civo.client.geo.DistanceInfo;
import im.civo.client.geo.DistanceUtil;
import im.civo.client.model.Matcher;
import im.civo.client.util.ApiException;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

class LoadPalDataTask extends AsyncTask<Long, Void, Matcher> {
    final ActivityMainMatch activity;

    LoadPalDataTask(ActivityMainMatch mainMatch) {
        activity = mainMatch;
    }

    @Override
    protected Matcher doInBackground(Long... params) {
        // Only the first argument is read, as the pal's user id.
        Long palId = params[0];
        RemoteHelper helper = RemoteHelper.getInstance();
        String token = UserPrefs.getInstance().getToken();
        Matcher matcher = null;

        Log.e("loadTask", "pal:" + palId);
        try {
            // If this returns null, the toString call below throws and the broad catch leaves
            // matcher null, so onPostExecute skips it.
            matcher = helper.getUserDetail(token, palId);
            Log.e("loadTask", "matcher:" + matcher.toString());
        } catch (ApiException e) {
            Log.d(activity.logTag, "error", e);
        } catch (Exception ex) {
            Log.d(activity.logTag, "error", ex);
        }
        return matcher;
    }

    @Override
    protected void onPostExecute(final Matcher matcher) {

        if (matcher == null) return;

        Log.e("LoadPalDataTask matcher", matcher.toString());

        activity.matchedNameView.setText(matcher.nickname);

        Log.e("tv_activity_main_matching_matched_name frame", (activity.matchedNameView.getTop()) + " " + activity.matchedNameView.getBottom() + " " + activity.matchedNameView.getWidth() + " " + activity.matchedNameView.getHeight());

        // A literal "(null)" string is treated the same as an empty avatar, so no image load is
        // attempted.
        if (StringUtils.isNotEmpty(matcher.thumbAvatar) && !"(null)".equals(matcher.thumbAvatar)) {
            View confirmView = activity.findViewById(R.id.img_activity_main_matching_matched_confirm);
            Log.e("img_activity_main_matching_matched_confirm", confirmView.getWidth() + " " + confirmView.getHeight() + " "
                    + activity.matchedAvatar.getWidth() + " " + activity.matchedAvatar.getHeight());

            // The avatar is requested 2 px smaller than the confirm view in each dimension, e.g. a
            // 120x120 confirm view gives 118x118.
            ImageUtils.displayAvatarCached(matcher.thumbAvatar, activity.matchedAvatar, confirmView.getWidth() - 2, confirmView.getHeight() - 2);
        }


        FixImageView palProfileImgView = (FixImageView) activity.findViewById(R.id.f_activity_main_matching_matched_profileImage);
        // The height comes from matchingBounds, which the slide-up and profile-image listeners
        // write, so the pal image takes the main profile image's height.
        int profileImgViewHeight = activity.matchingBounds[3] - activity.matchingBounds[1];

        Log.e("profileImgViewHeight", "" + profileImgViewHeight);
        Log.e("profileImgView layout", palProfileImgView.getTop() + " " + palProfileImgView.getBottom());

        // The pal image keeps its bottom edge and extends upward to that height, e.g. bottom 1200
        // with matchingBounds top 100 and bottom 700 gives top 600. The same four values go to
        // mainBounds for PalProfileBounds and the click listener.
        activity.mainBounds[0] = 0;
        activity.mainBounds[1] = palProfileImgView.getBottom() - profileImgViewHeight;
        activity.mainBounds[2] = palProfileImgView.getRight();
        activity.mainBounds[3] = palProfileImgView.getBottom();

        palProfileImgView.layout(activity.mainBounds[0], activity.mainBounds[1], activity.mainBounds[2], activity.mainBounds[3]);

        // Zero means the panel is lowered, so the next click moves it up; the click listener flips
        // this value.
        activity.profileShift = 0;
        palProfileImgView.frameProvider = new PalProfileBounds(this);
        palProfileImgView.setOnClickListener(new PalProfileClickListener(this, palProfileImgView));

        // show profile background
        if (StringUtils.isNotEmpty(matcher.profileBackground) && !"(null)".equals(matcher.profileBackground)) {

            // The background is requested at the main profile image's size, not at the pal view's
            // own size.
            int width = activity.profileImage.getWidth();
            int height = activity.profileImage.getHeight();

            Point size = new Point();
            size.x = width;
            size.y = height;

            Log.e("setProfileImageView pal size", size.x + " " + size.y);
            Log.e("setProfileImageView pal size", palProfileImgView.getWidth() + " " + palProfileImgView.getHeight());
            Log.e("setProfileImageView pal size", activity.profileImage.getWidth() + " " + activity.profileImage.getHeight());

            activity.loadProfileImage(matcher.profileBackground, palProfileImgView, size);
        }

        TextView locationText = (TextView) activity.findViewById(R.id.tv_activity_main_matching_matched_location);
        locationText.setText(StringUtils.isEmpty(matcher.location) ? activity.getResources().getString(R.string.unknown) : matcher.location);

        TextView distanceText = (TextView) activity.findViewById(R.id.tv_activity_main_matching_matched_distance);
        // The distance and hour offset both come from one computation on the pal's coordinates,
        // and the padded strings and unit label are shown as returned.
        DistanceInfo distanceInfo = DistanceUtil.computeDistance(matcher.latitude, matcher.longitude);

        distanceText.setText(distanceInfo.getPaddedDistance());
        ((TextView) activity.findViewById(R.id.tv_activity_main_matching_matched_distance_mile)).setText(distanceInfo.getUnitLabel());
        ((TextView) activity.findViewById(R.id.tv_activity_main_matching_matched_distance_away)).
                setText(activity.getResources().getString(R.string.distance_away));

        TextView hoursText = (TextView) activity.findViewById(R.id.tv_activity_main_matching_matched_hours);
        hoursText.setText(distanceInfo.getPaddedHourOffset());
    }
}

/*
 * Runs the screen that follows taking a photo: it loads the image named by the "filePath" intent
 * extra, scaled to the display, takes a caption, lets the user switch sharing on or off for
 * Facebook, Sina Weibo and Twitter, and submits the upload. Submitting queues an UploadItem and
 * starts UploadImageTask, and the Content it reports back goes to shareToAll, which posts one
 * exported share image to every network in bindings. refreshBindIcons rebuilds bindings from
 * SocialConnectHelper's bound state and the per-user shareOut rows in ShareSettingDbHelper, and
 * the icon toggles rewrite those rows. Twitter's OAuth redirect comes back through onNewIntent and
 * Facebook's through onActivityResult.
 */
package im.civo.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import im.civo.client.ApplicationCivo;
import im.civo.client.LoadCallback;
import im.civo.client.R;
import im.civo.client.geo.DistanceUtil;
import im.civo.client.model.Content;
import im.civo.client.model.UploadItem;
import im.civo.client.model.User;
import im.civo.client.task.UploadCallback;
import im.civo.client.task.UploadImageTask;
import im.civo.client.util.GeoAddressCache;
import im.civo.client.util.GeoCallback;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RequestCallback;
import im.civo.client.util.ShareTarget;
import im.civo.client.util.SocialConnectHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import twitter4j.Status;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityMainShare extends Activity{
    /**
     * Networks to post to after an upload, kept in the fixed order Facebook, Weibo, Twitter. It
     * stays null until refreshBindIcons first runs, and shareToAll does nothing while it is null.
     */
    private BindType[] bindings;
    private ImageView photoView;
    private ImageView backButton;
    private ImageView submitButton;
    RelativeLayout captionPanel;
    EditText captionInput;
    RelativeLayout snsPanel;
    ImageView weiboIcon;
    ImageView facebookIcon;
    ImageView twitterIcon;
    boolean firstUse;
    /**
     * Public so other code can dismiss it; it is only created on the first-use submit path.
     */
    public ProgressDialog progressDialog;
    ShareSettingDbHelper bindingStore;
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static ActivityMainShare current;
    String filePath;
    Bitmap bitmap;
    /**
     * Final gate checked by shareToAll before any network is contacted.
     */
    private boolean shareEnabled = true;

    /**
     * Chooses a string resource and its argument order. The order comes from the share_order
     * resource, and a value that is not an integer makes parseInt throw NumberFormatException.
     * sAccess is always passed as an empty string. Example: order 1 with no location formats
     * share_default_message_nl with (shareName, shareUrl, ""), while order 0 swaps the first two
     * arguments.
     */
    final String buildShareMessage(boolean mainSharePage, ShareTarget shareTarget, String location, int distance, String unit){
        int order = Integer.parseInt(getResources().getString(R.string.share_order));
        String message = "";
        String sAccess = "";
        String shareName = SocialConnectHelper.getInstance().getShareName(shareTarget);
        String shareUrl = SocialConnectHelper.getInstance().getShareUrl(shareTarget);
        // The main share page never uses distance or unit, and with a location it ignores
        // order.
        if ( mainSharePage ){
            if ( StringUtils.isEmpty(location)){
                if (order == 1){
                    message = getResources().getString(R.string.share_default_message_nl, shareName,shareUrl,  sAccess);
                }else{
                    message = getResources().getString(R.string.share_default_message_nl,  shareUrl, shareName, sAccess);
                }
                return message;
            }else {
                message = getResources().getString(R.string.share_default_message, location, shareName,  shareUrl, sAccess);
                return message;
            }
        }else{
            // With no location the other page falls back to the same no-location message as the
            // main page.
            if ( StringUtils.isEmpty(location)){
                if (order == 1){
                    message = getResources().getString(R.string.share_default_message_nl, shareName, shareUrl, sAccess);
                }else {
                    message = getResources().getString(R.string.share_default_message_nl, shareUrl, shareName, sAccess);
                }
                return message;
            }


            // With a location, order 1 puts the location before distance and unit, and order 0
            // puts it after them. Any other order value reaches the final return and yields an
            // empty message.
            if (order == 1){
                message = getResources().getString(R.string.share_default_message_other, location, distance, unit, shareName,  shareUrl,  sAccess);
                return message;
            }

            if (order == 0){
                message = getResources().getString(R.string.share_default_message_other, distance, unit, location, shareName, shareUrl, sAccess);
                return message;
            }

        }
        return message;
    }

    /**
     * Click listeners on the three icons are attached only once the user has loaded. If loading
     * fails, onFailed does nothing, and the icons never get the listeners set here.
     */
    private void registerSettingsListener(){

        ApplicationCivo.loadUser(new LoadCallback() {
            @Override
            public void onLoaded(final User user) {
                final long id = user.id;
                // Runs before the listeners are attached, so the icons and bindings already match
                // stored settings when clicks become possible.
                refreshBindIcons(id);
                final SocialConnectHelper helper = SocialConnectHelper.getInstance();

                // facebook share toggle
                facebookIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( helper.isFacebookBound() ){
                            // A missing settings row counts as shareOut 0, which this screen
                            // treats as sharing enabled. likeOut is read only so that it is
                            // written back unchanged.
                            ShareLikeStats setting = bindingStore.getShareSetting(id, SocialType.Facebook);
                            int shareOut = setting == null ? 0 : setting.shareOut;
                            int likeOut = setting == null ? 0 : setting.likeOut;
                            // Flips the stored flag (0 becomes 1, 1 becomes 0), and the icon
                            // follows the old value. Example: shareOut was 1 (off), 0 is saved and
                            // the _ok icon is shown. If the save fails, nothing on screen changes.
                            if ( bindingStore.saveShareSetting(id, SocialType.Facebook, 1 - shareOut, likeOut) ) {
                                if (shareOut == 1) {
                                    //set enable
                                    facebookIcon.setImageDrawable(getResources().getDrawable(R.drawable.photoing_facebook_ok));
                                } else if (shareOut == 0){//set disable
                                    facebookIcon.setImageDrawable(getResources().getDrawable(R.drawable.photoing_facebook));
                                }
                                // refreshBindIcons only ever sets _ok icons, so the plain icon
                                // chosen just above stays when sharing is turned off.
                                refreshBindIcons(id);
                            }
                        }else{ //add

                            // After binding succeeds, sharing for Facebook is stored as enabled
                            // (shareOut 0) and bindings is rebuilt. Errors and finish are ignored,
                            // so a failed bind leaves everything as it was.
                            helper.bindFacebook(ActivityMainShare.this, false, new RequestCallback() {
                                @Override
                                public void onSuccess() {
                                    ShareLikeStats setting = bindingStore.getShareSetting(id, SocialType.Facebook);
                                    int likeOut = setting == null ? 0 : setting.likeOut;
                                    if ( bindingStore.saveShareSetting(id, SocialType.Facebook, 0, likeOut) ) {//set enable
                                        refreshBindIcons(id);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });

                        }
                    }
                });

                weiboIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( helper.isWeiboBound() ){
                            Log.e("img_weibo_main_share","click");
                            ShareLikeStats setting = bindingStore.getShareSetting(id, SocialType.Sinaweibo);
                            int shareOut = setting == null ? 0 : setting.shareOut;
                            int likeOut = setting == null ? 0 : setting.likeOut;
                            // Same toggle as for Facebook, but the old value and the save result
                            // are logged.
                            boolean result = bindingStore.saveShareSetting(id, SocialType.Sinaweibo, 1 - shareOut, likeOut);
                            Log.e("img_weibo_main_share","__shareOut:" + shareOut + " " + result);
                            if ( result )  {
                                if (shareOut == 1){
                                    //set enable
                                    weiboIcon.setImageDrawable(getResources().getDrawable(R.drawable.photoing_weibo_ok));
                                }else if(shareOut == 0){//set disable
                                    weiboIcon.setImageDrawable(getResources().getDrawable(R.drawable.photoing_weibo));
                                }
                                refreshBindIcons(id);
                            }
                        }else{ //miss bind
                            helper.bindWeibo(ActivityMainShare.this, false, new RequestCallback() {
                                @Override
                                public void onSuccess() {
                                    // Weibo's success work is posted to the UI thread before it
                                    // touches the store and icons. The Facebook and Twitter
                                    // success callbacks do the same work on whatever thread calls
                                    // them.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareLikeStats setting = bindingStore.getShareSetting(id, SocialType.Sinaweibo);
                                            int likeOut = setting == null ? 0 : setting.likeOut;
                                            if ( bindingStore.saveShareSetting(id, SocialType.Sinaweibo, 0, likeOut)) {//set enable
                                                refreshBindIcons(id);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                        }
                    }
                });


                twitterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( helper.isTwitterBound() ){
                            ShareLikeStats setting = bindingStore.getShareSetting(id, SocialType.Twitter);
                            int shareOut = setting == null ? 0 : setting.shareOut;
                            int likeOut = setting == null ? 0 : setting.likeOut;
                            if ( bindingStore.saveShareSetting(id, SocialType.Twitter, 1 - shareOut, likeOut)) {
                                if (shareOut == 1) {
                                    //set enable
                                    twitterIcon.setImageDrawable(getResources().getDrawable(R.drawable.photoing_twitter_ok));
                                } else if (shareOut == 0) {//set disable
                                    twitterIcon.setImageDrawable(getResources().getDrawable(R.drawable.photoing_twitter));
                                }
                                refreshBindIcons(id);
                            }
                        }else {
                            // "civo-main-share" matches the URI prefix that onNewIntent checks for
                            // when Twitter redirects back after authorisation.
                            helper.bindTwitter(ActivityMainShare.this, false, "civo-main-share", new RequestCallback() {
                                @Override
                                public void onSuccess() {

                                    ShareLikeStats setting = bindingStore.getShareSetting(id, SocialType.Twitter);
                                    int likeOut = setting == null ? 0 : setting.likeOut;
                                    if ( bindingStore.saveShareSetting(id, SocialType.Twitter, 0, likeOut)) {
                                        refreshBindIcons(id);
                                    }


                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                        }

                    }
                });
            }

            @Override
            public void onFailed() {

            }
        },1);


    }

    /**
     * Starts from all three networks and removes any that are not bound, then any whose stored
     * shareOut is 1. The remaining ones get their _ok icon and are copied into a fresh bindings
     * array in list order. Example: Facebook and Twitter bound, Weibo not bound, Twitter row
     * shareOut 1, so bindings becomes [BindFacebook]. Rows for unbound networks only repeat
     * removals that have already happened, which List.remove ignores.
     */
    private void refreshBindIcons(long userId){
        List<BindType> shareBindings = new ArrayList<BindType>();
        shareBindings.add(BindType.BindFacebook);
        shareBindings.add(BindType.BindSinaweibo);
        shareBindings.add(BindType.BindTwitter);
        SocialConnectHelper helper = SocialConnectHelper.getInstance();
        if ( ! helper.isFacebookBound() ){
            shareBindings.remove(BindType.BindFacebook);
        }
        if ( ! helper.isWeiboBound() ){
            shareBindings.remove(BindType.BindSinaweibo);
        }
        if ( ! helper.isTwitterBound() ){
            shareBindings.remove(BindType.BindTwitter);
        }
        List<ShareLikeStats> bindSettings = bindingStore.getShareSettings(userId);
        if (bindSettings != null && bindSettings.size() > 0 ){
            Log.e("bindSettings",bindSettings.toString());
            for (ShareLikeStats stats : bindSettings) {
                switch ( stats.type ){
                    case Facebook:
                        if (stats.shareOut == 1) {
                            shareBindings.remove(BindType.BindFacebook);
                        }
                        break;
                    case Sinaweibo:
                        if (stats.shareOut == 1){
                            shareBindings.remove(BindType.BindSinaweibo);
                        }
                        break;
                    case Twitter:
                        if (stats.shareOut == 1) {
                            shareBindings.remove(BindType.BindTwitter);
                        }
                        break;
                }
            }
        }
        // Sized after all removals, so each slot gets exactly one value in the loop below.
        bindings = new BindType[ shareBindings.size() ];
        int i = 0;
        for (BindType bindType : shareBindings) {
            switch ( bindType ){
                case BindFacebook:
                    //set ok
                    facebookIcon.setImageDrawable(getResources().getDrawable(R.drawable.photoing_facebook_ok));
                    bindings[i] = BindType.BindFacebook;
                    break;
                case BindSinaweibo:
                    //set ok
                    weiboIcon.setImageDrawable(getResources().getDrawable(R.drawable.photoing_weibo_ok));
                    bindings[i] = BindType.BindSinaweibo;
                    break;
                case BindTwitter:
                    //set ok
                    twitterIcon.setImageDrawable(getResources().getDrawable(R.drawable.photoing_twitter_ok));
                    bindings[i] = BindType.BindTwitter;
                    break;
            }
            i++;
        }

    }

    /**
     * Runs from UploadImageTask's callback with the uploaded Content. It fills in the sender
     * details, settles a location, exports one share image, and starts one AsyncTask per entry in
     * bindings. The callbacks for every network are empty, so results and errors from the networks
     * are discarded.
     */
    private void shareToAll(final Content content){
        if ( bindings == null ){
            return;
        }
        if ( content == null ){
            return;
        }
        if ( shareEnabled == false ){
            return;
        }
        // Sender details are copied only when a current user exists; otherwise whatever the
        // Content already holds is kept.
        if ( ApplicationCivo.currentUser != null ) {
            content.fromUserAvatar = ApplicationCivo.currentUser.avatar;
            content.fromUserThumbAvatar = ApplicationCivo.currentUser.thumbAvatar;
            content.fromUserName = ApplicationCivo.currentUser.nickname;
        }
        try{

            final SocialConnectHelper helper = SocialConnectHelper.getInstance();
            // Both coordinates stay 0 when there is no last known location.
            // DistanceUtil.isValidCoordinate then decides whether a reverse lookup is attempted.
            double longitude = 0;
            double latitude = 0;
            if ( ApplicationCivo.lastLocation != null ){
                longitude = ApplicationCivo.lastLocation.getLongitude();
                latitude = ApplicationCivo.lastLocation.getLatitude();
            }
            // The saved location always overwrites content.location, even when it is empty.
            String currentLocation = UserPrefs.getInstance().getLocation();
            content.location = currentLocation;
            if ( StringUtils.isEmpty(currentLocation) ){
                if ( DistanceUtil.isValidCoordinate(latitude, longitude)) {
                    // The address lookup is asynchronous and its result is cached in UserPrefs for
                    // later shares. The tasks below read content.location when each one runs, so a
                    // message includes the address only if this callback has already run.
                    GeoAddressCache.getInstance().requestAddress(longitude, latitude, new GeoCallback() {
                        @Override
                        public void onLocation(double geoLongitude, double geoLatitude, String formattedAddress) {
                            UserPrefs.getInstance().setLocation(formattedAddress);
                            content.location = formattedAddress;
                        }

                        @Override
                        public void onAddress(String name, String address, String longitude, String latitude) {

                        }
                    });
                }
            }

            // Exported once and shared by every network task that follows.
            final String shareFilePath = ImageUtils.exportShareImage(this, content);
            for (final BindType bindType : bindings) {
                // latitude and longitude are reassigned above, so they are not effectively final.
                // These final copies are what the anonymous task can capture.
                final double currentLatitude = latitude;
                final double currentLongitude = longitude;
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void[] params) {
                        if (bindType == BindType.BindFacebook) {
                            // Bound state is checked again when the task runs, because it can
                            // change between scheduling and execution.
                            if ( helper.isFacebookBound() ){
                                try {
                                    // Messages use the main-page format, so the distance and unit
                                    // arguments passed here are ignored.
                                    String shareMessage = buildShareMessage(true, ShareTarget.ShareToFacebook, content.location, 0, "");
                                    helper.uploadFacebookPhoto(new File(shareFilePath), shareMessage, new Request.Callback() {
                                                @Override
                                                public void onCompleted(Response response) {

                                                }
                                            }
                                    );
                                }catch ( Exception e ){
                                    e.printStackTrace();
                                }
                            }
                        }else if (bindType == BindType.BindSinaweibo) {
                             if ( helper.isWeiboBound() ){
                                 String shareMessage = buildShareMessage(true, ShareTarget.ShareToSina, content.location, 0, "");
                                 helper.uploadImageToWeibo(shareMessage, shareFilePath, currentLatitude, currentLongitude, new com.weiboapi.sdk.client.net.RequestListener() {
                                     @Override
                                     public void onError(com.weiboapi.sdk.client.WeiboException e) {

                                     }

                                     @Override
                                     public void onComplete(String responseString) {

                                     }
                                 });
                             }
                        }else if (bindType == BindType.BindTwitter){
                            if ( helper.isTwitterBound() ){
                                String shareMessage = buildShareMessage(true, ShareTarget.ShareToTwitter, content.location, 0, "");
                                helper.postTwitterStatus(shareMessage, new File(shareFilePath), currentLatitude, currentLongitude, new TwitterAdapter() {
                                    @Override
                                    public void onException(TwitterException ex, TwitterMethod method) {

                                    }

                                    @Override
                                    public void updatedStatus(twitter4j.Status status) {

                                    }
                                });
                            }
                        }
                        return null;
                    }
                }.execute(new Void[0]);
            }

        }catch( Exception e ){
            e.printStackTrace();
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult","requestCode: "+ requestCode + " resultCode:"+ resultCode);
        // Only a successful result with Facebook's request code is handed to the active Facebook
        // Session.
        if (resultCode == RESULT_OK && requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * NewApi is suppressed because Display.getSize is used only behind the SDK version check
     * below.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_share);
        // The intent's path goes into a local that shadows the field, and it is copied to the
        // field further down for the submit handler.
        current = this;
        String filePath = getIntent().getStringExtra("filePath");

        // The extra key is spelled "isFristUse", and any sender must use that exact key. It
        // defaults to false.
        firstUse = getIntent().getBooleanExtra("isFristUse",false);
        int maxwidth;
        int maxheight;
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        // Below HONEYCOMB_MR2 the older getWidth/getHeight give the screen size; newer releases
        // fill a Point with getSize. The result bounds the decoded bitmap.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            maxwidth = currentDisplay.getWidth();
            maxheight = currentDisplay.getHeight();
        } else {
            Point size = new Point();
            currentDisplay.getSize(size);
            maxwidth = size.x;
            maxheight = size.y;
        }
        this.filePath = filePath;
        // A null bitmap disables both submitting and the photo tap handler below.
        bitmap = ImageUtils.loadBitmapFromFile(filePath, maxwidth, maxheight);
        captionPanel = (RelativeLayout) findViewById(R.id.r_caption_main_share);
        snsPanel = (RelativeLayout) findViewById(R.id.r_sns_main_share);
        // Returning true consumes every touch on the sharing panel, so touches there never reach
        // the views beneath it.
        snsPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backButton = (ImageView) findViewById(R.id.img_back_main_share);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submitButton = (ImageView) findViewById(R.id.img_submit_main_share);
        // captionInput is assigned further down in onCreate. That works because it is only read
        // when the button is clicked.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting does nothing when the photo could not be decoded.
                if (bitmap != null) {
                    Content content = new Content();
                    content.createdAt = new Date();
                    content.caption = captionInput.getText().toString();
                    UploadItem item = new UploadItem();
                    item.file = new File(ActivityMainShare.this.filePath);
                    item.content = content;
                    // On first use the item is queued marked firstUse, and the screen stays open
                    // behind a progress dialog instead of closing.
                    item.firstUse = firstUse;
                    // The item is both added to the application's pending queue and passed
                    // straight to a new UploadImageTask. Sharing happens only after that task
                    // reports the uploaded Content.
                    ApplicationCivo.pendingQueue.offer(item);
                    new UploadImageTask(new UploadCallback() {  //submit task
                        @Override
                        public void onUploaded(Content content) {
                            shareToAll(content);
                        }
                    }).execute(item);

                    if (firstUse) {
                        String showWord = getResources().getString(R.string.hud_adding_2_uploadQ);
                        progressDialog = ProgressDialog.show(ActivityMainShare.this, "", showWord + "...");
                    } else {
                        // Otherwise the camera screen and this screen are closed and the main
                        // screen is asked to refresh. Sharing still runs later from the upload
                        // callback on this finished instance.
                        if (ActivityTakingPhoto.instance != null){
                            ActivityTakingPhoto.instance.finish();
                        }
                        finish();
                        if ( ActivityMain.instance != null ){
                            ActivityMain.instance.refresh();
                        }
                    }
                }
            }
        });
        // The icons and bindingStore must be set before registerSettingsListener, because its
        // callback uses both, possibly before onCreate returns.
        weiboIcon = (ImageView) findViewById(R.id.img_weibo_main_share);
        facebookIcon = (ImageView) findViewById(R.id.img_facebook_main_share);
        twitterIcon = (ImageView) findViewById(R.id.img_twitter_main_share);
        bindingStore = new ShareSettingDbHelper(this);
        registerSettingsListener();
        captionInput = (EditText) findViewById(R.id.et_caption_main_share);
        photoView = (ImageView) findViewById(R.id.img_main_share);

        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
            // Tapping the photo shows or hides the caption and sharing panels together. When
            // hiding, the caption is trimmed, written back, and the cursor is moved to its end.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (captionPanel.getVisibility() == View.GONE) {
                        captionPanel.setVisibility(View.VISIBLE);
                        snsPanel.setVisibility(View.VISIBLE);
                    } else {
                        String captionString = captionInput.getText().toString().trim();
                        captionInput.setText(captionString);
                        if ( StringUtils.isNotEmpty(captionString) ) {
                            if (captionString.length() > 0) {
                                captionInput.setSelection(captionString.length());
                            }
                        }
                        captionPanel.setVisibility(View.GONE);
                        snsPanel.setVisibility(View.GONE);
                    }
                }
            });


        }
        // A launch by the Twitter redirect URI carries it in the starting intent, so it is routed
        // through the same handler as a later delivery.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the settings store opened in onCreate.
        bindingStore.close();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith("civo-main-share://twitter")) {
            String oauth_verifier = uri.getQueryParameter("oauth_verifier");
            String oauth_token = uri.getQueryParameter("oauth_token");
            SocialConnectHelper.getInstance().connectTwitter(this, oauth_verifier, oauth_token);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The user id is saved only when a current user is set.
        if (ApplicationCivo.currentUser != null) {
            outState.putLong("userId", ApplicationCivo.currentUser.id);
        }
    }


}

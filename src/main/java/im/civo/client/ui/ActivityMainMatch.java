/*
 * Runs the matching screen: it shows the user's own profile and a start button, plays a waiting
 * animation while a match is requested, and switches to a matched view for a partner. The matching
 * status from UserPrefs picks the state in onCreate: 1 resumes waiting and requests again, 2 shows
 * the matched view for the last partner id, and other values leave the start button shown. The
 * static nested listeners and tasks reach the screen only through the activity reference they
 * hold. Both frame providers write into the activity's bound arrays, and the back button and back
 * key both go through goBackHome.
 */
package im.civo.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Matcher;
import im.civo.client.task.ConfirmMatchTask;
import im.civo.client.util.ApiException;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

/**
 * Each nested helper below is a static class given this activity, through which it reads and
 * changes the view fields declared here, most of them assigned in onCreate.
 */
public class ActivityMainMatch extends android.support.v4.app.FragmentActivity {
    /**
     * Four-value frames (left, top, right, bottom) filled by the FrameProvider objects set in
     * onCreate. They stay all zero while the matching status is 0.
     */
    int[] matchingBounds = new int[4];
    int[] mainBounds = new int[4];
    /**
     * profileBounds is written only by UserInfoFrameProvider, and matchingBounds only by
     * MatchingFrameProvider.
     */
    int[] profileBounds = new int[4];
    String logTag = ActivityMainMatch.class.getName();
    RelativeLayout unmatchedLayout;
    FrameLayout matchedLayout;
    private TextView nameView;
    TextView matchedNameView;
    private Button startMatchButton;
    FixImageView profileImage;
    ImageView backButton;
    private ImageView avatarView;
    int profileShift;
    ImageView matchedAvatar;
    /**
     * Read from the launching intent; it hides the back button at start, makes onStop finish the
     * screen and sends goBackHome down the guide path.
     */
    boolean isFirstUse;

    /**
     * With play, the unmatched layout fades out, FadeOutListener then fades the matched layout in,
     * and FadeInListener starts loading the partner's data only after that fade ends. Without
     * play, the same end state is set at once: the start button is removed through
     * showMatchingLayout with both flags off, the unmatched layout is hidden, the matched one
     * shown and the data load started.
     */
    void switchToMatching(final long anotherId, boolean play) {
        hideMatchEntry();
        showBackButton();
        if (play) {
            final AlphaAnimation hide = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.hide);
            final AlphaAnimation show = (AlphaAnimation)  AnimationUtils.loadAnimation(this, R.anim.show);
            hide.setAnimationListener(new FadeOutListener(this, show));
            show.setAnimationListener(new FadeInListener(this, anotherId));
            unmatchedLayout.startAnimation(hide);
        } else {
            showMatchingLayout(false, false);
            unmatchedLayout.setVisibility(View.INVISIBLE);
            matchedLayout.setVisibility(View.VISIBLE);
            new LoadPalDataTask(ActivityMainMatch.this).execute(new Long[]{anotherId});
        }
    }

    void loadProfileImage(String path, ImageView target, Point size) {
        ImageUtils.displayImage(path, target, size.x, size.y, true);
    }

    /**
     * Puts the screen into the waiting state: the start button is disabled first so it cannot be
     * tapped again, and the match terms, match entry and back button are updated. play adds the
     * spinning loader and the random distance; slide moves the profile image instead of simply
     * removing the start button.
     */
    void showMatchingLayout(boolean play, boolean slide) {
        Log.e("showMatchingLayout", "showMatchingLayout");
        startMatchButton.setEnabled(false);
        hideMatchTerms();
        hideMatchEntry();
        Log.e("showMatching", Thread.currentThread().getId() + " "
                + backButton.toString());
        showBackButton();
        if (play) {
            ((ImageView) findViewById(R.id.img_matching_loading)).startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.rotate_forever));
            final TextView mileView = (TextView) findViewById(R.id.tv_activity_main_matching_ditance);
            Log.e("mileView", mileView.getWidth() + " " + mileView.getHeight());
            final Random random = new Random();
            Runnable updateTask = new DistanceTicker(this, random, mileView);
            // DistanceTicker posts itself again on the same handler after each run, so this one
            // post starts a change every 15 ms.
            handler.postDelayed(updateTask, 15);
        }

        if (slide) {
            ViewGroup infoGroup = (ViewGroup) findViewById(R.id.r_activity_user_info);
            // The slide distance is the gap between the tops of the two views; for example a user
            // info top of 600 and a profile image top of 100 give a 500 px move down over 150 ms.
            int delta = infoGroup.getTop() - profileImage.getTop();
            Log.e("yOffset", delta + "");
            LinearInterpolator interpolator = new LinearInterpolator();
            TranslateAnimation traslate = new TranslateAnimation(0, 0, 0, delta * 1.0f);
            traslate.setInterpolator(interpolator);
            Log.e("animation", traslate.willChangeBounds() + "," + traslate.willChangeTransformationMatrix());
            traslate.setDuration(150);
            // Before the start the image is drawn at its start offset, and when the animation ends
            // the offset is dropped, so the view returns to its laid-out place unless something
            // else moves it.
            traslate.setFillAfter(false);
            traslate.setFillBefore(true);
            traslate.setFillEnabled(true);
            MatchSlideUpListener listener = new MatchSlideUpListener(this, delta, interpolator, AnimPhase.First);
            traslate.setAnimationListener(listener);

            profileImage.startAnimation(traslate);
            // This branch only runs the hide animation on the button and leaves its visibility
            // unchanged, while the other branch sets it to GONE.
            startMatchButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hide));
        } else {
            Log.e("showMatchingLayout", play + " " + slide);
            startMatchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Created while the activity is built on the main thread, so runnables posted to it,
     * DistanceTicker included, run on the UI thread.
     */
    Handler handler = new Handler();
    Runnable startMatchRunnable = new StartMatchRunnable(this);

    /**
     * A new MatchingTask is made on every call, since an AsyncTask instance can be executed only
     * once.
     */
    final void requestMatch() {
        new MatchingTask(ActivityMainMatch.this).execute(new Void[0]);
    }

    /**
     * With status 2 the last matched partner is confirmed before leaving. In first use, the back
     * action only logs while hasSecondMatchGuide is true; otherwise the old ActivityMain is
     * finished and a fresh one started with isShowRecommend. Outside first use it relies on
     * ActivityMain.instance being set and shows its home.
     */
    final void goBackHome() {
        int matchingStatus = UserPrefs.getInstance().getMatchingStatus();
        Log.e("Main match", "goBackHome " + matchingStatus);
        if (matchingStatus == 2) {
            long anotherId = UserPrefs.getInstance().getLastMatchingId();
            new ConfirmMatchTask().execute(new Long[]{anotherId});
        }

        if (isFirstUse) {
            if (!UserPrefs.getInstance().hasSecondMatchGuide()) {
                // The old instance is finished first so it does not stay behind the new one.
                if (ActivityMain.instance != null) {
                    ActivityMain.instance.finish();
                }
                Intent intent = new Intent(this, ActivityMain.class);
                intent.putExtra("isShowRecommend", true);
                startActivity(intent);
                finish();
            } else {
                Log.i(logTag, "shielded back button event InUserGuideSecondMatch");
            }
        } else {
            ActivityMain.instance.showHome();
            this.finish();
        }
    }

    /**
     * Width is the full screen width and height is the screen height less the height of the back
     * drawable's bitmap; for example a 1080 by 1920 screen with a 120 px bitmap gives 1080 by
     * 1800. The drawable must be a BitmapDrawable or the cast fails.
     */
    @SuppressLint("NewApi")
    private Point getProfileImageSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        int screenWidth = 0;
        int screenHeight = 0;
        // Display.getSize exists only from HONEYCOMB_MR2 on, so older versions use the older width
        // and height getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        } else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        View view = findViewById(R.id.r_activity_main_match_head);

        int top = screenHeight - view.getHeight();
        Drawable imageBack = this.getResources().getDrawable(R.drawable.activity_main_match_back);
        int imageBackHeight = ((BitmapDrawable) imageBack).getBitmap().getHeight();
        int imageHeight = screenHeight - imageBackHeight;
        Log.e("getProfileImageSize", screenWidth + "*" + imageHeight + "*" + view.getHeight());
        Point point = new Point();
        point.x = screenWidth;
        point.y = imageHeight;
        return point;
    }

    /**
     * The size is computed on each call, so it reflects the screen and layout at that moment.
     */
    final void loadOwnProfile() {
        Point point = getProfileImageSize();
        // ProfileBackgroundLoadTask fills profileImage from the server's profileBackground when it is
        // empty.
        loadProfileImage(ApplicationCivo.currentUser.profileImage, profileImage, point);
    }

    final void loadMatchTerms() {
        new MatchTermsLoadTask(this).execute(new Void[0]);
    }

    private void hideMatchTerms() {
        // The tag must equal the one MatchTermsLoadTask uses. Null means no terms were added,
        // and nothing is hidden.
        MatchTermFragment fragmentMatchTerm = (MatchTermFragment) getSupportFragmentManager().findFragmentByTag("fragmentMatchTerm");
        if (fragmentMatchTerm != null) {
            fragmentMatchTerm.hideWithAnimation(fragmentMatchTerm.getView(), false);
        }
    }

    /**
     * The null check lets this run before the field is assigned; the header separator is shown
     * together with the button.
     */
    protected void showBackButton() {
        if (backButton == null) {
            backButton = (ImageView) findViewById(R.id.activity_main_match_back);
        }
        View headSep = findViewById(R.id.activity_main_match_head_sep);
        backButton.setVisibility(View.VISIBLE);
        headSep.setVisibility(View.VISIBLE);
    }

    protected void hideBackButton() {
        if (backButton == null) {
            backButton = (ImageView) findViewById(R.id.activity_main_match_back);
        }
        View headSep = findViewById(R.id.activity_main_match_head_sep);
        backButton.setVisibility(View.INVISIBLE);
        headSep.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the endless rotation on the entry icon and sets a new click listener on each call,
     * then makes both views visible.
     */
    protected void showMatchEntry() {
        final View matchEntryView = findViewById(R.id.r_match_entry);
        ImageView ivMatchEntry = (ImageView) findViewById(R.id.iv_match_entry);
        ivMatchEntry.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_forever));
        matchEntryView.setOnClickListener(new MatchEntryClickListener(this));
        matchEntryView.setVisibility(View.VISIBLE);
        ivMatchEntry.setVisibility(View.VISIBLE);
    }

    protected void hideMatchEntry() {
        findViewById(R.id.r_match_entry).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.iv_match_entry)).setVisibility(View.INVISIBLE);
    }

    /**
     * Order matters: views are looked up before listeners use them, the frame providers are set
     * before any profile image is loaded, and the matching status is dispatched last, after the
     * views the state methods touch are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ActivityMainMatch onCreate", "onCreate");
        setContentView(R.layout.activity_main_match);
        // The key spelling "isFristUse" must match what callers send, and ConfirmMatchClickListener
        // passes it on with the same key.
        isFirstUse = this.getIntent().getBooleanExtra("isFristUse", false);
        unmatchedLayout = (RelativeLayout) findViewById(R.id.r_activity_main_matching_unmatch);
        nameView = (TextView) findViewById(R.id.tv_activity_main_match_name);
        matchedNameView = (TextView) findViewById(R.id.tv_activity_main_matching_matched_name);
        startMatchButton = (Button) findViewById(R.id.activity_main_match_startmatch);
        matchedLayout = (FrameLayout) findViewById(R.id.f_activity_main_matching_matched);
        startMatchButton.setOnClickListener(new StartMatchClickListener(this));

        backButton = (ImageView) findViewById(R.id.activity_main_match_back);

        // In first use the back button starts hidden; StartMatchClickListener makes it visible
        // later.
        if (isFirstUse) {
            hideBackButton();
        } else {
            showBackButton();
        }

        backButton.setOnClickListener(new BackClickListener(this));

        if (ApplicationCivo.currentUser != null) {
            nameView.setText(ApplicationCivo.currentUser.nickname);
            int rank = ApplicationCivo.currentUser.rank;
            Log.e("rank", rank + "");
            // The match entry shows only when rank is at least 2.
            if (rank >= 2) {
                showMatchEntry();
            } else {
                hideMatchEntry();
            }
        } else {
            hideMatchEntry();
        }

        ((ImageView) findViewById(R.id.img_activity_main_matching_matched_confirm)).setOnClickListener(new ConfirmMatchClickListener(this));
        matchedAvatar = (ImageView) findViewById(R.id.img_activity_main_matching_matched_avatar);
        avatarView = (ImageView) findViewById(R.id.activity_main_match_avatar);

        // The avatar is skipped when the path is empty or the literal text "null" or "(null)".
        if (ApplicationCivo.currentUser != null && StringUtils.isNotEmpty(ApplicationCivo.currentUser.profileImage) && !"null".equals(ApplicationCivo.currentUser.profileImage) && !("(null)").equals(ApplicationCivo.currentUser.profileImage)) {
            ImageUtils.displayAvatarCached(ApplicationCivo.currentUser.profileImage, avatarView, 82, 82);
        }

        int matchingStatus = UserPrefs.getInstance().getMatchingStatus();
        FixRelativeLayout layout = (FixRelativeLayout) findViewById(R.id.r_activity_user_info);
        // Both providers keep the status from this moment; with status 0 they never compute a
        // frame, so their bounds stay zero and isEnabled is false.
        layout.frameProvider = new UserInfoFrameProvider(this, matchingStatus, layout);

        profileImage = (FixImageView) findViewById(R.id.activity_main_match_profileImage);
        profileImage.frameProvider = new MatchingFrameProvider(this, matchingStatus);
        // Without a stored image path, the path is fetched first, and ProfileBackgroundLoadTask then
        // loads the image; without a current user neither is loaded.
        if (ApplicationCivo.currentUser != null && StringUtils.isNotEmpty(ApplicationCivo.currentUser.profileImage)) {
            loadOwnProfile();
        } else if (ApplicationCivo.currentUser != null) {
            new ProfileBackgroundLoadTask(this).execute(new Long[]{ApplicationCivo.currentUser.id});
        }

        Log.e("matchStatus:", matchingStatus + "");
        // Status 1 replays the waiting animation without the slide and sends a new match request;
        // status 2 shows the stored partner without animation.
        if (matchingStatus == 1) {
            showMatchingLayout(true, false);
            requestMatch();
        } else if (matchingStatus == 2) {
            long anotherId = UserPrefs.getInstance().getLastMatchingId();
            switchToMatching(anotherId, false);
        }
    }

    /**
     * Returning true consumes every key, not just back, so none reaches the default handling; back
     * is routed to goBackHome instead of closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBackHome();
        }
        return true;
    }

    /**
     * True between onStart and onStop.
     */
    boolean isShown = false;

    @Override
    protected void onStart() {
        super.onStart();
        this.isShown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In first use, leaving the screen ends it, so it is not resumed from the back stack.
        if (isFirstUse) {
            this.finish();
        }
        this.isShown = false;
    }

    /**
     * When run, starts a fresh MatchingTask for the held activity.
     */
    private static class StartMatchRunnable implements Runnable {

        StartMatchRunnable(ActivityMainMatch activity) {
            this.activity = activity;
        }

        public void run() {
            (new MatchingTask(activity)).execute(new Void[0]);
        }

        final ActivityMainMatch activity;
    }

    // Shows a changing random distance while matching runs
    private static class DistanceTicker implements Runnable {

        DistanceTicker(ActivityMainMatch activity, Random random, TextView distanceView) {
            this.activity = activity;
            this.random = random;
            this.distanceView = distanceView;
        }

        public void run() {
            // A random value from 0 to 19999, shown as plain digits and replaced on every run.
            int distance = random.nextInt(20000);
            distanceView.setText((new StringBuilder()).append(distance).append("").toString());
            activity.handler.postDelayed(this, 15L);
        }

        final ActivityMainMatch activity;
        final Random random;
        final TextView distanceView;
    }

    private static class FadeOutListener implements Animation.AnimationListener {

        FadeOutListener(ActivityMainMatch activity, AlphaAnimation fadeIn) {
            this.activity = activity;
            this.fadeIn = fadeIn;
        }

        /**
         * The unmatched layout is hidden only once its fade ends, and the matched layout's fade-in
         * starts right after, so the two fades run one after the other.
         */
        public void onAnimationEnd(Animation animation) {
            activity.unmatchedLayout.setVisibility(View.INVISIBLE);
            activity.matchedLayout.startAnimation(fadeIn);
        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {

        }

        final AlphaAnimation fadeIn;
        final ActivityMainMatch activity;
    }

    private static class FadeInListener implements Animation.AnimationListener {

        FadeInListener(ActivityMainMatch activity, long partnerId) {
            this.activity = activity;
            this.partnerId = partnerId;
        }

        /**
         * The matched layout becomes visible and the partner's data load starts only after the
         * fade-in ends.
         */
        public void onAnimationEnd(Animation animation) {
            activity.matchedLayout.setVisibility(View.VISIBLE);
            (new LoadPalDataTask(activity)).execute(new Long[]{partnerId});

        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {

        }

        final long partnerId;
        final ActivityMainMatch activity;
    }

    private static class StartMatchClickListener implements View.OnClickListener {

        StartMatchClickListener(ActivityMainMatch activity) {
            this.activity = activity;
        }

        /**
         * The guide pref is cleared to an empty string before matching starts; then the back
         * button appears and the waiting state plays with the slide before the request is sent.
         */
        public void onClick(View view) {
            UserPrefs.getInstance().setSecondMatchGuide("");
            activity.backButton.setVisibility(View.VISIBLE);
            activity.showMatchingLayout(true, true);
            activity.requestMatch();
        }

        final ActivityMainMatch activity;
    }

    private static class BackClickListener implements View.OnClickListener {

        BackClickListener(ActivityMainMatch activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            activity.goBackHome();
        }

        final ActivityMainMatch activity;
    }

    private static class ConfirmMatchClickListener implements View.OnClickListener {

        ConfirmMatchClickListener(ActivityMainMatch activity) {
            this.activity = activity;
        }

        /**
         * Confirms the last stored partner, opens ActivityUserVertical for that partner as matched
         * with the first-use flag passed on, and finishes this screen.
         */
        public void onClick(View view) {
            long partnerId = UserPrefs.getInstance().getLastMatchingId();
            (new ConfirmMatchTask()).execute(new Long[]{partnerId});
            Intent intent = new Intent(activity, ActivityUserVertical.class);
            intent.putExtra("partnerID", partnerId);
            intent.putExtra("relation", "matched");
            intent.putExtra("isFristUse", activity.isFirstUse);
            activity.startActivity(intent);
            activity.finish();
        }

        final ActivityMainMatch activity;
    }

    /**
     * Places the user info layout just under the matching group: the top is 40 px below the
     * group's bottom edge and the bottom adds the layout's own height. For example a group at top
     * 100 with height 300 and an info height of 200 gives top 440 and bottom 640.
     */
    private static class UserInfoFrameProvider implements FrameProvider {

        UserInfoFrameProvider(ActivityMainMatch activity, int matchingStatus, FixRelativeLayout infoLayout) {
            this.activity = activity;
            this.matchingStatus = matchingStatus;
            this.infoLayout = infoLayout;
        }

        @Override
        public int getFrameLeft() {
            if (matchingStatus > 0)
                activity.profileBounds[0] = infoLayout.getLeft();
            return activity.profileBounds[0];
        }

        @Override
        public int getFrameTop() {
            if (matchingStatus > 0) {
                ViewGroup matchingGroup = (ViewGroup) activity.findViewById(R.id.r_activity_main_matching);
                activity.profileBounds[1] = 40 + (matchingGroup.getHeight() + matchingGroup.getTop());
            }
            return activity.profileBounds[1];
        }

        @Override
        public int getFrameRight() {
            if (matchingStatus > 0)
                activity.profileBounds[2] = infoLayout.getRight();
            return activity.profileBounds[2];
        }

        @Override
        public int getFrameBottom() {
            if (matchingStatus > 0) {
                ViewGroup matchingGroup = (ViewGroup) activity.findViewById(R.id.r_activity_main_matching);
                activity.profileBounds[3] = 40 + (matchingGroup.getHeight() + matchingGroup.getTop() + infoLayout.getHeight());
            }
            return activity.profileBounds[3];
        }

        @Override
        public boolean isEnabled() {
            // Evaluation stops at the first non-zero side, so a call may refresh only some of the
            // stored bounds; the result is true when any side is non-zero.
            return getFrameTop() != 0 || getFrameRight() != 0 || getFrameLeft() != 0 || getFrameBottom() != 0;
        }

        final int matchingStatus;
        final FixRelativeLayout infoLayout;
        final ActivityMainMatch activity;
    }

    /**
     * Frames the matching area from the matching group: left and right follow the group, top is
     * the group's bottom edge and bottom adds the profile image's height. Top and bottom are kept
     * with Math.max against the stored value, so they only grow: a top of 400 followed by a layout
     * giving 350 stays 400.
     */
    private static class MatchingFrameProvider implements FrameProvider {

        MatchingFrameProvider(ActivityMainMatch activity, int matchingStatus) {
            this.activity = activity;
            this.matchingStatus = matchingStatus;
        }

        @Override
        public int getFrameLeft() {
            if (matchingStatus > 0) {
                ViewGroup matchingGroup = (ViewGroup) activity.findViewById(R.id.r_activity_main_matching);
                activity.matchingBounds[0] = matchingGroup.getLeft();
            }
            return activity.matchingBounds[0];
        }

        @Override
        public int getFrameTop() {
            if (matchingStatus > 0) {
                ViewGroup matchingGroup = (ViewGroup) activity.findViewById(R.id.r_activity_main_matching);
                activity.matchingBounds[1] = Math.max(matchingGroup.getHeight() + matchingGroup.getTop(), activity.matchingBounds[1]);
            }
            return activity.matchingBounds[1];
        }

        @Override
        public int getFrameRight() {
            if (matchingStatus > 0) {
                ViewGroup matchingGroup = (ViewGroup) activity.findViewById(R.id.r_activity_main_matching);
                activity.matchingBounds[2] = matchingGroup.getRight();
            }
            return activity.matchingBounds[2];
        }

        @Override
        public int getFrameBottom() {
            if (matchingStatus > 0) {
                ViewGroup matchingGroup = (ViewGroup) activity.findViewById(R.id.r_activity_main_matching);
                activity.matchingBounds[3] = Math.max(matchingGroup.getHeight() + matchingGroup.getTop() + activity.profileImage.getHeight(), activity.matchingBounds[3]);
            }
            return activity.matchingBounds[3];
        }

        @Override
        public boolean isEnabled() {
            // As in UserInfoFrameProvider, the first non-zero side ends the check, so later
            // getters may not run on that call.
            return getFrameTop() != 0 || getFrameRight() != 0 || getFrameLeft() != 0 || getFrameBottom() != 0;
        }

        final int matchingStatus;
        final ActivityMainMatch activity;
    }

    /**
     * A raw AsyncTask: the Object overloads at the end cast and forward to the typed methods,
     * which do the work.
     */
    private static class ProfileBackgroundLoadTask extends AsyncTask {

        ProfileBackgroundLoadTask(ActivityMainMatch activity) {
            super();
            this.activity = activity;
        }

        /**
         * The ids argument is not read; the id comes from the current user. Any API, IO or JSON
         * error is printed and the result is null.
         */
        protected String doInBackground(Long ids[]) {
            String profileBackground = null;
            long userId = ApplicationCivo.currentUser.id;
            try {
                Matcher matcher = RemoteHelper.getInstance().getUserDetail(UserPrefs.getInstance().getToken(), userId);
                if (null != matcher)
                    profileBackground = matcher.profileBackground;
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return profileBackground;
        }

        /**
         * The result, null included, replaces the current user's profile image path before the
         * profile is loaded with it.
         */
        protected void onPostExecute(String profileBackground) {
            Log.e("oncreate profileImage:", (new StringBuilder()).append("onPostExecute:").append(profileBackground).toString());
            ApplicationCivo.currentUser.profileImage = profileBackground;
            activity.loadOwnProfile();
        }

        protected Object doInBackground(Object params[]) {
            return doInBackground((Long[]) params);
        }

        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        final ActivityMainMatch activity;
    }

    private static class MatchEntryClickListener implements View.OnClickListener {

        MatchEntryClickListener(ActivityMainMatch activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            Log.e("matchEntryView", "onclick");
            // Stays disabled until MatchTermsLoadTask finishes, which blocks duplicate loads.
            view.setEnabled(false);
            activity.loadMatchTerms();
        }

        final ActivityMainMatch activity;
    }

    /**
     * A raw AsyncTask whose Object overloads cast and forward to the typed methods.
     */
    private static class MatchTermsLoadTask extends AsyncTask {

        MatchTermsLoadTask(ActivityMainMatch activity) {
            super();
            this.activity = activity;
        }

        protected List doInBackground(Void params[]) {
            String token = UserPrefs.getInstance().getToken();
            List list = null;
            try {
                list = RemoteHelper.getInstance().getMatchFilter(token);
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * A null list, from a failed fetch, adds nothing. On success a MatchTermFragment is added
         * under the tag hideMatchTerms looks for, the container is shown and the entry hidden. The
         * entry view is re-enabled on every path, an exception included.
         */
        protected void onPostExecute(List list) {

            try {
                if (list != null) {
                    Log.e("List<MatchFilter>", list.toString());
                    MatchTermFragment fragmentMatchTerm = new MatchTermFragment(list);
                    android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.r_match_terms_container, fragmentMatchTerm, "fragmentMatchTerm");
                    transaction.commit();
                    activity.findViewById(R.id.r_match_terms_container).setVisibility(View.VISIBLE);
                    activity.hideMatchEntry();
                }
                activity.findViewById(R.id.r_match_entry).setEnabled(true);
            }
            catch(Exception e){
                activity.findViewById(R.id.r_match_entry).setEnabled(true);
            }
        }

        protected Object doInBackground(Object params[]) {
            return doInBackground((Void[]) params);
        }

        protected void onPostExecute(Object result) {
            onPostExecute((List) result);
        }

        final ActivityMainMatch activity;
    }
}

package im.civo.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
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
import im.civo.client.task.ConfirmMatchTask;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.util.Random;

/**
 * Match screen. The matching status stored in UserPrefs sets the start state: 1 shows the waiting
 * animation and sends a new match request, 2 goes straight to the last matched partner, and any
 * other value leaves the start button showing.
 */
public class ActivityMainMatch extends android.support.v4.app.FragmentActivity {
    /**
     * Four-value frames (left, top, right, bottom) filled by the FrameProvider objects set in
     * onCreate. They stay all zero while the matching status is 0.
     */
    int[] matchingBounds = new int[4];
    int[] mainBounds = new int[4];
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
    int stateCounter;
    ImageView matchedAvatar;
    boolean isFirstUse;

    /**
     * Swaps the unmatched layout for the matched one. With play, partner data loads only after the
     * fade-out and fade-in have both finished. Without play, it loads at once.
     */
    void switchToMatching(final long anotherId, boolean play) {
        hideMatchEntry();
        showBackButton();
        if (play) {
            final AlphaAnimation hide = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.hide);
            final AlphaAnimation show = (AlphaAnimation)  AnimationUtils.loadAnimation(this, R.anim.show);
            // Chain order: the fade-out listener starts the fade-in, and the fade-in listener
            // loads the partner, so only the fade-out is started here.
            hide.setAnimationListener(new ActivityMainMatch$3(this, show));
            show.setAnimationListener(new ActivityMainMatch$4(this, anotherId));
            unmatchedLayout.startAnimation(hide);
        } else {
            showMatchingLayout(false, false);
            unmatchedLayout.setVisibility(View.INVISIBLE);
            matchedLayout.setVisibility(View.VISIBLE);
            new LoadPalDataTask(ActivityMainMatch.this).execute(new Long[]{anotherId});
        }
    }

    /**
     * size gives the target width and height in pixels.
     */
    void loadProfileImage(String path, ImageView target, Point size) {
        ImageUtils.displayImage(path, target, size.x, size.y, true);
    }

    /**
     * play starts the spinner and the random distance ticker. slide moves the profile image down
     * and fades out the start button. Otherwise the button is removed at once.
     */
    void showMatchingLayout(boolean play, boolean slide) {
        Log.e("showMatchingLayout", "showMatchingLayout");
        // Disabled first so that a second tap cannot send another match request while this runs.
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
            Runnable updateTask = new ActivityMainMatch$2(this, random, mileView);
            // The ticker reposts itself every 15 ms and runs until it is removed from handler.
            handler.postDelayed(updateTask, 15);
        }

        if (slide) {
            ViewGroup infoGroup = (ViewGroup) findViewById(R.id.r_activity_user_info);
            // Positive when the info group lies below the image. For example, info top 600 and
            // image top 120 slide the image 480 px down.
            int delta = infoGroup.getTop() - profileImage.getTop();
            Log.e("yOffset", delta + "");
            LinearInterpolator interpolator = new LinearInterpolator();
            TranslateAnimation traslate = new TranslateAnimation(0, 0, 0, delta * 1.0f);
            traslate.setInterpolator(interpolator);
            Log.e("animation", traslate.willChangeBounds() + "," + traslate.willChangeTransformationMatrix());
            traslate.setDuration(150);
            // With fill-after off, the image returns to its start position when the animation
            // ends, unless the listener moves it.
            traslate.setFillAfter(false);
            traslate.setFillBefore(true);
            traslate.setFillEnabled(true);
            MatchSlideUpListener listener = new MatchSlideUpListener(this, delta, interpolator, AnimPhase.First);
            traslate.setAnimationListener(listener);

            profileImage.startAnimation(traslate);
            startMatchButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hide));
        } else {
            Log.e("showMatchingLayout", play + " " + slide);
            startMatchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Created with the activity, so posted runnables run on the UI thread.
     */
    Handler handler = new Handler();
    Runnable startMatchRunnable = new ActivityMainMatch$1(this);

    final void requestMatch() {
        new MatchingTask(ActivityMainMatch.this).execute(new Void[0]);
    }

    /**
     * Status 2 confirms the last match before leaving. On first use, back is ignored while the
     * second-match guide flag is set. Otherwise it restarts ActivityMain with the recommend view.
     */
    final void goBackHome() {
        int initial = UserPrefs.getInstance().getMatchingStatus();
        Log.e("Main match", "goBackHome " + initial);
        if (initial == 2) {
            long anotherId = UserPrefs.getInstance().getLastMatchingId();
            new ConfirmMatchTask().execute(new Long[]{anotherId});
        }

        if (isFirstUse) {
            if (!UserPrefs.getInstance().hasSecondMatchGuide()) {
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
            // Requires ActivityMain.instance to be non-null on this path.
            ActivityMain.instance.showHome();
            this.finish();
        }
    }

    /**
     * Screen width by screen height minus the back bitmap's height. For example, a 1080x1920
     * screen with a 160 px bitmap gives 1080x1760.
     */
    @SuppressLint("NewApi")
    private Point getProfileImageSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        int screenWidth = 0;
        int screenHeight = 0;
        // Display.getSize exists only from API 13, so older devices use the width and height
        // getters.
        if (Build.VERSION.SDK_INT < 13) {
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
        // The cast requires activity_main_match_back to be a bitmap resource. Any other drawable
        // throws ClassCastException.
        int imageBackHeight = ((BitmapDrawable) imageBack).getBitmap().getHeight();
        int imageHeight = screenHeight - imageBackHeight;
        Log.e("getProfileImageSize", screenWidth + "*" + imageHeight + "*" + view.getHeight());
        Point point = new Point();
        point.x = screenWidth;
        point.y = imageHeight;
        return point;
    }

    final void loadOwnProfile() {
        Point point = getProfileImageSize();
        // ActivityMainMatch$10 fills profileImage from the server's profileBackground when it is
        // empty.
        loadProfileImage(ApplicationCivo.currentUser.profileImage, profileImage, point);
    }

    final void loadMatchTerms() {
        new ActivityMainMatch$12(this).execute(new Void[0]);
    }

    private void hideMatchTerms() {
        // The tag must equal the one ActivityMainMatch$12 uses. Null means no terms were added,
        // and nothing is hidden.
        MatchTermFragment fragmentMatchTerm = (MatchTermFragment) getSupportFragmentManager().findFragmentByTag("fragmentMatchTerm");
        if (fragmentMatchTerm != null) {
            fragmentMatchTerm.hideWithAnimation(fragmentMatchTerm.getView(), false);
        }
    }

    protected void showBackButton() {
        // Looked up again if the field is not yet assigned.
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

    protected void showMatchEntry() {
        final View matchEntryView = findViewById(R.id.r_match_entry);
        ImageView ivMatchEntry = (ImageView) findViewById(R.id.iv_match_entry);
        ivMatchEntry.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_forever));
        matchEntryView.setOnClickListener(new ActivityMainMatch$11(this));
        matchEntryView.setVisibility(View.VISIBLE);
        ivMatchEntry.setVisibility(View.VISIBLE);
    }

    protected void hideMatchEntry() {
        findViewById(R.id.r_match_entry).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.iv_match_entry)).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ActivityMainMatch onCreate", "onCreate");
        setContentView(R.layout.activity_main_match);
        // The key spelling "isFristUse" must match what callers send, and ActivityMainMatch$7
        // passes it on with the same key.
        isFirstUse = this.getIntent().getBooleanExtra("isFristUse", false);
        unmatchedLayout = (RelativeLayout) findViewById(R.id.r_activity_main_matching_unmatch);
        nameView = (TextView) findViewById(R.id.tv_activity_main_match_name);
        matchedNameView = (TextView) findViewById(R.id.tv_activity_main_matching_matched_name);
        startMatchButton = (Button) findViewById(R.id.activity_main_match_startmatch);
        matchedLayout = (FrameLayout) findViewById(R.id.f_activity_main_matching_matched);
        startMatchButton.setOnClickListener(new ActivityMainMatch$5(this));

        backButton = (ImageView) findViewById(R.id.activity_main_match_back);

        if (isFirstUse) {
            hideBackButton();
        } else {
            showBackButton();
        }

        backButton.setOnClickListener(new ActivityMainMatch$6(this));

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

        ((ImageView) findViewById(R.id.img_activity_main_matching_matched_confirm)).setOnClickListener(new ActivityMainMatch$7(this));
        matchedAvatar = (ImageView) findViewById(R.id.img_activity_main_matching_matched_avatar);
        avatarView = (ImageView) findViewById(R.id.activity_main_match_avatar);

        // Empty values and the literal strings "null" and "(null)" all count as no avatar.
        if (ApplicationCivo.currentUser != null && StringUtils.isNotEmpty(ApplicationCivo.currentUser.profileImage) && !"null".equals(ApplicationCivo.currentUser.profileImage) && !("(null)").equals(ApplicationCivo.currentUser.profileImage)) {
            ImageUtils.displayAvatarCached(ApplicationCivo.currentUser.profileImage, avatarView, 82, 82);
        }

        int initial = UserPrefs.getInstance().getMatchingStatus();
        FixRelativeLayout layout = (FixRelativeLayout) findViewById(R.id.r_activity_user_info);
        // Both providers capture the status at creation, so a later change of status does not
        // reach them.
        layout.frameProvider = new ActivityMainMatch$8(this, initial, layout);

        profileImage = (FixImageView) findViewById(R.id.activity_main_match_profileImage);
        profileImage.frameProvider = new ActivityMainMatch$9(this, initial);
        // Without a stored image path, the path is fetched first, and ActivityMainMatch$10 then
        // loads the image; without a current user neither is loaded.
        if (ApplicationCivo.currentUser != null && StringUtils.isNotEmpty(ApplicationCivo.currentUser.profileImage)) {
            loadOwnProfile();
        } else if (ApplicationCivo.currentUser != null) {
            new ActivityMainMatch$10(this).execute(new Long[]{ApplicationCivo.currentUser.id});
        }

        Log.e("matchStatus:", initial + "");
        if (initial == 1) {
            showMatchingLayout(true, false);
            requestMatch();
        } else if (initial == 2) {
            long anotherId = UserPrefs.getInstance().getLastMatchingId();
            switchToMatching(anotherId, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key reaches the default handling. Back goes through
        // goBackHome.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBackHome();
        }
        return true;
    }

    boolean isShown = false;

    @Override
    protected void onStart() {
        super.onStart();
        this.isShown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The first-use screen finishes as soon as it is stopped, so it is never resumed.
        if (isFirstUse) {
            this.finish();
        }
        this.isShown = false;
    }

}

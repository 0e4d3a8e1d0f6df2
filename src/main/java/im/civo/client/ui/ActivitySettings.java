package im.civo.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.session.SessionState;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RequestCallback;
import im.civo.client.util.SocialConnectHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.File;

/**
 * 高级选项
 * 
 */
public class ActivitySettings extends Activity {

    private TextView nameView;
    private RelativeLayout passwordLayout;
    private TextView passwordView;
    private RelativeLayout inviteLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout contactLayout;
    private RelativeLayout usernameLayout;
    /**
     * Package-visible; disabled while ActivityUserAvatar is open and re-enabled in
     * onActivityResult.
     */
    RelativeLayout avatarLayout;
    ImageView avatarView;
    /**
     * Shown over the avatar upload started from onActivityResult; the activity itself is handed to
     * UploadAvatarTask.
     */
    ProgressDialog progressDialog;
    /**
     * Passed to startActivityForResult for the avatar row and matched by the branch in
     * onActivityResult.
     */
    private final int avatarRequestCode = 1;
    /**
     * Used only as the log tag when moveFile finds the target already present.
     */
    private final String avatarActivityName = ActivityUserAvatar.class.getName();

    /**
     * Restyles a bind button. textColorId goes to getColor, so it must be a color resource;
     * backgroundId must be a drawable. Used for both the "unbind" and the "connect" look.
     */
    final void styleButton(int buttonId, int textColorId, int textId, int backgroundId) {
        TextView button = (TextView) findViewById(buttonId);
        Resources res = getResources();
        button.setBackgroundDrawable(res.getDrawable(backgroundId));
        button.setText(res.getString(textId));
        button.setTextColor(res.getColor(textColorId));
    }

    /**
     * Posts the hide to the UI thread, so callbacks on any thread may call it; a null dialog is
     * ignored. hide() hides the dialog without dismissing it.
     */
    final void hideDialog(final ProgressDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.hide();
            }
        });
    }

    /**
     * Clears the Weibo token, Facebook session and Twitter token in turn; called only from logout.
     */
    private void unbindSocial() {
        SocialConnectHelper manager = SocialConnectHelper.getInstance();

        manager.clearWeiboToken(this);
        manager.clearFacebookSession();
        manager.clearTwitterToken();
    }

    private void initBindButtons() {
        // The clickable rows (r_settings_*) and the styled buttons (btn_setting_*) are separate
        // views: taps go to the row, restyling goes to the button.
        View fb = findViewById(R.id.r_settings_facebook), // facebook button
        tw = findViewById(R.id.r_settings_twitter), // twitter button
        wb = findViewById(R.id.r_settings_weibo); // weibo button

        // One helper serves all three listeners, and each listener asks it again for the bound
        // state at every tap instead of caching it.
        final SocialConnectHelper manager = SocialConnectHelper.getInstance();

        // Only bound services are restyled here, to the gray unbind look; unbound ones keep the
        // look from the layout.
        if (manager.isFacebookBound())
            styleButton(R.id.btn_setting_fb, R.color.gray, R.string.setting_unbind, R.drawable.setting_btn_white);
        if (manager.isTwitterBound())
            styleButton(R.id.btn_setting_tw, R.color.gray, R.string.setting_unbind, R.drawable.setting_btn_white);
        if (manager.isWeiboBound())
            styleButton(R.id.btn_setting_weibo, R.color.gray, R.string.setting_unbind, R.drawable.setting_btn_white);

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("fbBindSettingR", "on click");
                // Bound: open ActivityBindSetting with the title as a string resource id; 0xb is
                // 11, the code onActivityResult answers by restoring the connect look. Unbound:
                // bind in place, where only onSuccess restyles and the other callbacks do nothing.
                if (manager.isFacebookBound()) {
                    Intent intent = new Intent(ActivitySettings.this, ActivityBindSetting.class);
                    intent.putExtra("title", R.string.share_facebook);
                    startActivityForResult(intent, 0xb);
                } else {
                    manager.bindFacebook(ActivitySettings.this, true, new RequestCallback() {

                        @Override
                        public void onSuccess() {
                            Log.e("bindFacebook", "onComplete");
                            styleButton(R.id.btn_setting_fb, R.color.gray, R.string.setting_unbind, R.drawable.setting_btn_white);
                        }

                        @Override
                        public void onError(Throwable error) {
                        }

                        @Override
                        public void onError(Exception error) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }
        });

        tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("twBindSettingR", "on click");
                // Same flow as Facebook; 0xc is 12, the Twitter branch in onActivityResult.
                if (manager.isTwitterBound()) {
                    Intent intent = new Intent(ActivitySettings.this, ActivityBindSetting.class);
                    intent.putExtra("title", R.string.share_twitter);
                    startActivityForResult(intent, 0xc);
                } else {
                    String msg = getResources().getString(R.string.common_loading);
                    // The unbound path shows a cancelable loading dialog first, and every callback
                    // (success, either error, finish) hides it.
                    final ProgressDialog dialog = new ProgressDialog(ActivitySettings.this, R.style.dialog);
                    dialog.setMessage(msg);
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(true);
                    dialog.show();

                    manager.bindTwitter(ActivitySettings.this, true, "civo-setting", new RequestCallback() {

                        @Override
                        public void onSuccess() {
                            Log.e("bindTwitter", "onComplete");
                            hideDialog(dialog);
                            styleButton(R.id.btn_setting_tw, R.color.gray, R.string.setting_unbind, R.drawable.setting_btn_white);
                        }

                        @Override
                        public void onError(Exception error) {
                            Log.e("bindTwitter onException", error.toString());
                            hideDialog(dialog);
                        }

                        @Override
                        public void onError(Throwable error) {
                            Log.e("bindTwitter onError", error.toString());
                            hideDialog(dialog);
                        }

                        @Override
                        public void onFinish() {
                            Log.e("bindTwitter onCancel", "onCancel");
                            hideDialog(dialog);
                        }
                    });
                }
            }
        });

        wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("wbBindSettingR", "on click");
                // 0xa is 10, the Weibo branch in onActivityResult; the unbound path mirrors
                // Facebook, with no loading dialog.
                if (manager.isWeiboBound()) {
                    Intent intent = new Intent(ActivitySettings.this, ActivityBindSetting.class);
                    intent.putExtra("title", R.string.setting_sina_weibo);
                    startActivityForResult(intent, 0xa);
                } else {
                    manager.bindWeibo(ActivitySettings.this, true, new RequestCallback() {

                        @Override
                        public void onSuccess() {
                            Log.e("bindWeibo", "onComplete");
                            styleButton(R.id.btn_setting_weibo, R.color.gray, R.string.setting_unbind, R.drawable.setting_btn_white);
                        }

                        @Override
                        public void onError(Throwable error) {
                        }

                        @Override
                        public void onError(Exception error) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Moves oldPath to SessionState.imageDir + fileName, joined as plain strings with no separator
     * added. If the target exists, the old file stays where it is. The target File is returned
     * either way, whether or not the rename happened.
     */
    public File moveFile(String oldPath, String fileName) {
        File oldFile = new File(oldPath);
        File newFile = new File(SessionState.imageDir + fileName);
        // Example: with imageDir "/x/" and fileName "a.jpg" the target is "/x/a.jpg"; if imageDir
        // lacks a trailing slash the name is glued straight on.
        if (newFile.exists()) {
            Log.e(avatarActivityName, "file ：" + fileName + "已经存在");
        } else {
            oldFile.renameTo(newFile);
        }
        return newFile;
    }

    /**
     * 选定登出后的操作
     */
    public void logout() {
        // Steps run in this order: the token is blanked, the main and user screens held in static
        // instance fields are finished, social bindings and currentUser are cleared, this screen
        // closes and login starts, and UserPrefs is wiped last.
        UserPrefs.getInstance().setToken("");
        if (null != ActivityUserHorizontal.instance)
            ActivityUserHorizontal.instance.finish();
        if (null != ActivityUserVertical.instance)
            ActivityUserVertical.instance.finish();
        if (null != ActivityMain.instance)
            ActivityMain.instance.finish();

        unbindSocial();
        ApplicationCivo.currentUser = null;

        finish();
        Intent intent = new Intent(ActivitySettings.this, ActivityLogin.class);
        // CLEAR_TOP removes any activities above an existing ActivityLogin in the task instead of
        // stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        UserPrefs.getInstance().clear();
    }

    /**
     * Takes a View to fit a layout onClick attribute. Only the confirm button calls logout; cancel
     * just dismisses the dialog.
     */
    public void askLogout(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.alert_2_logout_title);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(R.string.alert_2_logout_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                logout();
            }
        });
        builder.setNegativeButton(R.string.alert_2_logout_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs before the result check, so the avatar row is re-enabled even when the picker is
        // cancelled.
        avatarLayout.setClickable(true); // restore clickable
        Log.e("onActivityResult", "requestCode: " + requestCode + " resultCode:" + resultCode);
        // Any result but RESULT_OK, including cancel, stops here, so the
        // Facebook forwarding below also runs only on success.
        if (resultCode != RESULT_OK)
            return;

        // The picker returns the chosen image path in the "filePath" extra, and the upload task
        // receives it as its execute argument.
        if (requestCode == avatarRequestCode) {
            String avatarPath = data.getStringExtra("filePath");
            progressDialog = ProgressDialog.show(ActivitySettings.this, "", getResources().getString(R.string.uploading_prompt));
            new UploadAvatarTask(ActivitySettings.this).execute(avatarPath);
        }

        // 10, 11 and 12 are the codes used for ActivityBindSetting on Weibo, Facebook and Twitter;
        // an OK result puts that button back to the green connect look.
        if (requestCode == 10) {
            Log.e("onActivityResult", "set weibo status");
            styleButton(R.id.btn_setting_weibo, R.color.white, R.string.setting_connect, R.drawable.setting_btn_green);
        }

        if (requestCode == 11) {
            styleButton(R.id.btn_setting_fb, R.color.white, R.string.setting_connect, R.drawable.setting_btn_green);
        }

        if (requestCode == 12) {
            styleButton(R.id.btn_setting_tw, R.color.white, R.string.setting_connect, R.drawable.setting_btn_green);
        }
        // For facebook sso
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            // Hands the result to the active Facebook Session to finish single sign-on; only
            // reached when resultCode is OK.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * onCreate reads ApplicationCivo.currentUser for the avatar and nickname, so a user must be
     * set before this screen starts.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        passwordView = (TextView) findViewById(R.id.tv_settings_password);
        passwordLayout = (RelativeLayout) findViewById(R.id.r_settings_password);
        inviteLayout = (RelativeLayout) findViewById(R.id.r_settings_invitecode);
        feedbackLayout = (RelativeLayout) findViewById(R.id.r_settings_feedback);
        contactLayout = (RelativeLayout) findViewById(R.id.r_settings_contact);
        usernameLayout = (RelativeLayout) findViewById(R.id.r_settings_username);
        avatarLayout = (RelativeLayout) findViewById(R.id.r_settings_avatar);
        avatarView = (ImageView) findViewById(R.id.img_settings_avatar);

        if (StringUtils.isNotEmpty(ApplicationCivo.currentUser.thumbAvatar)) {
            ImageUtils.displayAvatar(ApplicationCivo.currentUser.thumbAvatar, avatarView, 90, 90);
        }

        // With an empty account the password row is relabelled setting_bind_email and opens
        // ActivitySettingsEmail; otherwise it keeps its layout label and opens
        // ActivitySettingsPassword.
        if (ApplicationCivo.currentUser != null && StringUtils.isEmpty(ApplicationCivo.currentUser.account)) {
            passwordView.setText(R.string.setting_bind_email);
            passwordLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivitySettings.this, ActivitySettingsEmail.class);
                    startActivity(intent);
                }
            });
        } else {
            passwordLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivitySettings.this, ActivitySettingsPassword.class);
                    startActivity(intent);
                }
            });
        }

        inviteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivityInviteCode.class);
                startActivity(intent);
            }
        });

        avatarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivityUserAvatar.class);
                // The row stays unclickable until onActivityResult runs.
                startActivityForResult(intent, avatarRequestCode);
                // disable clickable
                avatarLayout.setClickable(false);
            }
        });

        usernameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivitySettingsModifyName.class);
                startActivity(intent);
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivitySettingsContact.class);
                startActivity(intent);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivitySettingsFeedBack.class);
                startActivity(intent);
            }
        });

        nameView = (TextView) findViewById(R.id.tv_settings_username);
        nameView.setText(ApplicationCivo.currentUser.nickname);
        initBindButtons();
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith("civo-setting://twitter")) {
            String verifier = uri.getQueryParameter("oauth_verifier");
            String token = uri.getQueryParameter("oauth_token");

            SocialConnectHelper.getInstance().connectTwitter(this, verifier, token);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return from any sub-screen, re-reads the nickname from currentUser so any change
        // shows.
        nameView = (TextView) findViewById(R.id.tv_settings_username);
        nameView.setText(ApplicationCivo.currentUser.nickname);

        // Only switches the row from bind-email to change-password once an account exists; it
        // never switches back.
        if (ApplicationCivo.currentUser != null && StringUtils.isNotEmpty(ApplicationCivo.currentUser.account)) {
            passwordView.setText(R.string.setting_change_password);
            passwordLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivitySettings.this, ActivitySettingsPassword.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the Facebook Session in the state bundle alongside the saved view state.
        Session.saveSession(Session.getActiveSession(), outState);
    }
}

/*
 * Asks the user to confirm a poke at the partner passed in the intent and sends it in the
 * background. onCreate reads the partner and shows its thumbnail, and the yes image calls
 * sendPoke. sendPoke blocks input with a progress dialog and calls the remote poke with the stored
 * token. When the result arrives, it closes the dialog and the screen and shows a success or
 * failure toast.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import im.civo.client.R;
import im.civo.client.model.User;
import im.civo.client.util.ApiException;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.StringUtils;
import im.civo.client.util.UserPrefs;

import java.io.IOException;

import org.json.JSONException;

/**
 * 类说明：摇一摇acitivity
 */
public class ActivityPoke extends Activity {

    /**
     * 被摇的对象
     */
    User partner;

    public void sendPoke() {

        String message = getResources().getString(R.string.common_loading);
        // The dialog is not cancelable, so it stays until onPostExecute dismisses it or the
        // null-partner branch hides it.
        final ProgressDialog dialog = new ProgressDialog(this, R.style.dialog);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        if (partner != null) {

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {

                    String token = UserPrefs.getInstance().getToken();
                    boolean poked = false;
                    try {
                        // An ApiException, IOException or JSONException leaves poked false, so the
                        // user sees the failure toast.
                        poked = RemoteHelper.getInstance().poke(token, partner.id);
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Flurry
                    FlurryAgent.logEvent("poke_standard");
                    // The Flurry event is logged before this return, whether or not the poke
                    // succeeded.
                    return poked;
                }

                @Override
                protected void onPostExecute(Boolean poked) {
                    dialog.dismiss();
                    finish();
                    Toast.makeText(ActivityPoke.this, poked ? R.string.operation_suc : R.string.operation_fail,
                            Toast.LENGTH_LONG).show();

                }
            }.execute();

        } else {
            // With no partner, no request is made: the dialog is hidden, the screen stays open and
            // a failure toast is shown.
            dialog.hide();
            Toast.makeText(ActivityPoke.this, R.string.operation_fail, Toast.LENGTH_LONG).show();
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poke);

        // partner is null when the intent has no partner extra; onCreate then skips the avatar,
        // and sendPoke reports failure.
        this.partner = (User) getIntent().getSerializableExtra("partner");

        ImageView avatar = (ImageView) findViewById(R.id.img_avatar);
        // 设置头像
        if (partner != null && StringUtils.isNotEmpty(partner.thumbAvatar)) {
            // 从缓存获得头像
            ImageUtils.displayAvatarCached(partner.thumbAvatar, avatar, 90, 90);
        }

        ImageView yes = (ImageView) findViewById(R.id.img_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPoke();
            }

        });
    }
}

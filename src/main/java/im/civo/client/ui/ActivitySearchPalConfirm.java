/*
 * Shows a user found by search, with nickname, thumbnail and large profile image, and lets the
 * viewer follow that user. onCreate reads the User from the launching intent and fills the views.
 * It then starts ConfirmMomentCountTask, and LoadPalAvatarTask when the User carries no profile
 * image. Tapping the reconnect image opens a progress dialog and runs ConfirmPalTask. Each task is
 * given this activity.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.civo.client.R;
import im.civo.client.model.User;
import im.civo.client.util.ImageUtils;

/**
 * 关注
 * 
 */
public class ActivitySearchPalConfirm extends Activity {
    	
	TextView palCountView;
	ImageView profileView;
	User pal;
	private TextView palNameView;
	private ImageView avatarView;
	private ImageView reconnectView;
	
	/**
	 * Placeholder only; onCreate replaces it with the list_portrait_width dimension before any
	 * image is drawn.
	 */
	private int avatarSize = 60;

	public ProgressDialog progressDialog;
	
	public void back(View v) {
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_pal_confirm);
		
		palNameView = (TextView) findViewById(R.id.tv_pal_name);
		palCountView = (TextView) findViewById(R.id.tv_pal_count);
		avatarView = (ImageView) findViewById(R.id.img_pal_avatar);
		profileView = (ImageView) findViewById(R.id.img_pal_profile);
		reconnectView = (ImageView) findViewById(R.id.img_pal_reconnect);
		
		reconnectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = getResources().
						getString(R.string.hud_following_pal);
				// Kept in a public field rather than a local, so it can be reached outside the
				// listener; each tap overwrites the reference.
				progressDialog = ProgressDialog.show(ActivitySearchPalConfirm.this, "", message);
		   		new ConfirmPalTask(ActivitySearchPalConfirm.this).execute();
				
			}
			
	   });
		
		Intent intent = getIntent();
		// The "pal" extra must be a serialized User; its nickname and thumbnail are read straight
		// away.
		pal = (User) intent.getSerializableExtra("pal");
		palNameView.setText(pal.nickname);
		// getDimension gives pixels as a float and the cast drops the fraction, so 60.75 becomes
		// 60; the same size is used for width and height.
		avatarSize = (int) getResources().getDimension(R.dimen.list_portrait_width);
		if (pal.thumbAvatar != null) {
			ImageUtils.displayAvatarCached(pal.thumbAvatar, avatarView, avatarSize, avatarSize);
		}
		if (pal != null && pal.profileImage != null) {
			ImageUtils.displayAvatar(pal.profileImage, profileView, -1, -1);
		} else {
			// Reached only when the User has no profileImage, so the large image comes from this
			// task instead.
			new LoadPalAvatarTask(ActivitySearchPalConfirm.this)
			.execute();
		}
       	new ConfirmMomentCountTask(ActivitySearchPalConfirm.this)
       		.execute();
		
	}

}

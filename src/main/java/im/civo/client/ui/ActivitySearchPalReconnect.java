/*
 * Reconnect screen for a Pal: it shows the nickname and thumbnail, then always starts
 * LoadReconnectAvatarTask for the profile image and ReconnectMomentCountTask. A tap on the
 * reconnect image shows a progress dialog and runs ReconnectPalTask. Each task receives this
 * activity as its only constructor argument.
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
import im.civo.client.model.Pal;
import im.civo.client.util.ImageUtils;

public class ActivitySearchPalReconnect extends Activity {
    	
	TextView palCountView;
	ImageView profileView;
	/**
	 * Unlike the confirm screen, the "pal" extra here is a Pal, not a User.
	 */
	Pal pal;
	private TextView palNameView;
	private ImageView avatarView;
	private ImageView reconnectView;
	
	/**
	 * Replaced in onCreate by the list_portrait_width dimension, truncated to whole pixels, before
	 * the thumbnail is drawn.
	 */
	private int avatarSize = 60;

	public ProgressDialog progressDialog;
	
	public void back(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_pal_reconnect);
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
				// Assigned to the public field on each tap; an earlier dialog reference is
				// overwritten.
				progressDialog = ProgressDialog.show(ActivitySearchPalReconnect.this, "", message);
		   		new ReconnectPalTask(ActivitySearchPalReconnect.this).execute();
				
			}
			
	   });
		
		Intent intent = getIntent();
		pal = (Pal) intent.getSerializableExtra("pal");
		palNameView.setText(pal.nickname);
		avatarSize = (int) getResources().getDimension(R.dimen.list_portrait_width);
		if (pal.thumbAvatar != null) {
			ImageUtils.displayAvatarCached(pal.thumbAvatar, avatarView, avatarSize, avatarSize);
		}
		// Runs whether or not a profile image exists, since the Pal is never checked for one here.
		new LoadReconnectAvatarTask(ActivitySearchPalReconnect.this)
		.execute();
       	new ReconnectMomentCountTask(ActivitySearchPalReconnect.this)
       		.execute();
		
	}

}

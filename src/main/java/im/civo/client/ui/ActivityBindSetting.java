/*
 * Settings screen for one linked social account, chosen by the string resource id passed as the
 * "title" extra. onCreate shows that title, maps the id to a SocialType and loads the current
 * user's saved share-out and like-out flags from ShareSettingDbHelper into two switches. Each
 * switch change writes both flags back at once. The unbind button opens a confirmation dialog that
 * clears the matching stored session or token and finishes with RESULT_OK, while back finishes
 * with RESULT_CANCELED.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.SocialConnectHelper;

public class ActivityBindSetting extends Activity {
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	ShareSettingDbHelper bindingStore;
	
	/**
	 * The stored flags use opposite senses: shareOutState 0 means the share switch is on, while
	 * likeOutState 1 means the like switch is on.
	 */
	int shareOutState;
	int likeOutState;
	
	public void back(View v) {
		setResult(RESULT_CANCELED,null);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_setting);
		
		// The title resource id also selects the network; the default R.string.setting matches no
		// case and leaves the type as None.
		int titleId = getIntent().getIntExtra("title", R.string.setting); 
		String title = this.getResources().getString(titleId);
		Log.e("titleId & title", titleId + " & "+ title);
		
		((TextView)findViewById(R.id.tv_title)).setText(title);
		
		Button btnCancelBinding = ((Button)findViewById(R.id.btn_cancel_bind));
		btnCancelBinding.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				
				RelativeLayout customView = new RelativeLayout(ActivityBindSetting.this);
				customView.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				TextView txt = new TextView(ActivityBindSetting.this);
				// Id 1 is the anchor for the divider's BELOW rule further down.
				txt.setId(1);
				txt.setText(ActivityBindSetting.this.getResources().getString(R.string.setting_cancel_bind_title));
				txt.setGravity(Gravity.CENTER);
				txt.setTextSize(22);
				txt.setTypeface(null, Typeface.BOLD);
				txt.setTextColor(ActivityBindSetting.this.getResources().getColor(R.color.white));

				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// RelativeLayout.TRUE is the value for rules that take no anchor view.
				titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				txt.setLayoutParams(titleParams);
				customView.addView(txt);
				
				// divider line below the title
				ImageView divider = new ImageView(ActivityBindSetting.this);
				divider.setBackgroundResource(R.color.gray_nums);
				RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 2);
				dividerParams.topMargin = 15;
				dividerParams.addRule(RelativeLayout.BELOW, 1);
				divider.setLayoutParams(dividerParams);
				customView.addView(divider);

				// The dialog cannot be dismissed by tapping outside it. Its negative button,
				// labelled Confirm, unbinds, and its positive button, labelled Cancel, only closes
				// it.
				new AlertDialog.Builder(ActivityBindSetting.this)
						.setCancelable(false)
						.setCustomTitle(customView)
						.setMessage(
								ActivityBindSetting.this.getResources().getString(
										R.string.setting_cancel_bind_message))
						.setNegativeButton("Confirm", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								SocialConnectHelper sch = SocialConnectHelper.getInstance();							
								// An id outside the three networks clears nothing but still
								// returns RESULT_OK.
								switch (titleId) {
								case R.string.share_facebook:
									sch.clearFacebookSession();
									Log.e("cancelBtn", "clean facebook");
									break;
								case R.string.share_twitter:
									sch.clearTwitterToken();
									Log.e("cancelBtn", "clean twitter");
									break;
								case R.string.setting_sina_weibo:
									sch.clearWeiboToken(ActivityBindSetting.this);
									Log.e("cancelBtn", "clean weibo");
									break;
								}
								ActivityBindSetting.this.setResult(RESULT_OK,null);
								dialog.dismiss();
								ActivityBindSetting.this.finish();
							}
						})
						.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						})

						.show();
			}

		});
		
		
		bindingStore = new ShareSettingDbHelper(this);
		SocialType socialType = SocialType.None;
		switch (titleId) {
		case R.string.share_facebook:
			socialType = SocialType.Facebook;
			break;
		case R.string.share_twitter:
			socialType = SocialType.Twitter;
			break;
		case R.string.setting_sina_weibo:
			socialType = SocialType.Sinaweibo;
			break;
		}
		shareOutState = 0;
		likeOutState = 0;
		// With type None no lookup happens and both states stay 0, so the share switch starts on
		// and the like switch off; the same defaults apply when no setting is saved.
		if (!socialType.equals(SocialType.None)){
			// Needs ApplicationCivo.currentUser to be set before this screen opens.
			ShareLikeStats setting = bindingStore.getShareSetting(
					ApplicationCivo.currentUser.id, socialType);
			if(setting != null) {
				shareOutState = setting.shareOut;
				likeOutState = setting.likeOut;
			}
		}
		// A final copy for the listeners below.
		final SocialType bindedType = socialType;
		Switch shareOutSwitch = (Switch) findViewById(R.id.switch_share_out);
		Switch likeOutSwitch = (Switch) findViewById(R.id.switch_like_out);
		shareOutSwitch.setChecked(shareOutState == 0);
		likeOutSwitch.setChecked(likeOutState == 1);

		shareOutSwitch
				.setOnChangedListener(new SwitchChangeListener() {

					@Override
					public void onCheckedChanged(Switch switchView, boolean checkState) {
						Log.e("shareOutSwitch checkState", "" + checkState);
						
						// Saves the flipped flag together with the other switch's current value,
						// so each save carries both flags.
						shareOutState = checkState?0:1;
						bindingStore.saveShareSetting(ApplicationCivo.currentUser.id, bindedType, shareOutState, likeOutState);
					}

				});
		likeOutSwitch
				.setOnChangedListener(new SwitchChangeListener() {

					@Override
					public void onCheckedChanged(Switch switchView, boolean checkState) {
						Log.e("likeOutSwitch checkState", "" + checkState);
						likeOutState = checkState?1:0;
						bindingStore.saveShareSetting(ApplicationCivo.currentUser.id, bindedType, shareOutState, likeOutState);
					}

				});
		

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bindingStore.close();
	}

}

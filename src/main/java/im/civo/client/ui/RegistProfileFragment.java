/*
 * Second registration screen: the user picks a gender, may set an avatar and an invitation code,
 * and then finishes registration. Callers can preset gender, nickname, avatar URL and registration
 * type through the setters before the view is created. Avatar files from ActivityUserAvatar or
 * from a preset URL go to UploadRegistAvatarTask. The done button starts RegisterTask with the
 * email, password and nickname kept in ActivityLogin.registInfo. Each task is given this fragment
 * and is started right after progressDialog is shown.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.ImageLoadListener;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.StringUtils;

/**
 * 注册界面2
 */
public class RegistProfileFragment extends Fragment {
	
    final String TAG = RegistProfileFragment.class.getName();
    
    /**
     * Links the ActivityUserAvatar request, started by a tap on the root layout, to its result in
     * onActivityResult.
     */
    private final int avatarRequestCode = 1;
	/**
	 * Used as both width and height when the avatar is displayed.
	 */
	private final int avatarSize = 130;
	
	/**
	 * Holds "f" or "m" once a gender button is tapped; done is refused while it is empty.
	 */
	String gender;
	String nickname;
	String avatarUrl;
	String inviteCode;
	
	ImageView avatarView;
	TextView inviteCodeView;
	
	Button maleButton;
	Button femaleButton;
	private Button doneButton;
	private ImageView backButton;
	/**
	 * Defaults to RegistCommon unless setRegistType is called.
	 */
	RegistType registType = RegistType.RegistCommon;
	private LinearLayout rootLayout;
	
	ProgressDialog progressDialog;

	public void setRegistType(RegistType registType){
		this.registType = registType;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the avatar request is handled, and the picked file's path is
		// read from the filePath extra.
		if (requestCode == avatarRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				String filePath = data.getStringExtra("filePath");
				Log.e("onActivityResult filePath", filePath + " end");

				String loadingText = getActivity().getResources().getString(R.string.hud_registing);
			    progressDialog = ProgressDialog.show(getActivity(), "", loadingText);
				
				UploadRegistAvatarTask uploadTask = new UploadRegistAvatarTask(RegistProfileFragment.this);
				uploadTask.execute(new String[]{filePath});
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("FragmentRegistProfile onCreateView", "FragmentRegistProfile oncreateView");
		View v = inflater.inflate(R.layout.fragment_regist_profile, container, false);
		rootLayout = (LinearLayout)v.findViewById(R.id.l_fragment_regist_profile_bg);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The avatar picker opens from a tap anywhere on the root layout, not from the
				// image view.
				Intent intent = new Intent(getActivity(), ActivityUserAvatar.class);
				startActivityForResult(intent, avatarRequestCode);
			}
		});
		doneButton = (Button)v.findViewById(R.id.btn_fragment_regist_profile_done);
		doneButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(StringUtils.isEmpty(gender)) {
					Toast.makeText(getActivity(), R.string.regist_select_gender, Toast.LENGTH_SHORT).show();
				} else {
					String loadingText = getActivity().getResources().getString(R.string.common_loading);
				    progressDialog = ProgressDialog.show(getActivity(), "", loadingText);
				    // The invitation code is taken from the label at this moment and kept in
				    // inviteCode before RegisterTask starts.
				    inviteCode = inviteCodeView.getText().toString();
					
					RegisterTask task = new RegisterTask(RegistProfileFragment.this);
					// Email, password and nickname come from ActivityLogin.registInfo, which
					// RegistCheckTask filled after the email check, not from this fragment's
					// nickname field.
					task.execute(new String[]{ActivityLogin.registInfo.email, ActivityLogin.registInfo.password, ActivityLogin.registInfo.nickname});
				}
			}
		});
		avatarView = (ImageView)v.findViewById(R.id.img_fragment_regist_profile);
		
		backButton = (ImageView)v.findViewById(R.id.img_fragment_regist_profile_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}	    	
		});
		
		femaleButton = (Button)v.findViewById(R.id.btn_fragment_regist_profile_female);
		femaleButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Each gender button shows its pressed drawable and resets the other button's, so
				// at most one looks selected.
				femaleButton.setBackgroundResource(R.drawable.fragment_registdowngirl);
				maleButton.setBackgroundResource(R.drawable.fragment_regist_boy);
				gender = "f";
			}
		});
		maleButton = (Button)v.findViewById(R.id.btn_fragment_regist_profile_male);
		maleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maleButton.setBackgroundResource(R.drawable.fragment_registdownboy);
				femaleButton.setBackgroundResource(R.drawable.fragment_regist_girl);
				gender = "m";
			}
		});

		// Both buttons start unpressed. A preset gender, matched without regard to case, then
		// marks its button, and any other value leaves both unpressed.
		femaleButton.setBackgroundResource(R.drawable.fragment_regist_girl);
		maleButton.setBackgroundResource(R.drawable.fragment_regist_boy);
		if (gender != null) {
			if (gender.equalsIgnoreCase("f")) {
				femaleButton.setBackgroundResource(R.drawable.fragment_registdowngirl);
			} else {
				femaleButton.setBackgroundResource(R.drawable.fragment_regist_girl);
			}
			if (gender.equalsIgnoreCase("m")) {
				maleButton.setBackgroundResource(R.drawable.fragment_registdownboy);
			} else {
				maleButton.setBackgroundResource(R.drawable.fragment_regist_boy);
			}
		}
		
		inviteCodeView = (TextView)v.findViewById(R.id.tv_fragment_regist_profile_invite_code);
		inviteCodeView.setHint(getResources().getString(R.string.regist_invite_code_placeholder));
		// Tapping the code label asks ActivityLogin to show the invitation code step; onStart
		// later copies the saved code back into this label.
		inviteCodeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ActivityLogin)getActivity()).showRegistInviteCode();
			}
		});
		
		if(avatarUrl != null && avatarUrl.length() > 0) {

		    Log.e("avatarUrl", avatarUrl);
			// Only a non-empty avatarUrl is loaded. When the image arrives, ApplicationCivo.signUpAvatarUrl
			// is set to that URL and the file is uploaded with a second argument of "true", unlike
			// the one-argument upload in onActivityResult.
			ImageUtils.displayAvatar(avatarUrl, avatarView, avatarSize, avatarSize, new ImageLoadListener() {
				public void onResult(String fileName) {
					ApplicationCivo.signUpAvatarUrl = avatarUrl;
					UploadRegistAvatarTask uploadTask = new UploadRegistAvatarTask(RegistProfileFragment.this);
					uploadTask.execute(new String[]{fileName, String.valueOf(true)});
				}
			});
		}
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.e("FragmentRegistProfile onStart", "FragmentRegistProfile onStart : " + ApplicationCivo.signUpAvatarUrl);
		// Shows the avatar cached under ApplicationCivo.signUpAvatarUrl, which the load callback sets to
		// avatarUrl.
		if(StringUtils.isNotEmpty(ApplicationCivo.signUpAvatarUrl)) {
			ImageUtils.displayAvatarCached(ApplicationCivo.signUpAvatarUrl, avatarView, avatarSize, avatarSize);
		}
		// Refreshes the label from registInfo each time the fragment starts, so a code stored by
		// RegistInviteFragment shows here once this fragment starts again.
		if(StringUtils.isNotEmpty(ActivityLogin.registInfo.inviteCode)) {
			inviteCodeView.setText(ActivityLogin.registInfo.inviteCode);
		}
	}
}

package im.civo.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.facebook.Session;

import im.civo.client.R;
import im.civo.client.util.SocialConnectHelper;

/**
 * Launcher screen. CheckLoginTask decides between the upgrade notice, the stored session and the
 * login fragments, which this activity swaps in its container.
 */
public class ActivityLogin extends FragmentActivity {

	/**
	 * Sign-up details gathered by the registration fragments and sent by RegisterTask.
	 */
	static class RegistInfo {
		String email;
		String nickname;
		String password;
		String inviteCode;
	}

	public static ActivityLogin instance;
	static RegistInfo registInfo = new RegistInfo();

	String registEmail = "";
	String registCode = "";
	String registName = "";
	String registPassword = "";
	ImageView backgroundImage;

	/**
	 * The app goes no further than this notice: its button closes the app.
	 */
	public void onUpgradeRequired() {
		new AlertDialog.Builder(this).setMessage(R.string.upgrade_required).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	public void onUserReady() {
		startActivity(new Intent(this, ActivityMain.class));
		finish();
	}

	/**
	 * Each step goes on the back stack, so the fragments' back buttons pop to the one before.
	 */
	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.f_user_login_fragment_container, fragment)
				.addToBackStack(null).commit();
	}

	/**
	 * Starts a sign-up from the details LoginMainFragment or PrepareRegistTask left in the
	 * regist fields.
	 */
	private void resetRegistInfo() {
		registInfo = new RegistInfo();
		registInfo.email = registEmail;
		registInfo.nickname = registName;
		registInfo.password = registPassword;
		registInfo.inviteCode = registCode;
	}

	public void showLoginAction() {
		showFragment(new LoginActionFragment());
	}

	public void showForgetPassword() {
		showFragment(new ForgetPasswordFragment());
	}

	public void showRegist() {
		resetRegistInfo();
		showFragment(new RegistInfoFragment());
	}

	public void showRegistProfile() {
		showFragment(new RegistProfileFragment());
	}

	public void showRegistInviteCode() {
		showFragment(new RegistInviteFragment());
	}

	public void showThirdPartyRegist(String socialUid, String gender, String avatarUrl, RegistType registType) {
		resetRegistInfo();
		RegistProfileFragment fragment = new RegistProfileFragment();
		fragment.setRegistType(registType);
		fragment.setGender(gender);
		fragment.setAvatarUrl(avatarUrl);
		// RegisterTask sends the fragment's nickname to the server as the social account id.
		fragment.setNickname(socialUid);
		showFragment(fragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For facebook sso
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		backgroundImage = (ImageView) findViewById(R.id.img_login_background);
		new CheckLoginTask(this).execute();
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Return from Twitter authorization started by LoginMainFragment with "civo-login".
		if (uri != null && uri.toString().startsWith("civo-login://twitter")) {
			String verifier = uri.getQueryParameter("oauth_verifier");
			String token = uri.getQueryParameter("oauth_token");
			SocialConnectHelper.getInstance().connectTwitter(this, verifier, token);
		}
	}
}

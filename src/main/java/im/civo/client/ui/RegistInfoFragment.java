/*
 * First registration screen: it collects nickname, email and password, checks them locally and
 * hands them to RegistCheckTask, which checks the email with the server. progressDialog is
 * package-visible because the task dismisses it when the check ends. The back button leaves the
 * screen through the fragment back stack.
 */
package im.civo.client.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.StringUtils;

/**
 * 注册界面1 
 */
public class RegistInfoFragment extends Fragment {
	
	private Button submitButton;
	private ImageView backButton;
	EditText nicknameInput; 
	EditText emailInput;
	EditText passwordInput;
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_regist_info, container, false);
		nicknameInput = (EditText)v.findViewById(R.id.et_fragment_regist_info_nickname);
		emailInput = (EditText)v.findViewById(R.id.et_fragment_regist_info_email);
		passwordInput = (EditText)v.findViewById(R.id.et_fragment_regist_info_password);
		submitButton = (Button)v.findViewById(R.id.btn_fragment_regist_info_submit);
		submitButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String email = emailInput.getText().toString();
				String pass = passwordInput.getText().toString();
				String nickname = nicknameInput.getText().toString();
				
				// Checks run in the order nickname, email, password, and only the first failure is
				// shown. A nickname must be 3 to 64 characters and a password 6 to 32. For
				// example, a two-letter nickname reports invalid_nickname even if the email is
				// also bad.
				if(StringUtils.isEmpty(nickname) || nickname.length() < 3 || nickname.length() > 64) {
					Toast.makeText(getActivity(), R.string.invalid_nickname, Toast.LENGTH_SHORT).show();
				} else if(!StringUtils.isValidEmail(email)) {
					Toast.makeText(getActivity(), R.string.invalid_account, Toast.LENGTH_SHORT).show();
				} else if(StringUtils.isEmpty(pass) || pass.length() < 6 || pass.length() > 32) {
					Toast.makeText(getActivity(), R.string.invalid_password_input, Toast.LENGTH_SHORT).show();
				} else {
					// The keyboard is hidden only when a view has focus, since the window token is
					// taken from that view.
					if(getActivity().getCurrentFocus() != null) {
						((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);					
					}
					String loadingText = getActivity().getResources().getString(R.string.hud_registing);
				    // Shown before the task starts; RegistCheckTask.onPostExecute dismisses it.
				    progressDialog = ProgressDialog.show(getActivity(), "", loadingText);
					RegistCheckTask task = new RegistCheckTask(RegistInfoFragment.this);
					// The array order must match what doInBackground reads: email, password,
					// nickname.
					task.execute(new String[]{email, pass, nickname});
				}
			}
		});
		
		backButton = (ImageView)v.findViewById(R.id.img_fragment_login_action_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(getActivity().getCurrentFocus() != null) {
					((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);					
				}
				getFragmentManager().popBackStack();
			}
		});
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}

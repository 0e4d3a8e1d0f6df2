/*
 * Lets the user type an invitation code during registration and keeps it in
 * ActivityLogin.registInfo.inviteCode, which RegistProfileFragment also shows. The code is saved
 * only when the back button is tapped, and onStart puts any saved code back into the field.
 */
package im.civo.client.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import im.civo.client.R;
import im.civo.client.util.StringUtils;

public class RegistInviteFragment extends Fragment {
	
	EditText inviteCodeInput;
	private ImageView backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_regist_invitecode, container, false);
		inviteCodeInput = (EditText)v.findViewById(R.id.et_fragment_regist_profile_invite_code);
		backButton = (ImageView)v.findViewById(R.id.img_fragment_regist_profile_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// This is the only place in this class that stores the code; an empty field stores
				// an empty string.
				ActivityLogin.registInfo.inviteCode = inviteCodeInput.getText().toString();
				getFragmentManager().popBackStack();
			    if(getActivity().getCurrentFocus() != null) {
				    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);					
				}
			}
		});
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Refills the field only when the saved code is non-empty, and leaves it untouched
		// otherwise.
		if (StringUtils.isNotEmpty(ActivityLogin.registInfo.inviteCode)) {
			inviteCodeInput.setText(ActivityLogin.registInfo.inviteCode);
		}
	}
}

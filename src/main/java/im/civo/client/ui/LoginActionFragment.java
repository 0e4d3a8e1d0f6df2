/*
 * Email and password login screen, shown inside ActivityLogin, which every handler casts the host
 * activity to. The view wires three clicks. Submit checks that both fields are filled, opens a
 * progress dialog kept in a field, and starts LoginTask, which later closes that dialog and either
 * enters the main screen or shows an error. The forgot-password and back clicks first hide the
 * soft keyboard, then either hand control to the activity or pop the fragment back stack.
 */
package im.civo.client.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.StringUtils;

/**
 * 
 * 登陆认证Fragment
 * 
 *
 */
public class LoginActionFragment extends Fragment{
	
	/**
	 * 密码登陆初始界面输入框
	 */
	EditText emailEdit;
	/**
	 * Package-private like progressDialog, so classes in this package can reach them without
	 * accessors.
	 */
	EditText passwordEdit;
	
	/**
	 * 忘记密码按钮
	 */
	private TextView forgetPasswordText;
	
	/**
	 * 密码登陆认证按钮
	 */
	private Button submitButton;

	/**
	 * 登陆过程加载动画
	 */
	ProgressDialog progressDialog;
	
	/**
	 * 顶部返回
	 */
	private ImageView backButton;
	
	public LoginActionFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View rootView = inflater.inflate(
				R.layout.fragment_login_action, container, false);
		
		emailEdit = (EditText)rootView.findViewById(R.id.et_fragment_login_action_email);
		passwordEdit = (EditText)rootView.findViewById(R.id.et_fragment_login_action_password);
		
		/**
		 * 跳转到忘记密码界面
		 */
		forgetPasswordText = (TextView)rootView.findViewById(R.id.tv_fragment_login_forget_password);
		// The keyboard is hidden before switching screens; the focus check is needed because the
		// window token comes from the focused view, and without it getCurrentFocus() could return
		// null and the chained call would throw.
		forgetPasswordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转之前关闭键盘
				if(getActivity().getCurrentFocus()!=null){
	     	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	     	        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	     	    }
				((ActivityLogin)getActivity()).showForgetPassword();
			}

		});
		
		submitButton = (Button)rootView.findViewById(R.id.btn_fragment_login_action_submit);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = emailEdit.getText().toString();
				String pass = passwordEdit.getText().toString();
				// If either field is empty, a long toast is shown and no dialog or task is
				// started.
				if (!StringUtils.isNotEmpty(email) || !StringUtils.isNotEmpty(pass)) {
					Toast.makeText(getActivity(), R.string.invalid_account,
							Toast.LENGTH_LONG).show();
					return;
				} else {
					String loadingText = getActivity().getResources().getString(R.string.hud_logining);
					// The dialog must be stored before the task runs, because
					// LoginTask.onLoginResult calls fragment.progressDialog.dismiss() directly.
					progressDialog = ProgressDialog.show(getActivity(), "", loadingText);
					// Argument order matters: LoginTask reads params[0] as the email and params[1]
					// as the password.
					new LoginTask(LoginActionFragment.this).execute(email, pass);
				}					
			}
		});
		
		/**
		 * 返回上一层
		 */
		backButton = (ImageView)rootView.findViewById(R.id.img_fragment_login_action_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回之前关闭键盘
				if(getActivity().getCurrentFocus()!=null){
	     	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	     	        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	     	    }
				// Undoes the transaction that showed this fragment and returns to the previous
				// one.
				getFragmentManager().popBackStack();
			}
		});
			
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}


}

/*
 * Collects a new email and a password, checks the email format with StringUtils and requires at
 * least six password characters, then passes both strings to a ChangeEmailTask and shows a
 * progress dialog. back and bind are button handlers that receive the clicked View, and onCreate
 * must bind both EditText fields before either handler reads them.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.StringUtils;

public class ActivitySettingsEmail  extends Activity{
	
	/**
	 * Holds the dialog from the most recent bind that passed both checks, and stays null until one
	 * does.
	 */
	ProgressDialog progressDialog = null;
	
	private EditText mailInput,passwordInput;
	
	/** *按钮点击事件  * @param view */
	public void back(View view) {
		finish();
	}
	
    /** *按钮点击事件  * @param view */
	public void bind(View view) {
		
	    String mailString =  mailInput.getText().toString();
	    String passwordString = passwordInput.getText().toString();
	    
	    if(!StringUtils.isValidEmail(mailString)) {
	    	Toast.makeText(this, R.string.invalid_mail_input, Toast.LENGTH_LONG).show();
	    	return;
	    }
	    
	    // The length counts characters without trimming, so "12345" is rejected and "123456"
	    // passes.
	    if(passwordString.length() <6) {
	    	Toast.makeText(this, R.string.invalid_password_input, Toast.LENGTH_LONG).show();
	    	return;
	    }
	    new ChangeEmailTask(this).execute(mailString,passwordString);
	    progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.hud_finding_passcode));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_email);
		
		mailInput = (EditText) this.findViewById(R.id.et_settings_mail);
		passwordInput = (EditText) this.findViewById(R.id.et_settings_password);
	}
}

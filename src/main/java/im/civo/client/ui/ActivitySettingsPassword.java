/*
 * Changes the account password. The new password must have at least six characters and match the
 * repeated entry; then a progress dialog is shown and the original and new passwords go to a
 * ChangePasswordTask. The original password gets no local check. Each failed rule shows a toast
 * and returns before any dialog or task starts.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import im.civo.client.R;

public class ActivitySettingsPassword extends Activity{
	
	ProgressDialog progressDialog = null;
	
	private EditText originPasswordInput,newPasswordInput,repeatPasswordInput;
	
	/** *按钮点击事件  * @param view */
	public void back(View view) {
		finish();
	}
	
    /** *按钮点击事件  * @param view */
	public void modify(View view) {
		String originPassword = originPasswordInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		String sureNewPassword = repeatPasswordInput.getText().toString();
		
		// The length is checked first, so a five-character new password reports the length error
		// even when the repeated entry differs.
		if (newPassword.length() < 6) {
			Toast.makeText(this, R.string.invalid_password_input , Toast.LENGTH_LONG).show();
            return;
        }

        // The comparison is exact and case-sensitive, so "abcdef" against "abcdeF" fails here even
        // though both pass the length rule.
        if (!newPassword.equals(sureNewPassword)) {
            Toast.makeText(this, R.string.hud_setting_new_password_disaccord, Toast.LENGTH_LONG).show();
            return;
        }
        
        // The dialog is shown before the task starts, and the field keeps only the latest one.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.hud_uploading));
        new ChangePasswordTask(this).execute(originPassword, newPassword);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_password);
		
		originPasswordInput = (EditText) this.findViewById(R.id.et_settings_password_origin);
		newPasswordInput = (EditText) this.findViewById(R.id.et_settings_password_new);
		repeatPasswordInput = (EditText) this.findViewById(R.id.et_settings_password_again);
	}
}

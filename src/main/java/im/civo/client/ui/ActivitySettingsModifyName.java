/*
 * Shows the current nickname in an editable field and, on modify, hands the trimmed text to
 * ModifyNameTask behind a progress dialog; back only closes the screen.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;

/**
 * Settings screen for changing the nickname; ModifyNameTask sends it and dismisses progressDialog.
 */
public class ActivitySettingsModifyName extends Activity {

	ProgressDialog progressDialog = null;

	private EditText nameInput;

	public void back(View view) {
		finish();
	}

	public void modify(View view) {
		// Trimming drops surrounding spaces, but an empty name is still sent.
		String name = nameInput.getText().toString().trim();
		// Kept in the field, which stays null until the first modify.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.hud_uploading));
		new ModifyNameTask(this).execute(name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_modify_name);

		// modify depends on this, since nameInput is set only here.
		nameInput = (EditText) findViewById(R.id.et_settings_modify_name);
		nameInput.setText(ApplicationCivo.currentUser.nickname);
	}
}

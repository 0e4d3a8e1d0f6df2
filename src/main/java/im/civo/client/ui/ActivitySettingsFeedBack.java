/*
 * Sends user feedback after trimming the typed text. If any text remains, a progress dialog is
 * shown and the trimmed text goes to a SendFeedbackTask together with the mail field, which is
 * neither trimmed nor checked. Empty or whitespace-only text instead clears the input box and
 * shows a toast. onCreate binds both EditText fields that the feedback handler reads.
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

public class ActivitySettingsFeedBack extends Activity{
	
	ProgressDialog progressDialog = null;
	
	private EditText feedbackInput,mailInput;
	
	/** *按钮点击事件  * @param view */
	public void back(View view) {
		finish();
	}
	
    /** *按钮点击事件  * @param view */
	public void feedback(View view) {
		 String typedContent = feedbackInput.getText().toString();
		 String mail = mailInput.getText().toString();

		 // After trimming, "   " counts as empty, and text that is sent loses its leading and
		 // trailing spaces.
		 String content = typedContent.trim();
         if(StringUtils.isNotEmpty(content)) {
        	 progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.hud_feedbacking));
        	 
        	 new SendFeedbackTask(this).execute(content,mail);
         }else {
        	 
        	 // This wipes any leftover whitespace so the box is truly empty when the toast asks
        	 // for content.
        	 feedbackInput.setText("");
        	 //提示请输入内容
        	 Toast.makeText(getApplicationContext(), R.string.hud_feedback_empty,
                     Toast.LENGTH_LONG).show();
         }
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings_feedback);
		
		feedbackInput = (EditText) this.findViewById(R.id.et_settings_feedback_content);
		mailInput = (EditText) this.findViewById(R.id.et_settings_feedback_mail);
	}
}

/*
 * Bonus screen. onCreate binds the invite-quota and fresh-quota texts and the confirm button, then
 * starts BonusListTask with this activity. Every tap on confirm starts a fresh BonusClaimTask,
 * also given the activity.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import im.civo.client.R;

public class ActivityBonus extends Activity {
	
	private static final String TAG = ActivityBonus.class.getName();
	
    TextView inviteQuotaText;
    private TextView freshQuotaText;
	private Button confirmButton;
 
    public void back(View v) {
		finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);
        
        inviteQuotaText = (TextView)findViewById(R.id.tv_invite_quota);
        freshQuotaText = (TextView)findViewById(R.id.tv_fresh_quota);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
    	confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is made for each tap, since an AsyncTask instance can be executed
				// only once.
				new BonusClaimTask(ActivityBonus.this).execute();
			}
		});
    	new BonusListTask(this).execute();
    }
}

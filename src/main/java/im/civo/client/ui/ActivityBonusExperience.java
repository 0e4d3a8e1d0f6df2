/*
 * Experience-bonus screen. onCreate looks up three profile backgrounds and their images, a "more"
 * text, a percentage text with its description and the confirm button, then starts
 * ExperienceBonusTask with this activity. Each confirm tap starts a new ExperienceClaimTask, also
 * given the activity. The view fields are package-visible, and this class does not write to them
 * after the lookup.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.civo.client.R;

public class ActivityBonusExperience extends Activity {
	
	TextView percentageText;
	TextView percentageDescText;
    /**
     * Three numbered slots, each a background layout paired with the image of the same number.
     */
    LinearLayout profileLayout1;
    LinearLayout profileLayout2;
    LinearLayout profileLayout3;
    ImageView profileImage1;
    ImageView profileImage2;
    ImageView profileImage3;
    TextView moreText;
	private Button confirmButton;

	public void back(View v) {
		finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_experience);

        profileLayout1 = (LinearLayout) findViewById(R.id.l_fragment_regist_profile_bg);
        profileLayout2 = (LinearLayout) findViewById(R.id.l_fragment_regist_profile_bg2);
        profileLayout3 = (LinearLayout) findViewById(R.id.l_fragment_regist_profile_bg3);
        
        profileImage1 = (ImageView)findViewById(R.id.img_bonus_experience_profile);
        profileImage2 = (ImageView)findViewById(R.id.img_bonus_experience_profile2);
        profileImage3 = (ImageView)findViewById(R.id.img_bonus_experience_profile3);
        moreText = (TextView)findViewById(R.id.tv_bonus_experience_more);
        percentageText = (TextView)findViewById(R.id.tv_bonus_experience_percentage);
        percentageDescText = (TextView)findViewById(R.id.tv_bonus_experience_percentage_description);
        
        confirmButton = (Button)findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ExperienceClaimTask(ActivityBonusExperience.this).execute();
			}
		});
        // Started last, after every view field has been looked up.
        new ExperienceBonusTask(this).execute();

    }
}

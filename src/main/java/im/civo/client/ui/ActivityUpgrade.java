/*
 * Shows a full-screen image for the current user's level, picked from one of two image sets by the
 * stored language setting. onCreate reads the language from UserPrefs and the rank from
 * ApplicationCivo.currentUser, looks up the drawable with the matching rank method, and puts it
 * into the layout's image view; back closes the screen.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.UserPrefs;

public class ActivityUpgrade extends Activity {

	private ImageView upgradeImage;

	/**
	 * Maps ranks 2 to 8 to their own image; any other rank, including 0, 1, negatives or values
	 * above 8, falls through to the level 1 image. For example rank 5 returns upgrade_level_5 and
	 * rank 9 returns upgrade_level_1.
	 */
	private final int getChineseLevelImage(int rank) {
		int imageDrawable = R.drawable.upgrade_level_1;
		switch (rank) {
		case 2:
			imageDrawable = R.drawable.upgrade_level_2;
			break;
		case 3:
			imageDrawable = R.drawable.upgrade_level_3;
			break;
		case 4:
			imageDrawable = R.drawable.upgrade_level_4;
			break;
		case 5:
			imageDrawable = R.drawable.upgrade_level_5;
			break;
		case 6:
			imageDrawable = R.drawable.upgrade_level_6;
			break;
		case 7:
			imageDrawable = R.drawable.upgrade_level_7;
			break;
		case 8:
			imageDrawable = R.drawable.upgrade_level_8;
			break;
		default:
			break;
		}
		return imageDrawable;
	};

	/**
	 * Same mapping as getChineseLevelImage over the English image set: ranks 2 to 8 get their own
	 * image, every other rank the level 1 image.
	 */
	private final int getEnglishLevelImage(int rank) {
		int imageDrawable = R.drawable.upgrade_level_en_1;
		switch (rank) {
		case 2:
			imageDrawable = R.drawable.upgrade_level_en_2;
			break;
		case 3:
			imageDrawable = R.drawable.upgrade_level_en_3;
			break;
		case 4:
			imageDrawable = R.drawable.upgrade_level_en_4;
			break;
		case 5:
			imageDrawable = R.drawable.upgrade_level_en_5;
			break;
		case 6:
			imageDrawable = R.drawable.upgrade_level_en_6;
			break;
		case 7:
			imageDrawable = R.drawable.upgrade_level_en_7;
			break;
		case 8:
			imageDrawable = R.drawable.upgrade_level_en_8;
			break;
		default:
			break;
		}
		return imageDrawable;
	};

	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		String language = UserPrefs.getInstance().getLanguage();
		int levelImgID = 0;

		// Only "zh", in any letter case, selects the Chinese images; any other value, null
		// included, selects the English ones.
		if ("zh".equalsIgnoreCase(language)) {
			// Reads ApplicationCivo.currentUser with no null check, so a user must be loaded
			// before this screen is created.
			levelImgID = getChineseLevelImage(ApplicationCivo.currentUser.rank);
		} else {
			levelImgID = getEnglishLevelImage(ApplicationCivo.currentUser.rank);
		}

		upgradeImage = (ImageView) findViewById(R.id.img_upgrade);
		upgradeImage.setImageResource(levelImgID);
	}
}

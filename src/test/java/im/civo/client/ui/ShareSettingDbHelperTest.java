package im.civo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareSettingDbHelperTest {

    @Test
    public void savingANetworkAgainReplacesItsRowForThatUserOnly() {
        ShareSettingDbHelper db = new ShareSettingDbHelper(RuntimeEnvironment.getApplication());
        assertNull(db.getShareSettings(7));

        db.saveShareSetting(7, SocialType.Twitter, 1, 1);
        db.saveShareSetting(7, SocialType.Twitter, 0, 1);
        db.saveShareSetting(8, SocialType.Twitter, 1, 0);

        assertEquals(1, db.getShareSettings(7).size());
        ShareLikeStats stats = db.getShareSetting(7, SocialType.Twitter);
        assertEquals(0, stats.shareOut);
        assertEquals(1, stats.likeOut);
        assertNull(db.getShareSetting(7, SocialType.Sinaweibo));
    }
}

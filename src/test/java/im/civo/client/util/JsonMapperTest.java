package im.civo.client.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.civo.client.model.Content;
import im.civo.client.model.QuotaInfo;
import im.civo.client.model.User2;

@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {

    @Test
    public void userKeepsImagesRelationAndMomentsInTheFieldsTheScreensRead() throws Exception {
        User2 user = JsonMapper.parseUser(new JSONObject("{uid:5, nickname:'ann', resUrl:'a.jpg', thumbUrl:'t.jpg',"
                + " profileBgUrl:'bg.jpg', relation:'friend', contentCount:12}"));

        assertEquals(5, user.id);
        assertEquals("a.jpg", user.avatar);
        assertEquals("t.jpg", user.thumbAvatar);
        assertEquals("bg.jpg", user.profileImage);
        assertEquals("bg.jpg", user.imageUrl);
        assertEquals("friend", user.relation);
        assertEquals(12, user.bonus);
    }

    @Test
    public void contentKeepsImagesCountsAndBothUsersInTheFieldsTheScreensRead() throws Exception {
        Content content = JsonMapper.parseContent(new JSONObject("{cid:9, createdAt:1000, resUrl:'r.jpg', thumbUrl:'t.jpg',"
                + " origUrl:'o.jpg', collected:3, browsed:4, from:1, fromUser:'ann', fromResUrl:'fa.jpg',"
                + " fromThumbUrl:'ft.jpg', to:2, toUser:'bob', palResUrl:'pa.jpg', palThumbUrl:'pt.jpg'}"));

        assertEquals(9, content.id);
        assertEquals(1000, content.createdAt.getTime());
        assertEquals("r.jpg", content.resUri);
        assertEquals("t.jpg", content.thumbUri);
        assertEquals("o.jpg", content.origUri);
        assertEquals(3, content.favoriteCount);
        assertEquals(4, content.viewCount);
        assertEquals("", content.location);
        User2 from = content.toUser();
        assertEquals(1, from.id);
        assertEquals("ann", from.nickname);
        assertEquals("fa.jpg", from.avatar);
        assertEquals("ft.jpg", from.thumbAvatar);
        assertEquals("bob", content.toUserName);
        assertEquals("pa.jpg", content.toUserAvatar);
        assertEquals("pt.jpg", content.toUserThumbAvatar);
    }

    @Test
    public void matchInfoListsTheNewMatchesForTheMatchingScreens() throws Exception {
        QuotaInfo info = JsonMapper.parseMatchInfo(new JSONObject("{totalQuota:5, quota:2, rank:1, matching:1, havaMatch:1,"
                + " matchUid:44, bonus:0, hasMoreBonus:1, status:'ok', newMatch:[44, 45]}"));

        assertEquals(Arrays.asList(44L, 45L), info.newMatches);
        assertEquals(1, info.haveMatch);
        assertEquals(44, info.matchUid);
    }
}

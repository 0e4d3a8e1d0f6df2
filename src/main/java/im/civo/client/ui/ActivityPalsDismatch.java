/*
 * Shows one pal's name and avatar from the intent extras palID, userName, avatar and relation, all
 * read in onCreate. When the relation is "followed" or "friend", it shows a button that closes the
 * screen and unfollows that pal through the adapter of the running ActivityPals. The avatar loads
 * from the cache only when its path is non-empty and contains ".jpg".
 */
package im.civo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.StringUtils;

public class ActivityPalsDismatch extends Activity {
    private LinearLayout rematchRequestLayout;
    private LinearLayout viewRematchLayout;
    private LinearLayout dismatchLayout;
    private LinearLayout rematchReceiveLayout;
    private LinearLayout rematchSendLayout;
    private ImageView avatarView;
    private ImageView dismatchImage;
    private ImageView rematchRequestImage;
    private ImageView rematchYesImage;
    private ImageView rematchNoImage;
    private TextView nameView;
    private final String TAG = ActivityPalsDismatch.class.getName();

    long palId;
    /**
     * The starting value of 90 is replaced in onCreate by the list_portrait_width dimension.
     */
    private int avatarSize = 90;

    /**
     * 单击返回
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_dismatch);
        // getDimension returns pixels as a float, and the int cast drops the fraction.
        avatarSize = (int) ApplicationCivo.getContext().getResources().getDimension(R.dimen.list_portrait_width);
        rematchRequestLayout = (LinearLayout) findViewById(R.id.l_rematchrequest);
        viewRematchLayout = (LinearLayout) findViewById(R.id.l_viewrematchrequest);
        dismatchLayout = (LinearLayout) findViewById(R.id.l_dismatch);
        rematchReceiveLayout = (LinearLayout) findViewById(R.id.l_rematchreceive);
        rematchSendLayout = (LinearLayout) findViewById(R.id.l_rematchsend);
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        dismatchImage = (ImageView) findViewById(R.id.img_dismatch);
        rematchRequestImage = (ImageView) findViewById(R.id.img_rematchrequest);
        rematchYesImage = (ImageView) findViewById(R.id.img_rematchreceive_yes);
        rematchNoImage = (ImageView) findViewById(R.id.img_rematchreceive_no);
        nameView = (TextView) findViewById(R.id.tv_name);
        // If the intent has no palID extra, palId is 0.
        palId = getIntent().getLongExtra("palID", 0);
        String userName = getIntent().getStringExtra("userName");
        String avatar = getIntent().getStringExtra("avatar");
        String relation = getIntent().getStringExtra("relation");
        nameView.setText(userName);

        // For any other relation, including null, every layout keeps its visibility from the
        // layout file and the dismatch image gets no click listener.
        if ("followed".equals(relation) || "friend".equals(relation)) {
            dismatchLayout.setVisibility(View.VISIBLE);
            rematchRequestLayout.setVisibility(View.GONE);
            rematchReceiveLayout.setVisibility(View.GONE);
            rematchSendLayout.setVisibility(View.GONE);
            dismatchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // unfollow goes through the static ActivityPals.instance, so an ActivityPals
                    // must have been created first; if instance is null, this throws
                    // NullPointerException after finish has already been called.
                    finish();
                    ActivityPals.instance.palAdapter.unfollow(palId);
                }
            });
        }


        // 设置头像
        if (StringUtils.isNotEmpty(avatar) && avatar.contains(".jpg")) {
            // 从缓存加载头像
            ImageUtils.displayAvatarCached(avatar, avatarView, avatarSize, avatarSize);
        }
    }
}

/*
 * Shows a partner's name and avatar with the actions that fit the relation given in the intent:
 * disconnect for "followed" or "friend", request a rematch or view the timeline for "dismatch",
 * agree or refuse for "ReMatchReceive", and only the send panel, with no action, for
 * "ReMatchSend". Each action finishes this screen and then works on the running
 * ActivityUserVertical through its static instance: four set a state string on its adapter and
 * call disconnect, while the view action replaces it with a new ActivityUserVertical for the same
 * partner.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.adapter.UserVerticalAdapter;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.StringUtils;

public class ActivityVerticalDismatch extends Activity {
	private ImageView avatarImage, dismatchImage, rematchRequestImage, rematchYesImage, rematchNoImage;
	private LinearLayout rematchRequestLayout, viewRematchLayout, dismatchLayout, rematchReceiveLayout, rematchSendLayout;

	private TextView nameText;
	private final String tag = ActivityVerticalDismatch.class.getName();
	/**
	 * The default 90 is replaced in onCreate by the list_portrait_width dimension, which
	 * getDimension gives in pixels and the cast truncates to an int.
	 */
	private int avatarSize = 90;
	long palId;

	public void back(View view) {
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vertical_dismatch);

		avatarSize = (int) ApplicationCivo.getContext().getResources().getDimension(R.dimen.list_portrait_width);
		rematchRequestLayout = (LinearLayout) findViewById(R.id.l_rematchrequest);
		viewRematchLayout = (LinearLayout) findViewById(R.id.l_viewrematchrequest);
		dismatchLayout = (LinearLayout) findViewById(R.id.l_dismatch);
		rematchReceiveLayout = (LinearLayout) findViewById(R.id.l_rematchreceive);
		rematchSendLayout = (LinearLayout) findViewById(R.id.l_rematchsend);
		avatarImage = (ImageView) findViewById(R.id.img_avatar);
		dismatchImage = (ImageView) findViewById(R.id.img_dismatch);
		rematchRequestImage = (ImageView) findViewById(R.id.img_rematchrequest);
		rematchYesImage = (ImageView) findViewById(R.id.img_rematchreceive_yes);
		rematchNoImage = (ImageView) findViewById(R.id.img_rematchreceive_no);

		nameText = (TextView) findViewById(R.id.tv_name);

		// Defaults to 0 when the extra is missing; only the view-timeline action reads it.
		palId = getIntent().getLongExtra("palID", 0);
		String userName = getIntent().getStringExtra("userName");
		String avatar = getIntent().getStringExtra("avatar");
		String relation = getIntent().getStringExtra("relation");

		nameText.setText(userName);

		// The relation checks are separate ifs on exact, case-sensitive strings; an unknown or
		// null relation changes no visibility and attaches no listener, so the layout stays as
		// inflated.
		if ("followed".equals(relation) || "friend".equals(relation)) {
			dismatchLayout.setVisibility(View.VISIBLE);
			rematchRequestLayout.setVisibility(View.GONE);
			rematchReceiveLayout.setVisibility(View.GONE);
			rematchSendLayout.setVisibility(View.GONE);

			dismatchImage.setOnClickListener(new DisconnectClickListener(this));

		}

		if ("dismatch".equals(relation)) {
			dismatchLayout.setVisibility(View.GONE);
			rematchRequestLayout.setVisibility(View.VISIBLE);
			rematchReceiveLayout.setVisibility(View.GONE);
			rematchSendLayout.setVisibility(View.GONE);

			rematchRequestImage.setOnClickListener(new RematchRequestClickListener(this));

			viewRematchLayout.setOnClickListener(new ViewRematchClickListener(this));
		}

		if ("ReMatchReceive".equals(relation)) {
			dismatchLayout.setVisibility(View.GONE);
			rematchRequestLayout.setVisibility(View.GONE);
			rematchReceiveLayout.setVisibility(View.VISIBLE);
			rematchSendLayout.setVisibility(View.GONE);

			rematchYesImage.setOnClickListener(new RematchAgreeClickListener(this));

			rematchNoImage.setOnClickListener(new RematchRefuseClickListener(this));
		}

		if ("ReMatchSend".equals(relation)) {
			dismatchLayout.setVisibility(View.GONE);
			rematchRequestLayout.setVisibility(View.GONE);
			rematchReceiveLayout.setVisibility(View.GONE);
			rematchSendLayout.setVisibility(View.VISIBLE);

		}

		// The avatar is loaded only when the URL contains ".jpg"; otherwise the image view keeps
		// its layout default.
		if (StringUtils.isNotEmpty(avatar) && avatar.contains(".jpg")) {
			ImageUtils.displayAvatarCached(avatar, avatarImage, avatarSize, avatarSize);
		}
	}

	/**
	 * The screen is finished first, so it closes even when no ActivityUserVertical is running;
	 * then the adapter's state is set to "disMatch" before its disconnect is called.
	 */
	private static class DisconnectClickListener implements View.OnClickListener {
		final ActivityVerticalDismatch activity;

		DisconnectClickListener(ActivityVerticalDismatch activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			this.activity.finish();
			if (ActivityUserVertical.instance == null) {
				return;
			}
			UserVerticalAdapter adapter = ActivityUserVertical.instance.adapter;
			adapter.state = "disMatch";
			adapter.disconnect();
		}
	}

	/**
	 * Same flow as DisconnectClickListener with the state "reMatch", also going through the
	 * adapter's disconnect.
	 */
	private static class RematchRequestClickListener implements View.OnClickListener {
		final ActivityVerticalDismatch activity;

		RematchRequestClickListener(ActivityVerticalDismatch activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			this.activity.finish();
			if (ActivityUserVertical.instance == null) {
				return;
			}
			UserVerticalAdapter adapter = ActivityUserVertical.instance.adapter;
			adapter.state = "reMatch";
			adapter.disconnect();
		}
	}

	/**
	 * Finishes the running timeline and this screen, then opens a new ActivityUserVertical for
	 * palId with relation "dismatch"; no avatar extra is sent, so the new screen's userAvatar is
	 * null.
	 */
	private static class ViewRematchClickListener implements View.OnClickListener {
		final ActivityVerticalDismatch activity;

		ViewRematchClickListener(ActivityVerticalDismatch activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			if (ActivityUserVertical.instance != null) {
				ActivityUserVertical.instance.finish();
			}
			this.activity.finish();
			Intent intent = new Intent(this.activity, ActivityUserVertical.class);
			intent.putExtra("partnerID", this.activity.palId);
			intent.putExtra("relation", "dismatch");
			this.activity.startActivity(intent);
		}
	}

	/**
	 * Same flow as DisconnectClickListener with the state "reMatchAgree".
	 */
	private static class RematchAgreeClickListener implements View.OnClickListener {
		final ActivityVerticalDismatch activity;

		RematchAgreeClickListener(ActivityVerticalDismatch activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			this.activity.finish();
			if (ActivityUserVertical.instance == null) {
				return;
			}
			UserVerticalAdapter adapter = ActivityUserVertical.instance.adapter;
			adapter.state = "reMatchAgree";
			adapter.disconnect();
		}
	}

	/**
	 * Same flow as DisconnectClickListener with the state "reMatchRefuse".
	 */
	private static class RematchRefuseClickListener implements View.OnClickListener {
		final ActivityVerticalDismatch activity;

		RematchRefuseClickListener(ActivityVerticalDismatch activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			this.activity.finish();
			if (ActivityUserVertical.instance == null) {
				return;
			}
			UserVerticalAdapter adapter = ActivityUserVertical.instance.adapter;
			adapter.state = "reMatchRefuse";
			adapter.disconnect();
		}
	}
}

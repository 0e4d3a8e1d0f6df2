/*
 * Backs the vertical list of a user's timeline screen: position 0 is a header built from the
 * activity's timeline owner and partner info, and each later position shows entry position - 1 of
 * timeline.list. getView picks a layout from the entry's title (MATCH, DISMATCH, REMATCHED, MONTH
 * or NORMAL) and reuses a recycled view only when its DetailHolder tag names the same kind. Click
 * handlers open other screens through two throttled start methods that share the clickEnabled
 * flag, and the image taps set ApplicationCivo globals before starting. Follow, unfollow and
 * disconnect actions show a ProgressDialog kept in progressDialog, then start FollowTask,
 * ToggleFollowTask or DisconnectTask, each given this adapter.
 */
package im.civo.client.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.model.Buffer;
import im.civo.client.model.Content;
import im.civo.client.model.MatchState;
import im.civo.client.model.PendingItems;
import im.civo.client.model.User;
import im.civo.client.ui.ActivityHonor;
import im.civo.client.ui.ActivityPoke;
import im.civo.client.ui.ActivitySettings;
import im.civo.client.ui.ActivityTakingPhoto;
import im.civo.client.ui.ActivityUserAvatar;
import im.civo.client.ui.ActivityUserHorizontal;
import im.civo.client.ui.ActivityUserProfile;
import im.civo.client.ui.ActivityUserVertical;
import im.civo.client.ui.ActivityVerticalDismatch;
import im.civo.client.util.DateUtils;
import im.civo.client.util.ImageUtils;
import im.civo.client.util.NetworkType;
import im.civo.client.util.NetworkTypeUtil;
import im.civo.client.util.StringUtils;

import java.util.ArrayList;

/**
 * The fields star, avatarLayout and operateLayout are reassigned only when a header layout is
 * inflated, and backgroundImage on every header bind, so each refers to the views of the most
 * recent header rather than to a particular row.
 */
public class UserVerticalAdapter extends BaseAdapter {
	/**
	 * Used only to post the delayed re-enabling of clicks; it is created in the constructor.
	 */
	private Handler handler;
	/**
	 * Its list supplies the rows after the header, and its map supplies month locations. While it
	 * is null the list shows only the header.
	 */
	public Buffer timeline;
	ImageView star;
	/**
	 * Set to the star each time its follow listener is wired on a header bind.
	 */
	public ImageView lastStar;
	/**
	 * Assigned only when the header layout is inflated, like avatarLayout below; showOperateLayout
	 * relies on that having happened first.
	 */
	public LinearLayout operateLayout;
	public RelativeLayout avatarLayout;
	/**
	 * Holds "yes" or "no", set on each header bind from partnerInfo.follow and sent to
	 * ToggleFollowTask as the state before the tap.
	 */
	String followState;
	/**
	 * Holds the dialog last shown by disconnect or by a follow click; each new show replaces the
	 * reference.
	 */
	ProgressDialog progressDialog;
	public String state;
	/**
	 * Read on every header bind, so a change shows on the header's progress bar only after the
	 * header is bound again.
	 */
	public boolean loading = true;
	/**
	 * Both widths are replaced in the constructor by dimension resources. getDimension gives
	 * pixels as a float and the cast drops the fraction, e.g. 105.7 becomes 105.
	 */
	private int portraitWidth = 0;
	private int thumbWidth = 105;

	/**
	 * The activity supplies resources, partner and owner data, request codes and the start calls;
	 * every click handler goes through it.
	 */
	public UserVerticalAdapter(ActivityUserVertical activity) {
		this.activity = activity;
		portraitWidth = (int) activity.getResources().getDimension(
				R.dimen.vertical_portrait_width);
		thumbWidth = (int) activity.getResources().getDimension(
				R.dimen.grid_thumb_width);
		// The no-argument Handler attaches to the Looper of the thread that builds the adapter, so
		// the re-enable runnables run on that thread.
		handler = new Handler();
	}

	/**
	 * Shared by both throttled start methods, so a start through either one blocks starts through
	 * the other for the same second.
	 */
	boolean clickEnabled = true;

	// ignores further starts for one second after a start
	final void startActivityThrottled(Intent intent) {
		if (clickEnabled) {
			activity.startActivity(intent);
			// The flag is cleared only after startActivity returns, so a start that throws leaves
			// clicks enabled.
			clickEnabled = false;

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					clickEnabled = true;
				}
			}, 1000);
		}
	}

	/**
	 * Same throttle as startActivityThrottled, but the result comes back to the activity under
	 * requestCode; the header passes albumRequestCode or cameraRequestCode.
	 */
	final void startActivityForResultThrottled(Intent intent, int requestCode) {
		if (clickEnabled) {
			if (clickEnabled) {
				activity.startActivityForResult(intent, requestCode);
				clickEnabled = false;

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickEnabled = true;
					}
				}, 1000);
			}
		}

	}

	/**
	 * Called at the end of a header bind that has a timeline owner.
	 */
	private void showOperateLayout() {
		avatarLayout.setVisibility(View.VISIBLE);
		operateLayout.setVisibility(View.VISIBLE);
	}

	// rebuild the cached list from the contents that are neither pinned nor hidden
	final void refreshCandidates() {
		// The previous list is emptied in place before the static field is pointed at a new one,
		// so anything still holding the old list sees it empty.
		if (ApplicationCivo.cachedList != null)
			ApplicationCivo.cachedList.clear();
		ArrayList<Content> cachedList = new ArrayList<Content>();
		// Entries that are not Content are skipped. Example: [pinned A, B, hidden C, a non-Content
		// item] gives [B].
		for (Object o : activity.originalContents) {
			if (o instanceof Content) {
				Content c = (Content) o;
				if (!c.pinned && !c.hidden) {
					cachedList.add(c);
				}
			}
		}
		ApplicationCivo.cachedList = cachedList;
	}

	/**
	 * Shows the disconnecting dialog, then starts DisconnectTask with the partner id as its only
	 * argument.
	 */
	public void disconnect() {
		String hud = activity.getResources().getString(
				R.string.hud_disconnecting);
		progressDialog = ProgressDialog.show(activity, "", hud);
		new DisconnectTask(this).execute(new Long[] { activity.partnerId });
	}

	/**
	 * Set once in the constructor and never replaced.
	 */
	ActivityUserVertical activity;

	@Override
	public int getCount() {
		// The header row is always counted. Example: a timeline list of 4 entries gives 5 rows,
		// positions 1 to 4 mapping to list indexes 0 to 3.
		return (timeline != null ? (timeline.list.size() + 1) : 1);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; the entry for position p is
		// timeline.list.get(p - 1).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Log.i("civo getView, position:", position + "");
		PendingItems pItem;
		// Position 0 is the header; it reuses a view only when its holder kind is MatchState.NONE.
		if (position == 0) {
			ImageView avatar;
			ImageView backButton;
			ImageView background;
			ImageView honorIcon;
			ImageView disconnectButton;
			TextView followText;
			TextView nameText;
			TextView momentText;
			ProgressBar progress;
			// The holder's rowKind field tags the kind of row. A recycled
			// view is reused only if its tag names the same kind, here NONE for the header; any
			// other kind gets a fresh inflate. Every view this adapter returns carries a
			// DetailHolder tag, which the cast relies on.
			if ((view != null && ((DetailHolder) view.getTag()).rowKind
					.equals(MatchState.NONE.name()))) {

				DetailHolder holder = (DetailHolder) view.getTag();

				avatar = holder.avatar;
				backButton = holder.backButton;
				background = holder.background;
				honorIcon = holder.honorIcon;
				disconnectButton = holder.disconnectButton;
				nameText = holder.nameText;
				momentText = holder.momentText;
				followText = holder.followText;
				progress = holder.progress;
			} else {
				view = View.inflate(activity, R.layout.item_user_vertical_head,
						null);
				avatarLayout = (RelativeLayout) view
						.findViewById(R.id.img_user_avatar_layout);
				operateLayout = (LinearLayout) view
						.findViewById(R.id.l_operate_head_user_vertical);
				avatar = (ImageView) view.findViewById(R.id.img_avatar_user_vertical);
				backButton = (ImageView) view.findViewById(R.id.img_back_user_vertical);
				background = (ImageView) view.findViewById(R.id.img_bg_user_vertical);
				honorIcon = (ImageView) view.findViewById(R.id.img_king_user_vertical);
				disconnectButton = (ImageView) view.findViewById(R.id.img_user_vertical_diconnected);
				// star is a field assigned only here; the reuse branch does not read holder.star,
				// so star keeps the view from the last inflated header.
				star = (ImageView) view.findViewById(R.id.img_star_user_vertical);
				followText = (TextView) view.findViewById(R.id.tv_follow_user);
				nameText = (TextView) view.findViewById(R.id.tv_name_user_vertical);
				momentText = (TextView) view.findViewById(R.id.tv_moment_user_vertical);
				progress = (ProgressBar) view.findViewById(R.id.progress_bar);

				DetailHolder holder = new DetailHolder(this);
				holder.avatar = avatar;
				holder.backButton = backButton;
				holder.background = background;
				holder.honorIcon = honorIcon;
				holder.disconnectButton = disconnectButton;
				holder.followText = followText;
				holder.nameText = nameText;
				holder.momentText = momentText;
				holder.star = star;
				holder.rowKind = MatchState.NONE.name();
				holder.progress = progress;
				view.setTag(holder);
			}

			// These two views are looked up on each bind instead of being cached in the holder.
			RelativeLayout star_layout = (RelativeLayout) view
					.findViewById(R.id.r_operate_left_vertical);
			ImageView vertical_setting = (ImageView) view
					.findViewById(R.id.img_user_vertical_setting);

			// Recorded so the image loads later in this bind target the current header's
			// background.
			backgroundImage = background;

			if (loading)
				progress.setVisibility(View.VISIBLE);
			else
				progress.setVisibility(View.GONE);

			// Wired on every header bind. isMe is true when the signed-in user's id equals the
			// timeline owner's id; the honor screen's result returns under albumRequestCode.
			honorIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isMe = false;
					if (ApplicationCivo.currentUser.id == activity.timelineOwner.id)
						isMe = true;
					Intent intent = new Intent(activity,
							ActivityHonor.class);
					intent.putExtra("user", activity.timelineOwner);
					intent.putExtra("isMe", isMe);
					startActivityForResultThrottled(intent,
							activity.albumRequestCode);
				}
			});
			DetailHolder holder = (DetailHolder) view.getTag();
			// Without timelineOwner only the back button is wired. Name, images, follow controls and the
			// operate layout stay as they were.
			if (null != activity.timelineOwner) {
				// Only when the signed-in user owns the timeline does tapping the avatar open the
				// avatar screen, with its result under cameraRequestCode.
				if (null != activity.timelineOwner
						&& null != ApplicationCivo.currentUser
						&& activity.timelineOwner.id == ApplicationCivo.currentUser.id)
					holder.avatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intentImage = new Intent(activity,
									ActivityUserAvatar.class);
							startActivityForResultThrottled(intentImage,
									activity.cameraRequestCode);
						}
					});

				// Same ownership check; tapping the background opens the profile screen with its
				// result under albumRequestCode.
				if (null != activity.timelineOwner
						&& null != ApplicationCivo.currentUser
						&& activity.timelineOwner.id == ApplicationCivo.currentUser.id)
					holder.background.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intentImage = new Intent(activity,
									ActivityUserProfile.class);
							startActivityForResultThrottled(intentImage,
									activity.albumRequestCode);
						}
					});

				// The honor icon is made visible only once a timeline owner exists.
				honorIcon.setVisibility(View.VISIBLE);

				// Three cases follow: own timeline shows settings; relation friend, followed or
				// ReMatchReceive shows the star and disconnect button; any other relation shows
				// the follow text. The second test reads partnerInfo.relation, so partnerInfo must
				// be non-null whenever the owner is someone else.
				if (null != activity.timelineOwner
						&& activity.timelineOwner.id == ApplicationCivo.currentUser.id) {
					star_layout.setVisibility(View.GONE);
					followText.setVisibility(View.GONE);
					vertical_setting.setVisibility(View.VISIBLE);

					vertical_setting.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									ActivitySettings.class);
							startActivityThrottled(intent);

						}

					});

				} else if ("friend".equals(activity.partnerInfo.relation)
						|| "followed".equals(activity.partnerInfo.relation)
						|| "ReMatchReceive".equals(activity.partnerInfo.relation)) {
					// follow == 1 counts as followed and shows the filled star. Any other value,
					// or no partnerInfo, shows the empty star with state "no".
					star_layout.setVisibility(View.VISIBLE);
					if (null != activity.partnerInfo
							&& activity.partnerInfo.follow == 1) {
						star.setImageResource(R.drawable.user_vertical_staring);
						followState = "yes";
					} else {
						star.setImageResource(R.drawable.user_vertical_star);
						followState = "no";
					}
					// The star image is flipped before the task runs, while followState keeps the
					// value from before the tap. Example: with "yes" the unfollowing message
					// shows, the star turns empty, and the task gets the owner id and "yes".
					star.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String hud;
							if ("yes".equals(followState)) {
								hud = activity.getResources().getString(
										R.string.hud_unfollowing);
								star.setImageResource(R.drawable.user_vertical_star);
							} else {
								hud = activity.getResources().getString(
										R.string.hud_following);
								star.setImageResource(R.drawable.user_vertical_staring);
							}
							progressDialog = ProgressDialog.show(activity, "",
									hud);
							new ToggleFollowTask(UserVerticalAdapter.this)
									.execute(new String[] {
											String.valueOf(activity.timelineOwner.id),
											followState });

						}
					});
					lastStar = star;
					followText.setVisibility(View.GONE);
					vertical_setting.setVisibility(View.GONE);

					// Opens the disconnect screen with the relation, the owner's id as palID, the
					// owner's thumbnail and the nickname.
					holder.disconnectButton.setVisibility(View.VISIBLE);
					holder.disconnectButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity,
											ActivityVerticalDismatch.class);
									intent.putExtra("relation",
											activity.partnerInfo.relation);
									intent.putExtra("palID",
											activity.timelineOwner.id);
									intent.putExtra("avatar",
											activity.timelineOwner.thumbAvatar);
									intent.putExtra("userName",
											activity.timelineOwner.nickname);
									startActivityThrottled(intent);

								}
							});
				} else {
					// No relation yet: star, settings and disconnect are hidden. The follow text
					// starts FollowTask with activity.partnerId, where the star branch sends
					// timelineOwner.id.
					star_layout.setVisibility(View.GONE);
					vertical_setting.setVisibility(View.GONE);
					holder.disconnectButton.setVisibility(View.GONE);
					holder.followText.setVisibility(View.VISIBLE);
					holder.followText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String hud = activity.getResources().getString(
									R.string.hud_following_pal);
							progressDialog = ProgressDialog.show(activity, "",
									hud);
							new FollowTask(UserVerticalAdapter.this)
									.execute(new Long[] { activity.partnerId });
						}
					});
				}

				holder.nameText.setText(activity.timelineOwner.nickname);

				// Only "f" selects the female icon; any other value, null included, gets the male
				// one.
				if ("f".equals(activity.timelineOwner.gender)) {
					// female
					Drawable drawable = activity.getResources().getDrawable(
							R.drawable.user_vertical_profile_female);
					// setCompoundDrawables draws with the bounds set on the drawable, so they must
					// be set first; the two icons use 27x37 and 35x37 pixels.
					drawable.setBounds(0, 0, 27, 37);
					holder.nameText.setCompoundDrawables(drawable, null,
							null, null);
				} else {
					// male
					Drawable drawable = activity.getResources().getDrawable(
							R.drawable.user_vertical_profile_male);
					drawable.setBounds(0, 0, 35, 37);
					holder.nameText.setCompoundDrawables(drawable, null,
							null, null);
				}

				// The count comes from the global ApplicationCivo.momentCount and is inserted into
				// the moments_with_you format string.
				holder.momentText.setText(String.format(activity.getResources()
						.getString(R.string.moments_with_you),
						ApplicationCivo.momentCount));

				if (null != activity.timelineOwner
						&& null != activity.timelineOwner.profileImage) {
					// With a profile image URL the background loads it directly; -1, -1 are passed
					// as the target size.
					ImageUtils.displayAvatar(activity.timelineOwner.profileImage,
							backgroundImage, -1, -1);
				} else {
					// With no network and no background URL, the background keeps whatever image it
					// had.
					if (NetworkTypeUtil.currentNetworkType() != NetworkType.UNAVAILABLE)
						new LoadAvatarTask(this).execute(backgroundImage,
								activity.timelineOwner.id);
				}

				// set portrait
				if (ApplicationCivo.avatarChanged) {
					// avatarChanged is a one-shot flag. When set, the signed-in user's thumbnail
					// is shown and the flag cleared. Otherwise the owner's thumbnail is used only
					// if it is non-empty and contains ".jpg"; failing both, the avatar keeps its
					// current image.
					ImageUtils.displayAvatarCached(
							ApplicationCivo.currentUser.thumbAvatar, holder.avatar,
							portraitWidth, portraitWidth);
					ApplicationCivo.avatarChanged = false;
				} else if (StringUtils.isNotEmpty(activity.timelineOwner.thumbAvatar)
						&& activity.timelineOwner.thumbAvatar.contains(".jpg")) {
					ImageUtils.displayAvatarCached(activity.timelineOwner.thumbAvatar,
							holder.avatar, portraitWidth, portraitWidth);
				}

				// Shows the avatar and operate layouts only after the owner data above has been
				// bound.
				showOperateLayout();
			}

			// The back button is wired on every bind, even without timelineOwner.
			holder.backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.goBack();
				}

			});
		} else {
			// timeline entry shown in this row
			pItem = (PendingItems) (timeline.list.get(position - 1));

			// Each timeline entry's title picks the row kind. The first three kinds share one
			// layout but keep their own holder kind, so they do not reuse one another's views.
			if (MatchState.MATCH.name().equals(pItem.title)) {
				TextView eventTimeText;
				TextView labelText;
				TextView valueText;
				ImageView eventIcon;

				if ((view != null && ((DetailHolder) view.getTag()).rowKind
						.equals(MatchState.MATCH.name()))) {
					DetailHolder holder = (DetailHolder) view.getTag();
					eventTimeText = holder.eventTimeText;
					labelText = holder.labelText;
					valueText = holder.valueText;
					eventIcon = holder.eventIcon;
				} else {
					DetailHolder holder = new DetailHolder(this);
					view = View.inflate(activity,
							R.layout.item_user_vertical_title, null);
					eventTimeText = (TextView) view
							.findViewById(R.id.tv_month_item_user_vertical_title);
					labelText = (TextView) view
							.findViewById(R.id.tv_act_item_user_vertical_you_do);
					valueText = (TextView) view
							.findViewById(R.id.tv_act_item_user_vertical_title);
					eventIcon = (ImageView) view
							.findViewById(R.id.img_item_user_vertical_title);
					holder.eventTimeText = eventTimeText;
					holder.labelText = labelText;
					holder.valueText = valueText;
					holder.eventIcon = eventIcon;
					holder.rowKind = MatchState.MATCH.name();

					view.setTag(holder);
				}

				// MATCH rows show fixed icon and texts; only the time varies, updatedAt formatted
				// with vt_rel_time_format.
				eventIcon.setImageResource(R.drawable.timeline_hello);
				labelText.setText(R.string.vt_you_found);
				valueText.setText(R.string.vt_each_other);

				String relTimeFormat = activity.getResources().getString(
						R.string.vt_rel_time_format);
				String relTime = DateUtils
						.format(pItem.updatedAt, relTimeFormat);
				eventTimeText.setText(relTime);

			} else if (MatchState.DISMATCH.name().equals(
					pItem.title)) {
				TextView eventTimeText;
				TextView labelText;
				TextView valueText;
				ImageView eventIcon;

				if ((view != null && ((DetailHolder) view.getTag()).rowKind
						.equals(MatchState.DISMATCH.name()))) {
					DetailHolder holder = (DetailHolder) view.getTag();
					eventTimeText = holder.eventTimeText;
					labelText = holder.labelText;
					valueText = holder.valueText;
					eventIcon = holder.eventIcon;
				} else {
					view = View.inflate(activity,
							R.layout.item_user_vertical_title, null);
					eventTimeText = (TextView) view
							.findViewById(R.id.tv_month_item_user_vertical_title);
					labelText = (TextView) view
							.findViewById(R.id.tv_act_item_user_vertical_you_do);
					valueText = (TextView) view
							.findViewById(R.id.tv_act_item_user_vertical_title);
					eventIcon = (ImageView) view
							.findViewById(R.id.img_item_user_vertical_title);
					DetailHolder holder = new DetailHolder(this);
					holder.eventTimeText = eventTimeText;
					holder.labelText = labelText;
					holder.valueText = valueText;
					holder.eventIcon = eventIcon;
					holder.rowKind = MatchState.DISMATCH.name();

					view.setTag(holder);
				}

				// DISMATCH rows differ from MATCH only in icon and texts.
				eventIcon.setImageResource(R.drawable.timeline_diconnected2);
				labelText.setText(R.string.vt_you_were);
				valueText.setText(R.string.vt_diconnected);

				String relTimeFormat = activity.getResources().getString(
						R.string.vt_rel_time_format);
				String relTime = DateUtils
						.format(pItem.updatedAt, relTimeFormat);
				eventTimeText.setText(relTime);
			} else if (MatchState.REMATCHED.name().equals(
					pItem.title)) {
				TextView eventTimeText;
				TextView labelText;
				TextView valueText;
				ImageView eventIcon;

				if ((view != null && ((DetailHolder) view.getTag()).rowKind
						.equals(MatchState.REMATCHED.name()))) {
					DetailHolder holder = (DetailHolder) view.getTag();
					eventTimeText = holder.eventTimeText;
					labelText = holder.labelText;
					valueText = holder.valueText;
					eventIcon = holder.eventIcon;

					// A reused holder may lack eventIcon, so it is looked up from the view and
					// stored back.
					if (null == eventIcon)
						eventIcon = (ImageView) view
								.findViewById(R.id.img_item_user_vertical_title);
					holder.eventIcon = eventIcon;
				} else {
					view = View.inflate(activity,
							R.layout.item_user_vertical_title, null);
					eventTimeText = (TextView) view
							.findViewById(R.id.tv_month_item_user_vertical_title);
					labelText = (TextView) view
							.findViewById(R.id.tv_act_item_user_vertical_you_do);
					valueText = (TextView) view
							.findViewById(R.id.tv_act_item_user_vertical_title);
					eventIcon = (ImageView) view
							.findViewById(R.id.img_item_user_vertical_title);

					DetailHolder holder = new DetailHolder(this);
					// The tag is set before the holder's fields are filled; it is the same object,
					// so the order does not matter.
					view.setTag(holder);
					holder.eventTimeText = eventTimeText;
					holder.labelText = labelText;
					holder.valueText = valueText;
					holder.eventIcon = eventIcon;
					holder.rowKind = MatchState.REMATCHED.name();
				}

				// REMATCHED rows use the connected icon with the reconnected text.
				eventIcon.setImageResource(R.drawable.timeline_connected2);
				labelText.setText(R.string.vt_you_were);
				valueText.setText(R.string.vt_reconnected);

				String relTimeFormat = activity.getResources().getString(
						R.string.vt_rel_time_format);
				String relTime = DateUtils
						.format(pItem.updatedAt, relTimeFormat);

				// eventTimeText is null-checked here before use.
				if (null != eventTimeText)
					eventTimeText.setText(relTime);
			} else if ("MONTH".equals(pItem.title)) {
				TextView monthText;
				TextView locationText;
				if ((view != null && ((DetailHolder) view.getTag()).rowKind
						.equals("MONTH"))) {
					DetailHolder holder = (DetailHolder) view.getTag();
					monthText = holder.monthText;
					locationText = holder.locationText;
				} else {
					view = View.inflate(activity,
							R.layout.item_user_vertical_month, null);
					monthText = (TextView) view
							.findViewById(R.id.tv_month_item_user_vertical_month);
					locationText = (TextView) view
							.findViewById(R.id.tv_location_item_user_vertical_month);

					DetailHolder holder = new DetailHolder(this);
					holder.monthText = monthText;
					holder.locationText = locationText;
					holder.rowKind = "MONTH";
					view.setTag(holder);
				}

				// The month heading is updatedAt formatted with vt_time_format.
				String timeFormat = activity.getResources().getString(R.string.vt_time_format);
				String time = DateUtils.format(pItem.updatedAt, timeFormat);
				monthText.setText(time);

				// The map key is year and month joined by a dash, e.g. year 2014, month 3 gives
				// "2014-3". pair[0] is the shown text. A non-null pair[1] is appended after a comma,
				// followed by vt_and_more, e.g. {"A", "B"} gives "A,B" plus that string.
				String[] pair = (String[]) timeline.map.get(pItem.year + "-"
						+ pItem.month);
				// Without a pair or a first location the location text is hidden, but its text is
				// still set below.
				String location = "";
				if (null != pair && null != pair[0]) {

					location = pair[0];
					locationText.setVisibility(View.VISIBLE);

				} else {
					locationText.setVisibility(View.GONE);

				}
				// Example: pair {"A", null} gives "A". Pair {null, "B"} sets ",B" plus vt_and_more
				// on the hidden view.
				String more = activity.getResources().getString(R.string.vt_and_more);
				if (null != pair && null != pair[1])
					locationText.setText(location + "," + pair[1] + more);
				else
					locationText.setText(location);
			} else if ("NORMAL".equals(pItem.title)) {
				// A NORMAL row shows up to three items from pItem.items; the first item must exist
				// and be a Content, and the second and third are optional.
				ImageView leftImage;
				ImageView centerImage;
				ImageView rightImage;
				FrameLayout centerFrame;
				FrameLayout rightFrame;
				if (view != null && ((DetailHolder) view.getTag()).rowKind
								.equals("NORMAL")) {
					DetailHolder holder = (DetailHolder) view.getTag();

					leftImage = holder.leftImage;
					centerImage = holder.centerImage;
					rightImage = holder.rightImage;
					centerFrame = holder.centerFrame;
					rightFrame = holder.rightFrame;
				} else {
					view = View.inflate(activity,
							R.layout.item_user_vertical_images, null);
					leftImage = (ImageView) view.findViewById(R.id.img_user_page_left);
					centerImage = (ImageView) view.findViewById(R.id.img_user_page_center);
					rightImage = (ImageView) view.findViewById(R.id.img_user_page_right);
					centerFrame = (FrameLayout) view.findViewById(R.id.l_user_page_center);
					rightFrame = (FrameLayout) view.findViewById(R.id.l_user_page_right);
					FrameLayout leftFrame = (FrameLayout) view.findViewById(R.id.l_user_page_left);

					DetailHolder holder = new DetailHolder(this);
					holder.rowKind = "NORMAL";
					holder.leftImage = leftImage;
					holder.centerImage = centerImage;
					holder.rightImage = rightImage;
					holder.centerFrame = centerFrame;
					holder.rightFrame = rightFrame;
					holder.leftFrame = leftFrame;

					view.setTag(holder);
				}

				// Falls back to the timeline owner's thumbnail so the poke and gallery screens receive
				// an avatar. timelineOwner must be non-null here.
				if (StringUtils.isEmpty(activity.partnerAvatar)) {
					activity.partnerAvatar = activity.timelineOwner.thumbAvatar;
				}

				DetailHolder holder = (DetailHolder) view.getTag();

				// The first item has three states: shown when neither pinned nor hidden, a
				// take-photo placeholder when hidden, and a poke prompt when pinned but not
				// hidden.
				final Content leftContent = (Content) pItem.items.get(0);
				TextView tvUserPoke = (TextView) view.findViewById(R.id.tv_user_poke);
				if (!leftContent.pinned && !leftContent.hidden) {
					// main left image
					holder.leftFrame.setVisibility(View.VISIBLE);
					// (position + 2) % 2 equals position % 2 for any valid position. Left and
					// right frames use dark gray on odd positions and the center the opposite.
					// Example: position 3 gives dark, gray, dark; position 4 gives gray, dark,
					// gray.
					if ((position + 2) % 2 == 1) {
						holder.leftFrame.setBackgroundColor(activity
								.getResources().getColor(
										R.color.vertical_item_bg_dark_gray));
					} else {
						holder.leftFrame
								.setBackgroundColor(activity.getResources()
										.getColor(R.color.vertical_item_bg_gray));
					}

					tvUserPoke.setVisibility(View.INVISIBLE);
					// The thumbnail and full URLs are kept on the view under resource-id tag keys
					// so other code can read them from the view.
					leftImage.setTag(R.string.key_thumburl, leftContent.thumbUri);
					leftImage.setTag(R.string.key_resurl, leftContent.resUri);
					// Clearing the bitmap first stops a recycled row from showing the previous
					// thumbnail while the new one loads.
					leftImage.setImageBitmap(null);
					ImageUtils.displayCachedImage(leftContent.thumbUri, leftImage,
							thumbWidth, thumbWidth);

					leftImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									ActivityUserHorizontal.class);
							intent.putExtra("partnerID", activity.partnerId);
							intent.putExtra("userAvatar", activity.partnerAvatar);
							intent.putExtra("maxID", leftContent.id);
							// The globals are set before the start call: selectedContent is the tapped
							// item, and cachedList is rebuilt from the current contents.
							ApplicationCivo.selectedContent = leftContent;
							refreshCandidates();

							startActivityThrottled(intent);
						}
					});

				} else if (leftContent.hidden) {
					// main left image
					holder.imageUrl = "";
					// A hidden first item shows the take-photo placeholder, and tapping it opens
					// the taking-photo screen.
					tvUserPoke.setVisibility(View.INVISIBLE);
					leftImage.setImageResource(R.drawable.vertical_takingphoto_res);
					leftImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent intent = new Intent(activity,
									ActivityTakingPhoto.class);
							startActivityThrottled(intent);
						}
					});

				} else {
					// A pinned, not hidden first item shows the poke prompt and its text. Tapping
					// sends a User built only from the partner id and avatar.
					holder.imageUrl = "";
					tvUserPoke.setVisibility(View.VISIBLE);
					leftImage.setImageResource(R.drawable.v_timeline_poke);
					leftImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final User user = new User();
							user.id = activity.partnerId;
							user.thumbAvatar = activity.partnerAvatar;
							Intent intent = new Intent(activity,
									ActivityPoke.class);
							intent.putExtra("partner", user);
							startActivityThrottled(intent);
						}
					});
				}

				// second image
				if (pItem.items.size() > 1 && pItem.items.get(1) != null) {
					holder.centerFrame.setVisibility(View.VISIBLE);
					if ((position + 2) % 2 == 1) {
						holder.centerFrame
								.setBackgroundColor(activity.getResources()
										.getColor(R.color.vertical_item_bg_gray));
					} else {
						holder.centerFrame.setBackgroundColor(activity
								.getResources().getColor(
										R.color.vertical_item_bg_dark_gray));
					}

					final Content centerContent = (Content) pItem.items.get(1);
					centerImage.setTag(R.string.key_thumburl,
							centerContent.thumbUri);

					centerImage.setTag(R.string.key_resurl,
							centerContent.resUri);
					centerImage.setImageBitmap(null);
					ImageUtils.displayCachedImage(centerContent.thumbUri,
							centerImage, thumbWidth, thumbWidth);
					centerImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final Intent intent = new Intent(activity,
									ActivityUserHorizontal.class);
							intent.putExtra("partnerID",
									activity.partnerId);
							intent.putExtra("userAvatar",
									activity.partnerAvatar);
							intent.putExtra("maxID", centerContent.id);
							// As with the left image, selectedContent and the rebuilt cachedList
							// are in place before the horizontal screen starts.
							ApplicationCivo.selectedContent = centerContent;
							refreshCandidates();

							startActivityThrottled(intent);

						}
					});
				} else {
					holder.centerFrame.setVisibility(View.INVISIBLE);
				}

				// third image
				if (pItem.items.size() > 2 && pItem.items.get(2) != null) {
					holder.rightFrame.setVisibility(View.VISIBLE);
					if ((position + 2) % 2 == 1) {
						holder.rightFrame
								.setBackgroundColor(activity.getResources()
										.getColor(R.color.vertical_item_bg_dark_gray));
					} else {
						holder.rightFrame.setBackgroundColor(activity
								.getResources().getColor(
										R.color.vertical_item_bg_gray));
					}

					final Content rightContent = (Content) pItem.items.get(2);
					rightImage.setTag(R.string.key_thumburl,
							rightContent.thumbUri);
					rightImage.setTag(R.string.key_resurl, rightContent.resUri);

					rightImage.setImageBitmap(null);
					ImageUtils.displayCachedImage(rightContent.thumbUri, rightImage,
							thumbWidth, thumbWidth);
					rightImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final Intent intent = new Intent(activity,
									ActivityUserHorizontal.class);
							intent.putExtra("partnerID",
									activity.partnerId);
							intent.putExtra("userAvatar",
									activity.partnerAvatar);
							intent.putExtra("maxID",
									rightContent.id);

							ApplicationCivo.selectedContent = rightContent;
							refreshCandidates();

							startActivityThrottled(intent);

						}
					});
				} else {
					// INVISIBLE rather than GONE keeps the right column's width in rows with fewer
					// than three items.
					holder.rightFrame.setVisibility(View.INVISIBLE);
				}
			} else {
				// Titles other than the five handled kinds are only logged, on an empty row whose
				// holder names no kind, so it is never reused as one.
				Log.i("civo", pItem.title);
				view = new View(activity);
				DetailHolder holder = new DetailHolder(this);
				holder.rowKind = "";
				view.setTag(holder);
			}
		}
		return view;
	}

	/**
	 * Reassigned on every header bind; the image loads for the header background draw into it.
	 */
	private ImageView backgroundImage;
}

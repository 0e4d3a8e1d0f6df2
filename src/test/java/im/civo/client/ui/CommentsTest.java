/*
 * Robolectric tests of the photo comment screens against a stub server that is started before each
 * test and stopped after it. Tests seed data in two ways: they write a content item straight into
 * the stub store, or they post comments and replies through the shared remote client. They then
 * drive the screens by building activities, pulling the list, clicking and typing. `rows` reads
 * what the list currently lays out, and `send` types a comment and submits it. One test covers the
 * viewer's screen: paging back through older comments and a new comment reaching the owner's
 * messages. Two tests cover the owner's screen, which lists the commenters and picks one thread.
 */
package im.civo.client.ui;

import static android.os.Looper.getMainLooper;
import static im.civo.client.TestHelper.await;
import static im.civo.client.TestHelper.signIn;
import static im.civo.client.TestHelper.token;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.TestHelper;
import im.civo.client.adapter.MessageListAdapter;
import im.civo.client.config.AppConfig;
import im.civo.client.model.User;
import im.civo.client.util.RemoteHelper;
import im.civo.client.util.UserPrefs;
import im.civo.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	/**
	 * Shared client through which comments and replies are posted as a given user's token, so they
	 * go through the service rather than straight into the store.
	 */
	private final RemoteHelper remote = RemoteHelper.getInstance();

	/** A photo of the owner. */
	static long content(long owner, Object... more) {
		// The id comes from the store's own counter, so it cannot clash with ids of users or other
		// records made in the same test.
		long cid = StubServer.store().nextId();
		Map<String, Object> content = StubServer.answer("cid", cid, "from", owner, "createdAt", System.currentTimeMillis());
		// The extra arguments are key-value pairs merged after the defaults. A pair such as
		// "caption", "dusk" adds a field, and a repeated key like "from" would replace the
		// default.
		content.putAll(StubServer.answer(more));
		StubServer.store().contents.put(cid, content);
		return cid;
	}

	@Before
	public void startService() throws Exception {
		// The server must be up and its URL set before any activity is built, because each screen
		// loads from it during setup.
		AppConfig.setServerUrl(StubServer.start());
	}

	@After
	public void stopService() {
		StubServer.stop();
	}

	/** The comments in the rows the screen shows, top to bottom. */
	private static List<String> rows(ListActivity screen) {
		// Runs pending layout and posted work first, so the children read below match the
		// adapter's latest data.
		shadowOf(getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		ListView list = screen.getListView();
		// Only laid-out children are read, not every adapter item. A hidden list yields an empty
		// result.
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_message_list_content);
			// Children without the comment text view are skipped, so other kinds of row do not add
			// entries.
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	private static void send(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.et_horizontal_message_content)).setText(text);
		screen.findViewById(R.id.img_horizontal_message_submit).performClick();
	}

	@Test
	public void aPhotosCommentsPageBackToTheOldestAndANewCommentReachesItsOwner() throws Exception {
		// Thirty-five messages alternate by parity: Ann comments on even i and Bob replies on odd
		// i, giving m0 to m34 in one thread. Carol's comment belongs to another thread and must
		// stay out.
		long me = signIn("Ann"), bob = TestHelper.user("Bob"), carol = TestHelper.user("Carol");
		long cid = content(bob);
		for (int i = 0; i < 35; i++) {
			if (i % 2 == 0) {
				remote.addComment(token(me), cid, bob, "m" + i);
			} else {
				remote.addReply(token(bob), cid, me, "m" + i);
			}
		}
		remote.addComment(token(carol), cid, bob, "not ours");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHorizontalMessage.class)
				.putExtra("contentID", String.valueOf(cid)).putExtra("ownerID", bob).putExtra("ownerName", "Bob");
		final ActivityHorizontalMessage screen = Robolectric.buildActivity(ActivityHorizontalMessage.class, intent).setup().get();
		await(() -> screen.getListAdapter() != null);
		final MessageListAdapter adapter = (MessageListAdapter) screen.getListAdapter();
		assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_horizontal_message_name)).getText().toString());
		// The first load holds 15 items, and the newest, m34, is shown at the bottom.
		assertEquals(15, adapter.items.size());
		List<String> shown = rows(screen);
		assertEquals("m34", shown.get(shown.size() - 1));

		// A new comment meanwhile does not shift the older pages.
		remote.addReply(token(bob), cid, me, "later");
		// The pull listener is taken from the widget's field and called directly, since no touch
		// gesture is simulated here.
		PullToRefreshBase.OnRefreshListener2 pull = ReflectionHelpers.getField(screen.listView, "mOnRefreshListener2");
		pull.onPullDownToRefresh(screen.listView);
		await(() -> adapter.items.size() == 30);
		pull.onPullDownToRefresh(screen.listView);
		await(() -> adapter.items.size() == 35);
		// Scrolls to the top so the first laid-out row is the oldest loaded comment.
		screen.setSelection(0);
		assertEquals("m0", rows(screen).get(0));

		// Store count before sending, so the checks can tell whether a submit reached the service.
		int held = StubServer.store().comments.size();
		send(screen, "   ");
		// A whitespace-only entry empties the field, and the count check below shows that it added
		// no comment.
		assertEquals("", ((EditText) screen.findViewById(R.id.et_horizontal_message_content)).getText().toString());
		send(screen, " hello ");
		// The text is sent with surrounding spaces and must appear trimmed.
		await(() -> rows(screen).contains("hello"));
		assertEquals(held + 1, StubServer.store().comments.size());
		shown = rows(screen);
		assertEquals("hello", shown.get(shown.size() - 1));
		// The comment added meanwhile appears just before the sent one, so the reload after
		// sending picks up newer comments too.
		assertEquals("later", shown.get(shown.size() - 2));
		List<Map<String, Object>> bobs = StubServer.store().messages.get(bob);
		assertEquals("hello", bobs.get(bobs.size() - 1).get("text"));
		// The message for the owner of the photo is the last one in Bob's list and carries the
		// sent text and msgType 4.
		assertEquals(4, bobs.get(bobs.size() - 1).get("msgType"));
	}

	@Test
	public void theOwnerPicksACommenterReadsThatThreadAndReplies() throws Exception {
		long me = signIn("Ann"), carol = TestHelper.user("Carol"), dave = TestHelper.user("Dave");
		long cid = content(me, "caption", "dusk", "resUrl", AppConfig.storageUrl + "dusk.jpg");
		remote.addComment(token(carol), cid, me, "from carol");
		remote.addReply(token(me), cid, carol, "to carol");
		remote.addComment(token(dave), cid, me, "from dave");
		// Carol is passed as the partner, while Dave holds the most recent comment.
		final ActivityHorizontalMessageMine screen = openMine(cid, carol);
		// Dave commented last, but the partner asked for goes first.
		assertEquals(carol, user(screen, 0).id);
		assertEquals(dave, user(screen, 1).id);
		// The title shows the comment label with the number of commenters, here Carol and Dave.
		assertEquals(screen.getString(R.string.comment) + "(2)", ((TextView) screen.findViewById(R.id.tv_horizontal_message_name)).getText().toString());
		assertEquals("Carol", screen.palNameText.getText().toString());
		assertEquals(Arrays.asList("from carol", "to carol"), rows(screen));

		final MessageListAdapter carols = (MessageListAdapter) screen.getListAdapter();
		GridView grid = (GridView) screen.findViewById(R.id.grid);
		// Grid position 1 is Dave, the second commenter in the user list.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Waits for a new adapter instance, which tells Dave's loaded thread apart from Carol's
		// adapter that is still set.
		await(() -> screen.getListAdapter() != null && screen.getListAdapter() != carols);
		assertEquals("Dave", screen.palNameText.getText().toString());
		assertEquals(Arrays.asList("from dave"), rows(screen));

		send(screen, "hi dave");
		await(() -> rows(screen).size() == 2);
		assertEquals(Arrays.asList("from dave", "hi dave"), rows(screen));

		// Dave taps the reply among his messages: it opens the photo, as a comment does.
		UserPrefs.getInstance().setToken(token(dave));
		ApplicationCivo.currentUser = remote.getMe(token(dave));
		final ActivityMainMessage messages = Robolectric.buildActivity(ActivityMainMessage.class).setup().get();
		await(() -> !messages.loading.isShowing());
		// The reply is the first item in Dave's message list.
		shadowOf(messages.getListView()).performItemClick(0);
		final ActivityUserHorizontal photo = HomeTest.open(ActivityUserHorizontal.class, shadowOf(messages).getNextStartedActivity());
		await(() -> photo.adapter != null);
		assertEquals("dusk", photo.captionView.getText().toString());
	}

	@Test
	public void aPartnerWhoDidNotCommentLeavesTheLatestCommenterSelected() throws Exception {
		long me = signIn("Ann"), carol = TestHelper.user("Carol"), dave = TestHelper.user("Dave");
		long cid = content(me);
		remote.addComment(token(carol), cid, me, "from carol");
		remote.addComment(token(dave), cid, me, "from dave");
		// Eve has no comment on the photo, so the screen falls back to the most recent commenter.
		ActivityHorizontalMessageMine screen = openMine(cid, TestHelper.user("Eve"));
		assertEquals(dave, user(screen, 0).id);
		assertEquals(carol, user(screen, 1).id);
		assertEquals(dave, screen.selectedUserId);
		assertEquals(Arrays.asList("from dave"), rows(screen));
	}

	private static ActivityHorizontalMessageMine openMine(long cid, long partner) throws Exception {
		// The content id travels as a string and the partner id as a long. The screen reads them
		// under these keys.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHorizontalMessageMine.class)
				.putExtra("contentID", String.valueOf(cid)).putExtra("partnerID", partner);
		final ActivityHorizontalMessageMine screen = Robolectric.buildActivity(ActivityHorizontalMessageMine.class, intent).setup().get();
		// A set list adapter marks the end of the first load of the selected thread.
		await(() -> screen.getListAdapter() != null);
		return screen;
	}

	private static User user(ActivityHorizontalMessageMine screen, int position) {
		// Each item of the user adapter is a map whose "user" entry holds the commenter.
		return (User) ((Map) screen.userAdapter.items.get(position)).get("user");
	}
}

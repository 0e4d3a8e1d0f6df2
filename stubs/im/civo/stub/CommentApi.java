package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the service (StubServer): comments on contents. The owner of a content
 * and each one who comments on it talk in a thread of their own. Store.comments holds each as
 * "commentID", "cid", "from" and "to" (the writer and the other side), "text" and "createdAt"; a
 * comment, or the owner's reply, leaves the other side a message of type 4, which opens the photo
 * and then the thread (ui/ActivityMainMessage).
 */
class CommentApi {
	static void install() {
		route("comment/thread", CommentApi::thread);
		route("comment/users", CommentApi::users);
		route("comment/add", CommentApi::post);
		route("comment/reply", CommentApi::post);
	}

	/** The thread on the content between the user and "uid", newest first. */
	static Object thread(Request req) throws Refusal {
		long me = req.uid(), other = req.longParam("uid");
		List<Object> thread = new ArrayList<Object>();
		for (Map<String, Object> comment : comments(req)) {
			long from = (Long) comment.get("from"), to = (Long) comment.get("to");
			if (from == me && to == other || from == other && to == me) {
				thread.add(shown(req.store, comment));
			}
		}
		return answer("comments", page(req, thread));
	}

	/** Those who commented on the content, the latest first, without its owner. */
	static Object users(Request req) throws Refusal {
		req.uid();
		long owner = ((Number) ContentApi.content(req).get("from")).longValue();
		Set<Long> commenters = new LinkedHashSet<Long>();
		for (Map<String, Object> comment : comments(req)) {
			if ((Long) comment.get("from") != owner) {
				commenters.add((Long) comment.get("from"));
			}
		}
		List<Object> users = new ArrayList<Object>();
		for (Long uid : page(req, new ArrayList<Long>(commenters))) {
			users.add(req.store.users.get(uid));
		}
		return answer("users", users);
	}

	/** The user's comment to "uid" on the content (or the owner's reply), and the message (4) it leaves "uid". */
	static Object post(Request req) throws Refusal {
		long me = req.uid(), to = req.longParam("uid"), cid = req.longParam("cid");
		ContentApi.content(req);
		String text = req.param("text").trim();
		if (text.isEmpty()) {
			throw new Refusal("invalid_text");
		}
		Map<String, Object> comment = answer("commentID", req.store.nextId(), "cid", cid, "from", me, "to", to,
				"text", text, "createdAt", System.currentTimeMillis());
		req.store.comments.add(comment);
		req.store.addMessage(to, 4, me, cid, text);
		return shown(req.store, comment);
	}

	/** The comments on the content with ids after "sinceId" and up to "maxId" (0: no bound), newest first. */
	private static List<Map<String, Object>> comments(Request req) throws Refusal {
		ContentApi.content(req);
		long cid = req.longParam("cid"), since = req.longParam("sinceId"), max = req.longParam("maxId");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : req.store.comments) {
			long id = (Long) comment.get("commentID");
			if ((Long) comment.get("cid") == cid && id > since && (max == 0 || id <= max)) {
				found.add(0, comment);
			}
		}
		return found;
	}

	/** "count" items from "offset" on. */
	private static <T> List<T> page(Request req, List<T> items) throws Refusal {
		return PalApi.page(items, req.longParam("offset"), req.longParam("count"));
	}

	/** A comment in the keys JsonMapper.parseComment reads. */
	private static Map<String, Object> shown(Store store, Map<String, Object> comment) {
		return answer("commentID", comment.get("commentID"), "cid", comment.get("cid"), "user", store.users.get(comment.get("from")),
				"text", comment.get("text"), "createdAt", comment.get("createdAt"));
	}
}

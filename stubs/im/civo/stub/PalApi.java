package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the service (StubServer): pals. A user follows others (Store.follows;
 * following each other makes friends). A match (Store.matches) is "matched" in its "state",
 * "dismatch" once one of the two disconnects, with "rematchBy" the user who then asks for a
 * rematch, and "rematched" once the other asks too.
 */
class PalApi {
	static void install() {
		route("pal/request", PalApi::requestPal);
	}

	/**
	 * Follows the user and leaves a pal request (message type 19) for them, or, when they follow
	 * back already, a pal access (20). After a disconnection it asks for a rematch, or accepts the
	 * other's request.
	 */
	static Object requestPal(Request req) throws Refusal {
		Store store = req.store;
		long me = req.uid();
		long uid = user(req);
		followsOf(store, me).add(uid);
		Map<String, Object> match = match(store, me, uid);
		if (match != null && "dismatch".equals(match.get("state"))) {
			Object by = match.get("rematchBy");
			if (by == null) {
				match.put("rematchBy", me);
			} else if (!by.equals(me)) {
				match.put("state", "rematched");
				match.remove("rematchBy");
			}
		}
		boolean friends = followsOf(store, uid).contains(me);
		store.addMessage(uid, friends ? 20 : 19, me, null, friends ? "accepted your pal request" : "sent you a pal request");
		return answer();
	}

	/** The user the request names ("uid"), who must exist. */
	static long user(Request req) throws Refusal {
		long uid = req.longParam("uid");
		if (!req.store.users.containsKey(uid)) {
			throw new Refusal("no_such_user", 404);
		}
		return uid;
	}

	/** The ids of the users a user follows. */
	static Set<Long> followsOf(Store store, long uid) {
		if (!store.follows.containsKey(uid)) {
			store.follows.put(uid, new HashSet<Long>());
		}
		return store.follows.get(uid);
	}

	/** The latest match between two users, or null. */
	static Map<String, Object> match(Store store, long a, long b) {
		for (int i = store.matches.size() - 1; i >= 0; i--) {
			Map<String, Object> match = store.matches.get(i);
			Object x = match.get("a"), y = match.get("b");
			if (Long.valueOf(a).equals(x) && Long.valueOf(b).equals(y) || Long.valueOf(b).equals(x) && Long.valueOf(a).equals(y)) {
				return match;
			}
		}
		return null;
	}

	/**
	 * How one user stands to another, as the app reads it: after a disconnection "dismatch", or
	 * "ReMatchSend" / "ReMatchReceive" while a rematch request is pending; else "friend" when they
	 * follow each other, "followed" when me follows other, "none" otherwise.
	 */
	static String relation(Store store, long me, long other) {
		Map<String, Object> match = match(store, me, other);
		if (match != null && "dismatch".equals(match.get("state"))) {
			Object by = match.get("rematchBy");
			return by == null ? "dismatch" : by.equals(me) ? "ReMatchSend" : "ReMatchReceive";
		}
		boolean follows = followsOf(store, me).contains(other);
		return follows && followsOf(store, other).contains(me) ? "friend" : follows ? "followed" : "none";
	}
}

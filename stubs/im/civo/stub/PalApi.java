package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the service (StubServer): pals. A user follows others (Store.follows;
 * following each other makes friends) and stars friends (Store.stars). A match (Store.matches)
 * is "matched" in its "relation", "dismatch" once one of the two disconnects ("dismatchAt"),
 * with "rematchBy" the user who then asks for a rematch, and "rematched" once the other asks too.
 * Pokes and pal requests leave messages. Lists are paged by "offset" and "size", newest first.
 */
class PalApi {
	static void install() {
		route("pal/request", PalApi::requestPal);
		route("pal/follow_all", PalApi::followAll);
		route("pal/dismatch", PalApi::dismatch);
		route("pal/star", PalApi::star);
		route("pal/unstar", PalApi::unstar);
		route("pal/poke", PalApi::poke);
		route("pal/followers", PalApi::followers);
		route("pal/friends", PalApi::friends);
		route("pal/recommend", PalApi::recommend);
		route("pal/search", PalApi::search);
		route("pal/dismatches", PalApi::dismatches);
		route("search/location", PalApi::searchLocation);
	}

	static Object requestPal(Request req) throws Refusal {
		request(req.store, req.uid(), user(req.store, req.longParam("uid")));
		return answer();
	}

	/** Follows each of the users in "ids", separated by commas. */
	static Object followAll(Request req) throws Refusal {
		long me = req.uid();
		List<Long> ids = new ArrayList<Long>();
		for (String id : req.param("ids").split(",")) {
			try {
				ids.add(user(req.store, Long.parseLong(id.trim())));
			} catch (NumberFormatException e) {
				throw new Refusal("invalid_ids");
			}
		}
		for (long uid : ids) {
			request(req.store, me, uid);
		}
		return answer();
	}

	/**
	 * Follows the user and leaves a pal request (message type 19) for them, or, when they follow
	 * back already, a pal access (20). After a disconnection it asks for a rematch, or accepts the
	 * other's request.
	 */
	static void request(Store store, long me, long uid) {
		followsOf(store, me).add(uid);
		store.followedAt.put(me + ">" + uid, System.currentTimeMillis());
		Map<String, Object> match = match(store, me, uid);
		if (match != null && "dismatch".equals(match.get("relation"))) {
			Object by = match.get("rematchBy");
			if (by == null) {
				match.put("rematchBy", me);
			} else if (!by.equals(me)) {
				match.put("relation", "rematched");
				match.remove("rematchBy");
			}
		}
		boolean friends = followsOf(store, uid).contains(me);
		store.addMessage(uid, friends ? 20 : 19, me, null, friends ? "accepted your pal request" : "sent you a pal request");
	}

	/**
	 * Stops following the user (and starring them). A match between the two ends in "dismatch";
	 * after a disconnection it refuses (or takes back) a pending rematch request.
	 */
	static Object dismatch(Request req) throws Refusal {
		long me = req.uid();
		long uid = user(req.store, req.longParam("uid"));
		followsOf(req.store, me).remove(uid);
		starsOf(req.store, me).remove(uid);
		Map<String, Object> match = match(req.store, me, uid);
		if (match != null && !"dismatch".equals(match.get("relation"))) {
			match.put("relation", "dismatch");
			match.put("dismatchAt", System.currentTimeMillis());
		}
		if (match != null) {
			match.remove("rematchBy");
		}
		return answer();
	}

	static Object star(Request req) throws Refusal {
		starsOf(req.store, req.uid()).add(user(req.store, req.longParam("uid")));
		return answer();
	}

	static Object unstar(Request req) throws Refusal {
		starsOf(req.store, req.uid()).remove(user(req.store, req.longParam("uid")));
		return answer();
	}

	/** Leaves a poke (message type 18) for the user. */
	static Object poke(Request req) throws Refusal {
		long me = req.uid();
		req.store.addMessage(user(req.store, req.longParam("uid")), 18, me, null, "poked you");
		return answer();
	}

	/** The users who follow the token's user. */
	static Object followers(Request req) throws Refusal {
		long me = req.uid();
		return users(req, me, followersOf(req.store, me));
	}

	/** The users the token's user follows. */
	static Object friends(Request req) throws Refusal {
		long me = req.uid();
		return users(req, me, new ArrayList<Long>(followsOf(req.store, me)));
	}

	/** A page of users, as parseUser reads them, with their relation to me; "lastId" bounds the ids when set. */
	static Object users(Request req, long me, List<Long> ids) throws Refusal {
		long lastId = req.longParam("lastId");
		List<Object> users = new ArrayList<Object>();
		for (Object id : page(req, newest(ids, lastId))) {
			users.add(shown(req.store, me, (Long) id));
		}
		return answer("users", users);
	}

	/**
	 * Registered users whom the token's user doesn't follow yet, nearest first, up to ten, with
	 * their distance in metres.
	 */
	static Object recommend(Request req) throws Refusal {
		long me = req.uid();
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : req.store.users.values()) {
			long id = (Long) user.get("id");
			if (id != me && !Integer.valueOf(0).equals(user.get("isregister")) && !followsOf(req.store, me).contains(id)) {
				users.add(near(req.store, me, id));
			}
		}
		Collections.sort(users, (a, b) -> (Integer) a.get("distance") - (Integer) b.get("distance"));
		return answer("users", users.subList(0, Math.min(10, users.size())));
	}

	/** Users whose nickname holds "q", as parseProfile reads them; "lastId" bounds the ids when set. */
	static Object search(Request req) throws Refusal {
		long me = req.uid();
		String q = req.param("q").trim().toLowerCase();
		List<Long> ids = new ArrayList<Long>();
		for (Map<String, Object> user : req.store.users.values()) {
			if ((Long) user.get("id") != me && String.valueOf(user.get("nickname")).toLowerCase().contains(q)) {
				ids.add((Long) user.get("id"));
			}
		}
		ids = newest(ids, req.longParam("lastId"));
		List<Object> users = new ArrayList<Object>();
		for (Object id : page(req, ids)) {
			Map<String, Object> user = shown(req.store, me, (Long) id);
			user.put("account", "");
			user.put("relationTime", followedAt(req.store, me, (Long) id));
			users.add(user);
		}
		return answer("users", users, "total", String.valueOf(ids.size()));
	}

	/** Public contents whose location holds "q", newest first, each with its owner. */
	static Object searchLocation(Request req) throws Refusal {
		long me = req.uid();
		String q = req.param("q").trim().toLowerCase();
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> content : req.store.contents.values()) {
			if (!Integer.valueOf(1).equals(content.get("isprivate"))
					&& String.valueOf(content.get("location")).toLowerCase().contains(q)) {
				Map<String, Object> shown = new LinkedHashMap<String, Object>(content);
				shown.put("owner", shown(req.store, me, (Long) content.get("from")));
				found.add(0, shown);
			}
		}
		return answer("contents", page(req, found), "total", String.valueOf(found.size()));
	}

	/**
	 * The users the token's user is disconnected from, latest first, with when and how far away
	 * (metres); "before" and "maxId" bound the time and the match id when set.
	 */
	static Object dismatches(Request req) throws Refusal {
		long me = req.uid();
		long before = req.longParam("before"), maxId = req.longParam("maxId");
		List<Object> users = new ArrayList<Object>();
		Set<Long> seen = new HashSet<Long>();
		for (int i = req.store.matches.size() - 1; i >= 0; i--) {
			Map<String, Object> match = req.store.matches.get(i);
			long other = MatchApi.partner(match, me);
			if (other == 0 || !seen.add(other) || !"dismatch".equals(match.get("relation"))) {
				continue;
			}
			Object at = match.containsKey("dismatchAt") ? match.get("dismatchAt") : match.get("createdAt");
			if ((before == 0 || (Long) at <= before) && (maxId == 0 || (Long) match.get("id") <= maxId)) {
				Map<String, Object> user = near(req.store, me, other);
				user.put("dismatchAt", at);
				users.add(user);
			}
		}
		return answer("users", page(req, users));
	}

	/** The user, as parseNearbyUsers reads it: where they are and how far from me, in metres. */
	static Map<String, Object> near(Store store, long me, long uid) {
		Map<String, Object> a = store.users.get(me), b = store.users.get(uid);
		double km = GeoApi.distance((Double) a.get("latitude"), (Double) a.get("longitude"), (Double) b.get("latitude"), (Double) b.get("longitude"));
		return answer("distance", (int) Math.round(km * 1000), "latitude", b.get("latitude"), "longitude", b.get("longitude"),
				"location", b.get("location"), "user", shown(store, me, uid));
	}

	/** A user's profile as others see it (no account), with its "relation" to me and its photos' number ("contentCount"). */
	static Map<String, Object> shown(Store store, long me, long uid) {
		Map<String, Object> user = new LinkedHashMap<String, Object>(store.users.get(uid));
		user.remove("account");
		user.put("relation", relation(store, me, uid));
		user.put("contentCount", ContentApi.count(store, uid));
		return user;
	}

	/** The ids, highest (newest) first, those above lastId left out when it is set. */
	static List<Long> newest(List<Long> ids, long lastId) {
		List<Long> kept = new ArrayList<Long>();
		for (long id : ids) {
			if (lastId == 0 || id <= lastId) {
				kept.add(id);
			}
		}
		Collections.sort(kept, Collections.reverseOrder());
		return kept;
	}

	static <T> List<T> page(Request req, List<T> all) throws Refusal {
		return page(all, req.longParam("offset"), req.longParam("size"));
	}

	/** "size" items from "offset" on. */
	static <T> List<T> page(List<T> all, long offset, long size) {
		int from = (int) Math.min(all.size(), Math.max(0, offset));
		return all.subList(from, (int) Math.min(all.size(), from + Math.max(0, size)));
	}

	/** The id of a user who exists. */
	static long user(Store store, long uid) throws Refusal {
		if (!store.users.containsKey(uid)) {
			throw new Refusal("no_such_user", 404);
		}
		return uid;
	}

	/** The ids of the users a user follows. */
	static Set<Long> followsOf(Store store, long uid) {
		return ContentApi.set(store.follows, uid);
	}

	/** When me followed the user, or when the user joined if me never did. */
	static Object followedAt(Store store, long me, long uid) {
		Long at = store.followedAt.get(me + ">" + uid);
		return at == null ? store.users.get(uid).get("createdAt") : at;
	}

	/** The ids of the users who follow a user. */
	static List<Long> followersOf(Store store, long uid) {
		List<Long> ids = new ArrayList<Long>();
		for (Map.Entry<Long, Set<Long>> follows : store.follows.entrySet()) {
			if (follows.getValue().contains(uid)) {
				ids.add(follows.getKey());
			}
		}
		return ids;
	}

	/** The ids of the users a user stars. */
	static Set<Long> starsOf(Store store, long uid) {
		return ContentApi.set(store.stars, uid);
	}

	/** The latest match between two users, or null. */
	static Map<String, Object> match(Store store, long a, long b) {
		for (int i = store.matches.size() - 1; i >= 0; i--) {
			if (MatchApi.partner(store.matches.get(i), a) == b) {
				return store.matches.get(i);
			}
		}
		return null;
	}

	/**
	 * How one user stands to another, as the app reads it: after a disconnection "dismatch", or
	 * "ReMatchSend" / "ReMatchReceive" while a rematch request is pending; else "friend" when they
	 * are matched or follow each other, "followed" when me follows other, "none" otherwise.
	 */
	static String relation(Store store, long me, long other) {
		Map<String, Object> match = match(store, me, other);
		if (match != null && "dismatch".equals(match.get("relation"))) {
			Object by = match.get("rematchBy");
			return by == null ? "dismatch" : by.equals(me) ? "ReMatchSend" : "ReMatchReceive";
		}
		boolean follows = followsOf(store, me).contains(other);
		return match != null || follows && followsOf(store, other).contains(me) ? "friend" : follows ? "followed" : "none";
	}
}

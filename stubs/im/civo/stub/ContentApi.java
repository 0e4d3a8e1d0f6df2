package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the service (StubServer): browsing photos (Store.contents). A user's
 * photos, the timeline with another user, the featured ("chosen") photos; likes, views, removing,
 * hiding ("regard") and reporting a photo; how one user stands to another. Lists come newest first
 * (by id, the order things were made in) and in pages: the "count" items up to "maxId" (0: from
 * the newest) after the first "offset" of them, or, given a "sinceId", the "count" items just
 * after it.
 */
class ContentApi {
	/** The message type that tells an owner of a like (adapter/MainMessageAdapter). */
	static final int LIKE_NOTICE = 5;

	static void install() {
		route("content/list", ContentApi::list);
		route("content/timeline", ContentApi::timeline);
		route("content/chosen", ContentApi::chosen);
		route("content/like", ContentApi::like);
		route("content/unlike", ContentApi::unlike);
		route("content/read", ContentApi::read);
		route("content/viewers", ContentApi::viewers);
		route("content/remove", ContentApi::remove);
		route("content/report", ContentApi::report);
		route("content/choose", ContentApi::choose);
		route("user/relation", ContentApi::relation);
	}

	/** One page of a user's photos, and how many there are ("total"). */
	static Object list(Request req) throws Refusal {
		List<Map<String, Object>> photos = photos(req.store, req.uid(), PalApi.user(req.store, req.longParam("uid")));
		return answer("items", page(req, photos), "total", photos.size());
	}

	/**
	 * The timeline with another user: that user's photos, each with a "to" that tells it from a
	 * record, and the matches of the two, as records ("cid", "createdAt", "relation").
	 */
	static Object timeline(Request req) throws Refusal {
		long me = req.uid(), uid = PalApi.user(req.store, req.longParam("uid"));
		List<Map<String, Object>> items = photos(req.store, me, uid);
		for (Map<String, Object> photo : items) {
			photo.putIfAbsent("to", me);
		}
		for (Map<String, Object> match : req.store.matches) {
			if (MatchApi.partner(match, me) == uid) {
				items.add(answer("cid", match.get("id"), "createdAt", match.get("createdAt"), "relation", match.get("relation")));
			}
		}
		return answer("items", page(req, items));
	}

	/** One page of the featured photos, each as "content" with its owner as "user". */
	static Object chosen(Request req) throws Refusal {
		long me = req.uid();
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		for (long cid : req.store.chosen) {
			if (!set(req.store.hidden, me).contains(cid)) {
				photos.add(shown(req.store, me, req.store.contents.get(cid)));
			}
		}
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> photo : page(req, photos)) {
			items.add(answer("content", photo, "user", photo.get("owner")));
		}
		return answer("items", items);
	}

	/** A new like leaves the owner a message. */
	static Object like(Request req) throws Refusal {
		long me = req.uid();
		Map<String, Object> content = content(req);
		long cid = id(content.get("cid"));
		if (set(req.store.favorites, cid).add(me)) {
			req.store.addMessage(id(content.get("from")), LIKE_NOTICE, me, cid, "likes your photo");
		}
		return answer("liked", true);
	}

	static Object unlike(Request req) throws Refusal {
		long me = req.uid();
		set(req.store.favorites, id(content(req).get("cid"))).remove(me);
		return answer("liked", false);
	}

	/** The user has viewed the photos "cids" (ids joined by ","); ids of photos gone are passed over. */
	static Object read(Request req) throws Refusal {
		long me = req.uid();
		try {
			for (String cid : req.param("cids").split(",")) {
				if (!cid.isEmpty() && req.store.contents.containsKey(Long.valueOf(cid))) {
					set(req.store.reads, Long.valueOf(cid)).add(me);
				}
			}
		} catch (NumberFormatException e) {
			throw new Refusal("invalid_cids");
		}
		return answer();
	}

	/**
	 * For the owner only: who liked the photo ("favorite") and then who viewed it without liking it
	 * ("read"), the latest first, "count" of them from the "offset"-th; how many liked it and how
	 * many viewed it.
	 */
	static Object viewers(Request req) throws Refusal {
		long me = req.uid();
		Map<String, Object> content = content(req);
		if (me != id(content.get("from"))) {
			throw new Refusal("not_owner", 403);
		}
		long cid = id(content.get("cid"));
		List<Long> likers = latestFirst(set(req.store.favorites, cid));
		List<Long> users = latestFirst(set(req.store.reads, cid));
		users.removeAll(likers);
		users.addAll(0, likers);
		List<Object> favorite = new ArrayList<Object>(), read = new ArrayList<Object>();
		int offset = (int) req.longParam("offset"), count = (int) req.longParam("count");
		for (int i = offset; i < Math.min(users.size(), offset + count); i++) {
			(i < likers.size() ? favorite : read).add(PalApi.shown(req.store, me, users.get(i)));
		}
		return answer("favoriteCount", likers.size(), "readCount", set(req.store.reads, cid).size(), "favorite", favorite, "read", read);
	}

	/** Deletes the user's own photo, or hides another's from the user ("regard"). */
	static Object remove(Request req) throws Refusal {
		long me = req.uid();
		Map<String, Object> content = content(req);
		long cid = id(content.get("cid"));
		if (me == id(content.get("from"))) {
			req.store.contents.remove(cid);
			req.store.chosen.remove(cid);
		} else {
			set(req.store.hidden, me).add(cid);
		}
		return answer();
	}

	static Object report(Request req) throws Refusal {
		Map<String, Object> content = content(req);
		req.store.reports.add(answer("cid", content.get("cid"), "owner", content.get("from"), "by", req.uid(),
				"createdAt", System.currentTimeMillis()));
		return answer();
	}

	/** Puts the user's own photo among the featured ones. */
	static Object choose(Request req) throws Refusal {
		Map<String, Object> content = content(req);
		if (req.uid() != id(content.get("from"))) {
			throw new Refusal("not_owner", 403);
		}
		req.store.chosen.add(id(content.get("cid")));
		return answer();
	}

	/**
	 * How the user stands to another (PalApi.relation), as JsonMapper.parseRelation reads it, since
	 * their latest match; "follow" is 1 when the user stars the other.
	 */
	static Object relation(Request req) throws Refusal {
		long me = req.uid(), uid = PalApi.user(req.store, req.longParam("uid"));
		Map<String, Object> match = PalApi.match(req.store, me, uid);
		return answer("uid", me, "palUid", uid, "relation", PalApi.relation(req.store, me, uid),
				"createdAt", match != null ? match.get("createdAt") : System.currentTimeMillis(),
				"follow", PalApi.starsOf(req.store, me).contains(uid) ? 1 : 0);
	}

	/** A user's photos that the viewer has not hidden, as shown. */
	static List<Map<String, Object>> photos(Store store, long viewer, long uid) {
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> content : store.contents.values()) {
			if (id(content.get("from")) == uid && !set(store.hidden, viewer).contains(id(content.get("cid")))) {
				photos.add(shown(store, viewer, content));
			}
		}
		return photos;
	}

	/** The number of a user's photos. */
	static int count(Store store, long uid) {
		int count = 0;
		for (Map<String, Object> content : store.contents.values()) {
			count += id(content.get("from")) == uid ? 1 : 0;
		}
		return count;
	}

	/** A photo as the viewer sees it: with its owner ("owner", name and pictures), likes ("collected") and views ("browsed"). */
	static Map<String, Object> shown(Store store, long viewer, Map<String, Object> content) {
		long cid = id(content.get("cid"));
		Map<String, Object> owner = PalApi.shown(store, viewer, id(content.get("from")));
		Map<String, Object> shown = new LinkedHashMap<String, Object>(content);
		shown.put("owner", owner);
		shown.put("fromUser", owner.get("nickname"));
		shown.put("fromResUrl", owner.get("resUrl"));
		shown.put("fromThumbUrl", owner.get("thumbUrl"));
		shown.put("collected", set(store.favorites, cid).size());
		shown.put("browsed", set(store.reads, cid).size());
		return shown;
	}

	/** The page of the items (each with a "cid") that the request asks for. */
	static List<Map<String, Object>> page(Request req, List<Map<String, Object>> items) throws Refusal {
		long maxId = req.longParam("maxId"), sinceId = req.longParam("sinceId");
		int offset = (int) req.longParam("offset"), count = (int) req.longParam("count");
		List<Map<String, Object>> inRange = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			long id = id(item.get("cid"));
			if ((maxId == 0 || id <= maxId) && id > sinceId) {
				inRange.add(item);
			}
		}
		Collections.sort(inRange, (a, b) -> Long.compare(id(b.get("cid")), id(a.get("cid"))));
		int from = sinceId > 0 ? Math.max(0, inRange.size() - count) : Math.min(Math.max(0, offset), inRange.size());
		return new ArrayList<Map<String, Object>>(inRange.subList(from, Math.min(from + count, inRange.size())));
	}

	/** The content the request names ("cid"), which must exist. */
	static Map<String, Object> content(Request req) throws Refusal {
		Map<String, Object> content = req.store.contents.get(req.longParam("cid"));
		if (content == null) {
			throw new Refusal("no_such_content", 404);
		}
		return content;
	}

	/** The set kept under key, made empty when there is none yet; it keeps the order of its additions. */
	static Set<Long> set(Map<Long, Set<Long>> sets, long key) {
		if (!sets.containsKey(key)) {
			sets.put(key, new LinkedHashSet<Long>());
		}
		return sets.get(key);
	}

	static List<Long> latestFirst(Set<Long> ids) {
		List<Long> list = new ArrayList<Long>(ids);
		Collections.reverse(list);
		return list;
	}

	static long id(Object value) {
		return ((Number) value).longValue();
	}
}

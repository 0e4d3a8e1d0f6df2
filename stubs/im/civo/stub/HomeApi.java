package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the service (StubServer): the home screen and what its messages lead
 * to. The home index lists the users one follows, with the match state. Bonuses: each user one
 * invited (Store.invitedBy) earns one match ticket and ten percent of experience, each taken once;
 * "bonus" in the user counts tickets the service granted otherwise. Confirming a pal request
 * follows the asker back.
 */
class HomeApi {
	static void install() {
		route("home/index", HomeApi::index);
		route("message/timeline", HomeApi::messages);
		route("pal/count", HomeApi::count);
		route("pal/confirm", HomeApi::confirm);
		route("pal/exchange", HomeApi::exchange);
		route("bonus/ticket", HomeApi::tickets);
		route("bonus/ticket/take", HomeApi::takeTickets);
		route("bonus/invite", HomeApi::experience);
		route("bonus/invite/take", HomeApi::takeExperience);
	}

	/**
	 * The match state (MatchApi.info) with "index": the users one follows, newest first, from
	 * "offset" on, "size" of them, each with its latest photo, place (PalApi.near) and unread counts.
	 */
	static Object index(Request req) throws Refusal {
		Store store = req.store;
		long me = req.uid();
		List<Object> items = new ArrayList<Object>();
		for (long uid : PalApi.page(req, PalApi.newest(new ArrayList<Long>(PalApi.followsOf(store, me)), 0))) {
			Map<String, Object> user = store.users.get(uid);
			int messages = 0, contents = 0;
			Object resUrl = user.get("resUrl");
			for (Map<String, Object> msg : messagesOf(store, me)) {
				messages += msg.get("user") == user ? 1 : 0;
			}
			for (Map<String, Object> content : store.contents.values()) {
				if (Long.valueOf(uid).equals(content.get("from"))) {
					contents++;
					resUrl = content.get("resUrl");
				}
			}
			Map<String, Object> item = PalApi.near(store, me, uid);
			item.putAll(answer("itemtype", 1, "itemname", user.get("nickname"), "itemID", uid, "createdAt", user.get("uploadTime"),
					"unread", answer("message", messages, "content", contents), "follow", PalApi.followsOf(store, uid).contains(me) ? 1 : 0,
					"relationCreatedAt", PalApi.followedAt(store, me, uid), "resUrl", resUrl));
			items.add(item);
		}
		Map<String, Object> index = MatchApi.info(store, me);
		index.put("index", items);
		return index;
	}

	/**
	 * One's messages, newest first: those below "lastId" (when not 0) and above "sinceId", "size" of
	 * them; each sender with its relation to one.
	 */
	static Object messages(Request req) throws Refusal {
		long me = req.uid();
		List<Map<String, Object>> all = messagesOf(req.store, me);
		long lastId = req.longParam("lastId"), sinceId = req.longParam("sinceId");
		List<Object> page = new ArrayList<Object>();
		for (int i = all.size() - 1; i >= 0 && page.size() < req.longParam("size"); i--) {
			long id = (Long) all.get(i).get("msgid");
			if ((lastId == 0 || id < lastId) && id > sinceId) {
				Map<String, Object> msg = new LinkedHashMap<String, Object>(all.get(i));
				if (msg.containsKey("user")) {
					msg.put("user", PalApi.shown(req.store, me, (Long) ((Map<?, ?>) msg.get("user")).get("id")));
				}
				page.add(msg);
			}
		}
		return answer("messages", page);
	}

	static Object count(Request req) throws Refusal {
		long me = req.uid();
		return answer("followerCount", PalApi.followersOf(req.store, me).size(), "friendCount", PalApi.followsOf(req.store, me).size());
	}

	/** Follows back a user who follows one, which tells them (PalApi.request). */
	static Object confirm(Request req) throws Refusal {
		long me = req.uid(), uid = req.longParam("uid");
		if (!PalApi.followsOf(req.store, uid).contains(me)) {
			throw new Refusal("no_pal_request");
		}
		PalApi.request(req.store, me, uid);
		return answer();
	}

	/** Days since one joined, and the photos one and the pal have posted. */
	static Object exchange(Request req) throws Refusal {
		long me = req.uid(), uid = req.longParam("uid");
		long days = (System.currentTimeMillis() - (Long) req.me().get("createdAt")) / (24 * 3600 * 1000L);
		return answer("useDays", days, "sendContentCount", ContentApi.count(req.store, me),
				"palContentCount", ContentApi.count(req.store, uid));
	}

	static Object tickets(Request req) throws Refusal {
		Map<String, Object> me = req.me();
		return answer("items", Arrays.asList(answer("type", 1, "count", invitees(req.store, me).size() - number(me, "ticketInvites")),
				answer("type", 2, "count", number(me, "bonus"))));
	}

	/** Adds the waiting tickets to one's quota; "taken" is false when none were waiting. */
	static Object takeTickets(Request req) throws Refusal {
		Map<String, Object> me = req.me();
		int invited = invitees(req.store, me).size();
		int tickets = invited - number(me, "ticketInvites") + number(me, "bonus");
		me.put("quota", number(me, "quota") + tickets);
		me.put("totalQuota", number(me, "totalQuota") + tickets);
		me.put("ticketInvites", invited);
		me.put("bonus", 0);
		me.put("hasMoreBonus", 0);
		return answer("taken", tickets > 0);
	}

	/** "percentage": ten for each invited user not counted yet, who are the "users". */
	static Object experience(Request req) throws Refusal {
		Map<String, Object> me = req.me();
		List<Long> invited = invitees(req.store, me);
		List<Object> users = new ArrayList<Object>();
		for (long uid : invited.subList(number(me, "experienceInvites"), invited.size())) {
			users.add(req.store.users.get(uid));
		}
		return answer("percentage", 10 * users.size(), "totalInvited", invited.size(), "users", users);
	}

	/** Adds the percentage to one's "experience"; "taken" is false when no invited user was left to count. */
	static Object takeExperience(Request req) throws Refusal {
		Map<String, Object> me = req.me();
		int invited = invitees(req.store, me).size(), fresh = invited - number(me, "experienceInvites");
		me.put("experience", number(me, "experience") + 10 * fresh);
		me.put("experienceInvites", invited);
		return answer("taken", fresh > 0);
	}

	/** The users whom the user invited, in the order they joined. */
	static List<Long> invitees(Store store, Map<String, Object> user) {
		List<Long> invited = new ArrayList<Long>();
		for (Map.Entry<Long, Long> entry : store.invitedBy.entrySet()) {
			if (entry.getValue().equals(user.get("id"))) {
				invited.add(entry.getKey());
			}
		}
		Collections.sort(invited);
		return invited;
	}

	static int number(Map<String, Object> user, String key) {
		return ((Number) MatchApi.value(user, key)).intValue();
	}

	static List<Map<String, Object>> messagesOf(Store store, long uid) {
		List<Map<String, Object>> messages = store.messages.get(uid);
		return messages == null ? new ArrayList<Map<String, Object>>() : messages;
	}
}

package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the service (StubServer): random matching. A user who looks for a
 * match waits among the looking users (Store.looking) until one turns up whom the filters of both
 * accept; the one who has waited longest is taken. The two are then matched (Store.matches), each
 * gets a message, and each sees the other among the new matches until confirming the match.
 */
class MatchApi {
	/** The message a match leaves: a system notice, as adapter/MainMessageAdapter shows it. */
	static final int MATCH_NOTICE = 12;

	/** The filters: key, name, the rank that unlocks it, and its terms, numbered from 1. */
	static final Object[][] FILTERS = {
			{ "gender", "Gender", 2, new String[] { "Anyone", "Men", "Women" } },
			{ "distance", "Distance", 3, new String[] { "Anywhere", "Same country", "Within 1000 km", "Within 100 km" } } };
	/** The gender each gender term asks for, and the kilometres each distance term allows. */
	static final String[] GENDERS = { null, null, "m", "f" };
	static final double[] KMS = { 0, 0, 0, 1000, 100 };

	static void install() {
		route("match/find", MatchApi::find);
		route("match/unread", MatchApi::unread);
		route("match/user", MatchApi::user);
		route("match/confirm", MatchApi::confirm);
		route("match/terms", MatchApi::getTerms);
		route("match/terms/update", MatchApi::updateTerms);
	}

	/** Starts looking from the given place (the user's place from then on: PostApi.locate); matches at once when someone fits. */
	static Object find(Request req) throws Refusal {
		Store store = req.store;
		long me = req.uid();
		Map<String, Object> here = answer("country2", req.opt("country2", ""), "longitude", req.doubleParam("longitude"),
				"latitude", req.doubleParam("latitude"));
		PostApi.locate(req.me(), req.doubleParam("latitude"), req.doubleParam("longitude"), "");
		store.looking.remove(me);
		for (Map.Entry<Long, Map<String, Object>> other : store.looking.entrySet()) {
			long pal = other.getKey();
			if (PalApi.match(store, me, pal) == null && accepts(store, me, here, pal, other.getValue())
					&& accepts(store, pal, other.getValue(), me, here)) {
				store.looking.remove(pal);
				Set<Long> unread = new HashSet<Long>(Arrays.asList(pal, me));
				store.matches.add(answer("id", store.nextId(), "a", pal, "b", me, "createdAt", System.currentTimeMillis(),
						"relation", "matched", "unread", unread));
				store.addMessage(pal, MATCH_NOTICE, me, null, "You have a new match: " + store.users.get(me).get("nickname"));
				store.addMessage(me, MATCH_NOTICE, pal, null, "You have a new match: " + store.users.get(pal).get("nickname"));
				return info(store, me);
			}
		}
		store.looking.put(me, here);
		return info(store, me);
	}

	static Object unread(Request req) throws Refusal {
		return info(req.store, req.uid());
	}

	/** A user's details, as JsonMapper.parseUserDetail reads them. */
	static Object user(Request req) throws Refusal {
		req.uid();
		return req.store.users.get(PalApi.user(req.store, req.longParam("uid")));
	}

	/** The user has seen the match with uid: it is no longer among the user's new matches. False without such a match. */
	static Object confirm(Request req) throws Refusal {
		long me = req.uid();
		Map<String, Object> match = PalApi.match(req.store, me, req.longParam("uid"));
		if (match != null && match.get("unread") != null) {
			((Set<?>) match.get("unread")).remove(me);
		}
		return answer("confirmed", match != null);
	}

	/**
	 * The filters, in the keys JsonMapper.parseItem reads, with the user's chosen terms; a filter
	 * is valid once the user's rank reaches the one that unlocks it.
	 */
	static Object getTerms(Request req) throws Refusal {
		long me = req.uid();
		Map<String, Integer> terms = terms(req.store, me);
		List<Object> items = new ArrayList<Object>();
		for (Object[] filter : FILTERS) {
			List<Object> names = new ArrayList<Object>();
			String[] labels = (String[]) filter[3];
			for (int i = 0; i < labels.length; i++) {
				names.add(answer("value", i + 1, "name", labels[i]));
			}
			items.add(answer("itemKey", filter[0], "itemName", filter[1],
					"isValid", HonorApi.level(req.store, me) >= (Integer) filter[2] ? 1 : 0,
					"value", terms.get(filter[0]), "item", names));
		}
		return answer("items", items);
	}

	/** Takes the chosen term of each filter the request names. */
	static Object updateTerms(Request req) throws Refusal {
		Map<String, Integer> terms = terms(req.store, req.uid());
		for (Object[] filter : FILTERS) {
			String key = (String) filter[0];
			if (req.opt(key, null) != null) {
				int term = (int) req.longParam(key);
				if (term < 1 || term > ((String[]) filter[3]).length) {
					throw new Refusal("invalid_" + key);
				}
				terms.put(key, term);
			}
		}
		return answer("items", terms);
	}

	/**
	 * The user's match state, in the keys JsonMapper.parseMatchInfo reads: whether the user is
	 * looking ("matching"), the number of matches ("havaMatch"), the latest partner ("matchUid"),
	 * the partners of the matches not confirmed yet ("newMatch"), and the user's quota, rank
	 * (HonorApi.level) and bonus.
	 */
	static Map<String, Object> info(Store store, long uid) {
		Map<String, Object> user = store.users.get(uid);
		int count = 0;
		long latest = 0;
		Set<Long> fresh = new HashSet<Long>();
		for (Map<String, Object> match : store.matches) {
			long pal = partner(match, uid);
			if (pal != 0) {
				count++;
				latest = pal;
				if (match.get("unread") != null && ((Set<?>) match.get("unread")).contains(uid)) {
					fresh.add(pal);
				}
			}
		}
		boolean looking = store.looking.containsKey(uid);
		return answer("totalQuota", value(user, "totalQuota"), "quota", value(user, "quota"), "rank", HonorApi.level(store, uid),
				"matching", looking ? 1 : 0, "havaMatch", count, "matchUid", latest, "bonus", value(user, "bonus"),
				"hasMoreBonus", value(user, "hasMoreBonus"), "status", looking ? "matching" : fresh.isEmpty() ? "none" : "matched",
				"newMatch", fresh);
	}

	/** The other user of a match that uid is in, or 0. */
	static long partner(Map<String, Object> match, long uid) {
		if (match.get("a").equals(uid)) {
			return (Long) match.get("b");
		}
		return match.get("b").equals(uid) ? (Long) match.get("a") : 0;
	}

	static Object value(Map<String, Object> user, String key) {
		return user.containsKey(key) ? user.get(key) : 0;
	}

	/** Each user's filters: the term chosen for each filter key; term 1, the first, lets anyone through. */
	static Map<String, Integer> terms(Store store, long uid) {
		if (!store.matchTerms.containsKey(uid)) {
			Map<String, Integer> terms = new LinkedHashMap<String, Integer>();
			for (Object[] filter : FILTERS) {
				terms.put((String) filter[0], 1);
			}
			store.matchTerms.put(uid, terms);
		}
		return store.matchTerms.get(uid);
	}

	/** Whether uid's filters, looking from here, let the other user, looking from there, be matched. */
	static boolean accepts(Store store, long uid, Map<String, Object> here, long other, Map<String, Object> there) {
		Map<String, Integer> terms = terms(store, uid);
		int gender = terms.get("gender");
		int distance = terms.get("distance");
		double km = GeoApi.distance((Double) here.get("latitude"), (Double) here.get("longitude"), (Double) there.get("latitude"),
				(Double) there.get("longitude"));
		return (gender == 1 || GENDERS[gender].equals(store.users.get(other).get("gender")))
				&& (distance == 1 || (distance == 2 ? here.get("country2").equals(there.get("country2")) : km <= KMS[distance]));
	}
}

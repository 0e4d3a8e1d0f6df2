package im.civo.stub;

import static im.civo.stub.StubServer.answer;
import static im.civo.stub.StubServer.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in for the service (StubServer): a user's honor, counted from what the service
 * holds (the likes of the user's contents; the user's matches; the places the
 * contents were taken at; the days since registration), the levels, the user's invite code and
 * the recommended apps (a small table).
 */
class HonorApi {
	/** The experience (likes and matches) that levels 0 to 8 need, and the matches a day each allows. */
	static final int[] LEVELS = { 0, 5, 15, 30, 50, 80, 120, 170, 230 };
	static final int[] QUOTAS = { 1, 2, 3, 4, 5, 6, 8, 10, 12 };
	/** The levels at which privileges 1, 2 and 3 open. */
	static final int[] PRIVILEGES = { 2, 3, 6 };
	/** The apps the service recommends, in the keys JsonMapper.parseAppInfo reads. */
	static final List<Map<String, Object>> APPS = Arrays.asList(
			answer("app_name", "Atlas", "app_desc", "Maps of the places you have been", "app_url", "http://example.com/atlas"),
			answer("app_name", "Notes", "app_desc", "Write things down", "app_url", "http://example.com/notes"));

	static void install() {
		route("honor/rank", HonorApi::rank);
		route("honor/trace", HonorApi::trace);
		route("honor/achievement", HonorApi::achievement);
		route("honor/quota", HonorApi::quota);
		route("user/invite_code", HonorApi::inviteCode);
		route("app/ads", HonorApi::ads);
	}

	/** The user's level (level) and the percentage of the way to the next one. */
	static Object rank(Request req) throws Refusal {
		long me = req.uid();
		int experience = experience(req.store, me), level = level(req.store, me);
		double percentage = level + 1 == LEVELS.length ? 100 : (experience - LEVELS[level]) * 100.0 / (LEVELS[level + 1] - LEVELS[level]);
		return answer("rank", level, "percentage", percentage);
	}

	/** The places of the user's contents (tag "me") and of the user's partners' ("pal"), with metres and cities of each. */
	static Object trace(Request req) throws Refusal {
		long uid = user(req);
		List<Map<String, Object>> mine = places(req.store, uid), theirs = new ArrayList<Map<String, Object>>();
		int palMile = 0;
		for (long pal : partners(req.store, uid)) {
			List<Map<String, Object>> places = places(req.store, pal);
			palMile += travelled(places);
			theirs.addAll(places);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> place : mine) {
			list.add(answer("latitude", place.get("latitude"), "longitude", place.get("longitude"), "tag", "me"));
		}
		for (Map<String, Object> place : theirs) {
			list.add(answer("latitude", place.get("latitude"), "longitude", place.get("longitude"), "tag", "pal"));
		}
		return answer("myMile", travelled(mine), "myCityCount", cities(mine), "palMile", palMile, "palCityCount", cities(theirs),
				"locationList", list);
	}

	static Object achievement(Request req) throws Refusal {
		long uid = user(req);
		List<Map<String, Object>> places = places(req.store, uid);
		long since = System.currentTimeMillis() - ((Number) req.store.users.get(uid).get("createdAt")).longValue();
		return answer("collectCount", likes(req.store, uid), "exchangeCount", matches(req.store, uid, null),
				"rematchCount", matches(req.store, uid, "rematched"), "locationCount", cities(places),
				"maxDistance", travelled(places), "registerDay", since / (24 * 3600 * 1000));
	}

	/** Each level under "rank0" to "rank8": its matches a day, its privileges and the text that tells them. */
	static Object quota(Request req) throws Refusal {
		req.uid();
		Map<String, Object> levels = answer();
		for (int level = 0; level < LEVELS.length; level++) {
			List<Integer> privileges = new ArrayList<Integer>();
			for (int i = 0; i < PRIVILEGES.length && PRIVILEGES[i] <= level; i++) {
				privileges.add(i + 1);
			}
			levels.put("rank" + level, answer("quota", QUOTAS[level], "Permission", privileges, "text", QUOTAS[level] + " matches a day"));
		}
		return levels;
	}

	/** The user's invite code, made at the first request; a registration with it records who invited whom. */
	static Object inviteCode(Request req) throws Refusal {
		long uid = user(req);
		for (Map.Entry<String, Long> entry : req.store.inviteCodes.entrySet()) {
			if (entry.getValue() == uid) {
				return answer("inviteCode", entry.getKey());
			}
		}
		String code;
		do {
			code = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
		} while (req.store.inviteCodes.containsKey(code));
		req.store.inviteCodes.put(code, uid);
		return answer("inviteCode", code);
	}

	static Object ads(Request req) throws Refusal {
		req.uid();
		return answer("apps", APPS);
	}

	/** The user's level, counted from the experience, which the user's profile then carries: the one computation of the rank. */
	static int level(Store store, long uid) {
		int experience = experience(store, uid), level = 0;
		while (level + 1 < LEVELS.length && experience >= LEVELS[level + 1]) {
			level++;
		}
		store.users.get(uid).put("rank", level);
		return level;
	}

	/** The likes of the user's contents and the user's matches. */
	private static int experience(Store store, long uid) {
		return likes(store, uid) + matches(store, uid, null);
	}

	/** The user "uid" that a signed-in user asks about. */
	private static long user(Request req) throws Refusal {
		req.uid();
		return PalApi.user(req.store, req.longParam("uid"));
	}

	private static int likes(Store store, long uid) {
		int likes = 0;
		for (Map<String, Object> content : store.contents.values()) {
			if (ContentApi.id(content.get("from")) == uid) {
				likes += ContentApi.set(store.favorites, ContentApi.id(content.get("cid"))).size();
			}
		}
		return likes;
	}

	/** The user's matches, or those in the given relation. */
	private static int matches(Store store, long uid, String relation) {
		int count = 0;
		for (Map<String, Object> match : store.matches) {
			if (MatchApi.partner(match, uid) != 0 && (relation == null || relation.equals(match.get("relation")))) {
				count++;
			}
		}
		return count;
	}

	private static Set<Long> partners(Store store, long uid) {
		Set<Long> partners = new LinkedHashSet<Long>();
		for (Map<String, Object> match : store.matches) {
			if (MatchApi.partner(match, uid) != 0) {
				partners.add(MatchApi.partner(match, uid));
			}
		}
		return partners;
	}

	/** The user's contents that tell where they were taken, in the order they were posted. */
	private static List<Map<String, Object>> places(Store store, long uid) {
		List<Map<String, Object>> places = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> content : store.contents.values()) {
			if (((Number) content.get("from")).longValue() == uid && content.get("latitude") != null && content.get("longitude") != null) {
				places.add(content);
			}
		}
		return places;
	}

	/** The number of different place names ("location"). */
	private static int cities(List<Map<String, Object>> places) {
		Set<Object> cities = new LinkedHashSet<Object>();
		for (Map<String, Object> place : places) {
			if (place.get("location") != null && !"".equals(place.get("location"))) {
				cities.add(place.get("location"));
			}
		}
		return cities.size();
	}

	/** Metres along the places in turn (GeoApi.distance). */
	private static int travelled(List<Map<String, Object>> places) {
		double metres = 0;
		for (int i = 1; i < places.size(); i++) {
			metres += 1000 * GeoApi.distance(((Number) places.get(i - 1).get("latitude")).doubleValue(),
					((Number) places.get(i - 1).get("longitude")).doubleValue(), ((Number) places.get(i).get("latitude")).doubleValue(),
					((Number) places.get(i).get("longitude")).doubleValue());
		}
		return (int) metres;
	}
}

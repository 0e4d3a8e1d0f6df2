package im.civo.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in for the service (StubServer): its database, in memory, for one run. Users
 * are held as the JSON objects the service answers with; what is not shown (passwords, tokens)
 * sits beside them. StubServer runs one request at a time on it.
 */
public class Store {
	/** Seconds a token is said to last; the stand-in keeps tokens while it runs. */
	static final long TOKEN_SECONDS = 30L * 24 * 3600;

	private long lastId = 1000;
	/** Users by id, in the keys JsonMapper reads. */
	public final Map<Long, Map<String, Object>> users = new HashMap<Long, Map<String, Object>>();
	/** Registered accounts (e-mail addresses) and their users. */
	public final Map<String, Long> accounts = new HashMap<String, Long>();
	/** Passwords by user. */
	public final Map<Long, String> passwords = new HashMap<Long, String>();
	/** Access tokens and their users. */
	public final Map<String, Long> tokens = new HashMap<String, Long>();
	/** Social accounts ("platform:uid") and the users they are bound to. */
	public final Map<String, Long> socials = new HashMap<String, Long>();
	/** Invite codes and the users who hand them out; who invited whom. */
	public final Map<String, Long> inviteCodes = new HashMap<String, Long>();
	public final Map<Long, Long> invitedBy = new HashMap<Long, Long>();
	/** Uploaded files by name. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Feedback received, and the mails the service would send. */
	public final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> outbox = new ArrayList<Map<String, Object>>();

	/** Contents (photos) by id, in the keys JsonMapper.parseContent reads ("cid", "resUrl", ...), with "from" the owner's id. */
	public final Map<Long, Map<String, Object>> contents = new LinkedHashMap<Long, Map<String, Object>>();
	/** Who follows whom: each user's id and the ids of the users that user follows. */
	public final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
	/** When each follow was made: "follower>followed" and the time. */
	public final Map<String, Long> followedAt = new HashMap<String, Long>();
	/** Whom each user stars among those they follow: each user's id and the starred users' ids. */
	public final Map<Long, Set<Long>> stars = new HashMap<Long, Set<Long>>();
	/**
	 * Matches between two users, in the order they were made: "id", "a", "b", "createdAt", and their
	 * state: "relation" ("matched") and "unread", the set of the two users' ids who have not
	 * confirmed the match yet (none when absent).
	 */
	public final List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
	/** Users looking for a match, longest waiting first, with where they look from ("country2", "longitude", "latitude"). */
	public final Map<Long, Map<String, Object>> looking = new LinkedHashMap<Long, Map<String, Object>>();
	/** Each user's match filters: the chosen term of each filter key (MatchApi.FILTERS). */
	public final Map<Long, Map<String, Integer>> matchTerms = new HashMap<Long, Map<String, Integer>>();
	/** Comments on contents, in the order they were written. */
	public final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	/** Messages for each user, in the keys JsonMapper.parseMessage reads. */
	public final Map<Long, List<Map<String, Object>>> messages = new HashMap<Long, List<Map<String, Object>>>();
	/** The users who like each content, and who have viewed it, in the order they did. */
	public final Map<Long, Set<Long>> favorites = new HashMap<Long, Set<Long>>();
	public final Map<Long, Set<Long>> reads = new HashMap<Long, Set<Long>>();
	/** The contents each user has hidden from themselves ("regard"). */
	public final Map<Long, Set<Long>> hidden = new HashMap<Long, Set<Long>>();
	/** The featured ("chosen") contents, in the order they were put there. */
	public final Set<Long> chosen = new LinkedHashSet<Long>();
	/** Reports of contents: "cid", "owner", "by" (the user reporting it) and "createdAt". */
	public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();

	public long nextId() {
		return ++lastId;
	}

	/**
	 * Leaves a message for a user, in the keys JsonMapper.parseMessage reads; the sender's user and
	 * the content it is about go with it when given. The types are those adapter/MainMessageAdapter shows.
	 */
	public void addMessage(long to, int type, Long from, Long contentId, String text) {
		Map<String, Object> msg = StubServer.answer("msgid", nextId(), "msgType", type, "text", text, "createdAt", System.currentTimeMillis());
		if (from != null) {
			msg.put("user", users.get(from));
		}
		if (contentId != null) {
			msg.put("content", contents.get(contentId));
		}
		if (!messages.containsKey(to)) {
			messages.put(to, new ArrayList<Map<String, Object>>());
		}
		messages.get(to).add(msg);
	}

	/** A new user, not registered yet. */
	public long newUser(String country, String language) {
		long id = nextId();
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", id);
		for (String key : new String[] { "nickname", "account", "resUrl", "thumbUrl", "profileBgUrl", "gender", "location" }) {
			user.put(key, "");
		}
		user.put("country", country);
		user.put("language", language);
		user.put("latitude", 0.0);
		user.put("longitude", 0.0);
		user.put("createdAt", System.currentTimeMillis());
		user.put("uploadTime", System.currentTimeMillis());
		user.put("rank", 0);
		user.put("isregister", 0);
		users.put(id, user);
		return id;
	}

	/** A new session of the user: the answer JsonMapper.parseToken reads. */
	public Map<String, Object> newToken(long uid) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, uid);
		return StubServer.answer("access_token", token, "refresh_token", UUID.randomUUID().toString(), "expired_in", TOKEN_SECONDS);
	}
}

/*
 * Static converters from org.json objects sent by the server into the client's model objects,
 * lists and maps. Strict parsers read keys with the getX methods, which throw JSONException when a
 * key is missing or has the wrong type. Lenient parsers guard keys with has() and leave defaults.
 * Parsers nest: parseUser and parseContent are reused by the list, index, message, comment and
 * invite parsers, and parseContent calls parseUser for an owner while parseUser calls parseContent
 * for lastContent. The class holds no state, so calls can come in any order.
 */
package im.civo.client.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import im.civo.client.model.Amount;
import im.civo.client.model.Comment;
import im.civo.client.model.Content;
import im.civo.client.model.Coordinate;
import im.civo.client.model.Counter;
import im.civo.client.model.Group;
import im.civo.client.model.IntRange;
import im.civo.client.model.KeyValueOption;
import im.civo.client.model.Labels;
import im.civo.client.model.MatchState;
import im.civo.client.model.Matcher;
import im.civo.client.model.Message;
import im.civo.client.model.Notification;
import im.civo.client.model.Page;
import im.civo.client.model.Pal;
import im.civo.client.model.QuotaInfo;
import im.civo.client.model.Record;
import im.civo.client.model.Setting;
import im.civo.client.model.Stats;
import im.civo.client.model.Unread;
import im.civo.client.model.User;

public class JsonMapper {

	/**
	 * Strict counterpart of parseUser: every key is required, and one missing key aborts the whole
	 * parse. createdAt and uploadTime are milliseconds since the epoch, as Date(long) expects.
	 * isregister 0 gives false and any other value true, so 2 also counts as registered.
	 */
	public static Matcher parseUserDetail(JSONObject obj) throws JSONException {
		Matcher user = new Matcher();
		user.id = obj.getLong("id");
		user.nickname = obj.getString("nickname");
		user.avatar = obj.getString("resUrl");
		user.thumbAvatar = obj.getString("thumbUrl");
		user.profileBackground = obj.getString("profileBgUrl");
		user.country = obj.getString("country");
		user.gender = obj.getString("gender");
		user.language = obj.getString("language");
		user.location = obj.getString("location");
		user.latitude = obj.getDouble("latitude");
		user.longitude = obj.getDouble("longitude");
		user.createdAt = new Date(obj.getLong("createdAt"));
		user.uploadTime = new Date(obj.getLong("uploadTime"));
		user.rank = obj.getInt("rank");
		if (obj.getInt("isregister") == 0) {
			user.registered = false;
		} else {
			user.registered = true;
		}
		return user;
	}

	/**
	 * Strict: every scalar key and the newMatch array must be present. An empty newMatch array
	 * yields an empty list, not null, and ids keep the server's order.
	 */
	public static QuotaInfo parseMatchInfo(JSONObject obj) throws JSONException {
		QuotaInfo matchInfo = new QuotaInfo();
		matchInfo.totalQuota = obj.getInt("totalQuota");
		matchInfo.quota = obj.getInt("quota");
		matchInfo.rank = obj.getInt("rank");
		matchInfo.matching = obj.getInt("matching");
		matchInfo.haveMatch = obj.getInt("havaMatch");

		matchInfo.matchUid = obj.getLong("matchUid");
		matchInfo.bonus = obj.getInt("bonus");
		matchInfo.hasMoreBonus = obj.getInt("hasMoreBonus");
		matchInfo.status = obj.getString("status");

		JSONArray jarray = obj.getJSONArray("newMatch");
		List users = new ArrayList();
		for (int i = 0; i < jarray.length(); i++) {
			long uid = jarray.getLong(i);
			// Ids are stored boxed as Long, so readers of newMatches must cast each element to Long.
			users.add(new Long(uid));
		}

		matchInfo.newMatches = users;

		return matchInfo;
	}

	/**
	 * percentage, totalInvited and users are required, but each user goes through the lenient
	 * parseUser, so entries may omit any field.
	 */
	public static Page parseInvite(JSONObject obj) throws JSONException {
		Page page = new Page();
		page.percentage = obj.getInt("percentage");
		page.totalInvited = obj.getInt("totalInvited");
		page.items = new ArrayList();
		JSONArray ja = obj.getJSONArray("users");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			page.items.add(parseUser(o));
		}

		return page;
	}

	/**
	 * Both keys are required.
	 */
	public static IntRange parseCount(JSONObject obj) throws JSONException {
		IntRange bonus = new IntRange();
		bonus.type = obj.getInt("type");
		bonus.count = obj.getInt("count");
		return bonus;
	}

	/**
	 * Lenient: every key is optional and an absent key leaves the User default. The id comes from
	 * "id" when present, otherwise from "uid"; with neither, it keeps its default.
	 */
	public static User parseUser(JSONObject obj) throws JSONException {
		User user = new User();
		if (obj.has("id")) {
			user.id = obj.getLong("id");
		} else if (obj.has("uid")) {
			user.id = obj.getLong("uid");
		}

		if (obj.has("nickname")) {
			user.nickname = obj.getString("nickname");
		}
		if (obj.has("account")) {
			user.account = obj.getString("account");
		}
		if (obj.has("resUrl")) {
			user.avatar = obj.getString("resUrl");
		}
		if (obj.has("thumbUrl")) {
			user.thumbAvatar = obj.getString("thumbUrl");
		}
		if (obj.has("country")) {
			user.country = obj.getString("country");
		}
		if (obj.has("gender")) {
			user.gender = obj.getString("gender");
		}
		if (obj.has("language")) {
			user.language = obj.getString("language");
		}
		if (obj.has("createdAt")) {
			user.createdAt = new Date(obj.getLong("createdAt"));
		}
		if (obj.has("rank")) {
			user.rank = obj.getInt("rank");
		}
		if (obj.has("totalQuota")) {
			user.totalQuota = obj.getInt("totalQuota");
		}
		if (obj.has("quota")) {
			user.quota = obj.getInt("quota");
		}
		if (obj.has("matchCount")) {
			user.matchCount = obj.getInt("matchCount");
		}
		if (obj.has("contentCount")) {
			user.contentCount = obj.getInt("contentCount");
		}
		if (obj.has("dismatchCount")) {
			user.dismatchCount = obj.getInt("dismatchCount");
		}
		if (obj.has("matched")) {
			// The value must be a JSON boolean or the string true or false; a numeric 0 or 1
			// throws, unlike isregister below.
			user.matched = obj.getBoolean("matched");
		}
		if (obj.has("blocked")) {
			user.blocked = obj.getBoolean("blocked");
		}

		if (obj.has("isregister")) {
			// isregister is numeric: 0 gives false, any other integer gives true, and absence
			// leaves the default.
			if (obj.getInt("isregister") == 0) {
				user.registered = false;
			} else {
				user.registered = true;
			}
		}

		if (obj.has("lastContent")) {
			// parseContent requires cid and createdAt, so a lastContent object lacking either
			// makes the whole user fail even though parseUser itself is lenient.
			user.lastContent = parseContent(obj.getJSONObject("lastContent"));
		}

		if (obj.has("profileBgUrl")) {
			user.profileImage = obj.getString("profileBgUrl");
		}

		if (obj.has("relation")) {
			user.relation = obj.getString("relation");
		}

		// avatarUrl and imageUrl read the same keys as avatar and profileImage, so right after
		// parsing each pair holds equal values.
		if (obj.has("resUrl")) {
			user.avatarUrl = obj.getString("resUrl");
		}
		if (obj.has("profileBgUrl")) {
			user.imageUrl = obj.getString("profileBgUrl");
		}
		return user;
	}

	public static List parseUsers(JSONArray obj) throws JSONException {
		List users = new ArrayList();
		for (int i = 0; i < obj.length(); i++) {
			User user = parseUser(obj.getJSONObject(i));
			users.add(user);
		}
		return users;
	}

	/**
	 * Builds a mixed list: elements carrying a "to" key become Content and all others become
	 * Record through parseMatch, so readers must check each element's type before casting.
	 */
	public static List parseMatchesAndContents(JSONArray array, User owner) throws JSONException {
		List matches = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			if (obj.has("to")) {
				Content content = parseContent(obj);
				// The given owner replaces any owner parsed from the element's own "owner" key.
				content.owner = owner;
				matches.add(content);
			} else {
				matches.add(parseMatch(obj));
			}
		}

		return matches;
	}

	/**
	 * Only cid and createdAt are required. location and isPrivate are always assigned, to "" and
	 * false when absent; every other absent key leaves the Content default.
	 */
	public static Content parseContent(JSONObject obj) throws JSONException {
		Content content = new Content();
		content.id = obj.getLong("cid");

		if (obj.has("owner")) {
			content.owner = parseUser(obj.getJSONObject("owner"));
		}

		content.createdAt = new Date(obj.getLong("createdAt"));
		if (obj.has("resUrl")) {
			content.resUri = obj.getString("resUrl");
		}
		if (obj.has("thumbUrl")) {
			content.thumbUri = obj.getString("thumbUrl");
		}
		if (obj.has("origUrl")) {
			content.origUri = obj.getString("origUrl");
		}
		if (obj.has("caption")) {
			content.caption = obj.getString("caption");
		}
		if (obj.has("text")) {
			content.text = obj.getString("text");
		}

		if (obj.has("longitude")) {
			content.longitude = obj.getDouble("longitude");
		}

		if (obj.has("latitude")) {
			content.latitude = obj.getDouble("latitude");
		}
		if (obj.has("location")) {
			content.location = obj.getString("location");
		} else {
			content.location = "";
		}

		if (obj.has("totalCommentUser")) {
			content.totalCommentUser = obj.getInt("totalCommentUser");
		}

		// Numeric flag: 0 gives false, any other integer gives true, and absence gives false.
		if (obj.has("isprivate")) {
			if (obj.getInt("isprivate") == 0) {
				content.isPrivate = false;
			} else {
				content.isPrivate = true;
			}
		} else {
			content.isPrivate = false;
		}

		// The server names differ from the fields: collected fills favoriteCount and browsed fills
		// viewCount.
		if (obj.has("collected")) {
			content.favoriteCount = obj.getInt("collected");
		}
		if (obj.has("browsed")) {
			content.viewCount = obj.getInt("browsed");
		}

		// The same "unreadmsg" key also fills newCommentCount below, so the two fields always agree
		// after parsing.
		if (obj.has("unreadmsg")) {
			content.unreadMsg = obj.getInt("unreadmsg");
		}
		if (obj.has("distance")) {
			content.distance = obj.getDouble("distance");
		}

		if (obj.has("from")) {
			content.fromUid = obj.getLong("from");
		}

		if (obj.has("fromUser")) {
			content.fromUserName = obj.getString("fromUser");
		}
		if (obj.has("fromResUrl")) {
			content.fromUserAvatar = obj.getString("fromResUrl");
		}

		if (obj.has("fromThumbUrl")) {
			content.fromUserThumbAvatar = obj.getString("fromThumbUrl");
		}

		if (obj.has("to")) {
			content.toUid = obj.getLong("to");
		}

		if (obj.has("toUser")) {
			content.toUserName = obj.getString("toUser");
		}

		// The pal-prefixed keys describe the receiving user and fill the toUser avatar fields.
		if (obj.has("palResUrl")) {
			content.toUserAvatar = obj.getString("palResUrl");
		}
		if (obj.has("palThumbUrl")) {
			content.toUserThumbAvatar = obj.getString("palThumbUrl");
		}
		if (obj.has("uploadTime")) {
			content.uploadTime = new Date(obj.getLong("uploadTime"));
		}
		if (obj.has("unreadmsg")) {
			content.newCommentCount = obj.getInt("unreadmsg");
		}

		return content;
	}

	/**
	 * Maps the relation string to a MatchState by exact, case-sensitive comparison: "rematched"
	 * gives REMATCHED, while "Matched" or an unknown value matches no branch and leaves state as
	 * Record's default. cid, createdAt and relation are all required.
	 */
	public static Record parseMatch(JSONObject obj) throws JSONException {
		Record match = new Record();
		match.id = obj.getLong("cid");
		match.time = new Date(obj.getLong("createdAt"));
		String relation = obj.getString("relation");
		if ("matched".equals(relation)) {
			match.state = MatchState.MATCH;
		} else if ("dismatch".equals(relation)) {
			match.state = MatchState.DISMATCH;
		} else if ("rematched".equals(relation)) {
			match.state = MatchState.REMATCHED;
		} else if ("ReMatchReceive".equals(relation)) {
			match.state = MatchState.RECEIVE;
		} else if ("ReMatchSend".equals(relation)) {
			match.state = MatchState.SEND;
		}

		return match;
	}

	/**
	 * Strict: all five keys are required, and follow is kept as the raw int.
	 */
	public static Comment parseRelation(JSONObject obj) throws JSONException {
		Comment rel = new Comment();
		rel.uid = obj.getLong("uid");
		rel.palUid = obj.getLong("palUid");
		rel.relation = obj.getString("relation");
		rel.createdAt = new Date(obj.getLong("createdAt"));
		rel.follow = obj.getInt("follow");
		return rel;
	}

	/**
	 * valid is true only when isValid is exactly 1, unlike the nonzero test used for isregister.
	 * The item array becomes a value-to-name map, and with a duplicate value the later entry wins,
	 * so [{value:1,name:"a"},{value:1,name:"b"}] gives {1:"b"}.
	 */
	public static KeyValueOption parseItem(JSONObject obj) throws JSONException {
		KeyValueOption item = new KeyValueOption();
		item.key = obj.getString("itemKey");
		item.name = obj.getString("itemName");
		item.valid = obj.getInt("isValid") == 1;
		item.value = obj.getInt("value");
		item.items = new HashMap();

		JSONArray array = obj.getJSONArray("item");
		for (int i = 0; i < array.length(); i++) {
			JSONObject option = array.getJSONObject(i);
			item.items.put(new Integer(option.getInt("value")), option.getString("name"));
		}

		return item;
	}

	public static Amount parseRank(JSONObject obj) throws JSONException {
		Amount rank = new Amount();
		rank.rank = obj.getInt("rank");
		rank.percentage = obj.getDouble("percentage");
		return rank;
	}

	public static Group parseQuota(JSONObject obj) throws JSONException {
		Group quota = new Group();
		quota.quota = obj.getInt("quota");

		// The key is capitalised "Permission". Values are collected boxed first and then copied
		// into an int array, so [3,5] gives {3,5}.
		JSONArray ja = obj.getJSONArray("Permission");
		List temp = new ArrayList();
		for (int i = 0; i < ja.length(); i++) {
			temp.add(Integer.valueOf(ja.getInt(i)));
		}
		// With an empty array, permissions is not assigned and keeps Group's default rather than
		// becoming a zero-length array.
		if (temp.size() > 0) {
			quota.permissions = new int[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				quota.permissions[i] = ((Integer) temp.get(i)).intValue();
			}
		}

		quota.name = obj.getString("text");
		return quota;
	}

	/**
	 * Lenient: each absent key leaves that Labels field untouched, so an empty object yields a
	 * default Labels.
	 */
	public static Labels parseAppInfo(JSONObject obj) throws JSONException {
		Labels labels = new Labels();
		if (obj.has("app_url")) {
			labels.url = obj.getString("app_url");
		}

		if (obj.has("app_icon")) {
			labels.icon = obj.getString("app_icon");
		}

		if (obj.has("app_name")) {
			labels.name = obj.getString("app_name");
		}

		if (obj.has("app_desc")) {
			labels.description = obj.getString("app_desc");
		}

		return labels;
	}

	/**
	 * tag is required, and isMe is true only when it equals "me" exactly; any other value,
	 * including "Me", gives false.
	 */
	public static Coordinate parseLocation(JSONObject obj) throws JSONException {
		Coordinate coord = new Coordinate();
		coord.latitude = obj.getDouble("latitude");
		coord.longitude = obj.getDouble("longitude");

		if ("me".equals(obj.getString("tag"))) {
			coord.isMe = true;
		} else {
			coord.isMe = false;
		}

		return coord;
	}

	/**
	 * All three keys are required; expired_in is stored as the raw long, with no unit conversion
	 * here.
	 */
	public static Setting parseToken(JSONObject obj) throws JSONException {
		Setting setting = new Setting();
		setting.accessToken = obj.getString("access_token");
		setting.refreshToken = obj.getString("refresh_token");
		setting.expiredIn = obj.getLong("expired_in");
		return setting;
	}

	/**
	 * Strict: all six counters are required.
	 */
	public static Stats parseCollectStats(JSONObject obj) throws JSONException {
		Stats stats = new Stats();
		stats.collectCount = obj.getInt("collectCount");
		stats.exchangeCount = obj.getInt("exchangeCount");
		stats.rematchCount = obj.getInt("rematchCount");
		stats.locationCount = obj.getInt("locationCount");
		stats.maxDistance = obj.getInt("maxDistance");
		stats.registerDay = obj.getInt("registerDay");
		return stats;
	}

	/**
	 * Fills a Notification rather than a comment model. commentID, user, text and createdAt are
	 * required, while cid is optional and leaves targetId at its default when absent.
	 */
	public static Notification parseComment(JSONObject obj) throws JSONException {
		Notification comment = new Notification();
		comment.id = obj.getLong("commentID");
		if (obj.has("cid")) {
			comment.targetId = obj.getLong("cid");
		}
		comment.user = parseUser(obj.getJSONObject("user"));
		comment.text = obj.getString("text");
		comment.createdAt = new Date(obj.getLong("createdAt"));
		return comment;
	}

	/**
	 * msgid, msgType, text and createdAt are required. user and content are optional, but when
	 * present they go through parseUser and parseContent with those methods' own requirements.
	 */
	public static Message parseMessage(JSONObject obj) throws JSONException {
		Message msg = new Message();
		msg.id = obj.getLong("msgid");
		msg.type = obj.getInt("msgType");

		if (obj.has("user")) {
			msg.user = parseUser(obj.getJSONObject("user"));
		}

		msg.text = obj.getString("text");
		msg.createdAt = new Date(obj.getLong("createdAt"));
		if (obj.has("content")) {
			msg.content = parseContent(obj.getJSONObject("content"));
		}

		return msg;
	}

	/**
	 * Fully lenient: an empty object yields a default Unread. parseIndex uses it for the unread
	 * object of type 1 items.
	 */
	public static Unread parseMessageStat(JSONObject obj) throws JSONException {
		Unread stats = new Unread();
		if (obj.has("message")) {
			stats.messageCount = obj.getInt("message");
		}
		if (obj.has("content")) {
			stats.contentCount = obj.getInt("content");
		}
		if (obj.has("type")) {
			stats.type = obj.getString("type");
		}
		return stats;
	}

	/**
	 * The date value is kept as a raw long timestamp rather than turned into a Date.
	 */
	public static Unread parseDateStat(JSONObject obj) throws JSONException {
		Unread stats = new Unread();
		if (obj.has("date")) {
			stats.timestamp = obj.getLong("date");
		}

		return stats;
	}

	/**
	 * Strict: all three keys are required.
	 */
	public static Counter parseUsage(JSONObject obj) throws JSONException {
		Counter counter = new Counter();
		counter.useDays = obj.getInt("useDays");
		counter.sendContentCount = obj.getInt("sendContentCount");
		counter.palContentCount = obj.getInt("palContentCount");
		return counter;
	}

	/**
	 * Like parseMatchesAndContents but without the type split: every element becomes Content, and
	 * the given owner replaces any owner parsed from the element.
	 */
	public static List parseContentsWithOwner(JSONArray array, User owner) throws JSONException {
		List contents = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			Content content = parseContent(array.getJSONObject(i));
			content.owner = owner;
			contents.add(content);
		}

		return contents;
	}

	/**
	 * Each element becomes a Map with the keys distance (Integer), latitude and longitude
	 * (Double), location (String) and user (User). All of them are required.
	 */
	public static List parseNearbyUsers(JSONArray array) throws JSONException {
		List users = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			Map map = new HashMap();
			JSONObject o = array.getJSONObject(i);
			map.put("distance", new Integer(o.getInt("distance")));
			map.put("latitude", new Double(o.getDouble("latitude")));
			map.put("longitude", new Double(o.getDouble("longitude")));
			map.put("location", o.getString("location"));

			User owner = parseUser(o.getJSONObject("user"));
			map.put("user", owner);

			users.add(map);
		}

		return users;
	}

	/**
	 * Strict, unlike parseUser: every key is required. isRegister keeps the raw int instead of a
	 * boolean, and relationTime is in epoch milliseconds.
	 */
	private static Pal parseProfile(JSONObject profile) throws JSONException {
		Pal pal = new Pal();
		pal.id = profile.getLong("id");
		pal.account = profile.getString("account");
		pal.country = profile.getString("country");

		pal.createdAt = new Date(profile.getLong("createdAt"));
		pal.gender = profile.getString("gender");
		pal.isRegister = profile.getInt("isregister");
		pal.language = profile.getString("language");
		pal.nickname = profile.getString("nickname");
		pal.rank = profile.getInt("rank");
		pal.relation = profile.getString("relation");
		pal.relationTime = new Date(profile.getLong("relationTime"));
		pal.avatar = profile.getString("resUrl");
		pal.thumbAvatar = profile.getString("thumbUrl");
		return pal;
	}

	/**
	 * Returns a map holding "users", a List of Pal, and "total", kept as the String from getString
	 * rather than as a number.
	 */
	public static Map parseUserList(JSONObject obj) throws JSONException {
		Map map = new HashMap();
		JSONArray array = obj.getJSONArray("users");
		List users = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject userObj = array.getJSONObject(i);
			Pal user = parseProfile(userObj);
			users.add(user);
		}

		map.put("users", users);
		map.put("total", obj.getString("total"));
		return map;
	}

	/**
	 * Same shape as parseUserList, with "contents" holding Content objects and "total" as a
	 * String.
	 */
	public static Map parseContentList(JSONObject obj) throws JSONException {
		Map map = new HashMap();
		List contentList = new ArrayList();
		JSONArray array = obj.getJSONArray("contents");
		for (int i = 0; i < array.length(); i++) {
			JSONObject contentObj = array.getJSONObject(i);
			Content content = parseContent(contentObj);
			contentList.add(content);
		}

		map.put("contents", contentList);
		map.put("total", obj.getString("total"));
		return map;
	}

	/**
	 * Builds a map with "index", a list of per-item maps, plus "newMatch", "totalQuota", "quota",
	 * "rank" and "matching" from the top level. Each index element is dispatched on itemtype, gets
	 * the common keys itemname, itemID, itemtype and createdAt, and is kept unless its type is 2,
	 * 3 or 6. A type not handled by the switch, such as 7, gets only the common keys and is kept.
	 */
	public static Map parseIndex(JSONObject obj) throws JSONException {
		Map map = new HashMap();

		JSONArray index = obj.getJSONArray("index");
		List items = new ArrayList();

		for (int i = 0; i < index.length(); i++) {
			JSONObject o = index.getJSONObject(i);
			Map item = new HashMap();

			int type = o.getInt("itemtype");
			switch (type) {
			// Type 1 reads a nested unread object with parseMessageStat and both coordinates, then
			// continues into the user branch below.
			case 1:
				item.put("unread", parseMessageStat(o.getJSONObject("unread")));
				item.put("distance", new Integer(o.getInt("distance")));
				item.put("latitude", new Double(o.getDouble("latitude")));
				item.put("longitude", new Double(o.getDouble("longitude")));
				item.put("follow", new Integer(o.getInt("follow")));
				item.put("relationCreatedAt", new Date(o.getLong("relationCreatedAt")));
				item.put("resUrl", o.getString("resUrl"));
				// falls through: type 1 items also carry the user and location
			case 2:
			case 3:
				item.put("user", parseUser(o.getJSONObject("user")));
				if (o.has("location")) {
					item.put("location", o.getString("location"));
				}
				break;
			// Types 4 and 5 carry only a resUrl beyond the common keys.
			case 5:
			case 4:
				item.put("resUrl", o.getString("resUrl"));
				break;
			case 6:
				item.put("count", new Integer(o.getInt("count")));
				break;
			// Type 8 repeats most of type 1 without unread and adds contentCount, stored as a
			// String.
			case 8:
				item.put("distance", new Integer(o.getInt("distance")));
				item.put("latitude", new Double(o.getDouble("latitude")));
				item.put("longitude", new Double(o.getDouble("longitude")));
				item.put("follow", new Integer(o.getInt("follow")));
				item.put("relationCreatedAt", new Date(o.getLong("relationCreatedAt")));
				item.put("resUrl", o.getString("resUrl"));
				item.put("contentCount", o.getString("contentCount"));
				item.put("user", parseUser(o.getJSONObject("user")));
				if (o.has("location")) {
					item.put("location", o.getString("location"));
				}
				break;
			}

			// The common keys are read for every type after its own keys, so a type-specific
			// missing key throws before these are checked.
			item.put("itemname", o.getString("itemname"));
			item.put("itemID", new Long(o.getLong("itemID")));
			item.put("itemtype", type);
			item.put("createdAt", new Date(o.getLong("createdAt")));

			// Types 2, 3 and 6 are fully parsed and then dropped, so they must still carry every
			// key their branch reads or the whole index fails. For example, a type 2 item without
			// user throws even though it would be discarded.
			if (type == 6 || type == 2 || type == 3) {
				continue;
			}
			items.add(item);
		}

		// Parsed the same way as in parseMatchInfo: boxed Long ids in server order, empty list for
		// an empty array.
		JSONArray users = obj.getJSONArray("newMatch");
		List newMatch = new ArrayList();
		for (int i = 0; i < users.length(); i++) {
			long uid = users.getLong(i);
			newMatch.add(new Long(uid));
		}

		map.put("index", items);
		map.put("newMatch", newMatch);
		// Top-level numbers are boxed as Integer, and each of these keys is required.
		map.put("totalQuota", new Integer(obj.getInt("totalQuota")));
		map.put("quota", new Integer(obj.getInt("quota")));
		map.put("rank", new Integer(obj.getInt("rank")));
		map.put("matching", new Integer(obj.getInt("matching")));

		return map;
	}
}

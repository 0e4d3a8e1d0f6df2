package im.civo.client.util;

import im.civo.client.ApplicationCivo;
import im.civo.client.config.AppConfig;
import im.civo.client.model.Amount;
import im.civo.client.model.Group;
import im.civo.client.model.Notification;
import im.civo.client.model.Comment;
import im.civo.client.model.Counter;
import im.civo.client.model.IntRange;
import im.civo.client.model.Content;
import im.civo.client.model.KeyValueOption;
import im.civo.client.model.Matcher;
import im.civo.client.model.Message;
import im.civo.client.model.Page;
import im.civo.client.model.QuotaInfo;
import im.civo.client.model.Setting;
import im.civo.client.model.Stats;
import im.civo.client.model.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of the service at AppConfig.serverUrl. Each call is a GET with a query or a
 * POST with a form body to serverUrl + path, and each answer is a JSON object. A refusal comes
 * with an HTTP error status and {"error": code}, and becomes ApiException(code); a failed
 * connection is an IOException, an answer that isn't the expected JSON a JSONException.
 */
public class RemoteHelper {
	private static RemoteHelper instance;

	/** The language the geocoder is asked to answer in, such as "en". */
	public String languageTag = Locale.getDefault().getLanguage();

	public static synchronized RemoteHelper getInstance() {
		if (instance == null) {
			instance = new RemoteHelper();
		}
		return instance;
	}

	public Setting allocate(String country, String language) throws ApiException, IOException, JSONException {
		return JsonMapper.parseToken(post("account/allocate", "country", country, "language", language));
	}

	/** "is_legal": the account is a free e-mail address, or none (a social sign-up); "inviteCode": the code is a valid one. */
	public HashMap<String, Object> verifyAccount(String account, String inviteCode) throws ApiException, IOException, JSONException {
		JSONObject answer = get("account/verify", "account", account, "inviteCode", inviteCode);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("is_legal", answer.getBoolean("is_legal"));
		result.put("inviteCode", answer.getBoolean("inviteCode"));
		return result;
	}

	public boolean register(String token, User user, String password, String inviteCode) throws ApiException, IOException, JSONException {
		return registerWith("", token, user, password, "", inviteCode);
	}

	public boolean registerWithFacebook(String token, User user, String password, String socialUid, String inviteCode) throws ApiException, IOException, JSONException {
		return registerWith("facebook", token, user, password, socialUid, inviteCode);
	}

	public boolean registerWithTwitter(String token, User user, String password, String socialUid, String inviteCode) throws ApiException, IOException, JSONException {
		return registerWith("twitter", token, user, password, socialUid, inviteCode);
	}

	public boolean registerWithWeibo(String token, User user, String password, String socialUid, String inviteCode) throws ApiException, IOException, JSONException {
		return registerWith("sinaweibo", token, user, password, socialUid, inviteCode);
	}

	private boolean registerWith(String platform, String token, User user, String password, String socialUid, String inviteCode) throws ApiException, IOException, JSONException {
		post("account/register", "token", token, "account", user.account, "password", password, "nickname", user.nickname,
				"gender", user.gender, "country", user.country, "language", user.language, "resUrl", user.avatar,
				"thumbUrl", user.thumbAvatar, "platform", platform, "socialUid", socialUid, "inviteCode", inviteCode);
		return true;
	}

	public Setting login(String account, String password) throws ApiException, IOException, JSONException {
		return JsonMapper.parseToken(post("account/login", "account", account, "password", password));
	}

	public Setting loginWithFacebook(String socialUid) throws ApiException, IOException, JSONException {
		return loginWith("facebook", socialUid);
	}

	public Setting loginWithTwitter(String socialUid) throws ApiException, IOException, JSONException {
		return loginWith("twitter", socialUid);
	}

	public Setting loginWithWeibo(String socialUid) throws ApiException, IOException, JSONException {
		return loginWith("sinaweibo", socialUid);
	}

	private Setting loginWith(String platform, String socialUid) throws ApiException, IOException, JSONException {
		return JsonMapper.parseToken(post("account/social/login", "platform", platform, "socialUid", socialUid));
	}

	/** True when the social account is bound to a user of the service. */
	public boolean verifySocialBind(String platform, String socialUid) throws ApiException, IOException, JSONException {
		return get("account/social/bound", "platform", platform, "socialUid", socialUid).getBoolean("bound");
	}

	public boolean findPassword(String account) throws ApiException, IOException, JSONException {
		post("account/password/find", "account", account);
		return true;
	}

	/** The answer's token replaces the caller's: the service ends the user's other sessions. */
	public Setting resetPassword(String token, String account, String oldPassword, String newPassword) throws ApiException, IOException, JSONException {
		return JsonMapper.parseToken(post("account/password/reset", "token", token, "account", account,
				"oldPassword", oldPassword, "newPassword", newPassword));
	}

	public boolean setEmail(String token, String email, String password) throws ApiException, IOException, JSONException {
		post("account/email", "token", token, "email", email, "password", password);
		return true;
	}

	public boolean updateNickname(String token, String nickname) throws ApiException, IOException, JSONException {
		post("user/nickname", "token", token, "nickname", nickname);
		return true;
	}

	public boolean updateAvatar(String token, String resUrl, String thumbUrl) throws ApiException, IOException, JSONException {
		post("user/avatar", "token", token, "resUrl", resUrl, "thumbUrl", thumbUrl);
		return true;
	}

	public boolean updateProfileImage(String token, String url, double longitude, double latitude) throws ApiException, IOException, JSONException {
		post("user/profile_image", "token", token, "url", url, "longitude", longitude, "latitude", latitude);
		return true;
	}

	/** The user the token belongs to; kept for offline use (DataCache). */
	public User getMe(String token) throws ApiException, IOException, JSONException {
		JSONObject answer = get("user/me", "token", token);
		DataCache.getInstance(token).saveCache(DataCache.TYPE_PROFILE, answer.toString());
		return JsonMapper.parseUser(answer);
	}

	/** Another user's profile; kept for the screens' offline use (DataCache). */
	public User getUser(String token, long userId) throws ApiException, IOException, JSONException {
		JSONObject answer = get("user/show", "token", token, "uid", userId);
		DataCache.getInstance(token).saveCache(userId, DataCache.TYPE_USER_INFO, answer.toString());
		return JsonMapper.parseUser(answer);
	}

	/** True when the service no longer serves this version of the app. */
	public boolean checkUpgrade(String versionName) throws ApiException, IOException, JSONException {
		return get("app/upgrade", "version", versionName).getBoolean("upgrade");
	}

	public boolean feedback(String token, String content) throws ApiException, IOException, JSONException {
		return feedback(token, content, null);
	}

	public boolean feedback(String token, String content, String email) throws ApiException, IOException, JSONException {
		post("app/feedback", "token", token, "content", content, "email", email);
		return true;
	}

	/**
	 * Sends the file to AppConfig.uploadHost under its name. The listener, if any, first gets the
	 * size through onLength, then the bytes sent so far through onProgress. False when the upload
	 * can't be made.
	 */
	public boolean uploadToAliyun(File file, ProgressListener listener) throws ApiException {
		try {
			InputStream in = new FileInputStream(file);
			request("PUT", AppConfig.uploadHost + file.getName(), read(in, null, 0), listener);
			return true;
		} catch (IOException e) {
			return false;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Fetches url into the file destPath, or only into the returned bytes when destPath is null.
	 * The listener, if any, gets the length through onLength, then the bytes read through
	 * onProgress.
	 */
	public byte[] downloadFile(String url, Map<String, String> headers, String destPath, ProgressListener listener,
			boolean useCaches) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setUseCaches(useCaches);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		byte[] data = read(conn.getInputStream(), listener, conn.getContentLength());
		if (destPath != null) {
			OutputStream out = new FileOutputStream(destPath);
			out.write(data);
			out.close();
		}
		return data;
	}

	/** The thread between the user and a content's owner on that content, newest first. */
	public List getPartnerComments(String token, long contentId, long ownerId, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		return parseComments(get("comment/thread", "token", token, "cid", contentId, "uid", ownerId, "offset", offset, "count", count, "maxId", maxId, "sinceId", sinceId));
	}

	/** The users who commented on a content, latest first, each as a Map holding "user". */
	public List getCommentUsers(String token, long contentId, int offset, int count, long sinceId, long maxId) throws ApiException, IOException, JSONException {
		JSONArray users = get("comment/users", "token", token, "cid", contentId, "offset", offset, "count", count, "sinceId", sinceId, "maxId", maxId).getJSONArray("users");
		List result = new ArrayList();
		for (int i = 0; i < users.length(); i++) {
			Map item = new HashMap();
			item.put("user", JsonMapper.parseUser(users.getJSONObject(i)));
			result.add(item);
		}
		return result;
	}

	public Notification addComment(String token, long contentId, long ownerId, String text) throws ApiException, IOException, JSONException {
		return JsonMapper.parseComment(post("comment/add", "token", token, "cid", contentId, "uid", ownerId, "text", text));
	}

	public Notification addReply(String token, long contentId, long userId, String text) throws ApiException, IOException, JSONException {
		return JsonMapper.parseComment(post("comment/reply", "token", token, "cid", contentId, "uid", userId, "text", text));
	}

	private static List parseComments(JSONObject answer) throws JSONException {
		JSONArray comments = answer.getJSONArray("comments");
		List result = new ArrayList();
		for (int i = 0; i < comments.length(); i++) {
			result.add(JsonMapper.parseComment(comments.getJSONObject(i)));
		}
		return result;
	}

	/** The user's level and the percentage of the way to the next one. */
	public Amount getRank(String token) throws ApiException, IOException, JSONException {
		return JsonMapper.parseRank(get("honor/rank", "token", token));
	}

	/**
	 * The places of the user's contents and of the user's partners' ("locationList", Coordinate,
	 * isMe for the user's own), and the Integer metres and cities of each ("myMile",
	 * "myCityCount", "palMile", "palCityCount").
	 */
	public Map getTrace(String token, long userId) throws ApiException, IOException, JSONException {
		JSONObject answer = get("honor/trace", "token", token, "uid", userId);
		Map trace = new HashMap();
		for (String key : new String[] { "myMile", "myCityCount", "palMile", "palCityCount" }) {
			trace.put(key, answer.getInt(key));
		}
		JSONArray places = answer.getJSONArray("locationList");
		List locations = new ArrayList();
		for (int i = 0; i < places.length(); i++) {
			locations.add(JsonMapper.parseLocation(places.getJSONObject(i)));
		}
		trace.put("locationList", locations);
		return trace;
	}

	public Stats getAchievement(String token, long userId) throws ApiException, IOException, JSONException {
		return JsonMapper.parseCollectStats(get("honor/achievement", "token", token, "uid", userId));
	}

	/** Each level, under "rank0" to "rank8". */
	public Map<String, Group> getQuota(String token) throws ApiException, IOException, JSONException {
		JSONObject answer = get("honor/quota", "token", token);
		Map<String, Group> levels = new HashMap<String, Group>();
		for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
			String key = keys.next();
			levels.put(key, JsonMapper.parseQuota(answer.getJSONObject(key)));
		}
		return levels;
	}

	public String getInviteCode(String token, long userId) throws ApiException, IOException, JSONException {
		return get("user/invite_code", "token", token, "uid", userId).getString("inviteCode");
	}

	/** The recommended apps, as Labels. */
	public List getAdList(String token) throws ApiException, IOException, JSONException {
		JSONArray apps = get("app/ads", "token", token).getJSONArray("apps");
		List result = new ArrayList();
		for (int i = 0; i < apps.length(); i++) {
			result.add(JsonMapper.parseAppInfo(apps.getJSONObject(i)));
		}
		return result;
	}

	/**
	 * One's own photos, newest first: those up to maxId (0: from the newest) after the first offset
	 * of them, or those just after sinceId. The owner given becomes each content's. The first page,
	 * with "total", is kept for the screens' offline use (DataCache), and "total" in
	 * ApplicationCivo.momentCount, as DataCache.getCachedTotalList leaves it.
	 */
	public List getMyTimeline(String token, User owner, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		JSONObject answer = contents(token, owner, offset, count, maxId, sinceId);
		if (offset == 0) {
			DataCache.getInstance(token).saveCache(DataCache.TYPE_PAGE_LIST, answer.toString());
			ApplicationCivo.momentCount = answer.getInt("total");
		}
		return JsonMapper.parseContentsWithOwner(answer.getJSONArray("items"), owner);
	}

	/** The same, for the pager's pulls from the newest end. */
	public List getHorizontalTimeline(String token, User owner, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		return JsonMapper.parseContentsWithOwner(contents(token, owner, offset, count, maxId, sinceId).getJSONArray("items"), owner);
	}

	/** Another user's photos, in the same pages. */
	public List getOwnerHorizontalTimeline(String token, User owner, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		JSONObject answer = contents(token, owner, offset, count, maxId, sinceId);
		DataCache.getInstance(token).saveCache(owner.id, DataCache.TYPE_FILTERED_LIST, answer.toString());
		return JsonMapper.parseContentsWithOwner(answer.getJSONArray("items"), owner);
	}

	/**
	 * The timeline with another user: that user's photos (Content) and the matches of the two
	 * (Record), newest first, in the pages of getMyTimeline. The first page is kept for offline use.
	 */
	public List getTimelineWith(String token, User owner, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		JSONObject answer = get("content/timeline", "token", token, "uid", owner.id, "offset", offset, "count", count,
				"maxId", maxId, "sinceId", sinceId);
		if (offset == 0) {
			DataCache.getInstance(token).saveCache(owner.id, DataCache.TYPE_USER_LIST, answer.toString());
		}
		return JsonMapper.parseMatchesAndContents(answer.getJSONArray("items"), owner);
	}

	/** The featured photos, each with its owner, in the pages of getMyTimeline; the first page is kept for offline use. */
	public List getChosenList(String token, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		JSONObject answer = chosen(token, offset, count, maxId, sinceId);
		if (offset == 0) {
			DataCache.getInstance(token).saveCache(DataCache.TYPE_FEED_PAGE, answer.toString());
		}
		return feed(answer);
	}

	/** The same, for the pager's pulls from the newest end. */
	public List getChosenHorizontal(String token, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		JSONObject answer = chosen(token, offset, count, maxId, sinceId);
		DataCache.getInstance(token).saveCache(DataCache.TYPE_FEED, answer.toString());
		return feed(answer);
	}

	/** Likes the content; the service tells its owner. */
	public boolean favoriteContent(String token, long contentId, long ownerId) throws ApiException, IOException, JSONException {
		return post("content/like", "token", token, "cid", contentId, "owner", ownerId).getBoolean("liked");
	}

	/** Takes the like back. */
	public boolean unfavoriteContent(String token, long contentId, long ownerId) throws ApiException, IOException, JSONException {
		return !post("content/unlike", "token", token, "cid", contentId, "owner", ownerId).getBoolean("liked");
	}

	/** Collects a featured photo: a like. */
	public boolean favoriteChosen(String token, long contentId) throws ApiException, IOException, JSONException {
		return post("content/like", "token", token, "cid", contentId).getBoolean("liked");
	}

	public boolean unfavoriteChosen(String token, long contentId) throws ApiException, IOException, JSONException {
		return !post("content/unlike", "token", token, "cid", contentId).getBoolean("liked");
	}

	/** The user has viewed these photos of ownerId. */
	public boolean markContentsRead(String token, String ownerId, Long[] contentIds) throws ApiException, IOException, JSONException {
		post("content/read", "token", token, "owner", ownerId, "cids", join(contentIds));
		return true;
	}

	/**
	 * Who liked one's own photo ("favorite", List of User) and who viewed it without liking
	 * ("read"), likers first, from the offset-th of them; "favoriteCount" and "readCount" count all.
	 */
	public Map getFavoriteAndReadUsers(String token, long contentId, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		JSONObject answer = get("content/viewers", "token", token, "cid", contentId, "offset", offset, "count", count);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("favoriteCount", answer.getInt("favoriteCount"));
		result.put("readCount", answer.getInt("readCount"));
		result.put("favorite", JsonMapper.parseUsers(answer.getJSONArray("favorite")));
		result.put("read", JsonMapper.parseUsers(answer.getJSONArray("read")));
		return result;
	}

	/** Deletes the photo when it is the user's own, else hides it from the user ("regard"). */
	public boolean removeContent(String token, long contentId, long ownerId) throws ApiException, IOException, JSONException {
		post("content/remove", "token", token, "cid", contentId, "owner", ownerId);
		return true;
	}

	public boolean reportSpam(String token, long contentId, long ownerId) throws ApiException, IOException, JSONException {
		post("content/report", "token", token, "cid", contentId, "owner", ownerId);
		return true;
	}

	/** Puts one's own photo in the featured list. */
	public boolean chooseContent(String token, long contentId) throws ApiException, IOException, JSONException {
		post("content/choose", "token", token, "cid", contentId);
		return true;
	}

	/** How the user stands to another ("friend", "followed", "dismatch", "none"...); kept for offline use. */
	public Comment getRelationship(String token, long userId) throws ApiException, IOException, JSONException {
		JSONObject answer = get("user/relation", "token", token, "uid", userId);
		DataCache.getInstance(token).saveCache(userId, DataCache.TYPE_RELATION, answer.toString());
		return JsonMapper.parseRelation(answer);
	}

	private JSONObject contents(String token, User owner, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		return get("content/list", "token", token, "uid", owner.id, "offset", offset, "count", count, "maxId", maxId, "sinceId", sinceId);
	}

	private JSONObject chosen(String token, int offset, int count, long maxId, long sinceId) throws ApiException, IOException, JSONException {
		return get("content/chosen", "token", token, "offset", offset, "count", count, "maxId", maxId, "sinceId", sinceId);
	}

	/** The "content" of each of the answer's "items", with its "owner". */
	private static List feed(JSONObject answer) throws JSONException {
		List contents = new ArrayList();
		JSONArray items = answer.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			contents.add(JsonMapper.parseContent(items.getJSONObject(i).getJSONObject("content")));
		}
		return contents;
	}

	private static String join(Long[] ids) {
		StringBuilder list = new StringBuilder();
		for (Long id : ids) {
			list.append(list.length() == 0 ? "" : ",").append(id);
		}
		return list.toString();
	}

	/** Follows the user and asks to be their pal; after a disconnection, asks for (or accepts) a rematch. */
	public boolean requestPal(String token, long userId) throws ApiException, IOException, JSONException {
		post("pal/request", "token", token, "uid", userId);
		return true;
	}

	/** userIds: ids separated by commas. */
	public boolean followAll(String token, String userIds) throws ApiException, IOException, JSONException {
		post("pal/follow_all", "token", token, "ids", userIds);
		return true;
	}

	/** Stops following the user; disconnects a match, or refuses a rematch. */
	public boolean dismatch(String token, long userId) throws ApiException, IOException, JSONException {
		post("pal/dismatch", "token", token, "uid", userId);
		return true;
	}

	/** Stars a friend. */
	public boolean followUser(String token, long userId) throws ApiException, IOException, JSONException {
		post("pal/star", "token", token, "uid", userId);
		return true;
	}

	public boolean defollow(String token, long userId) throws ApiException, IOException, JSONException {
		post("pal/unstar", "token", token, "uid", userId);
		return true;
	}

	public boolean poke(String token, long userId) throws ApiException, IOException, JSONException {
		post("pal/poke", "token", token, "uid", userId);
		return true;
	}

	/** The users who follow one; lastId, when not 0, bounds the ids (the first page's first). */
	public List getFollowers(String token, long lastId, long sinceId, int offset, int size) throws ApiException, IOException, JSONException {
		return JsonMapper.parseUsers(get("pal/followers", "token", token, "lastId", lastId, "offset", offset, "size", size).getJSONArray("users"));
	}

	/** The users one follows. */
	public List getUserFriends(String token, long lastId, long sinceId, int offset, int size) throws ApiException, IOException, JSONException {
		return JsonMapper.parseUsers(get("pal/friends", "token", token, "lastId", lastId, "offset", offset, "size", size).getJSONArray("users"));
	}

	/** Maps of "user", "location", "distance", "latitude" and "longitude". */
	public List getRecommendUsers(String token) throws ApiException, IOException, JSONException {
		return JsonMapper.parseNearbyUsers(get("pal/recommend", "token", token).getJSONArray("users"));
	}

	/** "users": the Pals whose name holds the query. */
	public Map searchPals(String token, String query, long lastId, long sinceId, int offset, int size) throws ApiException, IOException, JSONException {
		return JsonMapper.parseUserList(get("pal/search", "token", token, "q", query, "lastId", lastId, "offset", offset, "size", size));
	}

	/** "contents": the photos taken at places whose name holds the query. */
	public Map searchContentByLocation(String token, String query, int offset, int size) throws ApiException, IOException, JSONException {
		return JsonMapper.parseContentList(get("search/location", "token", token, "q", query, "offset", offset, "size", size));
	}

	/** Maps of "user", "dismatchAt" (Date), "distance" (metres), "location", "latitude" and "longitude". */
	public List getDismatchList(String token, int offset, int size, long lastTimestamp, long maxId) throws ApiException, IOException, JSONException {
		JSONArray users = get("pal/dismatches", "token", token, "offset", offset, "size", size, "before", lastTimestamp, "maxId", maxId).getJSONArray("users");
		List list = JsonMapper.parseNearbyUsers(users);
		for (int i = 0; i < list.size(); i++) {
			((Map) list.get(i)).put("dismatchAt", new Date(users.getJSONObject(i).getLong("dismatchAt")));
		}
		return list;
	}

	public QuotaInfo findMatch(String token, String country2, double longitude, double latitude) throws ApiException, IOException, JSONException {
		return JsonMapper.parseMatchInfo(post("match/find", "token", token, "country2", country2, "longitude", longitude, "latitude", latitude));
	}

	public QuotaInfo getUnreadMatching(String token, long userId) throws ApiException, IOException, JSONException {
		return JsonMapper.parseMatchInfo(get("match/unread", "token", token, "uid", userId));
	}

	/** The user's details, with the profile image and where it was taken. */
	public Matcher getUserDetail(String token, long userId) throws ApiException, IOException, JSONException {
		return JsonMapper.parseUserDetail(get("match/user", "token", token, "uid", userId));
	}

	public boolean confirmMatch(String token, long userId) throws ApiException, IOException, JSONException {
		return post("match/confirm", "token", token, "uid", userId).getBoolean("confirmed");
	}

	/** The match filters, each with its terms and the user's chosen one. */
	public List<KeyValueOption> getMatchFilter(String token) throws ApiException, IOException, JSONException {
		JSONArray items = get("match/terms", "token", token).getJSONArray("items");
		List<KeyValueOption> filters = new ArrayList<KeyValueOption>();
		for (int i = 0; i < items.length(); i++) {
			filters.add(JsonMapper.parseItem(items.getJSONObject(i)));
		}
		return filters;
	}

	/** selections: the chosen term of each filter, by the filter's key. */
	public boolean updateMatchTerms(String token, Map<?, ?> selections) throws ApiException, IOException, JSONException {
		List<Object> params = new ArrayList<Object>(Arrays.asList("token", token));
		for (Map.Entry<?, ?> selection : selections.entrySet()) {
			params.add(selection.getKey());
			params.add(selection.getValue());
		}
		post("match/terms/update", params.toArray());
		return true;
	}

	/** "followerCount": the users who follow one; "friendCount": the users one follows. */
	public JSONObject getFriendCount(String token) throws ApiException, IOException, JSONException {
		return get("pal/count", "token", token);
	}

	/**
	 * The home index: itemCount items on, pageSize of them, as JsonMapper.parseIndex reads them. The
	 * first page is kept in the DataCache, where SessionLoadTask finds it offline.
	 */
	public Map getHomeIndex(String token, long lastItemId, int itemCount, int pageSize) throws ApiException, IOException, JSONException {
		JSONObject answer = get("home/index", "token", token, "lastItemId", lastItemId, "offset", itemCount, "size", pageSize);
		if (itemCount == 0) {
			DataCache.getInstance(token).saveCache(DataCache.TYPE_HOME_INDEX, answer.toString());
		}
		return JsonMapper.parseIndex(answer);
	}

	/** One's messages, newest first: those below lastId (when not 0) and above sinceId, size of them. */
	public List<Message> getMessageTimeline(String token, int page, int size, long lastId, long sinceId) throws ApiException, IOException, JSONException {
		JSONArray items = get("message/timeline", "token", token, "page", page, "size", size, "lastId", lastId, "sinceId", sinceId).getJSONArray("messages");
		List<Message> messages = new ArrayList<Message>();
		for (int i = 0; i < items.length(); i++) {
			messages.add(JsonMapper.parseMessage(items.getJSONObject(i)));
		}
		return messages;
	}

	/** The match tickets waiting to be taken: type 1 for invited users, type 2 for the others. */
	public List<IntRange> getTicketBonus(String token) throws ApiException, IOException, JSONException {
		JSONArray items = get("bonus/ticket", "token", token).getJSONArray("items");
		List<IntRange> bonus = new ArrayList<IntRange>();
		for (int i = 0; i < items.length(); i++) {
			bonus.add(JsonMapper.parseCount(items.getJSONObject(i)));
		}
		return bonus;
	}

	/** False when there were no tickets to take. */
	public boolean takeTicketBonus(String token) throws ApiException, IOException, JSONException {
		return post("bonus/ticket/take", "token", token).getBoolean("taken");
	}

	/** The experience bonus for invited users: the percentage and the users not counted yet. */
	public Page getInviteBonus(String token) throws ApiException, IOException, JSONException {
		return JsonMapper.parseInvite(get("bonus/invite", "token", token));
	}

	public boolean takeInviteBonus(String token) throws ApiException, IOException, JSONException {
		return post("bonus/invite/take", "token", token).getBoolean("taken");
	}

	/** Accepts the user's pal request: follows the user back. */
	public boolean confirmPal(String token, long userId) throws ApiException, IOException, JSONException {
		post("pal/confirm", "token", token, "uid", userId);
		return true;
	}

	/** What one and the pal have exchanged: "palContentCount" is the pal's moments. */
	public Counter getExchange(String token, long userId) throws ApiException, IOException, JSONException {
		return JsonMapper.parseUsage(get("pal/exchange", "token", token, "uid", userId));
	}

	/**
	 * Publishes an uploaded photo as the user's content and returns its id. to: the user it is
	 * posted to, 0 for none. The service names the place from the coordinates when no location
	 * comes with it.
	 */
	public long publishContent(String token, Content content, long to) throws ApiException, IOException, JSONException {
		return post("content/publish", "token", token, "resUrl", content.resUri, "thumbUrl", content.thumbUri,
				"origUrl", content.origUri, "caption", content.caption, "text", content.text, "location", content.location,
				"longitude", content.longitude, "latitude", content.latitude, "createdAt", content.createdAt.getTime(),
				"to", to).getLong("cid");
	}

	/** The service's display name for a place, such as "Japan | Tokyo". */
	public String requestLocation(String token, double longitude, double latitude) throws ApiException, IOException, JSONException {
		return get("location/name", "token", token, "longitude", longitude, "latitude", latitude).getString("location");
	}

	/** params: names and values in turn; null values are left out. */
	private JSONObject get(String path, Object... params) throws ApiException, IOException, JSONException {
		return request("GET", AppConfig.serverUrl + path + "?" + form(params), null, null);
	}

	private JSONObject post(String path, Object... params) throws ApiException, IOException, JSONException {
		return request("POST", AppConfig.serverUrl + path, form(params).getBytes("UTF-8"), null);
	}

	private static String form(Object... params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		}
		return form.toString();
	}

	/** A thread that was interrupted (a cancelled task) sends nothing more. */
	private static JSONObject request(String method, String url, byte[] body, ProgressListener listener)
			throws ApiException, IOException, JSONException {
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException(url);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				if (listener != null) {
					listener.onLength(body.length);
				}
				for (int sent = 0; sent < body.length;) {
					int n = Math.min(8192, body.length - sent);
					out.write(body, sent, n);
					sent += n;
					if (listener != null) {
						listener.onProgress(sent);
					}
				}
				out.close();
			}
			boolean refused = conn.getResponseCode() >= 400;
			InputStream in = refused ? conn.getErrorStream() : conn.getInputStream();
			JSONObject answer = new JSONObject(new String(read(in, null, 0), "UTF-8"));
			if (refused) {
				throw new ApiException(answer.getString("error"));
			}
			return answer;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] read(InputStream in, ProgressListener listener, int length) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (listener != null) {
			listener.onLength(length);
		}
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				data.write(buffer, 0, n);
				if (listener != null) {
					listener.onProgress(data.size());
				}
			}
		} finally {
			in.close();
		}
		return data.toByteArray();
	}
}

package im.civo.client.util;

import im.civo.client.config.AppConfig;
import im.civo.client.model.Content;
import im.civo.client.model.KeyValueOption;
import im.civo.client.model.Matcher;
import im.civo.client.model.QuotaInfo;
import im.civo.client.model.Setting;
import im.civo.client.model.User2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

	/** "is_legal": the account is a free e-mail address; "inviteCode": the code is a valid one. */
	public HashMap<String, Object> verifyAccount(String account, String inviteCode) throws ApiException, IOException, JSONException {
		JSONObject answer = get("account/verify", "account", account, "inviteCode", inviteCode);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("is_legal", answer.getBoolean("is_legal"));
		result.put("inviteCode", answer.getBoolean("inviteCode"));
		return result;
	}

	public boolean register(String token, User2 user, String password, String inviteCode) throws ApiException, IOException, JSONException {
		return registerWith("", token, user, password, "", inviteCode);
	}

	public boolean registerWithFacebook(String token, User2 user, String password, String socialUid, String inviteCode) throws ApiException, IOException, JSONException {
		return registerWith("facebook", token, user, password, socialUid, inviteCode);
	}

	public boolean registerWithTwitter(String token, User2 user, String password, String socialUid, String inviteCode) throws ApiException, IOException, JSONException {
		return registerWith("twitter", token, user, password, socialUid, inviteCode);
	}

	public boolean registerWithWeibo(String token, User2 user, String password, String socialUid, String inviteCode) throws ApiException, IOException, JSONException {
		return registerWith("sinaweibo", token, user, password, socialUid, inviteCode);
	}

	private boolean registerWith(String platform, String token, User2 user, String password, String socialUid, String inviteCode) throws ApiException, IOException, JSONException {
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

	public User2 getMe(String token) throws ApiException, IOException, JSONException {
		return JsonMapper.parseUser(get("user/me", "token", token));
	}

	public User2 getUser(String token, long userId) throws ApiException, IOException, JSONException {
		return JsonMapper.parseUser(get("user/show", "token", token, "uid", userId));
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
	 * size through onFailure, then the bytes sent so far through onSuccess. False when the upload
	 * can't be made.
	 */
	public boolean uploadToAliyun(File file, ResultListener listener) throws ApiException {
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
	 * The listener, if any, gets the length through onFailure, then the bytes read through
	 * onSuccess.
	 */
	public byte[] downloadFile(String url, Map<String, String> headers, String destPath, ResultListener listener,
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

	public QuotaInfo findMatch(String token, String country2, double longitude, double latitude) throws ApiException, IOException, JSONException {
		return JsonMapper.parseMatchInfo(post("match/find", "token", token, "country2", country2, "longitude", longitude, "latitude", latitude));
	}

	public QuotaInfo getUnreadMatching(String token, long userId) throws ApiException, IOException, JSONException {
		return JsonMapper.parseMatchInfo(get("match/unread", "token", token, "uid", userId));
	}

	/** The user's details, with the profile image and where it was taken. */
	public Matcher getUnreadMatch(String token, long userId) throws ApiException, IOException, JSONException {
		return JsonMapper.parseUserDetail(get("match/user", "token", token, "uid", userId));
	}

	public boolean confirmMatch(String token, long userId) throws ApiException, IOException, JSONException {
		post("match/confirm", "token", token, "uid", userId);
		return true;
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

	private static JSONObject request(String method, String url, byte[] body, ResultListener listener)
			throws ApiException, IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				if (listener != null) {
					listener.onFailure(body.length);
				}
				for (int sent = 0; sent < body.length;) {
					int n = Math.min(8192, body.length - sent);
					out.write(body, sent, n);
					sent += n;
					if (listener != null) {
						listener.onSuccess(sent);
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

	private static byte[] read(InputStream in, ResultListener listener, int length) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (listener != null) {
			listener.onFailure(length);
		}
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				data.write(buffer, 0, n);
				if (listener != null) {
					listener.onSuccess(data.size());
				}
			}
		} finally {
			in.close();
		}
		return data.toByteArray();
	}
}

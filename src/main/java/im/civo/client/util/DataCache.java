/*
 * Stores JSON response text as files under a cache directory and parses it back into model objects
 * through JsonMapper. One shared instance holds a key prefix and a directory. Each file name joins
 * the prefix, an optional id and a numeric type code, so a saveCache call and a getCached reader
 * find the same file only when they use the same prefix, id and type. Readers return null when no
 * file exists, and they pass on JSONException when the stored text does not parse.
 */
package im.civo.client.util;

import android.util.Log;

import im.civo.client.ApplicationCivo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import im.civo.client.model.Comment;
import im.civo.client.model.Content;
import im.civo.client.model.Matcher;
import im.civo.client.model.User;

public class DataCache {

    /**
     * This instance is shared by all callers. getInstance can rebind its prefix and directory, so
     * a caller still holding the reference from an earlier call sees a later caller's prefix.
     */
    private static DataCache sInstance;
    private String keyPrefix;
    private File cacheDir = null;
    private static final String TAG = DataCache.class.getName();
    /**
     * Type codes form the last segment of a file name; for example TYPE_FEED with prefix "u" gives
     * the file "u_10", and TYPE_DETAIL for id 42 gives "u_42_5".
     */
    public static int TYPE_HOME_INDEX = 0;
    public static int TYPE_PAGE_LIST = 1;
    public static int TYPE_SEARCH_LIST = 2;
    public static int TYPE_FILTERED_LIST = 3;
    public static int TYPE_USER_LIST = 4;
    public static int TYPE_DETAIL = 5;
    public static int TYPE_PROFILE = 6;
    public static int TYPE_RELATION = 7;
    public static int TYPE_USER_INFO = 8;
    public static int TYPE_FEED_PAGE = 9;
    public static int TYPE_FEED = 10;
    public static int TYPE_TEXT = 11;

    private DataCache() {
    }


    public static DataCache getInstance(String keyPrefix) {

        // The default location is a "civo" subdirectory inside the application's cache directory.
        return getInstance(keyPrefix, new File(ApplicationCivo.getContext().getCacheDir(), "civo"));
    }

    public static DataCache getInstance(String keyPrefix, File cacheDir) {


        // mkdirs runs on every call, even when the existing instance keeps its old directory and
        // does not use the one passed in.
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        // The directory is replaced only together with a new prefix. A call with the same prefix
        // but a different directory keeps the directory already set.
        if (sInstance == null) {
            sInstance = new DataCache();
            sInstance.keyPrefix = keyPrefix;
            sInstance.cacheDir = cacheDir;
        } else if (!sInstance.keyPrefix.equals(keyPrefix)) {
            sInstance.keyPrefix = keyPrefix;
            sInstance.cacheDir = cacheDir;
        }

        return sInstance;
    }

    // Cache files are named "<prefix>_<type>" or "<prefix>_<id>_<type>"
    private String readCache(int type) {
        return readFile(String.format("%s_%d", keyPrefix, type));
    }

    private String readCache(long id, int type) {
        return readFile(String.format("%s_%d_%d", keyPrefix, id, type));
    }


    /**
     * Overwrites any file with the same key. The result becomes true once all bytes are written; a
     * later failure to close is only logged and does not change it. The text is encoded with the
     * platform default charset.
     */
    private final boolean writeFile(String key, String data) {
        OutputStream out = null;
        boolean result = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(new File(cacheDir, key)));
            byte[] bytes = data.getBytes();
            out.write(bytes, 0, bytes.length);
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "saveCache", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.d(TAG, "saveCache", e);
                }
            }
        }

        return result;
    }


    /**
     * Returns null both when the file is missing and when reading fails, so callers cannot tell
     * the two apart; the bytes are decoded as UTF-8.
     */
    private String readFile(String key) {
        File file = new File(cacheDir, key);

        String result = null;
        if (file.exists()) {

            InputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                out = new ByteArrayOutputStream();

                int read = -1;
                byte[] buffer = new byte[1024];

                // Copies 1024-byte chunks until read returns -1, so a file of any length is read
                // in full before it is decoded.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                result = out.toString("UTF-8");

            } catch (Exception e) {
                Log.d(TAG, "loadCache", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        Log.d(TAG, "error", e);
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        Log.d(TAG, "error", e);
                    }
                }
            }

        }

        return result;
    }

    /**
     * Reads the entry for this user id saved under TYPE_DETAIL.
     */
    public Matcher getCachedDetail(long userId) throws JSONException {

        Matcher matcher = null;
        String str = readCache(userId, TYPE_DETAIL);
        if (str != null) {
            matcher = JsonMapper.parseUserDetail(new JSONObject(str));
        }

        return matcher;
    }

    /**
     * Reads the entry for this id saved under TYPE_USER_INFO.
     */
    public User getCachedProfile(String key, long id) throws JSONException {

        User user = null;
        String str = readCache(id, TYPE_USER_INFO);
        if (str != null) {
            user = JsonMapper.parseUser(new JSONObject(str));
        }

        return user;
    }

    /**
     * Expects {"items":[{"content":{...},"user":{...}}]}. Each item becomes a Content whose owner
     * is set from its "user" object. Because getJSONArray is used without a has check, a missing
     * "items" key throws JSONException.
     */
    public List getCachedFeed() throws JSONException {

        List relations = null;
        String str = readCache(TYPE_FEED);
        if (str != null) {
            JSONObject json = new JSONObject(str);

            JSONArray array = json.getJSONArray("items");
            if (array instanceof JSONArray) {
                relations = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject relationJson = array.getJSONObject(i);
                    Content content = JsonMapper.parseContent(relationJson.getJSONObject("content"));
                    content.owner = JsonMapper.parseUser(relationJson.getJSONObject("user"));

                    relations.add(content);
                }
            }
        }

        return relations;
    }


    /**
     * The entry is keyed by the user's id, and the same user is passed to JsonMapper, so user must
     * not be null.
     */
    public List getCachedUserList(User user) throws JSONException {
        List list = null;
        String str = readCache(user.id, TYPE_USER_LIST);
        if (str != null) {
            JSONObject json = new JSONObject(str);

            JSONArray array = json.getJSONArray("items");

            if (array instanceof JSONArray)
                list = JsonMapper.parseMatchesAndContents(array, user);
        }

        return list;
    }

    /**
     * Unlike getCachedFeed, a file without "items" yields null rather than throwing.
     */
    public List getCachedFilteredList(String key, User user) throws JSONException {
        List list = null;
        String str = readCache(user.id, TYPE_FILTERED_LIST);
        if (str != null) {

            JSONObject json = new JSONObject(str);
            if (json != null && json.has("items")) {
                JSONArray array = json.getJSONArray("items");

                if (array instanceof JSONArray)
                    list = JsonMapper.parseContentsWithOwner(array, user);
            }
        }

        return list;
    }

    /**
     * Text saved here under TYPE_TEXT is read back by getCachedText with the same id.
     */
    public void saveCache(long userId, String str) {
        saveCache(userId, TYPE_TEXT, str);
    }

    /**
     * Builds the same "<prefix>_<type>" key that readCache(int) reads.
     */
    public boolean saveCache(int type, String str) {
        return writeFile(String.format("%s_%d", keyPrefix, type), str);
    }

    /**
     * Builds the same "<prefix>_<id>_<type>" key that readCache(long, int) reads.
     */
    public boolean saveCache(long userId, int type, String str) {
        return writeFile(String.format("%s_%d_%d", keyPrefix, userId, type), str);
    }

    /**
     * Reads the entry for this user id saved under TYPE_RELATION.
     */
    public Comment getCachedRelation(long userId) throws JSONException {
        Comment comment = null;
        String str = readCache(userId, TYPE_RELATION);
        if (str != null) {
            comment = JsonMapper.parseRelation(new JSONObject(str));
        }

        return comment;
    }


    /**
     * Uses the same item layout as getCachedFeed but reads the TYPE_FEED_PAGE entry, and it
     * returns null when "items" is absent.
     */
    public List getCachedFeedPage() throws JSONException {

        List relations = null;
        String str = readCache(TYPE_FEED_PAGE);
        if (str != null) {
            JSONObject json = new JSONObject(str);

            if (json != null && json.has("items")) {
                JSONArray array = json.getJSONArray("items");
                if (array instanceof JSONArray) {
                    relations = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject relationJson = array.getJSONObject(i);
                        Content content = JsonMapper.parseContent(relationJson.getJSONObject("content"));
                        content.owner = JsonMapper.parseUser(relationJson.getJSONObject("user"));

                        relations.add(content);
                    }
                }
            }
        }

        return relations;
    }


    /**
     * Reads the same file as getCachedFilteredList (user id with TYPE_FILTERED_LIST) and parses it
     * the same way.
     */
    public List getCachedPageList(String key, User user) throws JSONException {
        List list = null;
        String str = readCache(user.id, TYPE_FILTERED_LIST);
        if (str != null) {
            JSONObject json = new JSONObject(str);

            if (json != null && json.has("items")) {
                JSONArray array = json.getJSONArray("items");

                if (array instanceof JSONArray)
                    list = JsonMapper.parseContentsWithOwner(array, user);
            }
        }

        return list;
    }

    /**
     * Returns the raw stored string without parsing it, or null if nothing is stored.
     */
    public String getCachedText(long id) {
        return readCache(id, TYPE_TEXT);
    }

    /**
     * The entry is keyed only by prefix and TYPE_SEARCH_LIST, so there is one search result per
     * prefix whatever the query. A missing "items" key throws JSONException.
     */
    public List getCachedSearchList(String key, User user) throws JSONException {

        List list = null;
        String str = readCache(TYPE_SEARCH_LIST);
        if (str != null) {
            JSONObject json = new JSONObject(str);

            JSONArray array = json.getJSONArray("items");

            list = JsonMapper.parseContentsWithOwner(array, user);
        }

        return list;
    }

    /**
     * There is a single TYPE_HOME_INDEX entry per prefix.
     */
    public Map getCachedHomeIndex() throws JSONException {
        Map index = null;
        String str = readCache(TYPE_HOME_INDEX);
        if (str != null) {
            index = JsonMapper.parseIndex(new JSONObject(str));
        }

        return index;
    }

    /**
     * Reads the single TYPE_PROFILE entry per prefix, whereas getCachedProfile reads an entry
     * keyed by id.
     */
    public User getCachedSelf() throws JSONException {
        User user = null;
        String str = readCache(TYPE_PROFILE);
        if (str != null) {
            user = JsonMapper.parseUser(new JSONObject(str));
        }

        return user;
    }

    /**
     * Sets ApplicationCivo.momentCount from "total" before parsing the items. A file without
     * "total" or "items" throws JSONException, in which case no list is returned.
     */
    public List getCachedTotalList(String key, User user) throws JSONException {
        List list = null;
        String str = readCache(TYPE_PAGE_LIST);
        if (str != null) {

            JSONObject json = new JSONObject(str);
            JSONArray array = json.getJSONArray("items");

            ApplicationCivo.momentCount = json.getInt("total");

            if (array instanceof JSONArray)
                list = JsonMapper.parseContentsWithOwner(array, user);
        }

        return list;
    }
}

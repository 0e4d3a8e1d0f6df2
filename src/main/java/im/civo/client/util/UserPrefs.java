/*
 * Keeps user settings in the private "profile" SharedPreferences file behind a lazily created
 * single instance. Each setter writes its key and commits synchronously, and most also update an
 * in-memory field. The corresponding getters read the file only while that field is null, so later
 * reads come from memory. Guide and recommendation flags are keyed by the current token, the
 * ticket bonus by the current user's id, and clear wipes the whole file.
 */
package im.civo.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import im.civo.client.ApplicationCivo;

import java.util.Locale;

public class UserPrefs {

    private static final String TAG = UserPrefs.class.getName();
    /**
     * clear sets this to null, so the next getInstance builds a fresh object with empty fields.
     */
    private static UserPrefs instance;

    private String token;
    private String inviteCode;
    private String ticketBonus;
    private String firstPhotoGuide;
    private String recommendUsers;
    private String secondMatchGuide;
    private String language;
    private long mainMsgFetchTime = 0;
    private long lastMatchingId = 0;

    private String country; // ISO 3166
    private String location;

    public static UserPrefs getInstance() {
        if (instance == null) {
            instance = new UserPrefs();
        }
        return instance;
    }

    public void setMatchingStatus(int status) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("matchingStatus", status);
        // commit writes on the calling thread before it returns. Matching status keeps no
        // in-memory copy, so getMatchingStatus always reads it again.
        editor.commit();
    }

    /**
     * set main msg fetch time
     */
    public void setMainMsgFetchTime(long value) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("mainMsgFetchTime", value);
        editor.commit();
    }

    /**
     * Set location. Should be a user-friendly description (for settings display
     * purposes) of the current geocoded location.
     */
    public void setLocation(String location) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("location", location);
        editor.commit();
        // The field is updated too, so getLocation returns the new value without reading the file.
        this.location = location;
    }

    /**
     * clear
     */
    public void clear() {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor edit = settings.edit();
        edit.clear();
        edit.commit();
        // Only this class's static reference is dropped; a reference already held elsewhere keeps
        // its cached fields.
        instance = null;
    }

    public void setLastMatchingId(long lastMatchingId) {

        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastMatchingId", lastMatchingId);
        editor.commit();
    }

    /**
     * token
     */
    public void setToken(String token) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", token);
        editor.commit();
        // A new token changes which per-token keys later setters use, but flag fields already
        // cached are not reloaded.
        this.token = token;
    }

    public String getLocation() {
        if (location == null) {
            location = getSharedPreferences().getString("location", null);
        }
        return location;
    }

    /**
     * set Invite Code
     */
    public void setInviteCode(String inviteCode) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("invitecode", inviteCode);
        editor.commit();
        this.inviteCode = inviteCode;
    }

    public String getToken() {
        if (token == null) {
            token = getSharedPreferences().getString("token", null);
        }
        return token;
    }

    public void setTicketBonus(String ticketBonus) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        // The key includes ApplicationCivo.currentUser.id, so each user has a separate flag and a
        // current user must be set before this call.
        editor.putString("isGetTicketBonus_" + ApplicationCivo.currentUser.id, ticketBonus);
        editor.commit();
        this.ticketBonus = ticketBonus;
    }

    public String getInviteCode() {
        if (inviteCode == null) {
            inviteCode = getSharedPreferences().getString("invitecode", null);
        }
        return inviteCode;
    }

    public void setFirstPhotoGuide(String flag) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        // The key appends the current token after an underscore, so token abc gives
        // isInUserGuideFristPhoto_abc; the prefix must match the one in hasFirstPhotoGuide
        // exactly.
        editor.putString("isInUserGuideFristPhoto_" + getToken(), flag);
        editor.commit();
        this.firstPhotoGuide = flag;
    }

    public void setSecondMatchGuide(String flag) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        // Unlike the first-photo key there is no underscore, so token abc gives
        // isInUserGuideSecondMatchabc.
        editor.putString("isInUserGuideSecondMatch" + getToken(), flag);
        editor.commit();
        this.secondMatchGuide = flag;
    }

    public boolean hasFirstPhotoGuide() {
        if (firstPhotoGuide == null) {
            // The key uses the token current at first read; after that the cached field is
            // returned even if the token changes.
            firstPhotoGuide = getSharedPreferences().getString("isInUserGuideFristPhoto_" + getToken(), null);
        }
        // The flag's content is only passed to StringUtils.isNotEmpty; no particular value is
        // required.
        return StringUtils.isNotEmpty(firstPhotoGuide);
    }

    public void setRecommendUsers(String recomm) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("isShowRecommendUsers" + getToken(), recomm);
        editor.commit();
        this.recommendUsers = recomm;
    }

    public boolean hasSecondMatchGuide() {
        if (secondMatchGuide == null) {
            secondMatchGuide = getSharedPreferences().getString("isInUserGuideSecondMatch" + getToken(), null);
        }
        return StringUtils.isNotEmpty(secondMatchGuide);
    }

    public void setCountry(String country) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("country", country);
        editor.commit();
        this.country = country;
    }

    public boolean hasRecommendUsers() {
        if (recommendUsers == null) {
            recommendUsers = getSharedPreferences().getString("isShowRecommendUsers" + getToken(), null);
        }
        return StringUtils.isNotEmpty(recommendUsers);
    }

    public long getMainMsgFetchTime() {
        // Returns 0 when nothing has been stored.
        return getSharedPreferences().getLong("mainMsgFetchTime", 0);
    }

    public void setLanguage(String language) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language", language);
        editor.commit();
        this.language = language;
    }

    public int getMatchingStatus() {
        SharedPreferences setting = getSharedPreferences();
        return setting.getInt("matchingStatus", 0);
    }

    public long getLastMatchingId() {
        SharedPreferences setting = getSharedPreferences();
        // Reads the stored value on every call, so the field only mirrors the last read.
        lastMatchingId = setting.getLong("lastMatchingId", 0);
        return lastMatchingId;
    }

    // Falls back to the default locale's country when none is stored
    public String getCountry2() {
        // The locale fallback is kept only in the field and never written back, so a new instance
        // falls back again.
        if (country == null) {
            country = getSharedPreferences().getString("country", null);
            if (country == null) {
                country = Locale.getDefault().getCountry();
                Log.i(TAG, "load default country code: " + country);
            }
        }
        return country;
    }

    private SharedPreferences getSharedPreferences() {
        // Every access goes through ApplicationCivo.getContext(), which must be non-null by then.
        return ApplicationCivo.getContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        if (language == null) {
            language = getSharedPreferences().getString("language", null);
            if (language == null) {
                Locale locale = Locale.getDefault();
                // Builds a language-country tag, so en and US give "en-US"; like the country
                // fallback, it is not stored.
                language = locale.getLanguage() + "-" + locale.getCountry();
                Log.i(TAG, "load default language: " + language);
            }
        }
        return language;
    }
}

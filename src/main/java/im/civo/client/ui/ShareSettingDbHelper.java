/*
 * Stores per-user share settings in a local SQLite database named share_setting, with one row per
 * user and SocialType source holding share_out and like_out values. onCreate builds the table with
 * a unique index on (user_id, source), which lets saveShareSetting replace an existing row instead
 * of adding a second one. Each accessor opens the database, runs one query or write and closes it
 * in a finally block. Errors are printed and turned into null or false rather than thrown.
 */
package im.civo.client.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareSettingDbHelper extends SQLiteOpenHelper {
    public ShareSettingDbHelper(Context context) {
        // The schema is version 1. onUpgrade does nothing, so raising this number would leave the
        // existing table unchanged.
        super(context, "share_setting", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //用户分享设置
        String sql = "create table if not exists share_setting("
                + "id integer primary key autoincrement,"
                + "user_id integer not null,"
                + "source integer not null,"
                + "share_out integer not null,"
                + "like_out integer not null"
                + ")";
        db.execSQL(sql);
        sql = "create unique index if not exists idx_share_setting_user_id_source on share_setting (user_id,source)";
        db.execSQL(sql);
        sql = "create index if not exists idx_share_setting_user_id on share_setting (user_id)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Returns the row for this user and source, or null when there is none or the query fails. The
     * unique index means at most one row can match.
     */
    ShareLikeStats getShareSetting(final long userId, final SocialType source) {
        SQLiteDatabase db = null;
        ShareLikeStats stats = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("select source,share_out,like_out from share_setting where user_id = ? and source = ?", new String[]{String.valueOf(userId), String.valueOf(source.code)});
            if (cursor.moveToNext()) {
                SocialType type = SocialType.fromCode(cursor.getInt(cursor.getColumnIndex("source")));
                int shareOut = cursor.getInt(cursor.getColumnIndex("share_out"));
                int likeOut = cursor.getInt(cursor.getColumnIndex("like_out"));
                stats = new ShareLikeStats(type, shareOut, likeOut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return stats;
    }

    /**
     * The list is created on the first row, so a user with no saved settings yields null rather
     * than an empty list, and callers must check for null.
     */
    List getShareSettings(final long profileId) {
        SQLiteDatabase db = null;
        List<ShareLikeStats> stats = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("select source,share_out,like_out from share_setting where user_id = ?", new String[]{String.valueOf(profileId)});
            while (cursor.moveToNext()) {
                if (stats == null) {
                    stats = new ArrayList<ShareLikeStats>();
                }
                SocialType type = SocialType.fromCode(cursor.getInt(cursor.getColumnIndex("source")));
                int shareOut = cursor.getInt(cursor.getColumnIndex("share_out"));
                int likeOut = cursor.getInt(cursor.getColumnIndex("like_out"));
                stats.add(new ShareLikeStats(type, shareOut, likeOut));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return stats;
    }

    /**
     * Works as an upsert. With CONFLICT_REPLACE, saving user 5 with a source already stored for
     * user 5 removes the old row and inserts the new one, so its autoincrement id changes. Returns
     * true when the call completes without throwing.
     */
    boolean saveShareSetting(final long profileId, final SocialType source, final int shareOut, final int likeOut) {
        boolean ret = false;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_id", profileId);
            values.put("source", source.code);
            values.put("share_out", shareOut);
            values.put("like_out", likeOut);
            db.insertWithOnConflict("share_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }
}

/*
 * Opens the app's SQLite database through SQLiteOpenHelper. When the database is first created, it
 * makes two tables, userfavorite and readhistory, each with cid and oid text columns.
 */
package im.civo.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table userfavorite(cid varchar,oid varchar)";
		String sql2 = "create table readhistory(cid varchar,oid varchar)";
		db.execSQL(sql);
		db.execSQL(sql2);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Does nothing, so raising the version passed to the constructor leaves the existing tables
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}

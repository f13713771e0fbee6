// Stands in for SQLCipher's SQLiteDatabase (old package). Hands each call on to Android's own
// android.database.sqlite.SQLiteDatabase on a plain, unencrypted file: no password is applied.
package info.guardianproject.database.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	// SQLCipher unpacks its native libraries here; Android's SQLite needs none.
	public static void loadLibs(Context context) {
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return db.update(table, values, where, args);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public int getVersion() {
		return db.getVersion();
	}

	public boolean isOpen() {
		return db.isOpen();
	}
}

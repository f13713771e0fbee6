// Stands in for SQLCipher's SQLiteOpenHelper (old package). Wraps Android's own SQLiteOpenHelper
// on the file the name gives (an absolute path); the password is not applied. A file that is not
// a database throws, as SQLCipher does, instead of being deleted and made anew.
package info.guardianproject.database.sqlcipher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteDatabaseCorruptException;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper helper;

	public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, db -> {
			throw new SQLiteDatabaseCorruptException("file is encrypted or is not a database");
		}) {
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
	}

	/**
	 * Each call wraps the helper's database in a new SQLiteDatabase object, while SQLCipher's
	 * helper hands back its one cached database as long as it stays open.
	 */
	public SQLiteDatabase getWritableDatabase(String password) {
		return new SQLiteDatabase(helper.getWritableDatabase());
	}

	public void close() {
		helper.close();
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

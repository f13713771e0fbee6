/*
 * Wraps one SQLCipher-encrypted database of sheekhs, books, categories, chapters, per-line
 * contents and content-to-category links, plus a small version table. A caller sets PATH, gets the
 * shared adapter through getInstance, and calls open with the password, which creates the six data
 * tables on first use. After that it uses the insert, update and query methods, all of which go
 * through mDb. Queries return cursors already moved to their first row, or null when a required
 * argument is null, and the caller closes them. Text search strips diacritics from Line in four of
 * its five modes and builds LIKE patterns from the typed words.
 */
package lanvotix.audio.ency.Helpers.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;
import info.guardianproject.database.sqlcipher.SQLiteOpenHelper;

public class NewDataDbAdapter {

	// General -----------------------------
	public static final String KEY_ROWID = "_id";
	public static String count;
	public static final String KEY_SEQ = "Seq";
	public static final String KEY_SHEEKH_NAME = "Sheekh_name";
	public static final String KEY_SHEEKH_ID = "Sheekh_id";
	public static final String KEY_CATEGORY_ID = "Category_id";
	public static final String KEY_CATEGORY_NAME = "Category_name";
	public static final String KEY_CATEGORY_PARENT = "Category_parent";
	public static final String KEY_LINE = "Line";
	public static final String KEY_TAFREEG = "Tafreeg";
	public static final String KEY_SELECTION = "Selection";
	public static final String KEY_CODE = "Code";

	// For Chapters -----------------------------
	public static final String KEY_BOOK_ID = "Book_id";
	public static final String KEY_BOOK_NAME = "Book_name";
	public static final String KEY_TITLE = "Title";
	public static final String KEY_FILENAME = "FileName";
	public static final String KEY_FILETYPE = "filetype";
	public static final String KEY_PATH = "Path";

	// For Contents -----------------------------
	public static final String KEY_OFFSET = "Offset";
	public static final String KEY_FAV = "fav";
	public static final String KEY_DURATION = "duration";

	// For VER ------------------------------
	public static final String KEY_VER = "ver";

	// Create Tables -----------------------------------
	public static final String TBL_VER = "Vertable";
	/**
	 * Vertable is an ordinary table, not FTS, and onCreate does not make it. checkvertable creates
	 * it if absent, so that call must come before newver or Allver.
	 */
	private static final String TBL_VER_CREATE = "create table if not exists "
			+ TBL_VER + " (_id integer PRIMARY KEY autoincrement,ver integer, UNIQUE (_id));";

	public static final String TBL_SHAIKHS = "Sheekh";
	/**
	 * Every data table is an FTS3 virtual table, so its columns can be searched with MATCH. FTS3
	 * ignores the declared types, PRIMARY KEY, autoincrement and UNIQUE, so _id here is a plain
	 * column and each row is keyed by its own rowid.
	 */
	private static final String TBL_SHAIKHS_CREATE = "CREATE VIRTUAL TABLE "
			+ TBL_SHAIKHS
			+ " USING fts3(_id integer PRIMARY KEY autoincrement,Sheekh_id integer,Sheekh_name,Selection integer, UNIQUE (_id));";

	private static final String TBL_BOOKS = "Book";
	private static final String TBL_BOOKS_CREATE = "CREATE VIRTUAL TABLE "
			+ TBL_BOOKS
			+ " USING fts3(_id integer PRIMARY KEY autoincrement,Sheekh_id integer,Book_id integer,Book_name,Selection integer, UNIQUE (_id));";

	private static final String TBL_CATEGORY = "Category";
	private static final String TBL_CATEGORY_CREATE = "CREATE VIRTUAL TABLE "
			+ TBL_CATEGORY
			+ " USING fts3(_id integer PRIMARY KEY autoincrement,Category_id integer,Category_name,Category_parent integer, UNIQUE (_id));";

	private static final String TBL_CHAPTERS = "Chapters";
	private static final String TBL_CHAPTERS_CREATE = "CREATE VIRTUAL TABLE "
			+ TBL_CHAPTERS
			+ " USING fts3(_id integer PRIMARY KEY autoincrement,Code integer,Sheekh_id integer,Book_id integer,Title,FileName,filetype,Path, UNIQUE (_id));";

	private static final String TBL_CONTENTS = "Contents";
	private static final String TBL_CONTENTS_CREATE = "CREATE VIRTUAL TABLE "
			+ TBL_CONTENTS
			+ " USING fts3(_id integer PRIMARY KEY autoincrement,Code integer,Sheekh_id integer,Book_id integer,Seq integer,Offset,duration,Line TEXT,Tafreeg TEXT,fav integer, UNIQUE (_id));";

	private static final String TBL_CONTENTCAT = "ContentCat";
	private static final String TBL_CONTENTCATS_CREATE = "CREATE VIRTUAL TABLE "
			+ TBL_CONTENTCAT
			+ " USING fts3(_id integer PRIMARY KEY autoincrement,Code integer,Seq integer,Category_id integer,Sheekh_id integer,Book_id integer, UNIQUE (_id));";

	/**
	 * This is the database name handed to the helper when open builds it. It must be set before
	 * open, and a change affects only later open calls.
	 */
	public static String PATH;

	private final Context mCtx;

	/**
	 * Raising this makes the next open run onUpgrade, which drops and recreates the six data
	 * tables.
	 */
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper mDbHelper;
	/**
	 * Stays null until open succeeds, so every method that uses it needs open first.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Set once by getInstance and never cleared, so every caller after the first shares the first
	 * context and the same mDb.
	 */
	private static NewDataDbAdapter instance;

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 *
	 * @param ctx
	 *            the Context within which to work
	 */
	public NewDataDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Synchronized so two threads cannot both see null and build two adapters. A later ctx is
	 * ignored once instance exists. The constructor is public, so an adapter built with new has
	 * its own mDb.
	 */
	public static synchronized NewDataDbAdapter getInstance(Context ctx) {

		if (instance == null) {
			instance = new NewDataDbAdapter(ctx);
		}
		return instance;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, PATH, null, DATABASE_VERSION);
		}

		/**
		 * Runs once, when the file has no schema yet, and makes the six FTS tables but not
		 * Vertable.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(TBL_SHAIKHS_CREATE);
			db.execSQL(TBL_BOOKS_CREATE);
			db.execSQL(TBL_CATEGORY_CREATE);
			db.execSQL(TBL_CHAPTERS_CREATE);
			db.execSQL(TBL_CONTENTS_CREATE);
			db.execSQL(TBL_CONTENTCATS_CREATE);

		}

		/**
		 * Runs when the stored user_version is lower than DATABASE_VERSION. It drops rather than
		 * migrates, so all rows in the six tables are lost and onCreate rebuilds them empty.
		 * Vertable is left untouched.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL("DROP TABLE IF EXISTS " + TBL_SHAIKHS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_BOOKS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_CATEGORY);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_CHAPTERS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_CONTENTS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_CONTENTCAT);
			onCreate(db);
		}
	}

	/**
	 * Open the database with the given password, creating it if needed.
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public NewDataDbAdapter open(String password) throws SQLException {

		// A new helper is built on every call and reads PATH at that moment. getWritableDatabase
		// opens or creates the file keyed with the password, then runs onCreate or onUpgrade as
		// needed.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase(password);

		System.gc();

		return this;
	}

	/**
	 * Returns false before the first open. After close it reports the closed handle's state, since
	 * mDb is not reset.
	 */
	public boolean isOpen() {
		if (mDb != null) {
			return mDb.isOpen();
		} else {
			return false;
		}
	}

	public void checkvertable() {

		mDb.execSQL(TBL_VER_CREATE);

	}

	/**
	 * Reads the SQLite user_version header, which the helper sets to DATABASE_VERSION. It is not
	 * the ver value stored in Vertable.
	 */
	public int getver() {
		return mDb.getVersion();
	}

	public void rekey(String password) {
		System.gc();
	}

	/**
	 * Rebuilds the whole file to reclaim space freed by deletes. SQLite refuses VACUUM inside an
	 * open transaction.
	 */
	public void VACUUM() {
		mDb.execSQL("VACUUM");
		System.gc();

	}

	/**
	 * Closes the helper and its database. mDb still points at the closed handle, so the other
	 * methods fail until open is called again.
	 */
	public void close() {
		if (mDbHelper != null) {

			mDbHelper.close();
		}
	}

	/**
	 * Returns the new rowid, or -1 if the insert fails, as every new... method here does. A null
	 * Integer is stored as NULL.
	 */
	public long newver(Integer ver) {
		ContentValues Value = new ContentValues();
		Value.put(KEY_VER, ver);

		return mDb.insert(TBL_VER, null, Value);
	}

	/**
	 * Selection is the per-sheekh flag that Update_Sheekh_Selection and
	 * Updateby_All_Sheekhs_Selection later rewrite.
	 */
	public long newshaikh(Integer sheekhid, String sheekh_name,
						   Integer Selection) {
		ContentValues shaikhValues = new ContentValues();
		shaikhValues.put(KEY_SHEEKH_ID, sheekhid);
		shaikhValues.put(KEY_SHEEKH_NAME, sheekh_name);
		shaikhValues.put(KEY_SELECTION, Selection);

		return mDb.insert(TBL_SHAIKHS, null, shaikhValues);
	}

	/**
	 * A book is identified by the pair of sheekhid and bookid, which the selection and chapter
	 * queries both use.
	 */
	public long newbook(Integer sheekhid, Integer bookid, String book_name,
						 Integer Selection) {
		ContentValues bookValues = new ContentValues();
		bookValues.put(KEY_SHEEKH_ID, sheekhid);
		bookValues.put(KEY_BOOK_ID, bookid);
		bookValues.put(KEY_BOOK_NAME, book_name);
		bookValues.put(KEY_SELECTION, Selection);

		return mDb.insert(TBL_BOOKS, null, bookValues);
	}

	public long newCategory(Integer categoryid, String category_name,
							 Integer category_parent) {
		ContentValues CATValues = new ContentValues();
		CATValues.put(KEY_CATEGORY_ID, categoryid);
		CATValues.put(KEY_CATEGORY_NAME, category_name);
		CATValues.put(KEY_CATEGORY_PARENT, category_parent);

		return mDb.insert(TBL_CATEGORY, null, CATValues);
	}

	/**
	 * code links a chapter to its lines in Contents and its links in ContentCat, which store the
	 * same Code.
	 */
	public long newChapter(Integer code, Integer sheekhid, Integer bookid,
							String title, String filename, String filetype, String path) {
		ContentValues CHAPValues = new ContentValues();
		CHAPValues.put(KEY_CODE, code);
		CHAPValues.put(KEY_SHEEKH_ID, sheekhid);
		CHAPValues.put(KEY_BOOK_ID, bookid);
		CHAPValues.put(KEY_TITLE, title);
		CHAPValues.put(KEY_FILENAME, filename);
		CHAPValues.put(KEY_FILETYPE, filetype);
		CHAPValues.put(KEY_PATH, path);

		return mDb.insert(TBL_CHAPTERS, null, CHAPValues);

	}

	/**
	 * seq orders the lines within one chapter code. Together with code it picks out a single line
	 * for updatebyFAV and ContentsBy_CAT.
	 */
	public long newContent(Integer code, Integer sheekhid, Integer bookid,
						   Integer seq, String offset, String duration, String line,
						   String tafreeg, Integer fav) {
		ContentValues CONValues = new ContentValues();
		CONValues.put(KEY_CODE, code);
		CONValues.put(KEY_SHEEKH_ID, sheekhid);
		CONValues.put(KEY_BOOK_ID, bookid);
		CONValues.put(KEY_SEQ, seq);
		CONValues.put(KEY_OFFSET, offset);
		CONValues.put(KEY_DURATION, duration);
		CONValues.put(KEY_LINE, line);
		CONValues.put(KEY_TAFREEG, tafreeg);
		CONValues.put(KEY_FAV, fav);

		return mDb.insert(TBL_CONTENTS, null, CONValues);
	}

	/**
	 * Links one content line, given by code and seq, to a category; ContentCatBy_CATEGORY_ID reads
	 * these links back.
	 */
	public long newContentCat(Integer code, Integer seq, Integer categoryid,
							   Integer sheekhid, Integer bookid) {
		ContentValues CATValues = new ContentValues();

		CATValues.put(KEY_CODE, code);
		CATValues.put(KEY_SEQ, seq);
		CATValues.put(KEY_CATEGORY_ID, categoryid);
		CATValues.put(KEY_SHEEKH_ID, sheekhid);
		CATValues.put(KEY_BOOK_ID, bookid);

		return mDb.insert(TBL_CONTENTCAT, null, CATValues);
	}

	/**
	 * MATCH on an FTS column compares whole tokens, so sheekhid 5 hits a row whose Sheekh_id is 5
	 * but not 15 or 50. The result is the number of rows changed.
	 */
	public int Update_Sheekh_Selection(Integer val, Integer sheekhid) {
		ContentValues selectionval = new ContentValues();
		selectionval.put(KEY_SELECTION, val);

		return mDb.update(TBL_SHAIKHS, selectionval, KEY_SHEEKH_ID + " MATCH "
				+ "'" + sheekhid + "'", null);
	}

	public int Update_Book_Selection(Integer val, Integer Sheekhid,
									  Integer bookid) {
		ContentValues selectionval = new ContentValues();
		selectionval.put(KEY_SELECTION, val);

		// bookid is matched as an FTS token and Sheekhid by plain equality, so only that sheekh's
		// book changes.
		return mDb.update(TBL_BOOKS, selectionval, KEY_BOOK_ID + " MATCH "
				+ "'" + bookid + "'" + " AND " + KEY_SHEEKH_ID + "=" + Sheekhid,
				null);
	}

	/** Sets the Selection of every book of one sheekh. */
	public int Update_Books_Selection_By_Sheekh(Integer val, Integer sheekhid) {
		ContentValues selectionval = new ContentValues();
		selectionval.put(KEY_SELECTION, val);

		// Bound arguments reach SQLite as text, so CAST turns "5" back into the number 5 and the
		// comparison is numeric.
		return mDb.update(TBL_BOOKS, selectionval, KEY_SHEEKH_ID + "=CAST(? AS INTEGER)",
				new String[] { String.valueOf(sheekhid) });
	}

	/**
	 * Rewrites every sheekh whose Selection equals Selection to val. For example, (0, 1) clears
	 * all selected sheekhs.
	 */
	public int Updateby_All_Sheekhs_Selection(Integer val, Integer Selection) {
		ContentValues selectionval = new ContentValues();
		selectionval.put(KEY_SELECTION, val);

		return mDb.update(TBL_SHAIKHS, selectionval, KEY_SELECTION + " MATCH "
				+ "'" + Selection + "'", null);
	}

	/**
	 * Same rewrite as Updateby_All_Sheekhs_Selection, applied to the Book table.
	 */
	public int Updateby_All_Books_Selection(Integer val, Integer Selection) {
		ContentValues selectionval = new ContentValues();
		selectionval.put(KEY_SELECTION, val);

		return mDb.update(TBL_BOOKS, selectionval, KEY_SELECTION + " MATCH "
				+ "'" + Selection + "'", null);
	}

	/**
	 * Sets fav on the line with this code and seq. code is matched as an FTS token and seq by
	 * equality.
	 */
	public int updatebyFAV(Integer code, Integer seq, Integer fav) {

		ContentValues favvalues = new ContentValues();
		favvalues.put(KEY_FAV, fav);

		return mDb.update(TBL_CONTENTS, favvalues, KEY_CODE + " MATCH " + "'"
						+ code + "'" + " AND " + KEY_SEQ + "=" + seq,
				null);
	}

	/**
	 * Clears every favourite at once by rewriting fav 1 to 0, and returns how many lines changed.
	 */
	public int updatebyAllFAV() {

		ContentValues favvalues = new ContentValues();
		favvalues.put(KEY_FAV, 0);

		return mDb
				.update(TBL_CONTENTS, favvalues, KEY_FAV + " MATCH " + "'1'",
						null);
	}

	public long getMax_Sheekh_Id() {

		// MAX yields one row even on an empty table, so the loop reads that single value. The int
		// is widened to long on return.
		String query = "SELECT MAX(Sheekh_id) AS max_id FROM Sheekh";
		Cursor cursor = mDb.rawQuery(query, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			do {
				id = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return id;
	}

	public long getMax_Code() {

		// Same pattern as getMax_Sheekh_Id, giving the highest chapter Code stored.
		String query = "SELECT MAX(Code) AS max_code FROM Chapters";
		Cursor cursor = mDb.rawQuery(query, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			do {
				id = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return id;
	}

	public Cursor Allver() {

		// The result of moveToFirst is dropped, so on an empty table the caller must check
		// getCount before reading. The All... methods below follow the same pattern.
		Cursor mCursor = mDb.rawQuery("SELECT * FROM Vertable", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor AllSheekhs() {
		Cursor mCursor = mDb.rawQuery("SELECT * FROM Sheekh", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor AllBooks() {

		Cursor mCursor = mDb.rawQuery("SELECT * FROM Book", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor AllCategories() {

		Cursor mCursor = mDb.rawQuery("SELECT * FROM Category", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor AllChapters() {

		Cursor mCursor = mDb.rawQuery("SELECT * FROM Chapters", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor AllContents() {

		Cursor mCursor = mDb.rawQuery("SELECT * FROM Contents", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor AllContentCat() {

		Cursor mCursor = mDb.rawQuery("SELECT * FROM ContentCat", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor SheekhBy_SHEEKH_ID(Integer input) throws SQLException {

		// A null input returns null without querying. Otherwise Sheekh_id is token-matched.
		Cursor mCursor = (input == null) ? null : mDb
				.rawQuery("SELECT * FROM Sheekh WHERE " + KEY_SHEEKH_ID
						+ " MATCH " + "'" + input + "'", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor SheekhBy__Fawzan_Rajhi() throws SQLException {

		// Selects only the rows for sheekh ids 9 and 19. The four methods below apply the same
		// fixed pair to Book, Chapters, Contents and ContentCat.
		Cursor mCursor = mDb
				.rawQuery("SELECT * FROM Sheekh WHERE " + KEY_SHEEKH_ID
						+ "=9" + " OR " + KEY_SHEEKH_ID + "=19", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor BooksBy__Fawzan_Rajhi() throws SQLException {

		Cursor mCursor = mDb
				.rawQuery("SELECT * FROM Book WHERE " + KEY_SHEEKH_ID
						+ "=9" + " OR " + KEY_SHEEKH_ID + "=19", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor ChaptersBy__Fawzan_Rajhi() throws SQLException {
		Cursor mCursor = mDb
				.rawQuery("SELECT * FROM Chapters WHERE "
						+ KEY_SHEEKH_ID + "=9" + " OR "
						+ KEY_SHEEKH_ID + "=19", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor ContentshBy__Fawzan_Rajhi() throws SQLException {
		Cursor mCursor = mDb
				.rawQuery("SELECT * FROM Contents WHERE "
						+ KEY_SHEEKH_ID + "=9" + " OR "
						+ KEY_SHEEKH_ID + "=19", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor ContentCatBy__Fawzan_Rajhi() throws SQLException {

		Cursor mCursor = mDb
				.rawQuery("SELECT * FROM ContentCat WHERE "
						+ KEY_SHEEKH_ID + "=9" + " OR "
						+ KEY_SHEEKH_ID + "=19", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor BooksBy_SHEEKH_ID(Integer input) throws SQLException {

		// Lists one sheekh's books by token match on Sheekh_id.
		Cursor mCursor = (input == null) ? null : mDb
				.rawQuery("SELECT * FROM Book WHERE " + KEY_SHEEKH_ID
						+ " MATCH " + "'" + input + "'", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor BooksBy_BOOK_ID(Integer sheekhid, Integer input) throws SQLException {

		// Only input is null-checked. The book id is token-matched, and the sheekh id is bound and
		// cast to an integer as in Update_Books_Selection_By_Sheekh.
		Cursor mCursor = (input == null) ? null : mDb
				.rawQuery("SELECT * FROM Book WHERE " + KEY_BOOK_ID + " MATCH "
						+ "'" + input + "'" + " AND " + KEY_SHEEKH_ID + "=CAST(? AS INTEGER)",
						new String[] { String.valueOf(sheekhid) });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor BooksBy_Selection_Cursor() throws SQLException {
		// Uses = 1 rather than MATCH, so it finds rows whose stored Selection equals the integer
		// 1.
		Cursor mCursor = mDb.rawQuery("SELECT * FROM Book WHERE " + KEY_SELECTION + " =1" , null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}

	/**
	 * Returns the chapter codes of all selected books, each followed by a space.
	 */
	public String BooksBy_Selection() throws SQLException {

		String searchcri = "";

		// The outer query lists each selected book, and for each one an inner query pulls its
		// chapter codes and appends them. Example: book (3,7) with codes 40 and 41 plus book (4,2)
		// with code 55 give "40 41 55 ". No selected book gives "".
		Cursor mCursor = mDb.rawQuery("SELECT " + KEY_SHEEKH_ID + ","
				+ KEY_BOOK_ID + " FROM Book WHERE " + KEY_SELECTION
				+ " MATCH " + "'1'", null);
		if (mCursor != null) {
			mCursor.moveToFirst();

			// Walks by getCount with an explicit moveToNext, so each inner cursor is closed before
			// the next book is read.
			for (int i = 0; i < mCursor.getCount(); i++) {

				Cursor cCursor = mDb.rawQuery("SELECT " + KEY_CODE + " FROM "
						+ TBL_CHAPTERS + " WHERE " + KEY_SHEEKH_ID + " MATCH "
						+ "'" + mCursor.getInt(mCursor.getColumnIndex(KEY_SHEEKH_ID))
						+ "'" + " AND " + KEY_BOOK_ID + "="
						+ mCursor.getInt(mCursor.getColumnIndex(KEY_BOOK_ID)), null);

				if (cCursor != null) {
					cCursor.moveToFirst();
					for (int ii = 0; ii < cCursor.getCount(); ii++) {
						searchcri = searchcri
								+ cCursor.getString(cCursor.getColumnIndex("Code"))
								+ " ";
						cCursor.moveToNext();

					}
					cCursor.close();

				}

				mCursor.moveToNext();
			}
			mCursor.close();

			return searchcri;

		} else {
			return searchcri;
		}

	}

	public String BooksBy_Codes(Integer SHEEKHID, Integer BOOKID)
			throws SQLException {

		String searchcri = "";

		// Builds the same per-book string for one sheekh and book. The sheekh id goes in unquoted
		// as the MATCH query, and a book with no chapters yields "".
		Cursor cCursor = mDb.rawQuery("SELECT " + KEY_CODE + " FROM "
				+ TBL_CHAPTERS + " WHERE " + KEY_SHEEKH_ID + " MATCH "
				+ SHEEKHID + " AND " + KEY_BOOK_ID + "=" + BOOKID, null);

		if (cCursor != null) {
			cCursor.moveToFirst();
			for (int ii = 0; ii < cCursor.getCount(); ii++) {
				searchcri = searchcri
						+ cCursor.getString(cCursor.getColumnIndex("Code"))
						+ " ";
				cCursor.moveToNext();

			}
			cCursor.close();

			return searchcri;
		} else {
			return searchcri;
		}
	}

	public Cursor CategoryBy_CATEGORY_PARENT(Integer input) throws SQLException {

		// Uses plain equality on Category_parent. For example, input 4 lists the categories whose
		// parent is 4.
		Cursor mCursor = (input == null) ? null : mDb
				.rawQuery("SELECT * FROM Category WHERE "
						+ KEY_CATEGORY_PARENT + "=" + input, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor ChaptersBy_BOOK_GROUP(Integer sheekhid, Integer bookid)
			throws SQLException {

		// GROUP BY Title keeps one row per distinct title, and SQLite takes the other columns from
		// one row of that group. CAST to UNSIGNED INTEGER gives INTEGER affinity, so the leading
		// number of FileName is the sort key: "2.mp3" (2) comes before "10.mp3" (10), where text
		// order would put "10" first. Equal numbers fall back to FileName text.
		Cursor mCursor = (sheekhid == null || bookid == null) ? null : mDb
				.rawQuery("SELECT * FROM Chapters WHERE " + KEY_SHEEKH_ID
						+ "=" + sheekhid + " AND " + KEY_BOOK_ID + "=" + bookid
						+ " GROUP BY " + KEY_TITLE + " ORDER BY CAST(" + KEY_FILENAME + " as UNSIGNED INTEGER),"
						+ KEY_FILENAME + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor ChaptersBy_Title(String title, Integer sheekhid, Integer bookid) throws SQLException {

		// title is bound inside %...%, so any title containing it matches, and LIKE ignores letter
		// case for ASCII only. Rows are not grouped, and they are ordered as in
		// ChaptersBy_BOOK_GROUP.
		Cursor mCursor = (sheekhid == null || bookid == null) ? null : mDb
				.rawQuery("SELECT * FROM Chapters WHERE " + KEY_TITLE + " like ? AND "
						+ KEY_SHEEKH_ID + "=" + sheekhid + " AND "
						+ KEY_BOOK_ID + "=" + bookid
						+ " ORDER BY CAST(" + KEY_FILENAME + " as UNSIGNED INTEGER)," + KEY_FILENAME + " ASC",
						new String[] { "%" + title + "%" });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor ChaptersBy_CODE(Integer input) throws SQLException {

		// Token-matches Code, so input 4 finds code 4 but not 40.
		Cursor mCursor = (input == null) ? null : mDb
				.rawQuery("SELECT * FROM Chapters WHERE " + KEY_CODE
						+ " MATCH " + "'" + input + "'", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor ContentsBy_CODE(Integer input) throws SQLException {

		Cursor mCursor = (input == null) ? null : mDb
				.rawQuery("SELECT * FROM Contents WHERE " + KEY_CODE
						+ " MATCH " + "'" + input + "' ORDER BY CAST(" + KEY_SEQ
						+ " as UNSIGNED INTEGER)," + KEY_SEQ + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor ContentsBy_FAV(Integer inputfav) throws SQLException {

		// With inputfav 1 this lists the lines marked as favourites by updatebyFAV.
		Cursor mCursor = (inputfav == null) ? null : mDb
				.rawQuery("SELECT * FROM Contents WHERE " + KEY_FAV
						+ " MATCH " + "'" + inputfav + "'", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}

	public Cursor ContentsBy_CAT(Integer code, Integer seq) throws SQLException {

		// Looks up one line by code and seq, the pair a ContentCat row stores.
		Cursor mCursor = (code == null || seq == null) ? null : mDb
				.rawQuery("SELECT * FROM Contents WHERE " + KEY_CODE
						+ " MATCH " + "'" + code
						+ "'" + " AND " + KEY_SEQ + "=" + seq, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}

	/**
	 * Searches the lines of all contents; the Arabic diacritics are stripped
	 * from each line before comparing.
	 */
	public Cursor Contents_SearchAll(String Search_Type,
									  String inputText) throws SQLException {

		// Stays null when the text is empty or Search_Type matches none of the five modes, and the
		// caller then gets null.
		Cursor mCursor = null;
		// Opens the first quoted pattern, which the word loop keeps extending.
		String terms = "'%";
		String limiter = "||";

		// Search_Type is read only after this check, so it must be non-null whenever text is
		// given.
		if (inputText == null || inputText.length() == 0) {

			mCursor = null;
		} else if (Search_Type.equals("Exact")) {

			// The whole text is bound as one %text% pattern, so spaces must match as typed. Only
			// the stored lines lose their diacritics; the typed text does not.
			mCursor = mDb
					.rawQuery(
							"SELECT * FROM Contents WHERE replace(replace(replace(replace(replace(replace(replace(replace("
									+ KEY_LINE
									+ ", 'َ',''), 'ِ',''), 'ُ',''), 'ْ',''), "
									+ "'ّ',''), 'ً',''),'ٍ','') ,'ٌ','')"
									+ " LIKE ?", new String[] { "%" + inputText + "%" });

		} else if (Search_Type.equals("Parts")
				|| Search_Type.equals("Each")) {
			if (Search_Type.equals("Parts")) {
				limiter = "||";
			} else if (Search_Type.equals("Each")) {
				// For Each, the limiter repeats the stripped-Line expression behind OR, so every
				// word gets its own LIKE test.
				limiter = "OR replace(replace(replace(replace(replace(replace(replace(replace("
						+ KEY_LINE + ", 'َ',''), 'ِ',''), 'ُ',''), 'ْ',''), "
						+ "'ّ',''), 'ً',''),'ٍ','') ,'ٌ','') LIKE";
			}

			// Builds a chain of quoted patterns from the space-separated words of the trimmed text.
			// Empty words from repeated spaces are skipped; a text of spaces alone leaves one empty
			// word ('%%', every line).
			inputText = inputText.trim();
			// For "a b c" under Parts, terms becomes '%a%' || '%b%' || '%c%', which SQLite joins
			// into '%a%%b%%c%', so the words must appear in that order. Under Each it becomes
			// '%a%' OR <stripped Line> LIKE '%b%' OR ... LIKE '%c%', so any one word suffices.
			for (int i = 0; i < inputText.split(" ").length - 1; i++) {

				if (!inputText.split(" ")[i].equals("")) {
					// Single quotes are doubled because these words are spliced into the SQL
					// literal rather than bound, so an apostrophe stays inside the pattern.
					terms += inputText.split(" ")[i].replace("'", "''") + "%' " + limiter + " '%";
				}
			}

			// The last word is added outside the loop so that no limiter trails it.
			terms += inputText.split(" ")[inputText.split(" ").length - 1].replace("'", "''")
					+ "%'";

			mCursor = mDb
					.rawQuery(
							"SELECT * FROM Contents WHERE replace(replace(replace(replace(replace(replace(replace(replace("
									+ KEY_LINE
									+ ", 'َ',''), 'ِ',''), 'ُ',''), 'ْ',''), "
									+ "'ّ',''), 'ً',''),'ٍ','') ,'ٌ','')"
									+ " LIKE "
									+ terms
									+"", null);

		} else if (Search_Type.equals("Root")) {

			// Roots have no matching of their own yet (the type is disabled on the search screen),
			// so Root matches as Parts does: the words in order, here bound as one pattern.
			mCursor = mDb
					.rawQuery(
							"SELECT * FROM Contents WHERE replace(replace(replace(replace(replace(replace(replace(replace("
									+ KEY_LINE
									+ ", 'َ',''), 'ِ',''), 'ُ',''), 'ْ',''), "
									+ "'ّ',''), 'ً',''),'ٍ','') ,'ٌ','')"
									+ " LIKE ?", new String[] { "%" + inputText.replace(" ", "%") + "%" });
		} else if (Search_Type.equals("Tashkeel")) {

			// Uses FTS MATCH on the raw Line, so the stored diacritics are not removed before
			// matching in this mode.
			mCursor = mDb.rawQuery("SELECT * FROM Contents WHERE "
					+ KEY_LINE + " MATCH ?", new String[] { "%*" + inputText + "*%" });

		}

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Same as {@link #Contents_SearchAll(String, String)}, limited to the
	 * contents whose code is in the given SQL list.
	 */
	public Cursor Contents_Search_Custom(String Search_Type, String inputText, String Code)
			throws SQLException {

		Cursor mCursor = null;
		String terms = "'%";
		String limiter = "||";

		if (inputText == null || inputText.length() == 0) {

			mCursor = null;
		} else if (Search_Type.equals("Exact")) {

			// Code is appended raw after "in", so it must be a parenthesized SQL list such as
			// (40,41,55).
			mCursor = mDb
					.rawQuery(
							"SELECT * FROM Contents WHERE replace(replace(replace(replace(replace(replace(replace(replace("
									+ KEY_LINE
									+ ", 'َ',''), 'ِ',''), 'ُ',''), 'ْ',''), "
									+ "'ّ',''), 'ً',''),'ٍ','') ,'ٌ','')"
									+ " LIKE ?"
									+ " AND " + KEY_CODE + " in " + Code,
							new String[] { "%" + inputText + "%" });

		} else if (Search_Type.equals("Parts")
				|| Search_Type.equals("Each")) {
			if (Search_Type.equals("Parts")) {
				limiter = "||";
			} else if (Search_Type.equals("Each")) {
				limiter = "OR replace(replace(replace(replace(replace(replace(replace(replace("
						+ KEY_LINE + ", 'َ',''), 'ِ',''), 'ُ',''), 'ْ',''), "
						+ "'ّ',''), 'ً',''),'ٍ','') ,'ٌ','') LIKE";
			}

			// Same trimming, word chaining and quote doubling as in Contents_SearchAll.
			inputText = inputText.trim();
			for (int i = 0; i < inputText.split(" ").length - 1; i++) {

				if (!inputText.split(" ")[i].equals("")) {
					terms += inputText.split(" ")[i].replace("'", "''") + "%' " + limiter + " '%";
				}
			}

			terms += inputText.split(" ")[inputText.split(" ").length - 1].replace("'", "''")
					+ "%'";

			// The parentheses around the LIKE chain make the Code filter apply to every OR branch
			// of Each. Without them, only the last word's test would be limited by Code.
			mCursor = mDb
					.rawQuery(
							"SELECT * FROM Contents WHERE (replace(replace(replace(replace(replace(replace(replace(replace("
									+ KEY_LINE
									+ ", 'َ',''), 'ِ',''), 'ُ',''), 'ْ',''), "
									+ "'ّ',''), 'ً',''),'ٍ','') ,'ٌ','')"
									+ " LIKE "
									+ terms
									+ ")" + " AND " + KEY_CODE + " in " + Code,
							null);

		} else if (Search_Type.equals("Root")) {

			// Same single bound pattern as the Root mode of Contents_SearchAll, with spaces turned
			// into %, so "a b" binds as %a%b%, plus the Code filter.
			mCursor = mDb
					.rawQuery(
							"SELECT * FROM Contents WHERE replace(replace(replace(replace(replace(replace(replace(replace("
									+ KEY_LINE + ", 'َ',''), 'ِ',''), 'ُ',''), 'ْ',''), "
									+ "'ّ',''), 'ً',''),'ٍ','') ,'ٌ','')"
									+ " LIKE ?"
									+ " AND " + KEY_CODE + " in " + Code,
							new String[] { "%" + inputText.replace(" ", "%") + "%" });
		} else if (Search_Type.equals("Tashkeel")) {

			// Raw-Line MATCH as in Contents_SearchAll, limited to the codes in the list.
			mCursor = mDb.rawQuery("SELECT * FROM Contents WHERE "
					+ KEY_LINE + " MATCH ?" + " AND "
					+ KEY_CODE + " in " + Code, new String[] { "%*" + inputText + "*%" });

		}

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor ContentCatBy_CATEGORY_ID(Integer input) throws SQLException {

		// Lists one category's links to content lines, by token match on Category_id.
		Cursor mCursor = (input == null) ? null : mDb
				.rawQuery("SELECT * FROM ContentCat WHERE "
						+ KEY_CATEGORY_ID + " MATCH" + " '" + input + "'",
						null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

}

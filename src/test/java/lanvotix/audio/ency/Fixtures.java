/*
 * Gives the tests a prepared world. It fills a database through NewDataDbAdapter's own insert
 * methods and records it in pref "path". It keeps a registry of started screens that
 * destroyScreens tears down. reset clears the statics of NewDataDbAdapter and IntroActivity. A
 * Robolectric shadow records every SQLiteCursor, and serve launches a local HTTP server script.
 * database calls reset itself, so a test calls it before starting screens and calls
 * destroyScreens, then reset, afterward.
 */
package lanvotix.audio.ency;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Test data: a database file made through NewDataDbAdapter's own inserts, and the stand-in web
 * server of stubs/ over a folder.
 */
public final class Fixtures {

	/** The database's chapter 1: three indexes of a minute each in book 1 of sheekh 1. */
	public static final String CHAPTER_URL = "tawheed/d1.mp3";

	/** The screens that a test started, for destroyScreens(). */
	public static final List<ActivityController<?>> screens = new ArrayList<>();

	private Fixtures() {
	}

	/** Keeps each database cursor made, to tell which a screen or query left open. */
	@Implements(SQLiteCursor.class)
	public static class ShadowCursors {
		/**
		 * The list is static, so it outlives one test. Tests clear it just before the part they
		 * measure.
		 */
		static final List<Cursor> made = new ArrayList<>();
		@RealObject private SQLiteCursor real;

		@Implementation
		protected void __constructor__(SQLiteCursorDriver driver, String table, SQLiteQuery query) {
			// The real constructor runs first, so the recorded cursor is fully built.
			Shadow.invokeConstructor(SQLiteCursor.class, real, from(SQLiteCursorDriver.class, driver),
					from(String.class, table), from(SQLiteQuery.class, query));
			made.add(real);
		}

		static long open() {
			// Counts recorded cursors not yet closed: three made and two closed gives 1.
			return made.stream().filter(c -> !c.isClosed()).count();
		}
	}

	/** Builds a screen as the system would, and keeps it for destroyScreens(). */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the screen through create, start, resume and visible, as the system would.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Destroys the screens that the test started, the last first. */
	public static void destroyScreens() {
		// Reverse order destroys a screen started from another before the screen that started it.
		for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).destroy();
		screens.clear();
	}

	/**
	 * Forgets the statics that one test's screens leave behind (the program keeps them for the
	 * life of its process, and the test process outlives many programs).
	 */
	public static void reset() throws Exception {
		// The singleton field is private, so reflection sets it to null.
		Field instance = NewDataDbAdapter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		NewDataDbAdapter.PATH = null;
		IntroActivity.mDbHelper = null;
		IntroActivity.tabHost = null;
		IntroActivity.newmedia = false;
		IntroActivity.isplaying = false;
		IntroActivity.go = true;
		IntroActivity.FAVS = null;
		IntroActivity.fav = 0;
		IntroActivity.OFFSET = 0;
		IntroActivity.CODE = 0;
		IntroActivity.txt_for_shrae = "";
	}

	/**
	 * Makes a database file over 1,000,000 bytes, stores its path in pref "path" and leaves
	 * NewDataDbAdapter open on it. With updated, its version table already holds the update, so
	 * IntroActivity fetches none.
	 */
	public static NewDataDbAdapter database(Context context, boolean updated) throws Exception {
		reset();
		File file = new File(context.getFilesDir(), "ency.db");
		NewDataDbAdapter.PATH = file.getAbsolutePath();
		NewDataDbAdapter db = NewDataDbAdapter.getInstance(context).open("");
		db.newshaikh(1, "الشيخ الأول", 1);
		db.newshaikh(2, "الشيخ الثاني", 1);
		db.newbook(1, 1, "كتاب التوحيد", 1);
		db.newbook(1, 2, "كتاب الصلاة", 1);
		db.newbook(2, 1, "كتاب الزكاة", 1);
		db.newChapter(1, 1, 1, "الدرس الأول", "d1", "mp3", "tawheed");
		db.newChapter(2, 1, 1, "الدرس الثاني", "d2", "mp3", "tawheed");
		db.newChapter(3, 1, 2, "باب الطهارة", "s1", "mp3", "salah");
		db.newChapter(4, 2, 1, "باب الزكاة", "z1", "mp3", "zakah");
		// Chapter 1's three rows start at 0, 60000 and 120000, one minute apart in milliseconds.
		db.newContent(1, 1, 1, 1, "0", "60000", "فضل العلم", "تفريغ فضل العلم", 0);
		db.newContent(1, 1, 1, 2, "60000", "60000", "معنى التوحيد", "تفريغ معنى التوحيد", 0);
		db.newContent(1, 1, 1, 3, "120000", "-1", "أقسام التوحيد", "تفريغ أقسام التوحيد", 0);
		db.newContent(2, 1, 1, 1, "0", "30000", "شروط لا إله إلا الله", "", 0);
		db.newContent(3, 1, 2, 1, "0", "30000", "فرائض الوُضُوء", "", 0);
		db.newContent(4, 2, 1, 1, "0", "30000", "نصاب الزكاة", "", 0);
		db.newCategory(1, "العقيدة", 0);
		db.newCategory(2, "الفقه", 0);
		db.newCategory(3, "الطهارة", 2);
		db.newContentCat(1, 2, 1, 1, 1);
		db.newContentCat(3, 1, 3, 1, 2);
		// A category that no screen asks for brings the file over the 1,000,000 bytes the
		// program asks of a database.
		db.newCategory(999, new String(new char[1100000]).replace('\0', 'x'), 999);
		db.checkvertable();
		if (updated) {
			db.newver(1);
			db.newver(2);
		}
		// commit writes at once, so a screen started next can read the path.
		context.getSharedPreferences("lanvotix", Context.MODE_PRIVATE).edit()
				.putString("path", file.getAbsolutePath()).commit();
		return db;
	}

	/** Starts stubs/serve over folder on 127.0.0.1:80 and waits until it answers. */
	public static Process serve(File folder) throws Exception {
		// The output is discarded, so a chatty server cannot fill the pipe and stall.
		Process server = new ProcessBuilder("bash", "stubs/serve", folder.getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls up to 100 times at 100 ms, about ten seconds in all. The first connection that
		// succeeds shows the server is ready, and that socket is closed at once.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				return server;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		server.destroy();
		throw new IOException("stubs/serve did not start");
	}
}

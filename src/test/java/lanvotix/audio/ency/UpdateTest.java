/*
 * Checks that an update archive is fetched and merged into the database, once through
 * IntroActivity and once through MainActivity, against a local server that Fixtures.serve runs
 * over a temporary folder. zip() writes the archive of '#'-separated CSV files the server hands
 * out. assertImported() checks that every id 1 in it came in as 11, one past the largest id
 * already present, and that the given version was recorded last. AsyncTasks run on the calling
 * thread, so only their main-thread follow-ups wait for the looper to be idled.
 */
package lanvotix.audio.ency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	private final Context ctx = RuntimeEnvironment.getApplication();
	private Process server;
	private NewDataDbAdapter db;

	@Before
	public void setUp() throws Exception {
		db = Fixtures.database(ctx, false);
		// Rows 9 and 10 set the largest existing id. An offset taken from text order would pick 9
		// and give the new rows id 10, which is already used.
		db.newshaikh(9, "التاسع", 1);
		db.newshaikh(10, "العاشر", 1);
		db.newChapter(9, 9, 1, "ت", "t9", "mp3", "x");
		db.newChapter(10, 10, 1, "ع", "t10", "mp3", "x");
		// ShadowPausedAsyncTask still posts onPostExecute to the main looper, so each test idles
		// the looper after the task starts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		// The server is a separate process, so it outlives the test unless it is destroyed here.
		if (server != null) server.destroy();
	}

	private void zip(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		// Each CSV row is split at '#'. The sheikh name between '@' marks keeps its own '#' and
		// must come back as "شيخ #جديد". The second content row lacks the transcript field and
		// must read as "". In concat1, category 2 stays as it is, while Code and Sheekh_id come
		// out as 11.
		String[][] entries = {
				{"sh1.csv", "1#@شيخ #جديد@\n"},
				{"bk1.csv", "1#1#كتاب جديد\n"},
				{"chap1.csv", "1#1#1#درس جديد#n1#mp3#new\n"},
				{"cont1.csv", "1#1#1#1#0#60000#سطر أول#تفريغ أول\n1#1#1#2#60000#-1#سطر ثان\n"},
				{"concat1.csv", "1#1#2#1#1\n"}};
		// Closing the stream writes the zip's central directory; the file is not a readable
		// archive until then.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String[] e : entries) {
				out.putNextEntry(new ZipEntry(e[0]));
				out.write(e[1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
	}

	private void assertImported(int version) {
		// These cursors are read without moveToFirst, so the checks rely on the adapter handing
		// them back already on their first row.
		Cursor sh = db.SheekhBy_SHEEKH_ID(11);
		assertEquals("شيخ #جديد", sh.getString(sh.getColumnIndex("Sheekh_name")));
		Cursor bk = db.BooksBy_SHEEKH_ID(11);
		assertEquals("كتاب جديد", bk.getString(bk.getColumnIndex("Book_name")));
		Cursor ch = db.ChaptersBy_CODE(11);
		assertEquals(11, ch.getInt(ch.getColumnIndex("Sheekh_id")));
		assertEquals("n1", ch.getString(ch.getColumnIndex("FileName")));
		Cursor co = db.ContentsBy_CODE(11);
		assertEquals(2, co.getCount());
		assertEquals("تفريغ أول", co.getString(co.getColumnIndex("Tafreeg")));
		co.moveToNext();
		assertEquals("سطر ثان", co.getString(co.getColumnIndex("Line")));
		assertEquals("", co.getString(co.getColumnIndex("Tafreeg")));
		Cursor cc = db.ContentCatBy_CATEGORY_ID(2);
		cc.moveToLast();
		assertEquals(11, cc.getInt(cc.getColumnIndex("Code")));
		assertEquals(11, cc.getInt(cc.getColumnIndex("Sheekh_id")));
		Cursor v = db.Allver();
		v.moveToLast();
		assertEquals(version, v.getInt(v.getColumnIndex("ver")));
	}

	/** Offline, IntroActivity only stores version 1, as it does when update1.zip fails to download; online, it imports update1.zip with ids offset past the largest (10, not text order's 9). */
	@Test
	public void introImportsUpdate() throws Exception {
		server = Fixtures.serve(tmp.getRoot());
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Robolectric.buildActivity(IntroActivity.class).setup().destroy();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, db.Allver().getCount());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		intro.destroy();
		assertEquals(1, db.Allver().getCount());
		// The archive goes under alathary/ for IntroActivity; MainActivity's test puts it under
		// db/.
		zip("alathary/update1.zip");
		intro = Robolectric.buildActivity(IntroActivity.class).setup();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Idling runs the import's posted follow-up, which brings the dialog to 100 and dismisses
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, dialog.getProgress());
		assertFalse(dialog.isShowing());
		assertImported(2);
		assertEquals(2, db.Allver().getCount());
		// The CSV files unpacked into the files folder are gone once the import ends.
		assertFalse(new File(ctx.getFilesDir(), "sh1.csv").exists());
		intro.destroy();
	}

	/**
	 * Writes the version page the server returns and starts MainActivity. It then waits up to ten
	 * seconds for the background1 thread and runs what that thread posted to the main thread. A
	 * join that times out returns silently, leaving the later checks to fail.
	 */
	private void main(String version) throws Exception {
		Files.write(new File(tmp.getRoot(), "db/dbversion.html").toPath(), version.getBytes());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().background1.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		main.destroy();
	}

	/** MainActivity fetches update{n}.zip when dbversion.html holds another number, records that version once imported and then fetches no more. */
	@Test
	public void mainImportsUpdateOnce() throws Exception {
		// Files.write does not create folders, so db/ must exist before main() writes the version
		// page.
		new File(tmp.getRoot(), "db").mkdirs();
		server = Fixtures.serve(tmp.getRoot());
		// Version 3 is offered but no archive exists yet, so nothing is imported.
		main("3\n");
		assertEquals(1, db.Allver().getCount());
		zip("db/update1.zip");
		// A page that is not a number triggers no fetch, even though the archive now exists.
		main("<html>Not Found</html>\n");
		assertEquals(1, db.Allver().getCount());
		// On the second pass the version count is the real check. Rows from a repeat import would
		// get ids past 11 and leave assertImported passing, but they would add a third version
		// row.
		for (int i = 0; i < 2; i++) {
			main("3\n");
			assertImported(3);
			assertEquals(2, db.Allver().getCount());
		}
	}
}

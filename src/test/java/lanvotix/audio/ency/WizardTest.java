/*
 * Walks the first-run setup. IntroActivity opens Wizard when no usable database is set. Wizard
 * opens a FileChooser to pick a database file, or Wizard2 to download one. Each screen is started
 * through Fixtures.start from the intent its parent sent. Its result is delivered by hand with
 * receiveResult, since Robolectric does not route results between separately built activities.
 * Screens are destroyed before the server is stopped, and Fixtures.reset runs on both sides of
 * every test.
 */
package lanvotix.audio.ency;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.main.FileChooser;
import lanvotix.audio.ency.Helpers.main.Option;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = ctx.getSharedPreferences("lanvotix", Context.MODE_PRIVATE);
	private Process server;

	@Before
	public void setUp() throws Exception {
		Fixtures.reset();
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.destroyScreens();
		if (server != null) server.destroy();
		Fixtures.reset();
	}

	/**
	 * Pops the next intent the screen started and fails if it targets another class. A screen that
	 * started nothing gives null here and so a NullPointerException.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Fixtures.start(type, i);
	}

	/**
	 * The child must have finished. Its own starting intent is passed back so the parent can match
	 * the result to the request it made.
	 */
	private static void result(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/**
	 * Reads names from the adapter, so rows not laid out on screen count too.
	 */
	private static List<String> rows(ListActivity list) {
		List<String> names = new ArrayList<>();
		ListAdapter a = list.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) names.add(((Option) a.getItem(i)).getName());
		return names;
	}

	private static void tap(ListActivity list, String name) {
		ListView lv = list.getListView();
		int i = rows(list).indexOf(name);
		if (i < 0) fail(name + " not in " + rows(list));
		// A real row view is built for the click, and the position doubles as the row id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/**
	 * Goes up once with "..", then down one name at a time along the absolute path: for
	 * /data/app/ency.db it taps "..", "data", "app" and "ency.db". One ".." is enough because the
	 * chooser starts one level below the root.
	 */
	private static void browse(FileChooser chooser, File to) {
		tap(chooser, "..");
		for (Path p : to.toPath()) tap(chooser, p.toString());
	}

	/**
	 * Builds a database file, closes it and resets the fixtures. It then drops the "path" setting
	 * so IntroActivity still shows the wizard, and returns the ency.db in the files folder.
	 */
	private File database() throws Exception {
		Fixtures.database(ctx, true).close();
		Fixtures.reset();
		prefs.edit().remove("path").commit();
		return new File(ctx.getFilesDir(), "ency.db");
	}

	/** With no database IntroActivity opens Wizard, and the wizard's back closes the app. */
	@Test
	public void firstRunOpensWizardWhoseBackClosesApp() {
		IntroActivity intro = Fixtures.start(IntroActivity.class, null);
		Wizard wizard = next(intro, Wizard.class);
		// Back on the wizard finishes it with a result that makes IntroActivity finish too.
		wizard.onBackPressed();
		result(intro, wizard);
		assertTrue(intro.isFinishing());
	}

	/** A file of 1,000,000 bytes, or one over that is no database, sends IntroActivity to the wizard; the latter says the file is wrong, and nothing more. */
	@Test
	public void tooSmallOrBrokenFileReopensWizard() throws Exception {
		// The sizes straddle a boundary. Exactly 1,000,000 bytes is turned away with no message.
		// 1,000,001 bytes of 'x' pass the size rule, then fail to open as a database and bring the
		// wrong-file toast.
		for (int size : new int[] {1000000, 1000001}) {
			File f = new File(ctx.getFilesDir(), "bad" + size);
			Files.write(f.toPath(), "x".repeat(size).getBytes());
			prefs.edit().putString("path", f.getPath()).commit();
			next(Fixtures.start(IntroActivity.class, null), Wizard.class);
			assertEquals(size > 1000000, ShadowToast.shownToastCount() > 0);
			if (size > 1000000) assertTrue(ShadowToast.getTextOfLatestToast().startsWith("الملف المحدد غير صحيح"));
			// Each size starts from fresh screens and fixtures.
			Fixtures.destroyScreens();
			Fixtures.reset();
		}
	}

	/** FileChooser "DB" goes up from /mnt/ and down to a file, which IntroActivity then opens. */
	@Test
	public void pickedDatabaseFileIsOpened() throws Exception {
		File db = database();
		IntroActivity intro = Fixtures.start(IntroActivity.class, null);
		Wizard wizard = next(intro, Wizard.class);
		wizard.findViewById(R.id.btn_db).performClick();
		FileChooser chooser = next(wizard, FileChooser.class);
		assertEquals("DB", chooser.getIntent().getStringExtra("FLAG"));
		browse(chooser, db);
		// Picking a file finishes the chooser at once with code 2, and the chooser has already
		// stored the path itself.
		assertEquals(2, shadowOf(chooser).getResultCode());
		assertEquals(db.getAbsolutePath(), prefs.getString("path", ""));
		result(wizard, chooser);
		result(intro, wizard);
		// IntroActivity's static helper is open and its tab host built, showing the picked file
		// was opened.
		assertTrue(IntroActivity.mDbHelper.isOpen());
		assertNotNull(IntroActivity.tabHost);
	}

	/** The root lists no "..", "DOWNLOAD" lists no files, and leaving "DB" by back keeps the wizard. */
	@Test
	public void chooserRootFilesAndBack() throws Exception {
		File db = database();
		Wizard wizard = Fixtures.start(Wizard.class, null);
		wizard.findViewById(R.id.btn_db).performClick();
		FileChooser chooser = next(wizard, FileChooser.class);
		tap(chooser, "..");
		assertFalse(rows(chooser).contains(".."));
		chooser.onBackPressed();
		result(wizard, chooser);
		assertFalse(wizard.isFinishing());
		// Built directly, with no parent screen, since only its listing is checked.
		FileChooser folders = Fixtures.start(FileChooser.class,
				new Intent(ctx, FileChooser.class).putExtra("FLAG", "DOWNLOAD"));
		browse(folders, db.getParentFile());
		assertFalse(rows(folders).contains(db.getName()));
	}

	/** Wizard2 downloads the database into the chosen folder, and IntroActivity opens it. */
	@Test
	public void downloadedDatabaseIsOpened() throws Exception {
		byte[] bytes = Files.readAllBytes(database().toPath());
		// Both paths hold the plain database bytes, not an archive, and the maindb.obb saved below
		// must match them byte for byte.
		File web = new File(ctx.getCacheDir(), "web");
		for (String name : new String[] {"alathary/maindb.zip", "click/go.php"}) {
			File f = new File(web, name);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), bytes);
		}
		server = Fixtures.serve(web);
		File folder = new File(ctx.getFilesDir(), "dl");
		folder.mkdirs();
		IntroActivity intro = Fixtures.start(IntroActivity.class, null);
		Wizard wizard = next(intro, Wizard.class);
		wizard.findViewById(R.id.btn_download).performClick();
		Wizard2 wizard2 = next(wizard, Wizard2.class);
		wizard2.findViewById(R.id.btn_path).performClick();
		FileChooser chooser = next(wizard2, FileChooser.class);
		browse(chooser, folder);
		chooser.onBackPressed();
		// Back from a folder gives code 5, unlike the code 2 of a picked file.
		assertEquals(5, shadowOf(chooser).getResultCode());
		result(wizard2, chooser);
		// The folder comes back with a trailing slash, and the download appends maindb.obb to it.
		String path = folder.getAbsolutePath() + "/";
		assertEquals(path, ((TextView) wizard2.findViewById(R.id.txt_path)).getText().toString());
		// Runs the download's background work on this thread at execute; its finishing step still
		// waits for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		wizard2.findViewById(R.id.btn_dw).performClick();
		NotificationManager nm = ctx.getSystemService(NotificationManager.class);
		// Notification 1 shows while the download is unfinished and is gone once the looper has
		// run its finishing step.
		assertNotNull(shadowOf(nm).getNotification(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, ((ProgressBar) wizard2.findViewById(R.id.progressbar_Horizontal)).getProgress());
		assertNull(shadowOf(nm).getNotification(1));
		assertArrayEquals(bytes, Files.readAllBytes(new File(path + "maindb.obb").toPath()));
		assertEquals(path + "maindb.obb", prefs.getString("path", ""));
		result(wizard, wizard2);
		result(intro, wizard);
		assertTrue(IntroActivity.mDbHelper.isOpen());
	}

	/** A chooser left without a folder keeps the default; a failed download stores no path and returns to the wizard. */
	@Test
	public void failedDownloadReturnsToWizard() {
		// No server is started here, so the download fails.
		IntroActivity intro = Fixtures.start(IntroActivity.class, null);
		Wizard wizard = next(intro, Wizard.class);
		wizard.findViewById(R.id.btn_download).performClick();
		Wizard2 wizard2 = next(wizard, Wizard2.class);
		TextView path = wizard2.findViewById(R.id.txt_path);
		String before = path.getText().toString();
		wizard2.findViewById(R.id.btn_path).performClick();
		FileChooser chooser = next(wizard2, FileChooser.class);
		chooser.onBackPressed();
		result(wizard2, chooser);
		assertEquals(before, path.getText().toString());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		wizard2.findViewById(R.id.btn_dw).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		result(wizard, wizard2);
		assertFalse(wizard.isFinishing());
		assertEquals("", prefs.getString("path", ""));
	}
}

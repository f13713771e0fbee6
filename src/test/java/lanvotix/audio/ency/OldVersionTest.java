/*
 * Drives the screens end to end under Robolectric. It covers the main list, recovery from a file
 * that is not a database, browsing to a chapter, downloading from a local server, and starring,
 * sharing and playing an index. PlayerActivity's offline playback is covered too. AsyncTasks run
 * at once on the calling thread unless a test swaps the executor, and the main looper only moves
 * when idle is called. tearDown closes the screens started through Fixtures and kills any server
 * process.
 */
package lanvotix.audio.ency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;

import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldVersionTest {

	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private NewDataDbAdapter db;
	/**
	 * Set only by browseDownloadAndPlay; tearDown destroys it when present.
	 */
	private Process server;

	@Before
	public void setUp() throws Exception {
		db = Fixtures.database(app, true);
		// Every AsyncTask runs on the calling thread as soon as it is executed, so its work is
		// done before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		Fixtures.destroyScreens();
		if (server != null) server.destroy();
	}

	private Activity follow(Activity from) throws Exception {
		// Launches the class of the Intent the screen just started, passing that Intent, so the
		// next screen gets the same extras. If nothing was started, this fails with a
		// NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Fixtures.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	private static void idle(long ms) {
		// Advances the paused main looper by the given time, running every message due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Mimics a user drag: start, move, stop. It then idles 150 ms so the player's seek and label
	 * updates run.
	 */
	private static void drag(PlayerActivity player, int percent) {
		SeekBar bar = player.findViewById(R.id.songProgressBar);
		player.onStartTrackingTouch(bar);
		bar.setProgress(percent);
		player.onStopTrackingTouch(bar);
		idle(150);
	}

	/** MainActivity's six rows open sheekhs & books, categories, search, favorites, settings and the about popup. */
	@Test
	public void mainListOpensEachScreen() throws Exception {
		MainActivity main = Fixtures.start(MainActivity.class, null);
		// Waits up to 10 s for the screen's background thread, so the list is filled before any
		// row is clicked.
		main.background1.join(10000);
		ListView list = main.findViewById(R.id.list);
		// Rows 0 to 4 must start these screens in this order; row 5 opens the about dialog
		// instead.
		Class<?>[] screens = {Sheekhs_and_Books_Activity.class, Class_Activity.class,
				Search_Activity.class, Favorite_Activity.class, Settings_Activity.class};
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			assertEquals(screens[i], follow(main).getClass());
		}
		list.performItemClick(list.getChildAt(5), 5, 5);
		Dialog about = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.btn_send).performClick();
		// The send button starts a chooser, not a direct activity.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		about.findViewById(R.id.btn_cancel).performClick();
		assertFalse(about.isShowing());
	}

	/** A file that is no database sends MainActivity to the wizard, whether or not a database was open before, and the file picked there opens. */
	@Test
	public void brokenFileOpensWizard() throws Exception {
		File broken = tmp.newFile();
		// Fills the file with plain text, so it cannot open as a database.
		Files.write(broken.toPath(), "x".repeat(1000001).getBytes());
		SharedPreferences prefs = app.getSharedPreferences("lanvotix", Context.MODE_PRIVATE);
		String good = prefs.getString("path", "");
		// Pass 0 runs with the database already open; pass 1 resets first. Both paths must reach
		// the wizard.
		for (int i = 0; i < 2; i++) {
			if (i == 1) Fixtures.reset();
			prefs.edit().putString("path", broken.getPath()).commit();
			MainActivity main = Fixtures.start(MainActivity.class, null);
			Intent wizard = shadowOf(main).getNextStartedActivity();
			assertEquals(Wizard.class.getName(), wizard.getComponent().getClassName());
			// The good path is restored before the cancelled result arrives. MainActivity then
			// opens a working database, and its background thread ends.
			prefs.edit().putString("path", good).commit();
			shadowOf(main).receiveResult(wizard, Activity.RESULT_CANCELED, null);
			main.background1.join(10000);
			assertEquals(Thread.State.TERMINATED, main.background1.getState());
		}
	}

	/** Book > chapter saved into the folder chosen first (a second tap while it waits keeps each chapter's file; a chapter missing on the site ends as failed) > index made favorite, shared and played > player plays and follows indexes, seek bar and "indices". */
	@Test
	public void browseDownloadAndPlay() throws Exception {
		File site = tmp.getRoot();
		// Both folder layouts hold a 5000-byte d1.mp3. No d2.mp3 exists, so that chapter's
		// download must fail.
		for (String dir : new String[] {"download/audios/tawheed", "files/sound/tawheed"}) {
			new File(site, dir).mkdirs();
			Files.write(new File(site, dir + "/d1.mp3").toPath(), new byte[5000]);
		}
		server = Fixtures.serve(site);
		Activity books = Fixtures.start(Sheekhs_and_Books_Activity.class, null);
		ExpandableListView exp = books.findViewById(R.id.list);
		exp.expandGroup(0);
		// Expanded children only appear after the looper idles. Child 1 is the first row under
		// group 0, with the group's own row at 0.
		idle(0);
		exp.getChildAt(1).performClick();
		Activity chapters = follow(books);
		exp = chapters.findViewById(R.id.list);
		exp.expandGroup(0);
		idle(0);
		exp.getChildAt(1).findViewById(R.id.image).performClick();
		// Confirms the dialog asking for a save folder. The chooser result, with code 5 and the
		// ComingFrom extra, hands the chosen path back.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
		String save = app.getFilesDir() + "/save/";
		shadowOf(chapters).receiveResult(shadowOf(chapters).getNextStartedActivity(), 5,
				new Intent().putExtra("ComingFrom", save));
		List<Runnable> tasks = new ArrayList<>();
		// From here tasks are queued instead of run, so both chapter taps happen before either
		// download starts, like a second tap while one waits.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		exp.expandGroup(1);
		idle(0);
		exp.getChildAt(1).findViewById(R.id.image).performClick();
		exp.getChildAt(3).findViewById(R.id.image).performClick();
		String[] notices = {"تم التحميل", "فشل التحميل"};
		for (int i = 0; i < 2; i++) {
			// Runs the queued downloads in order. Each posts notification id 2, first with the
			// done text and then with the failed text.
			tasks.get(i).run();
			idle(0);
			Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
			assertEquals(notices[i], done.extras.getString(Notification.EXTRA_TEXT));
		}
		assertEquals(5000, new File(save + "tawheed/d1.mp3").length());
		// The failed chapter leaves no file behind.
		assertFalse(new File(save + "tawheed/d2.mp3").exists());
		// Collapsing and expanding rebuild the rows, which now hide the download icon of the saved
		// chapter.
		exp.collapseGroup(0);
		exp.expandGroup(0);
		idle(0);
		assertEquals(View.GONE, exp.getChildAt(1).findViewById(R.id.image).getVisibility());
		exp.getChildAt(1).performClick();
		Activity contents = follow(chapters);
		assertEquals("الشيخ الأول\nكتاب التوحيد\nالدرس الأول(d1)", text(contents, R.id.txt_title));
		ListView rows = contents.findViewById(R.id.listView1);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// Menu item 1 stars the index, which ContentsBy_CAT(1, 2) then shows. Item 3 shares and
		// item 0 plays.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Cursor fav = db.ContentsBy_CAT(1, 2);
		assertEquals(1, fav.getInt(fav.getColumnIndex("fav")));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		String shared = shadowOf(contents).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is the line, then its transcript, then the source, and it carries the
		// index start time: 1:00 for an offset of 60000 ms.
		assertTrue(shared.startsWith("معنى التوحيد\nتفريغ معنى التوحيد\nالمصدر: ") && shared.contains("بداية المقطع: 1:00"));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Gives the exact stream the player opens a 180000 ms duration, so it can prepare and
		// seek.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.maknoon.com/download/audios/tawheed/d1.mp3"),
				new ShadowMediaPlayer.MediaInfo(180000, 0));
		PlayerActivity player = (PlayerActivity) follow(contents);
		// After 2.5 s from the 60000 ms offset, the clock reads 1:02.
		idle(2500);
		assertEquals("1:02", text(player, R.id.songCurrentDurationLabel));
		assertEquals("معنى التوحيد\nتفريغ معنى التوحيد", text(player, R.id.ind_txt));
		// Dragging to 10% of 180000 ms lands at 18000 ms, inside the first index, whose text then
		// shows.
		drag(player, 10);
		assertEquals("فضل العلم\nتفريغ فضل العلم", text(player, R.id.ind_txt));
		shadowOf(player).clickMenuItem(R.id.indices);
		// Item 2 of the indices dialog jumps to the third index, whose duration shows as 1:00.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle(150);
		assertEquals("أقسام التوحيد\nتفريغ أقسام التوحيد", text(player, R.id.ind_txt));
		assertEquals("المدة: 1:00", text(player, R.id.txtduration));
	}

	/** Offline, PlayerActivity plays the saved file (with none, a drag does nothing); with PlayStop 2 an index's segment is the bar's whole span; buffering and focus changes keep a user's pause. */
	@Test
	public void playerOfflinePlaysSavedSegment() throws Exception {
		String save = app.getFilesDir() + "/save/";
		// SAVE is the folder searched for offline play. PlayStop 2 makes an index's segment the
		// bar's whole span.
		app.getSharedPreferences("lanvotix", Context.MODE_PRIVATE).edit().putString("SAVE", save).putInt("PlayStop", 2).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both networks gone, the player must use the saved file.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(save + "tawheed/d1.mp3"),
				new ShadowMediaPlayer.MediaInfo(180000, 0));
		Intent item = new Intent(app, PlayerActivity.class)
				.putExtra("CODE", 1).putExtra("TYPE", 2).putExtra("URL", "tawheed/d1.mp3")
				.putExtra("OFFSET", 60000L).putExtra("DURATION", 60000L).putExtra("TITLE", "t")
				.putExtra("TXT", "معنى التوحيد").putExtra("TAF", "");
		// This start comes before any file is saved; the drag must do nothing and throw nothing.
		drag(Fixtures.start(PlayerActivity.class, item), 50);
		new File(save + "tawheed").mkdirs();
		// Only the file's existence matters here; the duration comes from the MediaInfo registered
		// above.
		Files.write(new File(save + "tawheed/d1.mp3").toPath(), new byte[10]);
		PlayerActivity player = Fixtures.start(PlayerActivity.class, item);
		idle(150);
		// With PlayStop 2 the total is the segment's 60000 ms, not the track's 180000 ms.
		assertEquals("1:00 / ", text(player, R.id.songTotalDurationLabel));
		drag(player, 50);
		// Half of the 60 s segment is 0:30.
		assertEquals("0:30", text(player, R.id.songCurrentDurationLabel));
		// Reads the private mp field to see the real playback state.
		MediaPlayer mp = ReflectionHelpers.getField(player, "mp");
		assertTrue(mp.isPlaying());
		// A manual pause must survive a full buffer update and a transient focus loss.
		player.findViewById(R.id.btnPlay).performClick();
		player.onBufferingUpdate(mp, 100);
		assertFalse(mp.isPlaying());
		player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(mp.isPlaying());
		player.findViewById(R.id.btnPlay).performClick();
		// After play resumes, a transient loss pauses and a buffer update does not resume. Only
		// regaining focus restarts playback.
		player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		player.onBufferingUpdate(mp, 100);
		assertFalse(mp.isPlaying());
		player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(mp.isPlaying());
	}
}

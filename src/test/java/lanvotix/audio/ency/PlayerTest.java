/*
 * Tests the tabbed IntroActivity home with PlayService and DownloadService, starting the services
 * by hand from the Intents the activity sends. The prefs set in setUp describe a stored item:
 * chapter code 1 at offset 60000 ms, lasting 60000 ms, with its index texts. startPlayer gives the
 * sent stream a 180000 ms duration and builds a fresh PlayService from the last service Intent.
 * Playback, seeks and index tracking all run against that length. Many checks read IntroActivity's
 * static fields, which change as playback moves.
 */
package lanvotix.audio.ency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.main.FileChooser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The sentAudioLink expected when the stored item streams online.
	 */
	private static final String LINK = "http://www.audio-archive.example/download/audios/tawheed/d1.mp3";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SharedPreferences prefs;
	/**
	 * The running PlayService. Each new start and tearDown destroy the previous one first.
	 */
	private ServiceController<PlayService> player;

	@Before
	public void setUp() throws Exception {
		Fixtures.database(RuntimeEnvironment.getApplication(), true);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lanvotix", Context.MODE_PRIVATE);
		prefs.edit().putInt("CODE", 1).putString("TITLE", "الدرس الأول").putString("URL", Fixtures.CHAPTER_URL)
				.putInt("OFFSET", 60000).putInt("DURATION", 60000).putString("TXT", "معنى التوحيد")
				.putString("TAF", "تفريغ معنى التوحيد").commit();
	}

	@After
	public void tearDown() {
		Fixtures.destroyScreens();
		if (player != null) player.destroy();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(android.app.Activity a, int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Intent startPlayer(IntroActivity a) {
		// Lets the click's posted work run, so the service Intent has been sent.
		idle(20);
		if (player != null) player.destroy();
		Intent sent = shadowOf(a).getNextStartedService();
		// The duration is registered for exactly the link sent, including an empty one when
		// offline.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent.getStringExtra("sentAudioLink")),
				new ShadowMediaPlayer.MediaInfo(180000, 0));
		// Creates the service with the sent Intent, then startCommand with no flags and start id
		// 1.
		player = Robolectric.buildService(PlayService.class, sent).create().startCommand(0, 1);
		// 300 ms lets the service prepare, seek to the offset and update the screen.
		idle(300);
		return sent;
	}

	private IntroActivity play() {
		IntroActivity a = Fixtures.start(IntroActivity.class, null);
		a.findViewById(R.id.btnPlay).performClick();
		assertEquals(LINK, startPlayer(a).getStringExtra("sentAudioLink"));
		return a;
	}

	/** The home shows the stored item's title, times and index text and holds the three tabs. */
	@Test
	public void homeShowsStoredItemAndTabs() {
		IntroActivity a = Fixtures.start(IntroActivity.class, null);
		assertEquals("الدرس الأول", text(a, R.id.scroller));
		// The home shows times with two-digit minutes (01:00), unlike the player labels (1:00).
		assertEquals("التوقيت: 01:00", IntroActivity.stime);
		assertEquals("المدة: 01:00", IntroActivity.etime);
		assertEquals("معنى التوحيد\n\nتفريغ معنى التوحيد", IntroActivity.mytxt);
		TabHost tabs = IntroActivity.tabHost;
		String[] names = {"الحالي", "الفهارس", "القائمة"};
		Class<?>[] types = {NowPlayingActivity.class, PlaylistActivity.class, MenuActivity.class};
		for (int i = 0; i < 3; i++) {
			// The three tabs are tagged "1" to "3".
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag("" + (i + 1));
			assertEquals(names[i], ((TextView) shadowOf(spec).getIndicatorAsView()).getText().toString());
			assertEquals(types[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// Choosing tab 2 after tab 1 leaves tab 1 current.
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(2);
		assertEquals(1, tabs.getCurrentTab());
	}

	/** With no stored item play and save are disabled; an index of open duration shows it as unknown. */
	@Test
	public void homeWithoutItemOrDuration() {
		// CODE 0 means no stored item; DURATION -1 means an index with no known end.
		prefs.edit().putInt("CODE", 0).putInt("DURATION", -1).commit();
		IntroActivity a = Fixtures.start(IntroActivity.class, null);
		assertFalse(a.findViewById(R.id.btnPlay).isEnabled());
		assertFalse(a.findViewById(R.id.down_btn).isEnabled());
		assertEquals("المدة: غير محدد", IntroActivity.etime);
	}

	/** btnPlay streams link+URL from the stored offset; labels and index follow; pause, play and user seeks reach the player. */
	@Test
	public void playPauseSeek() {
		IntroActivity a = play();
		SeekBar bar = a.findViewById(R.id.songProgressBar);
		assertEquals(180000, bar.getMax());
		assertEquals("3:00", text(a, R.id.songTotalDurationLabel));
		// Progress starts at the stored 60000 ms offset, allowing up to 1 s for the 300 ms idle.
		assertTrue(bar.getProgress() >= 60000 && bar.getProgress() < 61000);
		assertEquals("1:00", text(a, R.id.songCurrentDurationLabel));
		assertEquals("معنى التوحيد\nتفريغ معنى التوحيد", IntroActivity.mytxt);
		assertEquals(R.drawable.btn_pause, image(a, R.id.btnPlay));
		a.findViewById(R.id.btnPlay).performClick();
		idle(200);
		// Paused: the progress holds still over the next 2 s, and the icon returns to play.
		int paused = bar.getProgress();
		idle(2000);
		assertEquals(paused, bar.getProgress());
		assertEquals(R.drawable.btn_play, image(a, R.id.btnPlay));
		a.findViewById(R.id.btnPlay).performClick();
		idle(2000);
		// Resumed: more than 1.5 s is gained in 2 s.
		assertTrue(bar.getProgress() > paused + 1500);
		// 150000 ms lies in the third index, which starts at 120000 and runs to the track's end,
		// so it shows 1:00.
		seek(a, bar, 150000);
		assertEquals("أقسام التوحيد\nتفريغ أقسام التوحيد", IntroActivity.mytxt);
		assertEquals("المدة: 1:00", IntroActivity.etime);
		// 10000 ms lies in the first index.
		seek(a, bar, 10000);
		assertEquals("0:10", text(a, R.id.songCurrentDurationLabel));
		assertEquals("فضل العلم\nتفريغ فضل العلم", IntroActivity.mytxt);
	}

	private static void seek(IntroActivity a, SeekBar bar, int to) {
		// Calls onProgressChanged itself with fromUser true, since setProgress from code reports
		// fromUser as false.
		a.onStartTrackingTouch(bar);
		bar.setProgress(to);
		a.onProgressChanged(bar, to, true);
		a.onStopTrackingTouch(bar);
		idle(300);
		// Allows up to 1 s of play after the seek lands.
		assertTrue(bar.getProgress() >= to && bar.getProgress() < to + 1000);
	}

	/** Offline with no saved file the service flips the button back to play, and a press once online streams. */
	@Test
	public void offlinePlayFlipsBackAndRetries() {
		IntroActivity a = Fixtures.start(IntroActivity.class, null);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the mobile info so the network can be restored later.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		a.findViewById(R.id.btnPlay).performClick();
		// Offline with no saved file, the link sent is empty and the button flips back to play.
		assertEquals("", startPlayer(a).getStringExtra("sentAudioLink"));
		assertEquals(R.drawable.btn_play, image(a, R.id.btnPlay));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		a.findViewById(R.id.btnPlay).performClick();
		assertEquals(LINK, startPlayer(a).getStringExtra("sentAudioLink"));
		assertEquals(R.drawable.btn_pause, image(a, R.id.btnPlay));
	}

	/** With PlayStop 2 play pauses where the next index starts; at the end the button turns back to play. */
	@Test
	public void playStopTwoPausesAtIndexEnd() {
		// With PlayStop 2 from offset 0, play pauses at each index start (60000, then 120000) and
		// stops at the track end, 180000.
		prefs.edit().putInt("PlayStop", 2).putInt("OFFSET", 0).commit();
		IntroActivity a = play();
		SeekBar bar = a.findViewById(R.id.songProgressBar);
		// 62 s covers the 60 s index plus slack.
		idle(62000);
		assertEquals(R.drawable.btn_play, image(a, R.id.btnPlay));
		assertTrue(bar.getProgress() >= 60000 && bar.getProgress() < 60200);
		// OFFSET moves to the next index's start, while the text still shows the index just
		// played.
		assertEquals(60000, IntroActivity.OFFSET);
		assertEquals("معنى التوحيد\nتفريغ معنى التوحيد", IntroActivity.mytxt);
		a.findViewById(R.id.btnPlay).performClick();
		idle(62000);
		assertTrue(bar.getProgress() >= 120000 && bar.getProgress() < 120200);
		a.findViewById(R.id.btnPlay).performClick();
		idle(62000);
		assertEquals(180000, bar.getProgress());
		assertEquals(R.drawable.btn_play, image(a, R.id.btnPlay));
	}

	/**
	 * Clicks down_btn and wraps the activity's receiver to record the download layout's visibility
	 * and progress after each result. It then runs the download on the test thread. The last
	 * record must be GONE:0, whatever the outcome.
	 */
	private List<String> download(IntroActivity a) {
		a.findViewById(R.id.down_btn).performClick();
		Intent sent = shadowOf(a).getNextStartedService();
		View lay = a.findViewById(R.id.downlay);
		ProgressBar bar = a.findViewById(R.id.down_prog);
		List<String> seen = new ArrayList<>();
		ResultReceiver app = sent.getParcelableExtra("receiver");
		// Replacing the extra works because this same Intent object is passed to onHandleIntent.
		sent.putExtra("receiver", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int code, Bundle data) {
				app.send(code, data);
				seen.add(lay.getVisibility() + ":" + bar.getProgress());
			}
		});
		// onHandleIntent is called directly, so the whole download ends before the next line.
		Robolectric.buildService(DownloadService.class, sent).create().get().onHandleIntent(sent);
		idle(10);
		assertEquals(View.GONE + ":0", seen.get(seen.size() - 1));
		return seen;
	}

	/** With no save folder down_btn asks for one; DownloadService saves the audio there with progress and the icon turns to nsave_ok; a failed or broken-off download leaves nsave and no file. */
	@Test
	public void downloadSavesAudio() throws Exception {
		File web = tmp.newFolder();
		Process server = null;
		try {
			IntroActivity a = Fixtures.start(IntroActivity.class, null);
			// With no SAVE pref yet, down_btn shows a dialog. Its send button opens FileChooser
			// with FLAG DOWNLOAD.
			a.findViewById(R.id.down_btn).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.btn_send).performClick();
			Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(FileChooser.class.getName(), chooser.getComponent().getClassName());
			assertEquals("DOWNLOAD", chooser.getStringExtra("FLAG"));
			String save = tmp.newFolder().getPath() + "/";
			// Result code 5 with ComingFrom carries the chosen folder, which is stored as SAVE
			// with its trailing slash.
			shadowOf(a).receiveResult(chooser, 5, new Intent().putExtra("ComingFrom", save));
			assertEquals(save, prefs.getString("SAVE", ""));
			assertFalse(dialog.isShowing());
			File saved = new File(save + Fixtures.CHAPTER_URL);
			// The socket closes at the end of this block, before the later downloads run.
			try (ServerSocket cut = new ServerSocket(80)) {
				// the length, then the audio: each answer breaks off after 1000 of its 5000 bytes
				new Thread(() -> {
					for (int i = 0; i < 2; i++) {
						try (Socket s = cut.accept()) {
							BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
							while (!in.readLine().isEmpty()) ;
							// 1388 is the hex chunk size for 5000 bytes, but only 1000 follow
							// before the socket closes.
							s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1388\r\n"
									+ "x".repeat(1000)).getBytes());
						} catch (Exception e) {
							// Stops serving once accept or the write fails, as when the socket
							// closes.
							return;
						}
					}
				}).start();
				download(a);
			}
			// A broken-off download keeps no partial file, and the icon stays nsave.
			assertFalse(saved.exists());
			assertEquals(R.drawable.nsave, image(a, R.id.down_btn));
			// The served folder is still empty, so this download fails too.
			server = Fixtures.serve(web);
			download(a);
			assertFalse(saved.exists());
			assertEquals(R.drawable.nsave, image(a, R.id.down_btn));
			File audio = new File(web, "download/audios/" + Fixtures.CHAPTER_URL);
			audio.getParentFile().mkdirs();
			Files.write(audio.toPath(), new byte[5000]);
			// The first record shows the layout visible with progress between 1 and 99.
			assertTrue(download(a).get(0).matches(View.VISIBLE + ":[1-9][0-9]?"));
			assertEquals(5000, saved.length());
			assertEquals(R.drawable.nsave_ok, image(a, R.id.down_btn));
			a.findViewById(R.id.btnPlay).performClick();
			idle(20);
			// With the file saved, play sends its local path instead of the link.
			assertEquals(saved.getPath(), shadowOf(a).getNextStartedService().getStringExtra("sentAudioLink"));
		} finally {
			if (server != null) server.destroy();
		}
	}

	/** NowPlayingActivity shows the playing index; the star toggles its fav in the database; share sends its text, and nothing without one. */
	@Test
	public void nowPlayingStarAndShare() {
		IntroActivity a = Fixtures.start(IntroActivity.class, null);
		NowPlayingActivity n = Fixtures.start(NowPlayingActivity.class, null);
		// With nothing playing yet, share starts nothing.
		n.findViewById(R.id.share_img).performClick();
		assertNull(shadowOf(n).getNextStartedActivity());
		a.findViewById(R.id.btnPlay).performClick();
		startPlayer(a);
		assertEquals("معنى التوحيد\nتفريغ معنى التوحيد", text(n, R.id.ind_txt));
		assertEquals("التوقيت: 1:00", text(n, R.id.txtstart));
		assertEquals("المدة: 1:00", text(n, R.id.txtduration));
		// Row 1 under code 1 is the playing index. The first click stars it (fav 1, nstar2), the
		// second unstars it (fav 0, nstar).
		for (int fav : new int[] {1, 0}) {
			n.findViewById(R.id.fav_img).performClick();
			idle(200);
			Cursor c = IntroActivity.mDbHelper.ContentsBy_CODE(1);
			c.moveToPosition(1);
			assertEquals(fav, c.getInt(c.getColumnIndex("fav")));
			assertEquals(fav == 1 ? R.drawable.nstar2 : R.drawable.nstar, image(n, R.id.fav_img));
		}
		n.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(n).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("معنى التوحيد\nتفريغ معنى التوحيد\nالمصدر: الدرس الأول\nالوصلة: " + LINK,
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** PlaylistActivity lists the item's indexes; a tap stores the index and plays it in tab 0, and while playing seeks to it. */
	@Test
	public void playlistPlaysTappedIndex() {
		IntroActivity a = Fixtures.start(IntroActivity.class, null);
		// Tab 1 is made current so the tap's switch back to tab 0 can be seen.
		IntroActivity.tabHost.setCurrentTab(1);
		PlaylistActivity p = Fixtures.start(PlaylistActivity.class, null);
		ListView list = p.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		// Tapping the third index stores its offset 120000 and its texts. DURATION becomes -1
		// because no index follows it.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		assertEquals(120000, prefs.getInt("OFFSET", 0));
		assertEquals(-1, prefs.getInt("DURATION", 0));
		assertEquals("أقسام التوحيد", prefs.getString("TXT", ""));
		assertEquals("تفريغ أقسام التوحيد", prefs.getString("TAF", ""));
		assertEquals(0, IntroActivity.tabHost.getCurrentTab());
		startPlayer(a);
		SeekBar bar = a.findViewById(R.id.songProgressBar);
		assertTrue(bar.getProgress() >= 120000 && bar.getProgress() < 121000);
		// While playing, a tap seeks the running service: no new service Intent is sent.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		idle(300);
		assertNull(shadowOf(a).getNextStartedService());
		assertTrue(bar.getProgress() < 1000);
		assertEquals("فضل العلم\nتفريغ فضل العلم", IntroActivity.mytxt);
	}
}

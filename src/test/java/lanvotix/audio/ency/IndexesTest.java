/*
 * Drives the index screens end to end on the fixture database: the category screens, the paged
 * category index list and the favorites. Each test starts real activities through Fixtures and
 * runs the main looper until idle. It taps a list row, then an item of the alert dialog that the
 * tap opens. It then checks the row count, the paging buttons, the header text, the stored prefs,
 * the service start with its audio link, the share intents and the cursors left open.
 */
package lanvotix.audio.ency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;
import lanvotix.audio.ency.Helpers.search.RowData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IndexesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("lanvotix", Context.MODE_PRIVATE);
	private NewDataDbAdapter db;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run on the calling thread, so a screen's background loading finishes within
		// start and idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// updated is true, so no screen fetches a database update during the test.
		db = Fixtures.database(app, true);
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.destroyScreens();
		Fixtures.reset();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		T screen = Fixtures.start(type, intent);
		idle();
		return screen;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(Activity screen, int row, int item) {
		((ListView) screen.findViewById(R.id.listView1)).performItemClick(null, row, row);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		idle();
	}

	private static RowData row(Activity screen, int row) {
		return (RowData) ((ListView) screen.findViewById(R.id.listView1)).getAdapter().getItem(row);
	}

	private static String page(Activity screen) {
		ListView list = screen.findViewById(R.id.listView1);
		// Sums up a page as the row count, then " next" and " prev" for each visible button, then
		// the trimmed header. A middle page reads "50 next prev" followed by its range text.
		return (list.getAdapter() == null ? 0 : list.getAdapter().getCount())
				+ (screen.findViewById(R.id.nextresult).getVisibility() == View.VISIBLE ? " next" : "")
				+ (screen.findViewById(R.id.prevresult).getVisibility() == View.VISIBLE ? " prev" : "")
				+ " " + ((TextView) screen.findViewById(R.id.txt_result)).getText().toString().trim();
	}

	private static void plays(IntroActivity intro, String title, String url) {
		// Advances the clock 20 ms, so posts delayed by up to that much run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(0, IntroActivity.tabHost.getCurrentTab());
		assertEquals(title, ((TextView) intro.findViewById(R.id.scroller)).getText().toString());
		// The audio link is a fixed host and folder joined with the chapter's URL.
		assertEquals("http://www.audio-archive.example/download/audios/" + url,
				shadowOf(intro).getNextStartedService().getStringExtra("sentAudioLink"));
	}

	private Intent shared(Activity screen) {
		// Each call takes the next started activity, so shares made one after another read intents
		// one after another.
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/** A category's menu opens its indexes, or its sub-categories, or its indexes when it has none. */
	@Test
	public void categoriesOpenIndexesOrSubCategories() {
		Class_Activity top = start(Class_Activity.class,
				new Intent(app, Class_Activity.class).putExtra("title", "التصانيف الفقهية"));
		// Two top categories show, the two whose parent is 0.
		assertEquals(2, ((ListView) top.findViewById(R.id.listView1)).getAdapter().getCount());
		// Item 0 of category 1's menu opens its indexes and carries CATID 1.
		choose(top, 0, 0);
		Intent indexes = shadowOf(top).getNextStartedActivity();
		assertEquals(Selected_Class_Activity.class.getName(), indexes.getComponent().getClassName());
		assertEquals(1, indexes.getIntExtra("CATID", 0));
		// Item 1 of category 2 opens a Class_Activity for its sub-categories.
		choose(top, 1, 1);
		Class_Activity fiqh = start(Class_Activity.class, shadowOf(top).getNextStartedActivity());
		assertEquals("الفقه", ((TextView) fiqh.findViewById(R.id.title_txt)).getText().toString());
		ListView sub = fiqh.findViewById(R.id.listView1);
		assertEquals("الطهارة", ((TextView) sub.getAdapter().getView(0, null, sub)).getText().toString());
		// Item 1 on الطهارة, which has no sub-categories, still opens its indexes.
		choose(fiqh, 0, 1);
		Activity taharah = start(Selected_Class_Activity.class, shadowOf(fiqh).getNextStartedActivity());
		assertEquals("فرائض الوُضُوء", row(taharah, 0).getTXT());
	}

	/** A category index plays (tab 0), becomes a favorite and is shared with or without its transcript. */
	@Test
	public void categoryIndexPlaysFavorsAndShares() {
		IntroActivity intro = start(IntroActivity.class, null);
		// Tab 1 is set first, so the check can see playing switch back to tab 0.
		IntroActivity.tabHost.setCurrentTab(1);
		Activity screen = start(Selected_Class_Activity.class,
				new Intent(app, Selected_Class_Activity.class).putExtra("CATID", 1));
		// Category 1 holds one index, chapter 1 seq 2, from newContentCat(1, 2, 1, 1, 1).
		assertEquals("1 الفهارس من1 إلى 1\nمجموع الفهارس: 1", page(screen));
		choose(screen, 0, 0);
		assertEquals(1, prefs.getInt("CODE", 0));
		// Seq 2 starts at 60000 and lasts 60000, so OFFSET and DURATION are both 60000.
		assertEquals(60000, prefs.getInt("OFFSET", 0));
		assertEquals(60000, prefs.getInt("DURATION", 0));
		assertEquals("تفريغ معنى التوحيد", prefs.getString("TAF", ""));
		plays(intro, "الشيخ الأول - كتاب التوحيد - الدرس الأول(d1)", Fixtures.CHAPTER_URL);
		choose(screen, 0, 1);
		// Item 1 makes the row a favorite, and ContentsBy_FAV(1) then returns seq 2.
		assertEquals(2, db.ContentsBy_FAV(1).getInt(db.ContentsBy_FAV(1).getColumnIndex("Seq")));
		choose(screen, 0, 2);
		// A start and a length of 60000 each read as 1:00.
		assertEquals("معنى التوحيد\nالمصدر: \nالشيخ الأول\nكتاب التوحيد\nالدرس الأول(d1)\n"
				+ "بداية المقطع: 1:00\nالمدة: 1:00\nالوصلة: "
				+ "http://www.audio-archive.example/download/audios/tawheed/d1.mp3",
				shared(screen).getStringExtra(Intent.EXTRA_TEXT));
		// Item 3 adds the transcript line after the title.
		choose(screen, 0, 3);
		assertTrue(shared(screen).getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("معنى التوحيد\nتفريغ معنى التوحيد\nالمصدر: "));
	}

	/** Indexes come 50 a page, next and previous show only where there is a page to go to; a page leaves no cursor open. */
	@Test
	@Config(shadows = Fixtures.ShadowCursors.class)
	public void categoryIndexesPageByFifty() {
		// 120 rows in a new chapter 9, each tied to category 5, make three pages of 50, 50 and 20.
		for (int seq = 1; seq <= 120; seq++) {
			db.newContent(9, 1, 1, seq, "0", "1000", "سطر " + seq, "", 0);
			db.newContentCat(9, seq, 5, 1, 1);
		}
		// Cursors from the inserts are forgotten, so open() counts only those the screens make.
		Fixtures.ShadowCursors.made.clear();
		Activity empty = start(Selected_Class_Activity.class,
				new Intent(app, Selected_Class_Activity.class).putExtra("CATID", 2));
		assertEquals("0 لا توجد فهارس لهذا الصنف!", page(empty));
		assertFalse(empty.findViewById(R.id.listView1).isEnabled());
		Activity screen = start(Selected_Class_Activity.class,
				new Intent(app, Selected_Class_Activity.class).putExtra("CATID", 5));
		assertEquals("50 next الفهارس من1 إلى 50\nمجموع الفهارس: 120", page(screen));
		screen.findViewById(R.id.nextresult).performClick();
		idle();
		assertEquals("50 next prev الفهارس من51 إلى 100\nمجموع الفهارس: 120", page(screen));
		assertEquals("سطر 51", row(screen, 0).getTXT());
		screen.findViewById(R.id.nextresult).performClick();
		idle();
		assertEquals("20 prev الفهارس من101 إلى 120\nمجموع الفهارس: 120", page(screen));
		screen.findViewById(R.id.prevresult).performClick();
		idle();
		assertEquals("50 next prev الفهارس من51 إلى 100\nمجموع الفهارس: 120", page(screen));
		// Every page's cursor must be closed after the three page changes.
		assertEquals(0, Fixtures.ShadowCursors.open());
	}

	/** A favorite plays (tab 0) and is shared; remove drops one, remove all empties the list. */
	@Test
	public void favoritesPlayShareAndRemove() {
		// The two favorites are معنى التوحيد and نصاب الزكاة, in that order on the page.
		db.updatebyFAV(1, 2, 1);
		db.updatebyFAV(4, 1, 1);
		IntroActivity intro = start(IntroActivity.class, null);
		IntroActivity.tabHost.setCurrentTab(1);
		Activity screen = start(Favorite_Activity.class, null);
		assertEquals("2 الفهارس المفضلة من1 إلى 2\nمجموع الفهارس: 2", page(screen));
		// Row 1 is نصاب الزكاة, chapter 4, with a duration of 30000.
		choose(screen, 1, 0);
		assertEquals(4, prefs.getInt("CODE", 0));
		assertEquals(30000, prefs.getInt("DURATION", 0));
		plays(intro, "الشيخ الثاني - كتاب الزكاة - باب الزكاة(z1)", "zakah/z1.mp3");
		choose(screen, 1, 3);
		assertTrue(shared(screen).getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("نصاب الزكاة\nالمصدر: \nالشيخ الثاني\nكتاب الزكاة\n"));
		// In this menu, share with transcript is item 4, not item 3 as on the category screen.
		choose(screen, 0, 4);
		assertTrue(shared(screen).getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("معنى التوحيد\nتفريغ معنى التوحيد\nالمصدر: "));
		// Item 1 removes one favorite, and item 2 then removes all of them.
		choose(screen, 0, 1);
		assertEquals("1 الفهارس المفضلة من1 إلى 1\nمجموع الفهارس: 1", page(screen));
		assertEquals("نصاب الزكاة", row(screen, 0).getTXT());
		choose(screen, 0, 2);
		assertEquals("0 لا توجد فهارس مفضلة!", page(screen));
		assertEquals(0, db.ContentsBy_FAV(1).getCount());
	}

	/** Favorites come 50 a page; a page leaves no cursor open. */
	@Test
	@Config(shadows = Fixtures.ShadowCursors.class)
	public void favoritesPageByFifty() {
		for (int seq = 1; seq <= 51; seq++) {
			// The last argument 1 inserts each row as a favorite already. 51 rows leave a second
			// page of one.
			db.newContent(9, 1, 1, seq, "0", "1000", "سطر " + seq, "", 1);
		}
		Fixtures.ShadowCursors.made.clear();
		Activity screen = start(Favorite_Activity.class, null);
		assertEquals("50 next الفهارس المفضلة من1 إلى 50\nمجموع الفهارس: 51", page(screen));
		screen.findViewById(R.id.nextresult).performClick();
		idle();
		assertEquals("1 prev الفهارس المفضلة من51 إلى 51\nمجموع الفهارس: 51", page(screen));
		screen.findViewById(R.id.prevresult).performClick();
		idle();
		assertEquals("سطر 1", row(screen, 0).getTXT());
		assertEquals(0, Fixtures.ShadowCursors.open());
	}
}

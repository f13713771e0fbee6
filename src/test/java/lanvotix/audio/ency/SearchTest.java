/*
 * Tests Search_Activity by working its spinners, text box and buttons. It covers listing and
 * paging results, the term history, the result menu, handling of diacritics and the search scope.
 * open builds the screen afresh with the field and criteria extras, destroying the previous one.
 * AsyncTasks run at once, so a click followed by idle leaves the list filled.
 */
package lanvotix.audio.ency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private NewDataDbAdapter db;
	/**
	 * Null until open is first called; tearDown assumes every test calls open.
	 */
	private ActivityController<Search_Activity> screen;
	private Search_Activity a;

	@Before
	public void setUp() throws Exception {
		db = Fixtures.database(ctx, true);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		screen.destroy();
	}

	private void open(int field, String criteria) {
		if (screen != null) screen.destroy();
		// The field and criteria extras set the starting scope: 2 here takes a code list such as
		// BooksBy_Codes returns.
		screen = Robolectric.buildActivity(Search_Activity.class, new Intent(ctx, Search_Activity.class)
				.putExtra("SEARCHFEILD", field).putExtra("SEARCHCRITERIA", criteria)
				.putExtra("BOOKNAME", "كتاب التوحيد")).setup();
		a = screen.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Picks the type by spinner position, types the text and clicks search. Position 4 is the
	 * diacritics type.
	 */
	private ListView search(int type, String text) {
		((Spinner) a.findViewById(R.id.spinnertype)).setSelection(type);
		((AutoCompleteTextView) a.findViewById(R.id.myFilter)).setText(text);
		a.findViewById(R.id.search_btn).performClick();
		idle();
		return a.findViewById(R.id.listView1);
	}

	private String label() {
		return ((TextView) a.findViewById(R.id.txt_result)).getText().toString();
	}

	private void menu(ListView list, int row, int item) {
		list.performItemClick(null, row, row);
		// Opens a result row's menu and picks an item: 0 plays, 1 stars, 2 shares the index, 3
		// shares the index with its transcript.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/** A search lists its results (leaving no cursor open), stores its term once, and the menu plays, stars and shares a result; redrawn rows keep their text. */
	@Test
	@Config(shadows = Fixtures.ShadowCursors.class)
	public void searchListsResultsAndItsMenuActs() {
		// A history holding one term; each term ends with '#'.
		ctx.getSharedPreferences("lanvotix", Context.MODE_PRIVATE).edit().putString("TERMS", "الزكاة#").commit();
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
		open(1, "");
		// The stored term feeds the text box's suggestions.
		assertEquals("الزكاة", ((AutoCompleteTextView) a.findViewById(R.id.myFilter)).getAdapter().getItem(0));
		search(0, "التوحيد");
		// Clears the cursor records so only the repeated search's cursors are counted.
		Fixtures.ShadowCursors.made.clear();
		ListView list = search(0, "التوحيد");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, Fixtures.ShadowCursors.open());
		// The term searched twice is stored only once.
		assertEquals("الزكاة#التوحيد#", ctx.getSharedPreferences("lanvotix", Context.MODE_PRIVATE).getString("TERMS", ""));

		menu(list, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Play goes through the IntroActivity built above, starting at the index offset 60000.
		assertTrue(shadowOf(intro.get()).getNextStartedService().getStringExtra("sentAudioLink").endsWith("/tawheed/d1.mp3"));
		assertEquals(60000, ctx.getSharedPreferences("lanvotix", Context.MODE_PRIVATE).getInt("OFFSET", 0));
		intro.destroy();

		menu(list, 1, 1);
		Cursor fav = db.ContentsBy_FAV(1);
		assertEquals("أقسام التوحيد", fav.getString(fav.getColumnIndex("Line")));
		menu(list, 1, 2);
		String index = shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		menu(list, 1, 3);
		String both = shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(index.startsWith("أقسام التوحيد\nالمصدر") && !index.contains("تفريغ"));
		assertTrue(both.startsWith("أقسام التوحيد\nتفريغ أقسام التوحيد\nالمصدر"));

		list = search(2, "التوحيد 7");
		// Asking twice for row 0 without a recycled view checks that a redrawn row keeps its text.
		list.getAdapter().getView(0, null, list);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("معنى التوحيد", ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	/** Results come 50 a page both ways; an empty text changes nothing; no match shows a disabled row. */
	@Test
	public void pagesEmptyTextAndNoResult() {
		// 60 matching rows under code 5, so results span two pages of 50.
		for (int i = 1; i <= 60; i++) db.newContent(5, 1, 1, i, "0", "0", "سطر مكرر", "", 0);
		open(1, "");
		ListView list = search(0, "مكرر");
		View next = a.findViewById(R.id.nextresult), prev = a.findViewById(R.id.prevresult);
		assertEquals(50, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.INVISIBLE, prev.getVisibility());
		next.performClick();
		idle();
		// The second page holds the remaining 10, labelled 51 to 60.
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(label().contains("من 51 إلى 60"));
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, prev.getVisibility());
		prev.performClick();
		idle();
		assertEquals(50, list.getAdapter().getCount());
		assertTrue(label().contains("من 1 إلى 50"));

		// An empty text leaves the previous 50 results in place.
		assertEquals(50, search(0, "").getAdapter().getCount());
		// No match shows one placeholder row, disables the list and blanks the label.
		assertEquals(1, search(0, "غير موجود").getAdapter().getCount());
		assertFalse(list.isEnabled());
		assertEquals("", label());
	}

	/** Only the diacritics type keeps the typed marks; the chosen type is restored next time. */
	@Test
	public void typeKeepsOrStripsMarksAndIsRestored() {
		open(1, "");
		// The first open shows type 4; after a search with type 0, the next open restores 0.
		assertEquals(4, ((Spinner) a.findViewById(R.id.spinnertype)).getSelectedItemPosition());
		// The marked text matches with type 4, and with type 0 once its marks are stripped.
		assertTrue(search(4, "الوُضُوء").isEnabled());
		assertTrue(search(0, "الوُضُوء").isEnabled());
		open(1, "");
		assertEquals(0, ((Spinner) a.findViewById(R.id.spinnertype)).getSelectedItemPosition());
	}

	/** Searches the current book, all, or the sheekhs and books ticked in the popup (also when it is closed by back). */
	@Test
	public void currentBookAllAndChosenScope() {
		open(1, "");
		Spinner field = a.findViewById(R.id.spinnerfield);
		field.setSelection(1);
		idle();
		// Dismisses the latest popup before searching; the field choice made stays in force.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals(6, search(0, "ال").getAdapter().getCount());
		open(2, db.BooksBy_Codes(1, 1));
		assertEquals(4, search(0, "ال").getAdapter().getCount());
		field = a.findViewById(R.id.spinnerfield);
		field.setSelection(1);
		idle();
		assertEquals(6, search(0, "ال").getAdapter().getCount());
		field.setSelection(2);
		idle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ExpandableListView tree = popup.findViewById(R.id.EXP);
		// Clear unticks everything. Ticking row 1 twice leaves the selection empty, then a third
		// tick sets it again.
		popup.findViewById(R.id.clear_checkbox).performClick();
		tree.getChildAt(1).findViewById(R.id.ind_tick).performClick();
		tree.getChildAt(1).findViewById(R.id.ind_tick).performClick();
		assertEquals("", db.BooksBy_Selection());
		tree.getChildAt(1).findViewById(R.id.ind_tick).performClick();
		tree.expandGroup(0);
		idle();
		// Once group 0 is expanded, row 2 is a book under it, and its tick joins the selection.
		tree.getChildAt(2).findViewById(R.id.ind_tick).performClick();
		// Closing with back still applies the ticks, and the search then finds 2 rows.
		popup.findViewById(R.id.btn_back).performClick();
		ListView list = search(0, "ال");
		assertEquals(2, list.getAdapter().getCount());
	}
}

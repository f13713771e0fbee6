/*
 * Checks the main menu and the lessons screen against the fixture database. The menu tests pick
 * items of MenuActivity's alert-dialog list by index. They follow each started intent into the
 * real screen, then pause and resume the menu to see whether its dialog comes back. The lesson
 * tests tap the sheekh, book and chapter widgets and check the prefs and IntroActivity statics
 * that the taps write. Every started screen is registered with Fixtures, so tearDown destroys it
 * and clears the statics.
 */
package lanvotix.audio.ency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("lanvotix", Context.MODE_PRIVATE);

	@After
	public void tearDown() throws Exception {
		Fixtures.destroyScreens();
		Fixtures.reset();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		T screen = Fixtures.start(type, intent);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static void choose(int item) {
		// No looper idle follows the click, so posted work is not waited for here.
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		items.performItemClick(null, item, item);
	}

	/** Each menu item opens its screen, and the menu shows again on resume. */
	@Test
	public void menuOpensEachScreen() throws Exception {
		Fixtures.database(app, true);
		start(IntroActivity.class, null);
		// The menu is built directly to keep its controller for pause and resume. It is still
		// added to screens, so tearDown destroys it.
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		Fixtures.screens.add(menu);
		// Menu items 0 to 4 map in order to these screens, and item 5 is About.
		List<Class<? extends Activity>> screens = List.of(DroosActivity.class, Class_Activity.class,
				Search_Activity.class, Favorite_Activity.class, Settings_Activity.class);
		for (int i = 0; i < screens.size(); i++) {
			Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown.isShowing());
			choose(i);
			assertFalse(shown.isShowing());
			Intent next = shadowOf(menu.get()).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
			if (i == 1) {
				assertEquals("التصانيف الفقهية", next.getStringExtra("title"));
			}
			if (i == 2) {
				assertEquals(1, next.getIntExtra("SEARCHFEILD", 0));
			}
			start(screens.get(i), next);
			// Pause and resume must bring the menu back, which isShowing checks on the next pass.
			menu.pause().resume();
		}
	}

	/** About's send opens an email chooser and leaves the popup; cancel closes it. A resume stacks no menu on a dialog. */
	@Test
	public void aboutSendsMailAndCloses() {
		MenuActivity menu = start(MenuActivity.class, null);
		Dialog list = ShadowAlertDialog.getLatestAlertDialog();
		// screens.get(0) is this MenuActivity's controller. The same dialog must still be the
		// latest after the resume, so no second menu was made.
		Fixtures.screens.get(0).pause().resume();
		assertSame(list, ShadowAlertDialog.getLatestAlertDialog());
		choose(5);
		Dialog about = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.btn_send).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertTrue(about.isShowing());
		Fixtures.screens.get(0).pause().resume();
		// A resume while About is open must not show the menu list over it.
		assertSame(about, ShadowDialog.getLatestDialog());
		about.findViewById(R.id.btn_cancel).performClick();
		assertFalse(about.isShowing());
	}

	/** Sheekh, book, chapter; a chapter tap stores it at offset 0 and goes to tab 1. */
	@Test
	public void lessonTapStoresItemAndShowsIndexes() throws Exception {
		Fixtures.database(app, true);
		start(IntroActivity.class, null);
		DroosActivity lessons = start(DroosActivity.class, null);
		ExpandableListView chapters = lessons.findViewById(R.id.list);
		ExpandableListAdapter adapter = chapters.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		chapters.expandGroup(0);
		// getChildView builds the row for group 0, child 0, so its click handler runs directly,
		// without a list click.
		adapter.getChildView(0, 0, true, null, chapters).performClick();
		assertEquals(1, prefs.getInt("CODE", 0));
		// TITLE joins sheekh and book with " - " and adds the chapter after a space.
		assertEquals("الشيخ الأول - كتاب التوحيد الدرس الأول(d1)", prefs.getString("TITLE", ""));
		assertEquals(Fixtures.CHAPTER_URL, prefs.getString("URL", ""));
		// The default 7 tells a stored 0 apart from a missing key.
		assertEquals(0, prefs.getInt("OFFSET", 7));
		assertEquals(1, prefs.getInt("SID", 0));
		assertEquals(1, prefs.getInt("BID", 0));
		// A whole-chapter tap stores DURATION -1, unlike an index tap.
		assertEquals(-1, prefs.getInt("DURATION", 0));
		assertTrue(lessons.isFinishing());
		assertTrue(IntroActivity.newmedia);
		assertEquals(1, IntroActivity.tabHost.getCurrentTab());
	}

	/** The chosen book comes back for the same sheekh; another sheekh starts at its first book. */
	@Test
	public void lessonsRestoreBookOnlyForSameSheekh() throws Exception {
		Fixtures.database(app, true);
		DroosActivity first = start(DroosActivity.class, null);
		((Spinner) first.findViewById(R.id.spinnerfield)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView chapters = first.findViewById(R.id.list);
		// Choosing a book expands its first chapter group.
		assertTrue(chapters.isGroupExpanded(0));
		DroosActivity again = start(DroosActivity.class, null);
		Spinner books = again.findViewById(R.id.spinnerfield);
		assertEquals("كتاب الصلاة", books.getSelectedItem());
		((Spinner) again.findViewById(R.id.spinnertype)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("كتاب الزكاة", books.getSelectedItem());
		assertEquals(1, ((ExpandableListView) again.findViewById(R.id.list))
				.getExpandableListAdapter().getGroupCount());
	}
}

/*
 * Drives the settings screen through Robolectric. It seeds the app's "lanvotix" preferences,
 * builds Settings_Activity, then works each of the seven list rows in turn and reads back what
 * that row stored. The save-folder answer comes from a FileChooser built from the intent that row
 * started, and that answer is fed back by hand with receiveResult. Spinner rows store the chosen
 * position plus one: position 4 of the last row stores 5.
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
import android.widget.Spinner;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.main.FileChooser;
import lanvotix.audio.ency.Helpers.main.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The 1500dp-tall screen leaves room for all seven rows. This matters because a ListView makes
 * child views only for rows on screen, and row(n) reads those children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("lanvotix", Context.MODE_PRIVATE);
	private ListView list;

	private View row(int position) {
		return list.getChildAt(position);
	}

	/**
	 * Drains the main looper after setSelection so the spinner's selection listener has run, and
	 * written its value, before the caller reads the prefs.
	 */
	private void select(int position, int item) {
		((Spinner) row(position).findViewById(R.id.spin)).setSelection(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows open the wizard and the save folder chooser and store each setting in "lanvotix". */
	@Test
	public void settingsStoreEachValue() {
		// FontSize 3 should show as spinner position 2. A non-empty TERMS leaves the clear-search
		// button enabled at first.
		prefs.edit().putString("path", "/data/ency.db").putInt("linkNo", 3).putInt("FontSize", 3)
				.putString("TERMS", "التوحيد ").commit();
		ActivityController<Settings_Activity> controller =
				Robolectric.buildActivity(Settings_Activity.class).setup();
		Settings_Activity settings = controller.get();
		list = settings.findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, list.getChildCount());
		assertEquals("/data/ency.db", ((TextView) row(0).findViewById(R.id.path)).getText().toString());
		row(0).findViewById(R.id.btnpath).performClick();
		assertEquals(Wizard.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// linkNo was seeded as 3 but reads 1 here, before any spinner has been moved.
		assertEquals(1, prefs.getInt("linkNo", 0));
		select(1, 1);
		assertEquals(2, prefs.getInt("linkNo", 0));
		assertEquals("http://www.alathar.net/files/sound/", prefs.getString("link", ""));
		row(2).findViewById(R.id.btnpath).performClick();
		Intent request = shadowOf(settings).getNextStartedActivity();
		ActivityController<FileChooser> chooser = Robolectric.buildActivity(FileChooser.class, request).setup();
		ListView folders = chooser.get().getListView();
		// Position 0 is tapped first, and "tmp" is then sought in whatever that tap lists. The
		// search below has no bound, so it relies on "tmp" being listed.
		folders.performItemClick(null, 0, 0);
		int tmp = 0;
		while (!"tmp".equals(((Option) folders.getItemAtPosition(tmp)).getName())) {
			tmp++;
		}
		folders.performItemClick(null, tmp, tmp);
		chooser.get().onBackPressed();
		// Back ended the chooser with a result code and intent, which are handed to the settings
		// screen along with the row's own request.
		shadowOf(settings).receiveResult(request, shadowOf(chooser.get()).getResultCode(),
				shadowOf(chooser.get()).getResultIntent());
		assertEquals("/tmp/", prefs.getString("SAVE", ""));
		chooser.destroy();
		// Back out with no folder tapped, or a chooser ended with no answer: the folder stays.
		row(2).findViewById(R.id.btnpath).performClick();
		request = shadowOf(settings).getNextStartedActivity();
		chooser = Robolectric.buildActivity(FileChooser.class, request).setup();
		chooser.get().onBackPressed();
		shadowOf(settings).receiveResult(request, shadowOf(chooser.get()).getResultCode(),
				shadowOf(chooser.get()).getResultIntent());
		shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("/tmp/", prefs.getString("SAVE", ""));
		chooser.destroy();
		select(3, 1);
		assertEquals(2, prefs.getInt("PlayStop", 0));
		View clear = row(4).findViewById(R.id.btnclearsearch);
		assertTrue(clear.isEnabled());
		clear.performClick();
		// Clearing stores an empty string rather than removing the key, since the null default is
		// not what comes back.
		assertEquals("", prefs.getString("TERMS", null));
		assertFalse(clear.isEnabled());
		select(5, 0);
		assertEquals(1, prefs.getInt("FontType", 0));
		assertEquals(2, ((Spinner) row(6).findViewById(R.id.spin)).getSelectedItemPosition());
		select(6, 4);
		assertEquals(5, prefs.getInt("FontSize", 0));
		controller.destroy();
	}
}

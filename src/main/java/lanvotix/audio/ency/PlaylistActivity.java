/*
 * Lists the content rows for the CODE stored in the "lanvotix" preferences, read from an SQLCipher
 * database through NewDataDbAdapter. Tapping a row copies its offset, duration, line and tafreeg,
 * together with the stored selection keys, back into the preferences with TYPE 2. It then fills
 * IntroActivity's text and time fields and switches to tab 0, either flagging new media or passing
 * the new offset. onResume repeats the setup, so the list follows a CODE changed elsewhere.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import lanvotix.audio.ency.Helpers.data.ContentAdapter;
import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import io.vov.utils.StringUtils;

public class PlaylistActivity extends Activity {

	/**
	 * CODE, TITLE, URL, SID and BID come from the preferences and are written back unchanged on a
	 * tap. OFFSET, DURATION, TXT and TAF come from the tapped row.
	 */
	private NewDataDbAdapter dbHelper;
	private ListView listView;
	private ContentAdapter dataAdapter;

	private SharedPreferences lanvotix_2;
	private int CODE;
	private int BID;
	private int SID;
	private int DURATION;
	private int OFFSET;
	private String TITLE;

	private String TAF;
	private String TXT;

	private String URL;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songs_layout);
		Intializations();
		initViews();
		displayListView();
		setListeners();
	}

	private void Intializations() {
		
		lanvotix_2 = getSharedPreferences("lanvotix", MODE_PRIVATE);
		// The SQLCipher native libraries are loaded, and the stored path is assigned to
		// NewDataDbAdapter.PATH, before getInstance and open are called.
		SQLiteDatabase.loadLibs(this);
		NewDataDbAdapter.PATH = lanvotix_2.getString("path", "");
		dbHelper = NewDataDbAdapter.getInstance(this);
		dbHelper.open("DB_PASSWORD_PLACEHOLDER");
		// Missing keys fall back to 0 or an empty string.
		CODE = lanvotix_2.getInt("CODE", 0);
		TITLE = lanvotix_2.getString("TITLE", "");
		URL = lanvotix_2.getString("URL", "");
		SID = lanvotix_2.getInt("SID", 0);
		BID = lanvotix_2.getInt("BID", 0);
	}

	// UI
	private void initViews() {
		listView = (ListView) findViewById(R.id.listView1);
	}

	private void displayListView() {

		// The click listener later reads the Offset, duration, Line and Tafreeg columns from this
		// cursor's rows.
		Cursor cursor = dbHelper.ContentsBy_CODE(CODE);

		// The adapter of the last call gives way to a new one, so its cursor is closed.
		if (dataAdapter != null) dataAdapter.getCursor().close();
		// create an adapter from the rows returned by the cursor
		dataAdapter = new ContentAdapter(this, cursor);
		// Items from this adapter are Cursor objects moved to the tapped row, which is what the
		// click listener casts getItemAtPosition to.
		listView.setAdapter(dataAdapter);
	}

	private void setListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {

				// Get the cursor, positioned to the corresponding row in the
				// result set
				Cursor c = (Cursor) listView.getItemAtPosition(position);

				OFFSET = c
						.getInt(c
								.getColumnIndex("Offset"));
				DURATION = c
						.getInt(c
								.getColumnIndex("duration"));

				TXT = c
						.getString(c
								.getColumnIndex("Line"));
				TAF = c
						.getString(c
								.getColumnIndex("Tafreeg"));

				// ----------------------------------------------------
				// To read sharedpreferences
				SharedPreferences lanvotix = getSharedPreferences("lanvotix", MODE_PRIVATE);

				// Save in shared preferences

				// We need an editor object to make preference changes.
				SharedPreferences.Editor editor = lanvotix.edit();

				// Every selection key is rewritten, not just the row fields, so a reader of these
				// preferences sees one consistent selection. TYPE is set to 2 on each tap from
				// this list.
				editor.putInt("CODE", CODE);
				editor.putString("TITLE", TITLE);
				editor.putString("URL", URL);
				editor.putInt("BID", BID);
				editor.putInt("SID", SID);
				editor.putInt("OFFSET", OFFSET);
				editor.putInt("DURATION", DURATION);
				editor.putInt("TYPE", 2);

				editor.putString("TXT", TXT);
				editor.putString("TAF", TAF);

				// Commit the edits!
				editor.commit();

				// ----------------------------------------------------

				// Set Text & Time

				IntroActivity.mytxt = Html.fromHtml(TXT) + "\n\n" + TAF;

				// Both times are formatted by StringUtils.generateTime and prefixed with an Arabic
				// label.
				IntroActivity.stime = "التوقيت: " + StringUtils.generateTime(OFFSET);
				IntroActivity.etime = "المدة: " + StringUtils.generateTime(DURATION);

				// These steps run only once the tab host exists. When nothing is playing, newmedia
				// is raised. During playback, only the offset is handed over. Either way, tab 0 is
				// shown.
				if (IntroActivity.tabHost != null) {
					if (!IntroActivity.isplaying) {
						IntroActivity.newmedia = true;
					} else {
						if (IntroActivity.isplaying) {
							IntroActivity.OFFSET = OFFSET;
						}
					}

					IntroActivity.tabHost.setCurrentTab(0);
				}

			}
		});

	}

	@Override
	protected void onResume() {
		// Each resume re-reads the preferences, reopens the database and rebuilds the list. On
		// first start this runs right after onCreate, so the setup happens twice and the first
		// adapter's cursor is closed when its replacement is made.
		Intializations();
		initViews();
		displayListView();

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}

/*
 * Shows one category's index entries from the encrypted database 50 at a time and offers actions
 * on a tapped entry. onCreate wires the views and menus and then calls Start_Search, which sets
 * the page bounds istart and iend and runs BackgroundAsyncTask. That task joins each category row
 * with its sheekh, book, chapter and content lookups into RowData, then swaps the results into
 * ROWS, the list behind the ListView adapter, and sets Next and Previous visibility. Tapping a row
 * copies its fields into activity fields and opens the icon context menu, whose handler plays,
 * favourites or shares that entry.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvotix.audio.ency.Helpers.data.IconContextMenu;
import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;
import lanvotix.audio.ency.Helpers.main.Utilities;
import lanvotix.audio.ency.Helpers.search.CustomAdapter;
import lanvotix.audio.ency.Helpers.search.RowData;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import io.vov.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class Selected_Class_Activity extends Activity {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog. The four action ids below are
	 * the values the context menu reports back to its click handler.
	 */
	private final int CONTEXT_MENU_ID = 1;
	private IconContextMenu iconContextMenu = null;
	private final int MENU_ITEM_1_ACTION = 1, MENU_ITEM_2_ACTION = 2,
			MENU_ITEM_3_ACTION = 3, MENU_ITEM_4_ACTION = 4;

	private TextView TextView02, txt_result;
	private Button nextresult, prevresult;

	/**
	 * istart is the inclusive first index of the current page and iend the exclusive end.
	 * doInBackground lowers iend to the cursor position when fewer rows remain.
	 */
	private int istart, iend, CODE, SEQ, OFFSET, DURATION, CAT_ID;
	private String URL, link, TITLE, SHEEKH, BOOK, CHAPTER, TAF, TXT;
	/**
	 * Page size used both for the step of Next and Previous and for the visibility test in
	 * onPostExecute.
	 */
	private static int RESULT_PER_PAGE = 50;

	private RowData row;

	private Utilities utils;

	/**
	 * Same list instance the CustomAdapter is built on, so its contents are replaced in place
	 * rather than reassigned.
	 */
	private ArrayList<RowData> ROWS = new ArrayList<RowData>();

	private CustomAdapter lvAdapter;

	private NewDataDbAdapter dbHelper;

	private ProgressBar progressBar;

	private ListView ls2;

	private SharedPreferences lanvotix_2;

	/**
	 * Reset by Start_Search so that each finished load calls listclicks exactly once.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle b) {

		super.onCreate(b);

		setContentView(R.layout.favorites);

		// Order matters: the context menu must exist before setListeners registers its handler,
		// and the views must be found before Appearance styles them. The first search runs last
		// because its task touches those views.
		Intializations();

		itializecontextmenu();

		initViews();

		Appearance();

		setListeners();

		Start_Search(0, RESULT_PER_PAGE);

	}

	private void Intializations() {
		// SQLCipher needs its native libraries loaded before the database adapter can open the
		// encrypted file.
		SQLiteDatabase.loadLibs(this);
		lanvotix_2 = getSharedPreferences("lanvotix", MODE_PRIVATE);
		this.dbHelper = NewDataDbAdapter.getInstance(this);
		this.dbHelper.open("DB_PASSWORD_PLACEHOLDER");
		utils = new Utilities();
		
			// Base that Pasre_URL prepends to every stored relative path. A saved preference
			// overrides the default.
			link = lanvotix_2.getString("link",
					"http://www.audio-archive.example/download/audios/");
		
		lvAdapter = new CustomAdapter(this, ROWS);
		Intent i = getIntent();
		// Category whose entries are listed. It falls back to 0 when the extra is absent.
		CAT_ID = i.getIntExtra("CATID", 0);

	}

	private void itializecontextmenu() {

		Resources res = getResources();
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);

		// Insertion order fixes the order in which the four actions appear in the dialog.
		iconContextMenu.addItem(res, "تشغيل المادة الصوتية", MENU_ITEM_1_ACTION);
		iconContextMenu
				.addItem(res, "إضافة إلى المفضلة", MENU_ITEM_2_ACTION);
		iconContextMenu.addItem(res, "مشاركة الفهرس فقط", MENU_ITEM_3_ACTION);
		iconContextMenu.addItem(res, "مشاركة الفهرس والتفريغ", MENU_ITEM_4_ACTION);
		
	}

	private void initViews() {
		TextView02 = (TextView) findViewById(R.id.TextView02);
		nextresult = (Button) findViewById(R.id.nextresult);
		prevresult = (Button) findViewById(R.id.prevresult);
		ls2 = (ListView) findViewById(R.id.listView1);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		txt_result = (TextView) findViewById(R.id.txt_result);
	}

	private void Appearance() {

		TextView02.setTypeface(Typeface.createFromAsset(getAssets(),
				"font2.ttf"), Typeface.NORMAL);

		TextView02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		txt_result.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"),
				Typeface.NORMAL);
		txt_result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		nextresult.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"),
				Typeface.NORMAL);
		nextresult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		prevresult.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"),
				Typeface.NORMAL);
		prevresult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		progressBar.setProgress(0);

	}

	private void setListeners() {
		nextresult.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Next is only visible when the last load filled a whole page. At that point iend
				// equals istart plus 50, so both bounds move forward together, for example from
				// (50,100) to (100,150).
				Start_Search(istart + RESULT_PER_PAGE, iend + RESULT_PER_PAGE);

			}
		});

		prevresult.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// the previous page always ends where the current one starts
				Start_Search(istart - RESULT_PER_PAGE, istart);

			}
		});

		ls2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Copies the tapped row into activity fields because the menu handler runs later
				// and reads them from there.
				CODE = ROWS.get(position).getCODE();
				SEQ = ROWS.get(position).getSEQ();
				SHEEKH = ROWS.get(position).getSHEEKH();
				BOOK = ROWS.get(position).getBOOKNAME();
				CHAPTER = ROWS.get(position).getCHAPTER();
				OFFSET = ROWS.get(position).getOFFSET();
				DURATION = ROWS.get(position).getDURATION();
				URL = ROWS.get(position).getURL();
				// Source text reused by both share actions. Offset and duration are formatted by
				// Utilities, and the link comes from Pasre_URL.
				TITLE = SHEEKH + "\n" + BOOK + "\n" + CHAPTER + "\n"
						+ "بداية المقطع: "
						+ utils.milliSecondsToTimer(OFFSET) + "\n" + "المدة: "
						+ utils.milliSecondsToTimer(DURATION) + "\n"
						+ "الوصلة: " + Pasre_URL(URL);
				TXT = ROWS.get(position).getTXT();
				TAF = ROWS.get(position).getTAF();

				// Android calls onCreateDialog once for this id and reuses the built dialog on
				// later taps.
				showDialog(CONTEXT_MENU_ID);
			}
		});

		iconContextMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					@Override
					public void onClick(int menuId) {

						switch (menuId) {
						case MENU_ITEM_1_ACTION:
							
							SharedPreferences lanvotix_2 = getSharedPreferences("lanvotix", MODE_PRIVATE);
							SharedPreferences.Editor editor_2 =lanvotix_2.edit();
							editor_2.putInt("CODE", CODE);
							editor_2.putString("TITLE",
									SHEEKH + " - " + BOOK + " - " + CHAPTER);
							editor_2.putString("URL", URL);
							editor_2.putInt("OFFSET", OFFSET);
							editor_2.putInt("DURATION", DURATION);
							editor_2.putInt("TYPE", 2);
							editor_2.putString("TXT", TXT);
							editor_2.putString("TAF", TAF);
							// Writes the playback selection synchronously, before the static
							// fields are set and the tab switches.
							editor_2.commit();
							
							// Html.fromHtml renders the markup in TXT to plain text before TAF is
							// appended.
							IntroActivity.mytxt= Html.fromHtml(TXT)+ "\n\n" +TAF;
							IntroActivity.stime ="التوقيت: "+StringUtils.generateTime(OFFSET);
							IntroActivity.etime ="المدة: "+StringUtils.generateTime(DURATION);
					    	
								// The tab switch happens only when the tab host exists. The
								// newmedia flag is raised first so the flag is already set when
								// tab 0 is shown.
								if (IntroActivity.tabHost != null) {
									IntroActivity.newmedia = true;
									IntroActivity.tabHost.setCurrentTab(0);

								} 
							
						
							break;
						case MENU_ITEM_2_ACTION: {

							// Passes this entry's code and sequence with flag 1 to the database
							// adapter's favourite update.
							dbHelper.updatebyFAV(CODE, SEQ, 1);
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"تم إضافة الفهرس إلى المفضلة",
									Toast.LENGTH_LONG);
							toast.show();

							break;
						}
						case MENU_ITEM_3_ACTION: {

							// Shares only the text and source block as plain text. The fourth
							// action also adds TAF.
							Intent sendIntent1 = new Intent();
							sendIntent1.setAction(Intent.ACTION_SEND);
							sendIntent1.putExtra(Intent.EXTRA_TEXT, TXT + "\n"
									+ "المصدر: " + "\n" + TITLE);
							sendIntent1.setType("text/plain");
							startActivity(sendIntent1);

							break;
						}
						case MENU_ITEM_4_ACTION: {

							Intent sendIntent2 = new Intent();
							sendIntent2.setAction(Intent.ACTION_SEND);
							sendIntent2.putExtra(Intent.EXTRA_TEXT, TXT + "\n"
									+ TAF + "\n" + "المصدر: " + "\n" + TITLE);
							sendIntent2.setType("text/plain");
							startActivity(sendIntent2);

							break;
						}
						default:

						}
					}
				});
	}

	// Tasks

	public class BackgroundAsyncTask extends AsyncTask<String, Void, Void> {

		/**
		 * Per-row lookup cursors and scratch values. They are reopened and closed for every row in
		 * the loop.
		 */
		private Cursor book, chp, cont, sh;
		private int duration, offset, fav;
		private String Line, tafreeg;
		Cursor class_cursor;
		/**
		 * Rows are collected here off the UI thread and copied into ROWS only in onPostExecute, so
		 * the adapter's list never changes from the background thread.
		 */
		ArrayList<RowData> ROWS_NEW = new ArrayList<RowData>();

		@Override
		protected Void doInBackground(String... params) {
			class_cursor = dbHelper.ContentCatBy_CATEGORY_ID(CAT_ID);

			// Positions the cursor on the first row of the requested page.
			if (class_cursor != null)
				class_cursor.moveToPosition(istart);

			for (int i = istart; i < iend; i++) {
				
				// Once the cursor passes the last row, the remaining iterations do nothing. With
				// 120 rows and a page (100,150), only indexes 100 to 119 are read.
				if (class_cursor.getPosition() < class_cursor.getCount()
						&& class_cursor.getPosition() >= 0) {
					cont = dbHelper.ContentsBy_CAT(class_cursor.getInt(class_cursor.getColumnIndex("Code")), class_cursor.getInt(class_cursor
									.getColumnIndex("Seq")));
					sh = dbHelper.SheekhBy_SHEEKH_ID(class_cursor.getInt(class_cursor.getColumnIndex("Sheekh_id")));
					// Book lookup uses the sheekh id together with the book id.
					book = dbHelper.BooksBy_BOOK_ID(class_cursor.getInt(class_cursor.getColumnIndex("Sheekh_id")), class_cursor.getInt(class_cursor.getColumnIndex("Book_id")));
					chp = dbHelper
							.ChaptersBy_CODE(class_cursor.getInt(class_cursor
									.getColumnIndex("Code")));

					// These are activity fields reused as scratch. Clearing them keeps a failed
					// lookup from inheriting the previous row's values, and it leaves them holding
					// the last row's values until the next tap.
					SHEEKH = "";
					BOOK = "";
					URL =  "";
					CHAPTER = "";
					offset = 0;
					duration = 0;
					Line = "";
					tafreeg = "";
					fav = 0;

					if (sh.getCount() > 0) {
						SHEEKH = sh.getString(sh.getColumnIndex("Sheekh_name"));
					}
					if (book.getCount() > 0) {
						BOOK = book.getString(book.getColumnIndex("Book_name"));
					}
					if (chp.getCount() > 0) {
						// Builds the relative media path as Path/FileName.filetype, for example
						// dir/f01.mp3.
						URL = chp.getString(chp.getColumnIndex("Path"))
								+ "/"
								+ chp.getString(chp.getColumnIndex("FileName"))
								+ "."
								+ chp.getString(chp.getColumnIndex("filetype"));

						CHAPTER = chp.getString(chp.getColumnIndex("Title"))
								+ "(" + chp.getString(chp.getColumnIndex("FileName")) + ")";
								
					}
					if (cont.getCount() > 0) {
						offset = cont.getInt(cont.getColumnIndex("Offset"));
						duration = cont.getInt(cont.getColumnIndex("duration"));
						Line = cont.getString(cont.getColumnIndex("Line"));
						tafreeg = cont.getString(cont.getColumnIndex("Tafreeg"));
						fav = cont.getInt(cont.getColumnIndex("fav"));
					}
					cont.close();
					sh.close();
					book.close();
					chp.close();

					// The loop index i is stored as the row's position within the whole category.
					row = new RowData(i, class_cursor.getInt(class_cursor.getColumnIndex("Code")),
							class_cursor.getInt(class_cursor
									.getColumnIndex("Seq")), SHEEKH,
							BOOK, CHAPTER, offset, duration, Line,
							tafreeg, URL, fav, "");
					ROWS_NEW.add(row);

					class_cursor.moveToNext();

				}

			}

			// Sets iend to one past the last row read. In the 120-row example it becomes 120, so
			// the label shows 101 to 120.
			iend = class_cursor.getPosition();

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Disables both buttons while loading so that no second search overlaps this one.
			progressBar.setProgress(0);
			progressBar.setMax(100);
			ROWS_NEW.clear();
			ls2.setAdapter(null);
			ls2.setVisibility(View.GONE);
			ls2.setEnabled(true);
			progressBar.setVisibility(View.VISIBLE);
			nextresult.setEnabled(false);
			prevresult.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (ROWS_NEW.isEmpty()) {
				ls2.setEnabled(false);
				progressBar.setVisibility(View.GONE);
			}
			// Refills the adapter's own list rather than replacing it, so listclicks can notify
			// and reattach the same adapter.
			ROWS.clear();
			ROWS.addAll(ROWS_NEW);
			progressBar.setVisibility(View.GONE);

			// An iend of RESULT_PER_PAGE or less means the first page. Previous
			// appears only past the first page, and Next only while rows remain beyond iend.
			if (iend > RESULT_PER_PAGE && iend < class_cursor.getCount()) {
				nextresult.setVisibility(View.VISIBLE);
				prevresult.setVisibility(View.VISIBLE);
			} else if (iend <= RESULT_PER_PAGE && iend == class_cursor.getCount()) {
				nextresult.setVisibility(View.INVISIBLE);
				prevresult.setVisibility(View.INVISIBLE);
			} else if (iend <= RESULT_PER_PAGE && iend < class_cursor.getCount()) {
				nextresult.setVisibility(View.VISIBLE);
				prevresult.setVisibility(View.INVISIBLE);
			} else if (iend > RESULT_PER_PAGE && iend == class_cursor.getCount()) {
				nextresult.setVisibility(View.INVISIBLE);
				prevresult.setVisibility(View.VISIBLE);
			}

			BackgroundAsyncTask.this.cancel(true);

			// The adapter was detached in onPreExecute. This reattaches it once per load.
			if (count == 0) {
				count++;
				listclicks();
			}

			nextresult.setEnabled(true);
			prevresult.setEnabled(true);
			ls2.setVisibility(View.VISIBLE);

			// Reads the total before the category cursor is closed on the next statement.
			if (class_cursor.getCount() >0)
			txt_result.setText(" الفهارس من"
					+ String.valueOf(istart + 1) + " إلى " + iend
					+ "\n" + "مجموع الفهارس: "
					+ class_cursor.getCount());
			else
				txt_result.setText("لا توجد فهارس لهذا الصنف!");
			class_cursor.close();
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}
	}

	private void Start_Search(Integer start, Integer end) {
		count = 0;
		istart = start;
		iend = end;
		new BackgroundAsyncTask().execute("0");
	}

	private void listclicks() {
		lvAdapter.notifyDataSetChanged();
		ls2.setAdapter(lvAdapter);
	}

	private String Pasre_URL(String url) {

		try {

			// stored paths use backslashes as separators
			url = url.replaceAll("\\\\", "/");

			// After backslashes become slashes, a path such as a\b c.mp3 is appended to link.
			URL truehttpurl = new URL(link + url);

			// The multi-argument URI constructor percent-encodes illegal characters, so the space
			// above becomes %20 in the returned string.
			URI uri = new URI(truehttpurl.getProtocol(),
					truehttpurl.getUserInfo(), truehttpurl.getHost(),
					truehttpurl.getPort(), truehttpurl.getPath(),
					truehttpurl.getQuery(), truehttpurl.getRef());

			url = uri.toURL().toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (URISyntaxException e) {
			e.printStackTrace();

		}

		// On a parse error this returns the slash-converted relative path without the link prefix.
		return url;

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Builds the icon menu dialog for the context-menu id. Other ids go to the default
		// handling.
		switch (id) {
		case CONTEXT_MENU_ID:
			return iconContextMenu.createMenu("خيارات الفهرس");
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}

/*
 * Shows a paged list of favorite entries read from a SQLCipher database, and lets the user play,
 * unfavorite, or share a chosen entry. onCreate prepares preferences, the database, the context
 * menu, the views and the listeners, then loads the first page. Start_Search sets the window
 * [istart, iend) and runs BackgroundAsyncTask. That task builds RowData rows off the UI thread,
 * then swaps them into ROWS and updates the paging buttons and the label. A row tap copies that
 * row into activity fields, which the icon context menu's actions then read. Those actions write
 * playback data to preferences and IntroActivity statics, or reload the list after edits.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import lanvotix.audio.ency.Helpers.data.IconContextMenu.IconContextMenuOnClickListener;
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

public class Favorite_Activity  extends Activity
{

	/**
	 * The private "lanvotix" preferences, which supply the database path and the base link for
	 * building download URLs.
	 */
	private SharedPreferences lanvotix_2;

	private TextView TextView02;

	private NewDataDbAdapter dbHelper;

	private Button nextresult, prevresult;
	private ListView ls2;
	private ProgressBar progressBar;
	private TextView txt_result;
	private Utilities utils;
	private CustomAdapter lvAdapter;
	/**
	 * Used both as the showDialog id and as the IconContextMenu id, so onCreateDialog can
	 * recognize the menu.
	 */
	private final int CONTEXT_MENU_ID = 1;
	private IconContextMenu iconContextMenu = null;
	private final int MENU_ITEM_1_ACTION = 1;
	private final int MENU_ITEM_2_ACTION = 2;
	private final int MENU_ITEM_3_ACTION = 3;
	private final int MENU_ITEM_4_ACTION = 4;
	private final int MENU_ITEM_5_ACTION = 5;
	private RowData row;
	/**
	 * Backing list of lvAdapter, passed by reference. onPostExecute refills it in place instead of
	 * replacing it, so the adapter keeps seeing the same list.
	 */
	private ArrayList<RowData> ROWS = new ArrayList<RowData>();
	private static int RESULT_PER_PAGE = 50;
	/**
	 * istart and iend bound the half-open cursor window being shown. count makes onPostExecute
	 * attach the adapter only once per load.
	 */
	private int istart, iend, count = 0;
	/**
	 * Details of the last tapped row, read by the context-menu actions. doInBackground also uses
	 * SHEEKH, BOOK, CHAPTER and URL as scratch while building rows.
	 */
	private int SEQ, CODE,OFFSET,DURATION;
	private String BOOK, CHAPTER, SHEEKH, TITLE, URL,TXT,TAF;
	private String link;
	/**
	 * The call order matters: the menu must exist before setListeners attaches its click handler,
	 * and the views must be found before they are styled or given listeners. The first page covers
	 * positions 0 to 50.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		Intializations();
		itializecontextmenu();		
		initViews();
		Appearance();
		setListeners();
		Start_Search(0, RESULT_PER_PAGE);

	}

	private void Intializations()
	{
		lanvotix_2=getSharedPreferences("lanvotix", MODE_PRIVATE);
		// The SQLCipher native libraries must be loaded before the database is opened.
		SQLiteDatabase.loadLibs(this);
		// Assigns the static path from preferences before the adapter instance is fetched and
		// opened. It falls back to an empty string when no "path" is stored.
		NewDataDbAdapter.PATH=lanvotix_2.getString("path", "");
		dbHelper = NewDataDbAdapter.getInstance(this);
		dbHelper.open("DB_KEY_PLACEHOLDER");
		utils = new Utilities();
		// Base prefix that Pasre_URL puts before each relative chapter path.
		link=lanvotix_2.getString("link", "http://audio-library.example/download/audios/");
		lvAdapter = new CustomAdapter(this, ROWS);
	}
	private void itializecontextmenu()
	{
		Resources res = getResources();
		// The item ids are not in display order: item 5 (remove all) is shown third.
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		iconContextMenu.addItem(res,"تشغيل المادة الصوتية", MENU_ITEM_1_ACTION);
		iconContextMenu.addItem(res,"حذف من المفضلة", MENU_ITEM_2_ACTION);
		iconContextMenu.addItem(res,"حذف الكل من المفضلة", MENU_ITEM_5_ACTION);
		iconContextMenu.addItem(res,"مشاركة الفهرس فقط", MENU_ITEM_3_ACTION);
		iconContextMenu.addItem(res,"مشاركة الفهرس والتفريغ", MENU_ITEM_4_ACTION);
	}
	private void initViews()
	{
		TextView02 = (TextView) findViewById(R.id.TextView02);
		nextresult = (Button) findViewById(R.id.nextresult);
		prevresult = (Button) findViewById(R.id.prevresult);
		ls2 = (ListView) findViewById(R.id.listView1);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		txt_result = (TextView) findViewById(R.id.txt_result);
	}
	private void Appearance()
	{
		TextView02.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		TextView02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txt_result.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		txt_result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nextresult.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		nextresult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		prevresult.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		prevresult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		progressBar.setProgress(0);
	}
	private void setListeners() {

		nextresult.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Moves both ends forward one page. With 120 favorites the windows go [0,50), then
				// [50,100), then [100,150), and doInBackground trims the last one to 120.
				Start_Search(istart + RESULT_PER_PAGE, iend + RESULT_PER_PAGE);
			}
		});
		prevresult.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// the previous page always ends where the current one starts
				Start_Search(istart - RESULT_PER_PAGE, istart);
			}
		});
		// arg2 is the position in ROWS. TITLE joins sheekh, book, chapter, formatted offset and
		// duration, and the resolved URL, and the share actions use it as the source text.
		ls2.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				CODE = ROWS.get(arg2).getCODE();
				SEQ = ROWS.get(arg2).getSEQ();
				SHEEKH = ROWS.get(arg2).getSHEEKH();
				BOOK = ROWS.get(arg2).getBOOKNAME();
				CHAPTER = ROWS.get(arg2).getCHAPTER();
				OFFSET = ROWS.get(arg2).getOFFSET();
				DURATION = ROWS.get(arg2).getDURATION();
				URL = ROWS.get(arg2).getURL();
				TITLE = SHEEKH + "\n" + BOOK + "\n" + CHAPTER + "\n" + "بداية المقطع: " + utils.milliSecondsToTimer(OFFSET) + "\n" + "المدة: " + utils.milliSecondsToTimer(DURATION) + "\n" + "الوصلة: "+ Pasre_URL(URL);
				TXT=ROWS.get(arg2).getTXT();
				TAF=ROWS.get(arg2).getTAF();
				// Opens the dialog that onCreateDialog builds for this id.
				showDialog(CONTEXT_MENU_ID);
			}
		});
		iconContextMenu.setOnClickListener( new IconContextMenuOnClickListener()
		{
			public void onClick(int menuId)
			{
				switch (menuId)
				{
				case MENU_ITEM_1_ACTION:
					// Stores the selection under the keys the player reads, with TYPE set to 2.
					SharedPreferences lanvotix_1=getSharedPreferences("lanvotix", MODE_PRIVATE);
					Editor editor = lanvotix_1.edit();
					editor.putInt("CODE", CODE);
					editor.putString("TITLE", SHEEKH + " - " + BOOK + " - " + CHAPTER);
					editor.putString("URL", URL);
					editor.putInt("OFFSET",OFFSET);
					editor.putInt("DURATION", DURATION);
					editor.putInt("TYPE",2);
					editor.putString("TXT", TXT);
					editor.putString("TAF", TAF);
					// The playback details are committed to the "lanvotix" preferences first. The
					// player tab is then selected only when the tab host exists.
					editor.commit();
					// TXT is rendered as HTML to plain text, then TAF is appended unchanged.
					IntroActivity.mytxt=Html.fromHtml(TXT)+"\n\n" + TAF;
					IntroActivity.stime = "التوقيت: "+ StringUtils.generateTime(OFFSET);
					IntroActivity.etime = "المدة: "+ StringUtils.generateTime(DURATION);
					if(IntroActivity.tabHost!=null)
					{
						IntroActivity.newmedia=true;
						IntroActivity.tabHost.setCurrentTab(0);
					}
					break;
				case MENU_ITEM_2_ACTION:
					// Reloads with the current istart and iend after resetting count, so the
					// adapter is attached again.
					dbHelper.updatebyFAV(CODE, SEQ , 0);
					Toast.makeText(getApplicationContext(), "تم حذف الفهرس من المفضلة",Toast.LENGTH_LONG).show();
					count=0;
					new BackgroundAsyncTask().execute("0");
					break;
				case MENU_ITEM_5_ACTION:
					dbHelper.updatebyAllFAV();
					Toast.makeText(getApplicationContext(), "تم حذف كل الفهارس من المفضلة",Toast.LENGTH_LONG).show();
					count=0;
					new BackgroundAsyncTask().execute("0");
					break;
				case MENU_ITEM_3_ACTION:
					// TITLE comes from the last row tap, which always happens before this menu is
					// shown.
					Intent sendIntent_IND = new Intent();
					sendIntent_IND.setAction(Intent.ACTION_SEND);
					sendIntent_IND.putExtra(Intent.EXTRA_TEXT, TXT +"\n" + "المصدر: "+ "\n" + TITLE);
					sendIntent_IND.setType("text/plain");
					startActivity(sendIntent_IND);
					break;
				case MENU_ITEM_4_ACTION:
					Intent sendIntent_TAF = new Intent();
					sendIntent_TAF.setAction(Intent.ACTION_SEND);
					sendIntent_TAF.putExtra(Intent.EXTRA_TEXT, TXT +"\n" + TAF+"\n" + "المصدر: "+ "\n" + TITLE);
					sendIntent_TAF.setType("text/plain");
					startActivity(sendIntent_TAF);
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Resets count so the coming onPostExecute attaches the adapter again. The "0" argument is not
	 * read by doInBackground.
	 */
	private void Start_Search(Integer start, Integer end)
	{
		count = 0;
		istart = start;
		iend = end;
		new BackgroundAsyncTask().execute("0");
	}
	/**
	 * This is needed after every load because onPreExecute detaches the adapter from the list.
	 */
	private void listclicks() {
		

		lvAdapter.notifyDataSetChanged();
		ls2.setAdapter(lvAdapter);
	}
	public class BackgroundAsyncTask extends AsyncTask<String, Void, Void> {
		/**
		 * Rows are collected here away from the UI thread and copied into ROWS only in
		 * onPostExecute, so the adapter's list changes only on the UI thread.
		 */
		ArrayList<RowData> ROWS_NEW = new ArrayList<RowData>();
		Cursor cur, sh, book, chp;

		protected void onPostExecute(Void nul) {
			// An empty page leaves the list disabled so nothing can be tapped.
			if (ROWS_NEW.isEmpty())
			{
				ls2.setEnabled(false);
				progressBar.setVisibility(View.GONE);
			}
			ROWS.clear();
			ROWS.addAll(ROWS_NEW);
			progressBar.setVisibility(View.GONE);
			// An iend of RESULT_PER_PAGE or less means the first page, so previous stays hidden
			// there. Next shows only while iend is below the total.
			if ((iend > RESULT_PER_PAGE) && (iend < cur.getCount()))
			{
				// Example with 120 favorites: on page two iend is 100, which is above 50 and below
				// 120, so both buttons show.
				nextresult.setVisibility(View.VISIBLE);
				prevresult.setVisibility(View.VISIBLE);
			} else if ((iend <= RESULT_PER_PAGE) && (iend == cur.getCount()))
			{
				// Example with 30 favorites: the loop stops at 30, so iend is 30, which is 50 or
				// less and equals the count, so both buttons are hidden.
				nextresult.setVisibility(View.INVISIBLE);
				prevresult.setVisibility(View.INVISIBLE);
			} else if ((iend <= RESULT_PER_PAGE) && (iend < cur.getCount()))
			{
				nextresult.setVisibility(View.VISIBLE);
				prevresult.setVisibility(View.INVISIBLE);
			} else if ((iend > RESULT_PER_PAGE) && (iend == cur.getCount()))
			{
				nextresult.setVisibility(View.INVISIBLE);
				prevresult.setVisibility(View.VISIBLE);
			}
			cancel(true);
			if (count == 0)
			{
				count = count + 1;
				listclicks();
			}
			nextresult.setEnabled(true);
			prevresult.setEnabled(true);
			ls2.setVisibility(View.VISIBLE);
			if (cur.getCount() > 0) {
				// Shows a 1-based range. For the window [50,100) the label reads 51 to 100.
				txt_result.setText(" الفهارس المفضلة من" + String.valueOf(istart + 1)
						+ " إلى " + iend + "\n"+"مجموع الفهارس: "+ cur.getCount());
			} else {
				txt_result.setText("لا توجد فهارس مفضلة!");
			}
			// The cursor stays open until here because the button checks and the label need its
			// count.
			cur.close();
		}
		@Override
		protected void onPreExecute() {
			// Disabling the buttons and hiding the list stops a new page from being requested
			// while a load runs.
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
		protected void onProgressUpdate(Void... unsued) {
		}
		protected Void doInBackground(String... aurl) {
			cur = dbHelper.ContentsBy_FAV(1);
			// If istart lies outside the cursor's range, moveToPosition leaves the position at -1
			// or at the count, and the check below then skips every iteration.
			cur.moveToPosition(istart);
			for (int i=istart;i<iend;i++)
			{
				// Once the cursor passes its last row, the remaining iterations do nothing, so a
				// short final page ends early.
				if((cur.getPosition() < cur.getCount()) && (cur.getPosition() >= 0))
				{
					// The book lookup takes both the sheekh id and the book id. The chapter lookup
					// takes the entry's Code.
					sh = dbHelper.SheekhBy_SHEEKH_ID(cur.getInt(cur.getColumnIndex("Sheekh_id")));
					book = dbHelper.BooksBy_BOOK_ID(cur.getInt(cur.getColumnIndex("Sheekh_id")), cur.getInt(cur.getColumnIndex("Book_id")));
					chp = dbHelper.ChaptersBy_CODE(cur.getInt(cur.getColumnIndex("Code")));
					sh.moveToFirst();
					book.moveToFirst();
					chp.moveToFirst();
					// Clearing these first means a lookup with no rows gives empty text instead of
					// the previous row's values.
					SHEEKH = ""; BOOK = ""; URL = ""; CHAPTER = "";
					if (sh.getCount() > 0){SHEEKH = sh.getString(sh.getColumnIndex("Sheekh_name"));}
					if (book.getCount() > 0){BOOK = book.getString(book.getColumnIndex("Book_name"));}
					if (chp.getCount() > 0){
						// A relative path, for example Path "a", FileName "b" and filetype "mp3"
						// give "a/b.mp3".
						URL = chp.getString(chp.getColumnIndex("Path")) + "/"+ chp.getString(chp.getColumnIndex("FileName")) + "." + chp.getString(chp.getColumnIndex("filetype"));
						CHAPTER = chp.getString(chp.getColumnIndex("Title")) + "(" + chp.getString(chp.getColumnIndex("FileName")) + ")";}
					sh.close();
					book.close();
					chp.close();
					// The first argument is the absolute cursor position i, not the index within
					// the page.
					row = new RowData(i, 
							cur.getInt(cur.getColumnIndex("Code")),
							cur.getInt(cur.getColumnIndex("Seq")),
							SHEEKH,
							BOOK,
							CHAPTER,
							cur.getInt(cur.getColumnIndex("Offset")),
							cur.getInt(cur.getColumnIndex("duration")),
							cur.getString(cur.getColumnIndex("Line")),
							cur.getString(cur.getColumnIndex("Tafreeg")),
							URL,
							0,"");
					ROWS_NEW.add(row);
					cur.moveToNext();
				}

			}
			// the page actually ends where the cursor stopped
			iend = cur.getPosition();
			return null;
		}
	}
	/**
	 * Converts backslashes to slashes, puts link in front, then rebuilds the result through the
	 * multi-argument URI constructor, which percent-encodes characters such as spaces. On a parse
	 * failure it returns only the slash-converted relative path, without link.
	 */
	private String Pasre_URL(String URL1)
	{

		try
		{
			URL1=URL1.replaceAll("\\\\", "/");
			URL url = new URL(link+URL1);
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			url = uri.toURL();
			URL1=url.toString();
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (URISyntaxException e)
		{

			e.printStackTrace();
		}
		return URL1;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == CONTEXT_MENU_ID)
		{
			return iconContextMenu.createMenu("خيارات الفهرس");
		} else {
			return super.onCreateDialog(id);
		}
	}
	protected void onResume() {
		super.onResume();
	}
	protected void onDestroy() {
		super.onDestroy();
	}


}

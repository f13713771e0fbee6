/*
 * An Android screen that searches the indexed audio transcripts in an SQLCipher database and lists
 * 50 hits per page. Each search button, Enter key or suggestion pick resets the paging window and
 * starts a BackgroundAsyncTask. The task queries dbHelper by the chosen method and scope and reads
 * cursor positions istart up to iend into RowData. Its post-execute step swaps those rows into
 * ROWS and sets the next/previous buttons. A popup tree stores selected books in the database's
 * Selection column, and a per-result dialog plays, favourites or shares the hit through preference
 * and static IntroActivity fields.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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
import java.util.regex.Pattern;

public class Search_Activity extends Activity
{

	/**
	 * Page size. istart and iend bound a half-open window [istart, iend) of result-cursor
	 * positions, so the first page is [0, 50).
	 */
	private static int				RESULT_PER_PAGE = 	50;

	/**
	 * Holds the download prefix "link", the saved type index "METHOD", the '#'-joined search
	 * history "TERMS", and the fields of the item to play.
	 */
	private SharedPreferences		lanvotix_2;

	private Spinner					spinner1, spinner2;
	private ListView				ls2;
	private ProgressBar				progressBar;
	private Button					search_btn;
	private AutoCompleteTextView 		txt;
	private FieldSpinnerAdapter		spinadapter;
	private CustomSpinnerAdapter	typeadapter;
	private TextView 					txt_result, TextView02;
	/**
	 * The list behind lvAdapter, created once with this instance. It changes only by clear and
	 * addAll in onPostExecute, so the adapter always sees the same list object.
	 */
	private ArrayList<RowData> 		ROWS = new ArrayList<RowData>();
	private CustomAdapter			lvAdapter;

	private Button 					nextresult,
	prevresult;

	private String 					searchwords,
	link,
	searchtxt;

	/**
	 * istart is the first cursor position shown. iend is the exclusive end asked for, and
	 * doInBackground replaces it with the position the cursor actually reached. method is the type
	 * spinner index, 0 to 4.
	 */
	private int  			 			iend,
	istart,
	method;

	private RowData					row;

	private NewDataDbAdapter 		dbHelper;

	private ArrayAdapter<String> adapter;

	ArrayList<String> listItems = new ArrayList<String>();

	/**
	 * Set to 0 by every search start and raised to 1 by the first onPostExecute, so listclicks
	 * runs once per finished task.
	 */
	private int count = 0;

	/**
	 * The chosen row's values, copied by the list click for the context menu actions.
	 * doInBackground also reuses SHEEKH, BOOK, CHAPTER and URL as scratch while it builds rows.
	 */
	private int 					CODE,
	DURATION,
	OFFSET,
	SEQ;

	private String 					SHEEKH,
	BOOK,
	CHAPTER,
	URL,
	LINE,
	TITLE,
	TXT,
	TAF;

	private Editor					LanvotixEditor;
	private Utilities				utils;

	/**
	 * Passed to showDialog and matched in onCreateDialog. The MENU_ITEM ids below are the values
	 * the menu listener switches on.
	 */
	private final int				CONTEXT_MENU_ID		= 1;
	private IconContextMenu			iconContextMenu;
	private final int				MENU_ITEM_1_ACTION	= 1;
	private final int				MENU_ITEM_2_ACTION	= 2,
	MENU_ITEM_3_ACTION	= 3,
	MENU_ITEM_4_ACTION	= 4;

	/**
	 * saerchfield comes from the launching intent: 2 adds a first entry for one book, and 1 is the
	 * default. searchtype 1 searches every index and 2 limits the search to the ids in Criterias.
	 */
	private int 					saerchfield,
	searchtype = 1;

	/**
	 * Space-separated ids from the intent, split into Criterias when the single-book entry is
	 * chosen.
	 */
	private String 					searchcriterias;

	/**
	 * Ids that doInBackground joins into a parenthesised list, e.g. {"3","7","9"} becomes
	 * "(3,7,9)" for Contents_Search_Custom.
	 */
	private String[] 				Criterias;

	private MyExpandableListAdapter	mAdapter;

	private ExpandableListView		ExpandList;

	// Arabic diacritics (tashkeel)
	final Pattern					pattern = Pattern.compile("[\u0650\u064d\u064e\u064b\u064f\u064c\u0652\u0651]");

	/**
	 * The order of the init calls matters. FillViews needs method, searchwords and saerchfield
	 * from the earlier steps, and it needs the views found by initViews. setListeners attaches a
	 * listener to the menu that itializecontextmenu has to build first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsearch);
		Intializations();
		itializecontextmenu();
		initIntents();
		initViews();
		Appearance();
		FillViews();
		setListeners();
	}

	private void Intializations() 
	{
		lanvotix_2 = getSharedPreferences("lanvotix", MODE_PRIVATE);
		// Loads SQLCipher's native libraries, which must happen before the encrypted database is
		// opened on the next lines.
		SQLiteDatabase.loadLibs(this);
		dbHelper = NewDataDbAdapter.getInstance(this);
		dbHelper.open("DB_PASSWORD_PLACEHOLDER");
		utils = new Utilities();
		// Prefix that Pasre_URL puts before each relative file path.
		link = lanvotix_2.getString("link", "http://www.audio-library.example/download/audios/");
		// Defaults to 4, the last type entry. FillViews also uses this value as the starting
		// spinner selection.
		method = lanvotix_2.getInt("METHOD", 4);
		// Each stored term ends with '#', e.g. "word1#word2#".
		searchwords = lanvotix_2.getString("TERMS", "");
		lvAdapter = new CustomAdapter(this, ROWS);
	}

	private void itializecontextmenu() 
	{
		Resources res = getResources();
		// Items appear in this order, and each id is handled by the IconContextMenu listener set
		// in setListeners.
		iconContextMenu = new IconContextMenu(this, this.CONTEXT_MENU_ID);
		iconContextMenu.addItem(res, "تشغيل المادة الصوتية", MENU_ITEM_1_ACTION);
		iconContextMenu.addItem(res, "إضافة إلى المفضلة", MENU_ITEM_2_ACTION);
		iconContextMenu.addItem(res, "مشاركة الفهرس فقط", MENU_ITEM_3_ACTION);
		iconContextMenu.addItem(res, "مشاركة الفهرس والتفريغ", MENU_ITEM_4_ACTION);
	}

	private void initIntents()
	{
		// Falls back to 1, the two-entry scope list, when the extra is missing.
		saerchfield = getIntent().getIntExtra("SEARCHFEILD", 1);
		searchcriterias = getIntent().getStringExtra("SEARCHCRITERIA");
	}

	private void initViews()
	{
		spinner1 = (Spinner) findViewById(R.id.spinnerfield);
		spinner2 = (Spinner) findViewById(R.id.spinnertype);
		ls2 = (ListView) findViewById(R.id.listView1);
		txt_result = (TextView) findViewById(R.id.txt_result);
		TextView02 = (TextView) findViewById(R.id.TextView02);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		search_btn = (Button) findViewById(R.id.search_btn);
		txt = (AutoCompleteTextView) findViewById(R.id.myFilter);
		nextresult = (Button) findViewById(R.id.nextresult);
		prevresult = (Button) findViewById(R.id.prevresult);
	}

	private void Appearance()
	{
		txt_result.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		txt_result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		TextView02.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		TextView02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		search_btn.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		search_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txt.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nextresult.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		nextresult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		prevresult.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		prevresult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		progressBar.setProgress(0);
	}

	private void FillViews() 
	{
		String[] spinnerdata,typedata;
		String S1,S2,S3;
		// With 2 the first entry names the book from the intent and is followed by "all" and
		// "custom". With 1 only "all" and "custom" appear, which shifts every position handled in
		// the spinner1 listener.
		if (saerchfield == 2) 
		{
			S1 =  "البحث في: "+getIntent().getStringExtra("BOOKNAME");
			S2 = "بحث في كل الفهارس";
			S3 = "مجال بحث مخصص...";
			spinnerdata = new String[] { S1, S2, S3 };
			spinadapter = new FieldSpinnerAdapter(this, spinnerdata);
		} 
		else if (saerchfield == 1) 
		{
			S2 = "بحث في كل الفهارس";
			S3 = "مجال بحث مخصص...";
			spinnerdata = new String[] { S2, S3 };
			spinadapter = new FieldSpinnerAdapter(this, spinnerdata);
		}

		// Positions 0 to 4 map to the Exact, Parts, Each, Root and Tashkeel modes in
		// doInBackground. CustomSpinnerAdapter disables position 3.
		typedata = new String[] { "بحث مطابق", "أجزاء من النص المدخل",  "كل كلمة بحث مستقل","بحث بجذور الكلمات(قريبا)","بحث بالتشكيل" };

		typeadapter = new CustomSpinnerAdapter(this, typedata);
		spinner2.setAdapter(typeadapter);
		spinner1.setAdapter(spinadapter);
		
		// Restores the saved type. The resulting selection event writes the same value back to
		// METHOD.
		spinner2.setSelection(method);
		// String.split drops trailing empty strings, so "a#b#" gives {"a","b"}, while an empty
		// history gives one empty suggestion {""}.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, searchwords.split("#"));
		this.txt.setAdapter(adapter);
	}

	private void setListeners() 
	{
		search_btn.setOnClickListener(new OnClickListener() 
		{
			
			public void onClick(View v)
			{
				// Empty input starts no search.
				if (txt.getText().toString().equals("")) 
				{
					
				} 
				else
				{
				
					InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(txt.getWindowToken(),0);

					// A new search starts again at page one and lets listclicks record the term.
					count = 0;
					istart=0;
					iend=RESULT_PER_PAGE;
					new BackgroundAsyncTask().execute(txt.getText().toString());
				}
			}
		});

		spinner1.setOnTouchListener(new OnTouchListener() 
		{

			public boolean onTouch(View v, MotionEvent event) 
			{
				// Touching the spinner while the last ("custom") entry is selected moves it to 0
				// first. Picking custom again then counts as a change and reopens the popup,
				// because re-selecting the current item fires no event.
				if(spinner1.getSelectedItemPosition() == spinner1.getCount()-1) 
				{
					spinner1.setSelection(0);
				}
				return false;
			}
		});

		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() 
		{

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Three entries: 0 is the book from the intent, 1 is all indexes, and 2 is a
				// custom choice that opens the popup. Two entries: 0 is all indexes and 1 is
				// custom.
				if (spinner1.getCount() == 3 && position == 0) 
				{
					searchtype = 2;
					// An empty criteria string becomes "0", so Criterias has one element and the
					// query list reads "(0)".
					if (searchcriterias.equals("")) 
				       searchcriterias = "0";
				   	   Criterias = searchcriterias.split(" ");
				} 
				else if (spinner1.getCount() == 3 && position == 1) 
				{
					searchtype = 1;
				} 
				else if (spinner1.getCount() == 3 && position == 2) 
				{
					searchtype = 2;
					showlist();
				} 
				else if (spinner1.getCount() == 2 && position == 0) 
				{
					searchtype = 1;
				} 
				else if (spinner1.getCount() == 2 && position == 1) 
				{
					searchtype = 2;
					showlist();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});

		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() 
		{

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Saved at once, so the next visit starts with the same type.
				method = position;
				LanvotixEditor = lanvotix_2.edit();
				LanvotixEditor.putInt("METHOD", position);
				LanvotixEditor.commit();
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});

		txt.setOnKeyListener(new OnKeyListener() 
		{

			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter runs the same search as the button. Returning false lets the key event go
				// on to the text view.
				if (keyCode == KeyEvent.KEYCODE_ENTER) 
				{
					
					if (txt.getText().toString().equals("")) 
					{

					} 
					else 
					{
						
						InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(txt.getWindowToken(),0);
						
						count = 0;
						istart=0;
						iend=RESULT_PER_PAGE;
						new BackgroundAsyncTask().execute(txt.getText().toString());
					}

				}
				return false;
			}
		});

		txt.setOnItemClickListener(new OnItemClickListener() 
		{

			public void onItemClick(AdapterView<?> a, View v, int position,
					long id)
			{
				
				InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(txt.getWindowToken(),0);

				count = 0;
				istart=0;
				iend=RESULT_PER_PAGE;
				// Searches the picked suggestion text itself. The paging buttons later re-read
				// txt, which the dropdown fills with that text.
				new BackgroundAsyncTask().execute(a.getItemAtPosition(position).toString());
			}
		});


		nextresult.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				// Moves the window forward one page, e.g. iend 50 gives [50, 100). The whole query
				// runs again with the box's current text.
				Start_Search(istart+RESULT_PER_PAGE,iend+RESULT_PER_PAGE);
			}
		});

		prevresult.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				// Goes back from istart rather than from iend, because iend may stop short on a
				// last page. For example, istart 100 and iend 123 give [50, 100).
				Start_Search(istart-RESULT_PER_PAGE,istart);
			}
		});


		ls2.setOnItemClickListener(new OnItemClickListener() 
		{
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				
			    		// position indexes ROWS, which holds only the current page. On the "no
			    		// results" placeholder the list is disabled, so this is not reached.
			    		CODE = ROWS.get(position).getCODE();
						SEQ = ROWS.get(position).getSEQ();
						SHEEKH = ROWS.get(position).getSHEEKH();
						BOOK = ROWS.get(position).getBOOKNAME();
						CHAPTER = ROWS.get(position).getCHAPTER();
						OFFSET = ROWS.get(position).getOFFSET();
						DURATION = ROWS.get(position).getDURATION();
						URL = ROWS.get(position).getURL();
						// Share text: sheekh, book and chapter, then the start time and duration
						// formatted from milliseconds, then the full download link.
						TITLE = SHEEKH
						+ "\n" + BOOK
						+ "\n" + CHAPTER
						+ "\n" + "بداية المقطع: " + utils.milliSecondsToTimer(OFFSET) 
						+ "\n" + "المدة: " + utils.milliSecondsToTimer(DURATION) 
						+ "\n" + "الوصلة: " + Pasre_URL(URL);
						TXT = ROWS.get(position).getTXT();
						TAF = ROWS.get(position).getTAF();
		
						// onCreateDialog builds the menu dialog on first use.
						showDialog(CONTEXT_MENU_ID);
						
			}
		});

		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() 
		{

			public void onClick(int menuId) 
			{
				switch (menuId) 
				{
				// Plays the item. The preference fields are written first, then IntroActivity's
				// static text and time fields are set. Only when its tabHost exists is newmedia
				// raised and tab 0 shown.
				case MENU_ITEM_1_ACTION:
					// The player reads this item from the "lanvotix" preferences. TYPE 2 marks it as
					// coming from search.
					SharedPreferences lanvotix = getSharedPreferences("lanvotix", MODE_PRIVATE);
					SharedPreferences.Editor editor = lanvotix.edit();
					editor.putInt("CODE", CODE);
					editor.putString("TITLE", SHEEKH + " - " + BOOK + " - " + CHAPTER);
					editor.putString("URL", URL);
					editor.putInt("OFFSET", OFFSET);
					editor.putInt("DURATION", DURATION);
					editor.putInt("TYPE", 2);
					editor.putString("TXT", TXT);
					editor.putString("TAF", TAF);
					editor.commit();

					// Html.fromHtml turns the markup in TXT into styled text before it is joined
					// with TAF.
					IntroActivity.mytxt = Html.fromHtml(TXT)+"\n\n"+TAF;
					IntroActivity.stime = "التوقيت: "+ StringUtils.generateTime(OFFSET);
					IntroActivity.etime = "المدة: " + StringUtils.generateTime(DURATION);
					if(IntroActivity.tabHost != null)
					{
						IntroActivity.newmedia = true;
						IntroActivity.tabHost.setCurrentTab(0);
					}
					break;

				case MENU_ITEM_2_ACTION:
					// Sets the fav flag to 1 for the row keyed by CODE and SEQ.
					dbHelper.updatebyFAV(CODE,SEQ,1);
					Toast.makeText(getApplicationContext(), "تم إضافة الفهرس إلى المفضلة", Toast.LENGTH_LONG).show();
					break;
					
				case MENU_ITEM_3_ACTION:
					
					// Shares plain text through the system chooser: the index text and its source.
					// Item 4 adds TAF between them.
					Intent sendIntent_IND = new Intent();
					sendIntent_IND.setAction(Intent.ACTION_SEND);
					sendIntent_IND.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(TXT)+"\n"+"المصدر: \n"+TITLE);
					sendIntent_IND.setType("text/plain");
					startActivity(sendIntent_IND);
					break;

				case MENU_ITEM_4_ACTION:
					
					Intent sendIntent_TAF = new Intent();
					sendIntent_TAF.setAction(Intent.ACTION_SEND);
					sendIntent_TAF.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(TXT)+"\n"+TAF+"\n"+"المصدر: \n"+TITLE);
					sendIntent_TAF.setType("text/plain");
					startActivity(sendIntent_TAF);
					
					break;
				}
			}
		});
	}
	
	/**
	 * Each page runs the full query again from scratch. Resetting count makes onPostExecute
	 * re-attach lvAdapter, which onPreExecute removed.
	 */
	private void Start_Search(Integer start,Integer end)
	{
		count=0;
		istart=start;
		iend = end;
		new BackgroundAsyncTask().execute(txt.getText().toString());
	}

	/**
	 * Runs one search page. Rows collect in ROWS_NEW off the UI thread, and ROWS is touched only
	 * in onPostExecute on the UI thread. cur stays open until onPostExecute has read its count.
	 */
	public class BackgroundAsyncTask extends AsyncTask<String, Void, Void> 
	{
		
		Cursor cur,sh,chp,book;
		ArrayList<RowData> ROWS_NEW = new ArrayList<RowData>();

		/**
		 * Hides and detaches the list while the query runs. It also disables the paging buttons so
		 * they cannot start another task before this one finishes.
		 */
		protected void onPreExecute() 
		{
			progressBar.setProgress(0);
			progressBar.setMax(100);
			ROWS_NEW.clear();
			ls2.setAdapter(null);
			ls2.setVisibility(View.INVISIBLE);
			ls2.setEnabled(true);
			progressBar.setVisibility(View.VISIBLE);
			nextresult.setEnabled(false);
			prevresult.setEnabled(false);
			
		}

		protected Void doInBackground(String... aurl) 
		{
			searchtxt = aurl[0];
			// Builds "(id1,id2,...)" from Criterias, used only when searchtype is 2.
			String s = "(";
			if (searchtype == 2) 
			{
				for(int i=0;i<Criterias.length-1;i++)
				{
					s = s+Criterias[i]+",";
				}
				s = s+Criterias[Criterias.length-1]+")";
			}

			// Methods 0 to 3 strip the same eight diacritic marks that pattern matches before
			// querying. Method 4 keeps them so Tashkeel can match vowelled text.
			switch (method) 
			{
			case 0:
				if (searchtype == 1) 
				{
					cur = dbHelper.Contents_SearchAll("Exact", searchtxt.replaceAll("[\u064E\u064B\u0650\u064D\u064F\u064C\u0652\u0651]", ""));
				}
				else if (searchtype == 2) 
				{
					cur = dbHelper.Contents_Search_Custom("Exact", searchtxt.replaceAll("[\u064E\u064B\u0650\u064D\u064F\u064C\u0652\u0651]", ""), s);
				}
				break;
			case 1:
				if (searchtype == 1) 
				{
					cur = dbHelper.Contents_SearchAll("Parts", searchtxt.replaceAll("[\u064E\u064B\u0650\u064D\u064F\u064C\u0652\u0651]", ""));
				}
				else if (searchtype == 2) 
				{
					cur = dbHelper.Contents_Search_Custom("Parts", searchtxt.replaceAll("[\u064E\u064B\u0650\u064D\u064F\u064C\u0652\u0651]", ""), s);
				}
				break;
			case 2:
				if (searchtype == 1)
				{
					cur = dbHelper.Contents_SearchAll("Each", searchtxt.replaceAll("[\u064E\u064B\u0650\u064D\u064F\u064C\u0652\u0651]", ""));
				}
				else if (searchtype == 2) 
				{
					cur = dbHelper.Contents_Search_Custom("Each", searchtxt.replaceAll("[\u064E\u064B\u0650\u064D\u064F\u064C\u0652\u0651]", ""), s);
				}
				break;
			case 3:
				if (searchtype == 1)
				{
					cur = dbHelper.Contents_SearchAll("Root", searchtxt.replaceAll("[\u064E\u064B\u0650\u064D\u064F\u064C\u0652\u0651]", ""));
				}
				else if (searchtype == 2) 
				{
					cur = dbHelper.Contents_Search_Custom("Root", searchtxt.replaceAll("[\u064E\u064B\u0650\u064D\u064F\u064C\u0652\u0651]", ""), s);
				}
				break;
			case 4:
				if (searchtype == 1)
				{
					cur = dbHelper.Contents_SearchAll("Tashkeel", searchtxt);
				}
				else if (searchtype == 2) 
				{
					cur = dbHelper.Contents_Search_Custom("Tashkeel", searchtxt, s);
				}
				break;

		
			}
			
			// Jumps to the page start only when there are hits. On an empty cursor the loop adds
			// nothing, because the position check below fails.
			if(cur.getCount()>0)
			   cur.moveToPosition(istart);
			for (int i = istart; i < iend; i++) 
			{	
				// Once the cursor runs past the last row, moveToNext leaves the position at
				// getCount(), so the remaining slots are skipped.
				if (cur.getPosition() < cur.getCount() && cur.getPosition() >= 0)
				{
					
					// Each hit needs three lookups, for the sheekh, the book and the chapter. Each
					// one is closed inside the loop, and an empty lookup leaves its field as "".
					sh = dbHelper.SheekhBy_SHEEKH_ID(cur.getInt(cur.getColumnIndex("Sheekh_id")));
					book = dbHelper.BooksBy_BOOK_ID(cur.getInt(cur.getColumnIndex("Sheekh_id")), cur.getInt(cur.getColumnIndex("Book_id")));
					chp = dbHelper.ChaptersBy_CODE(cur.getInt(cur.getColumnIndex("Code")));
					sh.moveToFirst();
					book.moveToFirst();
					chp.moveToFirst();
					SHEEKH = "";
					BOOK = "";
					URL = "";
					CHAPTER = "";
					LINE = cur.getString(cur.getColumnIndex("Line"));
					if (sh.getCount() > 0) 
					{
						SHEEKH = sh.getString(sh.getColumnIndex("Sheekh_name"));

					} 
					if (book.getCount() > 0) 
					{
						BOOK = book.getString(book.getColumnIndex("Book_name"));
					}

					if (chp.getCount() > 0)
					{
						// For example Path "x", FileName "12" and filetype "mp3" give URL
						// "x/12.mp3" and CHAPTER "Title(12)". Pasre_URL later turns backslashes
						// into '/'.
						URL = chp.getString(chp.getColumnIndex("Path"))+"/"
						+chp.getString(chp.getColumnIndex("FileName"))+"."
						+chp.getString(chp.getColumnIndex("filetype"));
						CHAPTER =chp.getString(chp.getColumnIndex("Title"))+"("
						+chp.getString(chp.getColumnIndex("FileName"))+")";
					}	
					sh.close();
					book.close();
					chp.close();

					// The first argument is i, the hit's absolute index in the whole result set,
					// not its index in the page.
					row = new RowData(i, cur.getInt(cur.getColumnIndex("Code")),cur.getInt(cur.getColumnIndex("Seq")), 
					SHEEKH,BOOK, CHAPTER,cur.getInt(cur.getColumnIndex("Offset")),
					cur.getInt(cur.getColumnIndex("duration")),LINE,cur.getString(cur.getColumnIndex("Tafreeg")),
					URL,cur.getInt(cur.getColumnIndex("fav")),searchtxt);
					ROWS_NEW.add(row);
				}
				
						cur.moveToNext();
			}
			
			// iend becomes the position just after the last row read. With 123 hits and istart
			// 100, rows 100 to 122 are read and iend becomes 123.
			iend=cur.getPosition();
			return null;
		}
		
		protected void onProgressUpdate(Void... values)
		{			
		}

		protected void onPostExecute(Void v) 
		{
			// With no hits, one placeholder row shows the term, and the list is disabled so it
			// cannot be clicked.
			if (ROWS_NEW.isEmpty())
			{
				row = new RowData(0,0,0,"لا توجد نتائج بحث","كلمة البحث: "+searchtxt,"",0,0,"","","",0,"");
				ROWS_NEW.add(row);
				ls2.setEnabled(false);
				progressBar.setVisibility(View.GONE);
			} 
			
			ROWS.clear();
			ROWS.addAll(ROWS_NEW);
			progressBar.setVisibility(View.GONE);
			// Picks the buttons from iend and the total. With 123 hits, page one (iend 50) shows
			// only next, page two (100) shows both, and page three (123) shows only previous. With
			// 23 hits (iend 23), or with none (iend 0), both stay hidden.
			if(iend>RESULT_PER_PAGE && iend<cur.getCount())
			{
				nextresult.setVisibility(View.VISIBLE);
				prevresult.setVisibility(View.VISIBLE);
			}	
			else if(iend<=RESULT_PER_PAGE && iend==cur.getCount())
			{
				nextresult.setVisibility(View.INVISIBLE);
				prevresult.setVisibility(View.INVISIBLE);
			}
			else if(iend<=RESULT_PER_PAGE && iend<cur.getCount())
			{
				nextresult.setVisibility(View.VISIBLE);
				prevresult.setVisibility(View.INVISIBLE);
			}
			else if(iend>RESULT_PER_PAGE && iend==cur.getCount())
			{
				nextresult.setVisibility(View.INVISIBLE);
				prevresult.setVisibility(View.VISIBLE);
			}
			cancel(true);
			// Runs once per task to record the term and re-attach the list adapter.
			if (count == 0) 
			{
				count = count + 1;
				listclicks();
			}
			// Re-enables the buttons. Their visibility, set above, decides which ones the user can
			// see.
			nextresult.setEnabled(true);
			prevresult.setEnabled(true);
			ls2.setVisibility(View.VISIBLE);
			// Shows the shown range and the total, e.g. 101 to 123 of 123, counting from 1.
			if(cur.getCount()>0)
			   txt_result.setText(" نتائج البحث  من "+String.valueOf(istart+1)+" إلى "+iend+"\n"+"النتيجة الكلية: "+cur.getCount());
			else
			   txt_result.setText("");
			// The rows hold copies of what was read, so the result cursor can go.
			cur.close();
		}
	}

	/**
	 * Adds the current text to the '#'-joined history only if it is not already a suggestion, then
	 * rebuilds the suggestion adapter. Re-setting lvAdapter is needed because onPreExecute set the
	 * list's adapter to null.
	 */
	private void listclicks() 
	{

		if (adapter.getPosition(txt.getText().toString()) < 0) 
		{
			searchwords = searchwords + txt.getText().toString() + "#";
			LanvotixEditor = lanvotix_2.edit();
			LanvotixEditor.putString("TERMS", searchwords);
			LanvotixEditor.commit();
			searchwords = lanvotix_2.getString("TERMS", "");
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, searchwords.split("#"));
			this.txt.setAdapter(adapter);
		}

		lvAdapter.notifyDataSetChanged();
		ls2.setAdapter(lvAdapter);

	}


	/**
	 * Builds a full link: backslashes become '/', link is put in front, and the multi-argument URI
	 * constructor percent-encodes illegal characters such as spaces. For example "a\b c.mp3"
	 * becomes link + "a/b%20c.mp3". If parsing fails, the slash-fixed relative path is returned
	 * without link.
	 */
	private String Pasre_URL(String URL) 
	{
		URL url = null;
		URI uri = null;

		try 
		{
			URL = URL.replaceAll("\\\\", "/");
			url = new URL(link+URL);
			uri = new URI(url.getProtocol(), url.getUserInfo(),
			url.getHost(), url.getPort(), url.getPath(),
			url.getQuery(), url.getRef());
			url = uri.toURL();
			URL = url.toString();
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (URISyntaxException e) 
		{
			e.printStackTrace();
		}
		return URL;
	}

	/**
	 * With showDialog the Activity caches the returned dialog, so the menu is built once per
	 * activity instance.
	 */
	protected Dialog onCreateDialog(int id)
	{
		switch (id) {
		case CONTEXT_MENU_ID:
			return iconContextMenu.createMenu("خيارات الفهرس");
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Opens a popup where the user ticks sheekhs and books. Ticks are stored in the database's
	 * Selection column, and Criterias is rebuilt from the selected books when the popup closes.
	 */
	private void showlist()
	{

		View popUpView = getLayoutInflater().inflate(R. layout.settings_search_criteria, null); 


		final PopupWindow mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);      
		mpopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0); 
		Cursor mGroupsCursor = dbHelper.AllSheekhs();

		ExpandList = (ExpandableListView)mpopup.getContentView().findViewById(R.id.EXP);
		TextView title = (TextView)mpopup.getContentView().findViewById(R.id.title);

		title.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		mAdapter = new MyExpandableListAdapter(
				mGroupsCursor,

				Search_Activity.this,

				R.layout.group_shaikh_tick, // The ExpandableListView group layout.

				R.layout.txt_child_tick, // The ExpandableListView child layout.

				new String [] // The columnns to bind to the group layout. 

				{

					"Sheekh_name"

				},

				new int [] 

						{

					R.id.ind // The TextView in which to place the group column. 

						},

						new String [] //The columnns to bind to the child layout. 

						{

					"Book_name" 

						},

						new int [] 

								{

					R.id.ind 

					// The TextView in which to place the child column. 

								}

				);

		ExpandList.setAdapter(mAdapter);

		final Button btnCancel = (Button)popUpView.findViewById(R.id.btn_back);	
		final CheckBox clear_checkbox = (CheckBox) popUpView.findViewById(R.id.clear_checkbox);

		TextView txt = (TextView)popUpView.findViewById(R.id.ind);
		txt.setTypeface(IntroActivity.tf, Typeface.NORMAL);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, IntroActivity.fontsize);

		Cursor all = dbHelper.AllBooks();
		// The "all" box starts checked only when the number of selected books equals the total
		// number of books.
		Cursor sel = dbHelper.BooksBy_Selection_Cursor();
		if(sel.getCount() == all.getCount()) {
			clear_checkbox.setChecked(true);
		}
		else
		{
			clear_checkbox.setChecked(false);				
		}
		all.close();
		sel.close();
		btnCancel.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		// This listener is attached after the initial setChecked, so the starting state does not
		// rewrite the selection.
		clear_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				// Checked selects every sheekh and book, and unchecked clears them. Requerying the
				// group cursor redraws the ticks.
				if (buttonView.isChecked())
				{
					dbHelper.Updateby_All_Sheekhs_Selection(1,0);
					dbHelper.Updateby_All_Books_Selection(1,0);
					if (!mAdapter.equals(null)) 
						mAdapter.getCursor().requery();
				}
				else if(!buttonView.isChecked())
				{
					dbHelper.Updateby_All_Sheekhs_Selection(0,1);
					dbHelper.Updateby_All_Books_Selection(0,1);
					if (!mAdapter.equals(null))
						mAdapter.getCursor().requery();
				}

			}
		});


		btnCancel.setOnClickListener(new OnClickListener() 
		{

			public void onClick(View v) 
			{
				mpopup.dismiss();

				// The dismiss above also fires onDismiss, which builds Criterias the same way.
				Criterias =  dbHelper.BooksBy_Selection().split(" ");

			}
		}); 

		// Back or a tap outside closes the popup without the button; Criterias is built then too.
		mpopup.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{

			public void onDismiss() 
			{
				Criterias =  dbHelper.BooksBy_Selection().split(" ");
			}
		});
	} 

	/**
	 * Tree adapter: groups are the rows of AllSheekhs, and each group's children are the books
	 * returned for its Sheekh_id.
	 */
	public class MyExpandableListAdapter extends SimpleCursorTreeAdapter
	{

		public MyExpandableListAdapter(Cursor cursor, Context context, int groupLayout,
				int childLayout, String[] groupFrom, int[] groupTo, String[] childrenFrom,
				int[] childrenTo)
		{

			super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);

		}

		protected Cursor getChildrenCursor(Cursor groupCursor)
		{

			// Given the group, we return a cursor for all the children within that group
			return dbHelper.BooksBy_SHEEKH_ID(groupCursor.getInt(groupCursor.getColumnIndex("Sheekh_id")));
		}


		/**
		 * Inflates the view itself and keeps a ViewHolder in the tag. The tick follows Selection,
		 * where 1 means checked and 0 means unchecked.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			Cursor cursor = getGroup(groupPosition);

			ViewHolder holder;
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) 
			{
				holder = new ViewHolder();

				convertView = vi.inflate(R.layout.group_shaikh_tick, parent,false); //This class constructs a new view instance from an XML.

				holder.group_tick = (CheckBox)convertView.findViewById(R.id.ind_tick);
				holder.tvGrp = (TextView)convertView.findViewById(R.id.ind);

				convertView.setTag(holder); 

			} 
			else 
			{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.tvGrp.setTypeface(IntroActivity.tf, Typeface.NORMAL);
			holder.tvGrp.setTextSize(TypedValue.COMPLEX_UNIT_SP, IntroActivity.fontsize);
			holder.tvGrp.setText(cursor.getString(cursor.getColumnIndex("Sheekh_name")));

			holder.group_tick.setTag(cursor.getPosition());
			holder.tvGrp.setTag(cursor.getPosition());

			if(cursor.getInt(cursor.getColumnIndex("Selection")) == 1)
				holder.group_tick.setChecked(true);
			else if(cursor.getInt(cursor.getColumnIndex("Selection")) == 0)
				holder.group_tick.setChecked(false);


			// A new listener is set on each bind, capturing groupPosition. It reads the group row
			// again at click time, so it acts on the current Selection value.
			holder.group_tick.setOnClickListener(new OnClickListener() 
			{

				public void onClick(View v) 
				{
					Cursor cursor = getGroup(groupPosition);

					// A group click flips based on the stored Selection value, updating its books
					// as well as the sheekh, then redraws the tree.
					if(cursor.getInt(cursor.getColumnIndex("Selection")) == 0)
					{
						dbHelper.Update_Books_Selection_By_Sheekh(1, cursor.getInt(cursor.getColumnIndex("Sheekh_id")));
						dbHelper.Update_Sheekh_Selection(1, cursor.getInt(cursor.getColumnIndex("Sheekh_id")));
						if (!mAdapter.equals(null)) 
							mAdapter.getCursor().requery();

					}
					else if(cursor.getInt(cursor.getColumnIndex("Selection")) == 1)
					{
						dbHelper.Update_Books_Selection_By_Sheekh(0, cursor.getInt(cursor.getColumnIndex("Sheekh_id")));
						dbHelper.Update_Sheekh_Selection(0, cursor.getInt(cursor.getColumnIndex("Sheekh_id")));
						if (!mAdapter.equals(null)) 
							mAdapter.getCursor().requery();

					}
				}
			});

			return convertView; 
		}


		/**
		 * Same pattern as getGroupView, for one book row with a slightly smaller font.
		 */
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent)
		{
			Cursor cursor = getChild(groupPosition,childPosition);
			ViewHolder holder;
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = vi.inflate(R.layout.txt_child_tick, parent, false);
				holder.child_tick = (CheckBox)convertView.findViewById(R.id.ind_tick);
				holder.tvChld = (TextView)convertView.findViewById(R.id.ind);
				convertView.setTag(holder);

			} 
			else 
			{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.tvChld.setTypeface(IntroActivity.tf, Typeface.NORMAL);
			holder.tvChld.setTextSize(TypedValue.COMPLEX_UNIT_SP, IntroActivity.fontsize-1);
			holder.tvChld.setText(cursor.getString(cursor.getColumnIndex("Book_name")));

			holder.child_tick.setTag(cursor.getPosition());
			holder.tvChld.setTag(cursor.getPosition());


			if(cursor.getInt(cursor.getColumnIndex("Selection")) == 1)
				holder.child_tick.setChecked(true);
			else if(cursor.getInt(cursor.getColumnIndex("Selection")) == 0)
				holder.child_tick.setChecked(false);

			// Flips the selection of this one book, keyed by Sheekh_id and Book_id, from the value
			// stored at click time.
			holder.child_tick.setOnClickListener(new OnClickListener() 
			{

				public void onClick(View v)
				{
					Cursor cursor = getChild(groupPosition,childPosition);

					if(cursor.getInt(cursor.getColumnIndex("Selection")) == 0)
					{
						dbHelper.Update_Book_Selection(1, cursor.getInt(cursor.getColumnIndex("Sheekh_id")),cursor.getInt(cursor.getColumnIndex("Book_id")));
						if (!mAdapter.equals(null)) 
							mAdapter.notifyDataSetChanged();
					}
					else if(cursor.getInt(cursor.getColumnIndex("Selection")) == 1)
					{
						dbHelper.Update_Book_Selection(0,cursor.getInt(cursor.getColumnIndex("Sheekh_id")),cursor.getInt(cursor.getColumnIndex("Book_id")));
						if (!mAdapter.equals(null)) 
							mAdapter.notifyDataSetChanged();
					}

				}
			});

			return convertView; 
		}

	}

	/**
	 * Group views fill group_tick and tvGrp, and child views fill child_tick and tvChld. Both use
	 * the ids ind_tick and ind.
	 */
	protected class ViewHolder 
	{
		protected CheckBox child_tick,group_tick;
		protected TextView tvChld, tvGrp;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	/**
	 * Adapter for the type spinner. Position 3 cannot be selected and is drawn dark grey in the
	 * dropdown, and the other entries use the custom colour.
	 */
	private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter 
	{
		Context context;
		String[] values;

		public CustomSpinnerAdapter(Context context, String[] values) 
		{
			this.context = context;
			this.values = values;
		}

		public int getCount() 
		{
			return values.length;
		}

		public Object getItem(int position) 
		{
			return values[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public boolean isEnabled(int position)
		{
		    // Keeps the root-based type (index 3) from being picked.
		    return position!=3;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			TextView tv;
			if (v == null) 
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.txt_spinner, null);

			}
			tv = (TextView) v.findViewById(R.id.ind_child);
			tv.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setText(values[position]);
			return v;
		}


		public View getDropDownView(int position, View convertView,
				ViewGroup parent) 
		{
			View v = convertView;
			TextView tv;
			if (v == null) 
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.txt_spinner_dropdown, null);

			}
			tv = (TextView) v.findViewById(R.id.ind_child);
			tv.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setBackgroundResource(R.drawable.custom_style_nocorners);
			
			tv.setText(values[position]);
			
			switch (position) 
			{
			case 3:
				tv.setTextColor(Color.DKGRAY);
				break;

			default:
				tv.setTextColor(Color.argb(255, 134, 121,81));
				break;
			}
			return v;
		}
	}
}

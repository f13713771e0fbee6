/*
 * Shows the index entries of one audio chapter in a list and lets the user play, favourite or
 * share a chosen entry. onCreate first opens the encrypted database and reads the intent extras,
 * then fills the list from a cursor keyed by the chapter code. A list tap copies that row's
 * offset, duration, text, Tafreeg and Seq into fields, then opens the icon context menu. The menu
 * actions read those fields, so a row must be tapped before they have values. The cursor is closed
 * when the activity is destroyed.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lanvotix.audio.ency.Helpers.data.ContentAdapter;
import lanvotix.audio.ency.Helpers.data.IconContextMenu;
import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;
import lanvotix.audio.ency.Helpers.main.Utilities;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class Contents_Activity extends Activity
{
	private SharedPreferences sharedPreferences;
	private NewDataDbAdapter dbHelper;
	/**
	 * Dialog id used by showDialog and onCreateDialog; the Activity creates this dialog once for
	 * the id and reuses it later.
	 */
	private final int					CONTEXT_MENU_ID	= 1;
	private IconContextMenu				iconContextMenu	= null;
	private final int					MENU_ITEM_1_ACTION=1;
	private final int					MENU_ITEM_2_ACTION=2;
	private final int					MENU_ITEM_3_ACTION=3;
	private final int					MENU_ITEM_4_ACTION=4;

	private	TextView txt_title,TextView01,TextView02;
	private	Button playbtn;
	private ListView listView;
	private	ContentAdapter dataAdapter;
	private	int BID,CODE,SID,SEQ;
	private	Long OFFSET, DURATION;
	/**
	 * TITLE, OFFSET, DURATION, TXT, TAF and SEQ are set by the list item listener and read by the
	 * context menu actions.
	 */
	private	String TITLE,CHAPTER_TITLE,URL,SName,BName,TXT,TAF;
	private 	Utilities utils;
	private	String link;
	private	int linkNo;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lists);
		
		// The order matters: the database must be open before displayListView queries it, and the
		// extras must be read before Appearance builds the title. The menu must exist before
		// setListeners attaches its click handler.
		Intializations();
		itializecontextmenu();
		initIntents();
		initViews();
		Appearance();
		displayListView();
		setListeners();
	}

	private void Intializations()
	{
		sharedPreferences = getSharedPreferences("lanvotix", MODE_PRIVATE);
		// The SQLCipher native libraries are loaded here, before the adapter opens the database
		// with its key.
		SQLiteDatabase.loadLibs(this);
		NewDataDbAdapter.PATH = sharedPreferences.getString("path", "");

		dbHelper = NewDataDbAdapter.getInstance(this);
		dbHelper.open("DB_PASSWORD_PLACEHOLDER");
		utils = new Utilities();
		link = sharedPreferences.getString("link","http://www.library.example/download/audios/");
		linkNo = sharedPreferences.getInt("linkNo", 1);
		
		// When linkNo is 3, the stored link is ignored and the default download base is used.
		if(linkNo == 3)
			link="http://www.library.example/download/audios/";
	}
	
	private void itializecontextmenu()
	{
		final Resources res = getResources();
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		iconContextMenu.addItem(res, "تشغيل المادة الصوتية", MENU_ITEM_1_ACTION);
		iconContextMenu.addItem(res,"إضافة إلى المفضلة", MENU_ITEM_2_ACTION);
		iconContextMenu.addItem(res,"مشاركة الفهرس فقط", MENU_ITEM_3_ACTION);
		iconContextMenu.addItem(res,"مشاركة الفهرس والتفريغ", MENU_ITEM_4_ACTION);
	}
	
	private void initIntents()
	{
		CHAPTER_TITLE = getIntent().getStringExtra("CHPATER_TITLE");
		SID = getIntent().getIntExtra("SID", 0);
		BID = getIntent().getIntExtra("BID", 0);
		CODE = getIntent().getIntExtra("CODE", 0);
		URL =  getIntent().getStringExtra("URL");
		SName =  getIntent().getStringExtra("SName");
		BName =  getIntent().getStringExtra("BName");
	}
	
	private void initViews()
	{
		TextView01 = (TextView) findViewById(R.id.TextView01);
		TextView02 = (TextView) findViewById(R.id.TextView02);
		playbtn = (Button) findViewById(R.id.listen_btn);
		txt_title = (TextView)findViewById(R.id.txt_title);
		listView = (ListView)findViewById(R.id.listView1);
		final ImageButton fav_img = (ImageButton)findViewById(R.id.fav_img);
		final ImageButton search_img = (ImageButton)findViewById(R.id.search_img);	

		fav_img.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(), Favorite_Activity.class);
				startActivity(i);
			}
		});
		search_img.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(), Search_Activity.class);
				i.putExtra("BOOKNAME",BName);
				i.putExtra("SEARCHFEILD",2);
				// The search is limited to the criteria the database returns for this SID and BID
				// pair.
				i.putExtra("SEARCHCRITERIA",dbHelper.BooksBy_Codes(SID, BID));
				startActivity(i);
			}
		});
	}

	private void Appearance()
	{
		TextView01.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		TextView02.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		TextView01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		TextView02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				
		playbtn.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		playbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
		txt_title.setTypeface(MainActivity.tf, Typeface.NORMAL);
		// The title is one point smaller than the app-wide font size kept in MainActivity.
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.fontsize-1);
		txt_title.setText(SName+"\n"+BName+"\n"+CHAPTER_TITLE);
		
		
	}

	private void displayListView()
	{
		// The cursor belongs to the adapter from here on and is closed in onDestroy.
		Cursor cursor = dbHelper.ContentsBy_CODE(CODE);

		dataAdapter = new ContentAdapter(this, cursor);
		listView.setAdapter(dataAdapter);
	}


	private void setListeners()
	{
		playbtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(Contents_Activity.this, PlayerActivity.class);
				i.putExtra("CODE", CODE);
				i.putExtra("TITLE", SName+"\n"+BName+"\n"+CHAPTER_TITLE);
				i.putExtra("URL", URL);
				// Offset 0 and duration 0 with TYPE 1 pass the whole chapter URL, not one indexed
				// segment.
				i.putExtra("OFFSET", 0L);
				i.putExtra("DURATION", 0L);
				i.putExtra("TYPE", 1);
				i.putExtra("TXT","");
				i.putExtra("TAF","");
				startActivity(i);
			}
		});


		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener()
		{
			public void onClick(int menuId)
			{
				switch (menuId)
				{
					case MENU_ITEM_1_ACTION:
						TITLE = SName+"\n"+BName+"\n"+CHAPTER_TITLE;
						Intent i = new Intent(Contents_Activity.this, PlayerActivity.class);
						i.putExtra("CODE", CODE);
						i.putExtra("TITLE", TITLE);
						i.putExtra("URL",URL);
						// Offset and duration come from the row last tapped in the list.
						i.putExtra("OFFSET",OFFSET);
						i.putExtra("DURATION",DURATION);
						i.putExtra("TYPE", 2);
						i.putExtra("TXT",TXT);
						i.putExtra("TAF",TAF);
						startActivity(i);
					   break;
				   case MENU_ITEM_2_ACTION:
						// Flag 1 is written for the row identified by the chapter code and the
						// tapped row's Seq.
						dbHelper.updatebyFAV(CODE, SEQ,1);
						Toast.makeText(getApplicationContext(), "تم إضافة الفهرس إلى المفضلة", Toast.LENGTH_LONG).show();
					   break;
					  case MENU_ITEM_3_ACTION:
						// The shared source text has the names and chapter, the segment start and
						// length formatted by milliSecondsToTimer, and the full download URL.
						TITLE = SName+"\n"+BName+"\n"+CHAPTER_TITLE
								+"\n"+"بداية المقطع: "+utils.milliSecondsToTimer(OFFSET)
								+"\n"+"المدة: "+utils.milliSecondsToTimer(DURATION)
								+"\n"+"الوصلة: "+Pasre_URL(URL);
						Intent sendIntent_IND = new Intent();
						sendIntent_IND.setAction(Intent.ACTION_SEND);
						sendIntent_IND.putExtra(Intent.EXTRA_TEXT, TXT+"\n"+"المصدر: "+"\n"+TITLE);
						sendIntent_IND.setType("text/plain");
						startActivity(sendIntent_IND);
					   break;
					case MENU_ITEM_4_ACTION:
						TITLE = SName+"\n"+BName+"\n"+CHAPTER_TITLE
								+"\n"+"بداية المقطع: "+utils.milliSecondsToTimer(OFFSET)
								+"\n"+"المدة: "+utils.milliSecondsToTimer(DURATION)
								+"\n"+"الوصلة: "+Pasre_URL(URL);
						Intent sendIntent_TAF = new Intent();
						sendIntent_TAF.setAction(Intent.ACTION_SEND);
						// Unlike the previous action, this one also appends the row's Tafreeg text
						// after the index line.
						sendIntent_TAF.putExtra(Intent.EXTRA_TEXT, TXT+"\n"+TAF+"\n"+"المصدر: "+"\n"+TITLE);
						sendIntent_TAF.setType("text/plain");
						startActivity(sendIntent_TAF);
						break;
				}
			}
		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
									int position, long id)
			{
				// With a cursor adapter, the item at a position is the cursor already moved to
				// that row.
				Cursor c = (Cursor) listView.getItemAtPosition(position);
				OFFSET = c.getLong(c.getColumnIndex("Offset"));
				DURATION = c.getLong(c.getColumnIndex("duration"));
				TXT = c.getString(c.getColumnIndex("Line"));
				TAF = c.getString(c.getColumnIndex("Tafreeg"));
				SEQ = c.getInt(c.getColumnIndex("Seq"));
				showDialog(CONTEXT_MENU_ID);
			}
		});
	}


	// Builds an encoded download URL from the stored relative path
	private String Pasre_URL(String Path)
	{
		try
		{
			Path = Path.replaceAll("\\\\","/");
			URL url = new URL(link+Path);
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			Path = uri.toURL().toString();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		return Path;
	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Any other id falls through to the default Activity handling.
		return (id == CONTEXT_MENU_ID) ? iconContextMenu.createMenu("خيارات الفهرس") : super.onCreateDialog(id);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}


	@Override
	protected void onDestroy()
	{
		// The cursor is closed before the activity is torn down.
		dataAdapter.getCursor().close();
		super.onDestroy();
	}
}

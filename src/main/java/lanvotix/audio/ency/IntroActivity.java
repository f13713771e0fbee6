/*
 * Hosts the main tabbed player screen, which opens a database file picked earlier, restores the
 * last chosen recording from shared preferences and drives a PlayService through broadcasts.
 * Control runs onCreate → initDB → checkfile → filldata → initializations, update and
 * setupHandler. If the file check or the open fails, the Wizard activity is launched, and its
 * result re-enters initDB. A 10 ms polling Runnable watches the static newmedia flag, reloads the
 * selection and restarts playback, while progress broadcasts from the service move the seek bar,
 * the time labels and the current index entry exposed through static fields. A background task may
 * download and unpack an update archive and import its CSV rows, shifting their ids past the
 * current maximums.
 */
package lanvotix.audio.ency;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import lanvotix.audio.ency.Helpers.data.CSV_Reader;
import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;
import lanvotix.audio.ency.Helpers.main.FileChooser;
import lanvotix.audio.ency.Helpers.main.Utilities;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import io.vov.utils.StringUtils;
import io.vov.vitamio.LibsChecker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IntroActivity extends TabActivity implements SeekBar.OnSeekBarChangeListener {
    Intent serviceIntent;
    Intent intent;
    /**
     * Text of the current index entry plus source title and download link, rebuilt by
     * updateindices whenever an entry is matched.
     */
    public static String txt_for_shrae="";
    public static String taf_for_shrae="";
    private boolean  playserv=false;
    /**
     * Set true by playAudio and false when the service is stopped or no source is available; the
     * play button reads it to decide whether a click must load new media.
     */
    public static boolean isplaying=false;
    /**
     * Action of the control intent sent to the service; its "stat" extra is 2 when playback
     * resumes, 1 when it pauses and 3 when seeking, with "seekbol" telling whether "seekpos"
     * applies.
     */
    public static final String BROADCAST_SEEKBAR = "lanvotix.audio.ency.sendseekbar";
    private ImageButton btnPlay;
    private ImageButton downbtn;
    private SeekBar songProgressBar;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private LinearLayout downlay;
    private ProgressBar downprog;
    // Handler that polls for newly selected media
    private final Handler handler = new Handler();
    private Utilities utils;
    /**
     * Last media length reported by the service, in milliseconds; updateindices uses it for
     * entries of unknown duration.
     */
    private int seekMax;
    private int currentDuration;
    private int totalDuration;
    /**
     * Offset last applied; updateUI compares it with OFFSET to notice that a new start position
     * was chosen.
     */
    private int oldposition;
    private boolean withindices=false;
    private boolean enable=false;
    /**
     * FAVS, ids, OFFSETS, DURATIONS and SEQS are parallel arrays, one slot per Contents row of
     * CODE, in cursor order.
     */
    public static int[] FAVS=null;

    public static NewDataDbAdapter mDbHelper;
    private String path;
    private Cursor cursor;
    private String TITLE;
    private String link;
    private String URL;
    private String URLFORPATH;
    private  String TAF;
    private String TXT;
    public static String mytxt;    
    public static String stime;
    public static String etime;
	/**
	 * Start position in milliseconds of the selected recording or entry; changing it from
	 * elsewhere makes the next updateUI call seek there.
	 */
	public static int OFFSET=0;
	/**
	 * -1 means the length is unknown and 0 means no length label is shown; any other value is a
	 * length in milliseconds.
	 */
	private int DURATION=0;
	public static int fav=0;
	private String Save_Path="";
	/**
	 * Code of the selected recording; 0 means nothing is selected and checklibrary disables play
	 * and save.
	 */
	public static int CODE=0;    
    private SharedPreferences prefs;
    private boolean isOnline;
    private int linkNo;
    private URL url;
    
    private String[] ids = null;
    private int[] OFFSETS = null;
    private int[] DURATIONS = null;
    private int[] SEQS = null;
    public static Typeface tf;
    public static float fontsize;
    /**
     * Highest existing ids, read before an import so the imported ids can be shifted past them.
     */
    private long max_sheekh_id;
    private long max_code;
    private TextView TitleLabel;
    /**
     * When true, the next progress update sends one seek to OFFSET and then clears it.
     */
    public static boolean go = true;
    /**
     * Polled by sendUpdatesToUI; setting it true reloads the selection from preferences and
     * restarts playback.
     */
    public static boolean newmedia = false;
    public static int seq;
    private ProgressDialog moProgressDialog=null;
	private ProgressDialog pdBuff=null;
    private String current_ver;
    private String file;
    boolean mBroadcastIsRegistered;
    boolean mBufferBroadcastIsRegistered;
    /**
     * Preference read in updateindices; 2 pauses playback at each new index entry, and 1 (the
     * default) lets the time label hold at the start offset.
     */
    private int PlayStop;
    private int songEnded=0;
    public static boolean seechanged=false;
    /**
     * 1 until the user drags the seek bar; while it is 1, updateUI keeps the shown time from
     * falling below oldposition.
     */
    private int firsttime;
    public static int viewindex;
    private int index;
    private static final int DIALOG_PROGRESS = 1;
    /**
     * Version number written to the version table just before an update import.
     */
    private int DATABASE_VERSION=2;
    private boolean boolMusicPlaying = false;
    Dialog dialogdown = null;
    File f;
	public static TabHost tabHost;
    PhoneStateListener listener;
    TelephonyManager telephonyManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nmediacontroller);
        // Everything else is set up from here only after the stored database file passes
        // checkfile.
        initDB();
    }

    private void initDB(){
        // Private preferences hold the database path, the current selection, font settings,
        // download link and save folder.
        prefs = getSharedPreferences("lanvotix", Context.MODE_PRIVATE);
        path = prefs.getString("path", "");
        // checkfile either opens the database or sends the user to the wizard.
        checkfile();
    }

	private void filldata(){
        try {
			path = prefs.getString("path", "");
            // The SQLCipher native libraries must be loaded before the adapter opens the encrypted
            // database.
            SQLiteDatabase.loadLibs(this);
            // PATH is set before getInstance so the adapter works on the file the user chose.
            NewDataDbAdapter.PATH = path;
			mDbHelper = NewDataDbAdapter.getInstance(this);
			mDbHelper.open("DB_PASSWORD_PLACEHOLDER");
       } catch (Exception e) {
           // On failure the path is cleared, so checkfile finds no file at "" and launches the
           // wizard again.
           Toast.makeText(getApplicationContext(),"الملف المحدد غير صحيح حمل قاعدة البيانات من جديد او اختر ملف آخر",Toast.LENGTH_LONG).show();
    	   path="";
           checkfile();
           return;
        }

       try {
           // The intents, views, update check and polling are set up only when checkVitamioLibs
           // returns true; otherwise the screen stays without listeners.
           if (LibsChecker.checkVitamioLibs(this)){
               serviceIntent = new Intent(this, PlayService.class);
               intent = new Intent(BROADCAST_SEEKBAR);
               // The polling Runnable calls preptmedia and playAudio, which need the views and
               // serviceIntent, so setupHandler must come last.
               initializations();
        	   update();
               setupHandler();
           }
       }catch (Exception e){
           e.printStackTrace();
           Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
       }
     }
    private void initializations(){
		utils = new Utilities();
        // The stored size is an offset from 16 sp, so the default 1 gives 17 sp labels and a 16 sp
        // title.
        int FontSize = prefs.getInt("FontSize", 1);        
        fontsize = FontSize+16;
        int FontType = prefs.getInt("FontType", 3);        
        // Values 1 to 4 pick a typeface; any other value leaves tf as it was.
        switch(FontType){
        	case 1:tf=Typeface.DEFAULT;break;
        	case 2:tf = Typeface.createFromAsset(getAssets(),"font1.ttf");break;
        	case 3:tf = Typeface.createFromAsset(getAssets(),"font2.ttf");break;
        	case 4:tf = Typeface.createFromAsset(getAssets(),"font3.ttf");break;
        }        
        linkNo = prefs.getInt("linkNo", 1);
        // A stored linkNo of 3 is migrated to 1 and the default link is written back, so later
        // launches read 1.
        if(linkNo==3){
	        linkNo=1;
	        link="http://www.audio-archive.example/download/audios/";
	        SharedPreferences.Editor lanvotixEditor = prefs.edit();
	        lanvotixEditor.putString("link","http://www.audio-archive.example/download/audios/");
	        lanvotixEditor.putInt("linkNo",1);
	        lanvotixEditor.commit();
        }
		// Views must exist before preptmedia writes the labels, and listeners are attached once
		// the media state is loaded.
		initViews();
		inittabs();
		preptmedia();
		setListeners();
	}
	
	private void initViews(){           
        downbtn = (ImageButton) findViewById(R.id.down_btn);
        downprog = (ProgressBar) findViewById(R.id.down_prog);
        downprog.setProgress(0);
        downprog.setMax(100);
        downlay = (LinearLayout) findViewById(R.id.downlay);           
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        TitleLabel = (TextView) findViewById(R.id.scroller);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);        
        songCurrentDurationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
        songCurrentDurationLabel.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
        songTotalDurationLabel.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
        songTotalDurationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
        TitleLabel.setTypeface(tf,Typeface.NORMAL);
        TitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize-1);
	}
	
	private void inittabs(){	
        tabHost = getTabHost();       
        // Three tabs, each hosting its own activity: current entry, index list and menu.
        View tabview = createTabView(tabHost.getContext(), "الحالي");
        TabHost.TabSpec current = tabHost.newTabSpec("1");               
        current.setIndicator(tabview);
        Intent currentIntent = new Intent(this, NowPlayingActivity.class);
        current.setContent(currentIntent);
        
        View tabview2 = createTabView(tabHost.getContext(), "الفهارس");
        TabHost.TabSpec indices=tabHost.newTabSpec("2");
        indices.setIndicator(tabview2);
        Intent indicesIntent = new Intent(this, PlaylistActivity.class);      
        indices.setContent(indicesIntent);
        
        View tabview3 = createTabView(tabHost.getContext(), "القائمة");
        TabHost.TabSpec main=tabHost.newTabSpec("3");
        main.setIndicator(tabview3);
        Intent mainIntent = new Intent(this, MenuActivity.class);        
        main.setContent(mainIntent);
        
        tabHost.addTab(current); //adding the tabs to the tabHost
        tabHost.addTab(indices);
        tabHost.addTab(main); 
        tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        tabHost.setCurrentTab(0);           
        TextView txt= (TextView)findViewById(R.id.scroller);        
        txt.setSelected(true);
        // the menu tab is not kept selected; return to the previously selected tab
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {                
            // Index of the last tab shown. For example, from index 1, choosing the tab tagged "3"
            // switches straight back to index 1, and i stays 1.
            private int i=0;
        	@Override
        	public void onTabChanged(String tabId) {
        		if(tabId.equals("3")){
        			tabHost.setCurrentTab(i);
        		}
        		i=tabHost.getCurrentTab();
        	}
        });
        
	}
	
	private void setListeners(){
	    btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Starting from idle also flags newmedia, so the polling Runnable reloads the
            	// selection and starts the service; the toggle below then sets the icon and
            	// broadcasts.
            	if (!isplaying){
            		newmedia=true;
            	}
                buttonPlayStopClick();
            }
        });

	    downbtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {	        	
	        	// With no save folder yet, a dialog offers FileChooser with FLAG DOWNLOAD; its
	        	// result code 5 stores the folder in onActivityResult.
	        	if(Save_Path.equals("")){
	        		dialogdown = new Dialog (IntroActivity.this);        		
            		dialogdown.setContentView (R.layout.download_popup);
            		dialogdown.setTitle("مسار الصوتيات المحملة");
            		Button btn_send = (Button) dialogdown.findViewById (R.id.btn_send);
            		Button btn_cancel = (Button) dialogdown.findViewById (R.id.btn_cancel);                    	
            		btn_send.setOnClickListener (new View.OnClickListener() {
                		@Override
                        public void onClick (View arg0) {
                        	Intent i = new Intent(getApplicationContext(), FileChooser.class);
                        	i.putExtra("FLAG", "DOWNLOAD");
                	        startActivityForResult(i,0);
                        }
                    });
            		btn_cancel.setOnClickListener (new View.OnClickListener() {
                		@Override
                        public void onClick (View arg0) {
                			dialogdown.dismiss();
                        }
                    });                        
            		dialogdown.show();
	        	}else{
		        	// The save place is Save_Path plus the relative path with backslashes turned
		        	// into slashes, e.g. "a\b.mp3" becomes Save_Path + "a/b.mp3".
		        	Intent intent = new Intent(IntroActivity.this, DownloadService.class);		        	
		            intent.putExtra("url", URL);
		            intent.putExtra("save_place", Save_Path+URLFORPATH.replaceAll("\\\\", "/"));
		            // The receiver's Handler is created on the main thread, so its progress
		            // callbacks can touch the views.
		            intent.putExtra("receiver", new DownloadReceiver(new Handler()));		
		            startService(intent);
	            }
	        }
	    });
	    songProgressBar.setOnSeekBarChangeListener(this);
	}
    
    private void preptmedia() {
		// Resets per-media state and reads the last selection back from preferences.
		firsttime=1;
		songEnded=0;	
		file="";
		link = prefs.getString("link", "http://www.audio-archive.example/download/audios/");
		Save_Path = prefs.getString("SAVE", "");
		CODE = prefs.getInt("CODE", 0);
		TITLE =prefs.getString("TITLE", "");
		URL = prefs.getString("URL", "");
		OFFSET = prefs.getInt("OFFSET", 0);
		DURATION = prefs.getInt("DURATION", 0);
		TXT = prefs.getString("TXT", "");
        TAF = prefs.getString("TAF", "");      
        // URLFORPATH keeps the raw relative path before initURL turns URL into a full encoded
        // address; local file paths and the share link are built from it.
        URLFORPATH = URL;
        // Matching oldposition to OFFSET keeps updateUI from treating the restored offset as a new
        // choice; the seek is armed through go instead.
        oldposition=OFFSET;
        stime = "التوقيت: " + StringUtils.generateTime(OFFSET);
		if(DURATION==-1) etime = "المدة: غير محدد";
		else if(DURATION==0) etime = "";
        else etime = "المدة: " + StringUtils.generateTime(DURATION);
        TitleLabel.setText(TITLE);
        // Joins the entry text with HTML markup stripped, a blank line and TAF.
        mytxt = Html.fromHtml(TXT) + "\n\n" + TAF;
        songTotalDurationLabel.setText(StringUtils.generateTime(0));
        songCurrentDurationLabel.setText(StringUtils.generateTime(0));    
        // URL must be resolved before playback, and the index arrays loaded before progress
        // updates call updateindices.
        initURL();
        initIndecies();
        checklibrary();               
	}
	
	public void checklibrary(){
		// Play and save are enabled only when a recording code is selected.
		if(CODE==0){
			btnPlay.setEnabled(false);
			downbtn.setEnabled(false);
		}else{
			btnPlay.setEnabled(true);
			downbtn.setEnabled(true);
		}        
        // The save icon shows whether a local copy already exists at the download location.
        File downloaded_files = new File(Save_Path+URLFORPATH.replaceAll("\\\\","/"));
        if(downloaded_files.isFile())
        	downbtn.setImageResource(R.drawable.nsave_ok);
        else downbtn.setImageResource(R.drawable.nsave);
	}
	
	private void initURL(){
		// The regex matches one backslash, so Windows-style separators become slashes before the
		// link is joined.
		URL= URL.replaceAll("\\\\","/");		
        try {
			url = new URL(link+URL);
			// The multi-argument URI constructor percent-encodes illegal characters, so "x y.mp3"
			// becomes "x%20y.mp3"; if either exception occurs, URL keeps the slash-converted
			// relative path.
			URL uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                        url.getPath(), url.getQuery(), url.getRef()).toURL();
			url = uri;
			URL = uri.toString();			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	private void initIndecies(){
		// Loads the Contents rows for CODE; each display string joins the Line and Tafreeg columns
		// with a newline.
		cursor = mDbHelper.ContentsBy_CODE(CODE);        
        if(cursor.getCount()>0) {
            // With rows present, updateUI calls updateindices on every progress update.
            withindices=true;
            ids = new String[cursor.getCount()];
            OFFSETS = new int[cursor.getCount()];
            DURATIONS = new int[cursor.getCount()];
            FAVS = new int[cursor.getCount()];
            SEQS = new int[cursor.getCount()];
            cursor.moveToFirst();            
            for (int i = 0; i < cursor.getCount(); i++) {
                ids[i] = cursor.getString(cursor.getColumnIndex("Line")) + "\n"+ cursor.getString(cursor.getColumnIndex("Tafreeg"));
                OFFSETS[i] = cursor.getInt(cursor.getColumnIndex("Offset"));
                DURATIONS[i] = cursor.getInt(cursor.getColumnIndex("duration"));
                FAVS[i] = cursor.getInt(cursor.getColumnIndex("fav"));
                SEQS[i]=cursor.getInt(cursor.getColumnIndex("Seq"));                
                cursor.moveToNext();
            }            
        }
        // The cursor is closed whether or not it had rows.
        cursor.close();
	}
	
	private void update(){
		// Maximums are read before any import so the new rows can be shifted past them.
		max_sheekh_id = mDbHelper.getMax_Sheekh_Id();
		max_code = mDbHelper.getMax_Code();
		if(mDbHelper.isOpen()){
			// An empty version table gets version 1; otherwise the first column of its last row is
			// taken as the current version.
			mDbHelper.checkvertable();
			Cursor c = mDbHelper.Allver();
			if (c.getCount() == 0) {
				mDbHelper.newver(1);
				current_ver = "1";
			} else {
				c.moveToLast();
				current_ver = c.getString(0);
			}
			c.close();
		}
		// Only online and at version "1" is the archive fetched; its name comes from the version,
		// e.g. "update1.zip".
		if (checkConnectivity() && current_ver.equals("1")) {			
			file = "update"+current_ver+".zip";					
			new BackgroundAsyncTask().execute(file);
		}
	}

    private void updateUI(Intent serviceIntent) {
        // The service sends every value as a string; a missing or non-numeric extra makes parseInt
        // throw.
        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");
        String strSongEnded = serviceIntent.getStringExtra("song_ended");

        int seekProgress = Integer.parseInt(counter);
        seekMax = Integer.parseInt(mediamax);
        songEnded = Integer.parseInt(strSongEnded);

        songProgressBar.setMax(seekMax);
        songProgressBar.setProgress(seekProgress);
        if (songEnded == 1) {
            // The service reports songEnded as 1, and this case sets the pause image.
            btnPlay.setImageResource(R.drawable.btn_pause);
        }

       		currentDuration = seekProgress;        	
       		totalDuration = seekMax;
        	songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
        	// Example: OFFSET 60000 and the service still reports 0, so the label shows 01:00
        	// until the initial seek lands or the user drags the bar.
        	if(currentDuration<oldposition && firsttime==1 && PlayStop==1) currentDuration=oldposition;
            if(currentDuration<0) songCurrentDurationLabel.setText(utils.milliSecondsToTimer(0));
        	else
			songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
        	
            if(withindices){
            	updateindices();
            }
            // Another screen changing OFFSET (e.g. picking an index entry) re-arms firsttime and
            // go, so the block below seeks once.
            if(oldposition!=OFFSET){
            	firsttime=1;
				go = true;
				oldposition=OFFSET;
            }
            // Sends one stat 3 seek to OFFSET, then clears go so later updates don't seek again.
            if (go) {
                intent.putExtra("stat", 3);
                intent.putExtra("seekpos", OFFSET);
                intent.putExtra("seekbol", true);
                sendBroadcast(intent);
                go = false;
            }
    }

    private void buttonPlayStopClick() {
        // Toggles the state; stat 2 goes with the pause icon (now playing), stat 1 with the play
        // icon. seekbol false tells the service to ignore any leftover seekpos on the reused
        // intent.
        if (!boolMusicPlaying) {
            btnPlay.setImageResource(R.drawable.btn_pause);
            boolMusicPlaying = true;
            intent.putExtra("stat", 2);
        } else if (boolMusicPlaying) {
            btnPlay.setImageResource(R.drawable.btn_play);
            boolMusicPlaying = false;
            intent.putExtra("stat", 1);
        }
        intent.putExtra("seekbol", false);
        sendBroadcast(intent);
    }


    /**
     * Downloads the update archive into the files directory, unzips it there, then imports five
     * CSV files in order (sh1, bk1, chap1, cont1, concat1), reporting 25, 50, 75, 95 and 100
     * percent on the progress dialog.
     */
    public class BackgroundAsyncTask extends AsyncTask<String, Integer, Void>{
		String[] files = null;		
		URL url = null;
		private int fileLength;		
		
		@Override
		protected void onPreExecute() {
			// Shows the dialog built in onCreateDialog, which onProgressUpdate then fills.
			showDialog(DIALOG_PROGRESS);
		}
		
		@Override
		protected Void doInBackground(String... aurl) {			
			try {
				Calendar c = Calendar.getInstance();									
				if(c.get(Calendar.MINUTE)%2==1){
					url = new URL("http://audio-archive.example/alathary/" + aurl[0]);
				}else
					url = new URL("http://audio-archive.example/alathary/" + aurl[0]);			
                URLConnection connection = url.openConnection();
            	connection.connect();
        		// Content length is -1 when the server doesn't send it, and then no download
        		// progress is published.
        		fileLength = connection.getContentLength();
            	InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(IntroActivity.this.getApplicationContext().getFilesDir().toString() + "/update.zip");
        		byte data[] = new byte[1024];
            	long total = 0;
            	int count;
            	while ((count = input.read(data)) != -1) {
            		total += count;
            		output.write(data, 0, count);
            		// E.g. 512 of 2048 bytes gives 25.
            		if (fileLength > 0) publishProgress((int) ((total * 100) / fileLength));
                }
            	output.flush();
            	output.close();
            	input.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {  
                FileInputStream fin = new FileInputStream(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/update.zip");  
                ZipInputStream zin = new ZipInputStream(fin);  
                ZipEntry ze = null;  
                // Directory entries are only created when they resolve inside the files directory,
                // and file entries resolving outside it are skipped.
                while ((ze = zin.getNextEntry()) != null) {
                	if(ze.isDirectory())  
                	{   
                		File f = new File(IntroActivity.this.getApplicationContext().getFilesDir(), ze.getName());
                		if(!f.isDirectory() && isInsideDir(IntroActivity.this.getApplicationContext().getFilesDir(), f))
                		{  
                			f.mkdirs();  
                		}  
                		continue;  
                	}                   
                	File filesDir = IntroActivity.this.getApplicationContext().getFilesDir();
                	File outFile = new File(filesDir.toString()+"/"+ze.getName());
                	if(!isInsideDir(filesDir, outFile))
                	{
                		continue;
                	}
                	FileOutputStream fout = new FileOutputStream(outFile);
                	byte[] buffer = new byte[1024];
                	int len;  
                	while ((len = (zin.read(buffer))) > 0)  
                	{  
                		fout.write (buffer, 0, len);  
                	}
                	zin.closeEntry();  
                	fout.close();  
                }
                zin.close(); 
                // The archive is deleted once its entries are written.
                new File(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"update.zip").delete();
			} catch (Exception e) {
				e.printStackTrace();				  
				return null;
            }
			try {
                // The new version row is written before the tables are imported.
                mDbHelper.newver(DATABASE_VERSION);
                CSV_Reader reader = new CSV_Reader(new InputStreamReader(new FileInputStream(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"sh1.csv")), '#', '@', 0);
                String[] nextLine;  
                while ((nextLine = reader.readNext()) != null) {
                	// Imported sheikh ids are shifted by max_sheekh_id, e.g. id 3 with a maximum
                	// of 120 becomes 123; the same shift is applied to sheikh references below,
                	// and chapter and content codes are shifted by max_code, so the links between
                	// imported rows stay consistent.
                	mDbHelper.newshaikh((int)(Integer.valueOf(nextLine[0])+max_sheekh_id), nextLine[1], 1);
                }
                reader.close();
                new File(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"sh1.csv").delete();
                publishProgress(25);
            } catch (IOException e) {
            	e.printStackTrace();
            }
			try {
				CSV_Reader reader = new CSV_Reader(new InputStreamReader(new FileInputStream(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"bk1.csv")), '#', '@', 0);
				String[] nextLine;  
            	while ((nextLine = reader.readNext()) != null) {
            		mDbHelper.newbook((int)(Integer.valueOf(nextLine[0])+max_sheekh_id), Integer.valueOf(nextLine[1]), nextLine[2], 1);
            	}
            	reader.close();
            	new File(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"bk1.csv").delete();
            	publishProgress(50);
            } catch (IOException e) {
            	e.printStackTrace();
            }
			try {
                CSV_Reader reader = new CSV_Reader(new InputStreamReader(new FileInputStream(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"chap1.csv")), '#', '@', 0);
                String[] nextLine;  
            	while ((nextLine = reader.readNext()) != null) {
            		mDbHelper.newChapter((int)(Integer.valueOf(nextLine[0])+max_code), (int)(Integer.valueOf(nextLine[1])+max_sheekh_id), Integer.valueOf(nextLine[2]), nextLine[3], nextLine[4], nextLine[5], nextLine[6]);
            	}
            	reader.close();
            	new File(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"chap1.csv").delete();
            	publishProgress(75);
            } catch (IOException e) {
            	e.printStackTrace();
            }
			try {
				CSV_Reader reader = new CSV_Reader(new InputStreamReader(new FileInputStream(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"cont1.csv")), '#', '@', 0);
				String[] nextLine;  
            	while ((nextLine = reader.readNext()) != null) {
            		moProgressDialog.setMax(100);
            		// Rows with eight fields pass the eighth; shorter rows pass an empty string in
            		// its place.
            		if(nextLine.length==8)
            			mDbHelper.newContent((int)(Integer.valueOf(nextLine[0])+max_code), (int)(Integer.valueOf(nextLine[1])+max_sheekh_id), Integer.valueOf(nextLine[2]), Integer.valueOf(nextLine[3]), nextLine[4], nextLine[5], nextLine[6], nextLine[7], 0);
            		else
            			mDbHelper.newContent((int)(Integer.valueOf(nextLine[0])+max_code), (int)(Integer.valueOf(nextLine[1])+max_sheekh_id), Integer.valueOf(nextLine[2]), Integer.valueOf(nextLine[3]), nextLine[4], nextLine[5], nextLine[6], "", 0);
            	}
            	reader.close();
            	new File(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"cont1.csv").delete();
            	publishProgress(95);
            } catch (IOException e) {
            	e.printStackTrace();
            }
			try {
				CSV_Reader reader = new CSV_Reader(new InputStreamReader(new FileInputStream(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"concat1.csv")), '#', '@', 0);
				String[] nextLine;  
            	while ((nextLine = reader.readNext()) != null) {
            		mDbHelper.newContentCat((int)(Integer.valueOf(nextLine[0])+max_code), Integer.valueOf(nextLine[1]), Integer.valueOf(nextLine[2]), (int)(Integer.valueOf(nextLine[3])+max_sheekh_id), Integer.valueOf(nextLine[4]));
            	}
				reader.close();
				new File(IntroActivity.this.getApplicationContext().getFilesDir().toString()+"/"+"concat1.csv").delete();
				publishProgress(100);
            	return null;
            } catch (IOException e) {
            	e.printStackTrace();
            }
			return null; 
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {			
        	// Runs on the UI thread, so the dialog can be updated here.
        	moProgressDialog.setProgress(progress[0]);        	
        	
		}
		
		@Override
		protected void onPostExecute (Void unused){
			// dismissDialog throws if the dialog was never shown, and that exception is ignored.
			try {
				dismissDialog(DIALOG_PROGRESS);
			} catch (Exception e) {}
		}
	}

	private boolean isInsideDir(File dir, File target) throws IOException {
		// Canonical paths resolve ".." and links, so an entry like "../x" resolves outside the
		// directory and returns false. Adding the separator keeps a sibling such as "files2" from
		// matching "files".
		String base = dir.getCanonicalPath();
		String candidate = target.getCanonicalPath();
		return candidate.equals(base) || candidate.startsWith(base + File.separator);
	}

	private void setupHandler(){
		// Removing the callback first means repeated calls never leave two polling loops running.
		handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 10);
	}
	
	private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
        	// The flag is cleared before reloading, so one selection is handled once; setting go
        	// makes the first progress update seek to OFFSET.
        	if (IntroActivity.newmedia) {
                IntroActivity.newmedia = false;
                preptmedia();
                playAudio();
                IntroActivity.go = true;
            }
            // Reposts itself every 10 ms until onDestroy removes it.
            IntroActivity.this.handler.postDelayed(this, 10);
        }
    };

    /**
     * Registered in playAudio for the service's progress action and unregistered in
     * stopMyPlayService.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intentMain) {
            updateUI(intentMain);
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so buffering messages are handled only
     * while the screen is in front.
     */
    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intentMain) {
            showPD(intentMain);
        }
    };

	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		// Only drags by the user count; clearing firsttime turns off the clamp in updateUI, and
		// the label follows the finger before release.
		if(fromUser){
			firsttime=0;		
			songCurrentDurationLabel.setText(utils.milliSecondsToTimer(progress));
		}
	}
	
	private void updateindices(){
		// Finds the last entry whose offset is at most currentDuration, which relies on OFFSETS
		// being ascending. Example: OFFSETS [0, 30000, 90000] and position 45000 stop with
		// viewindex 1; position 100000 reaches viewindex 2. If the position is before the first
		// offset, nothing is updated.
		index=0;
		viewindex=0;
	       while ((currentDuration) >= OFFSETS[index] && viewindex<OFFSETS.length-1){
	       	viewindex=index;
	           if (index < OFFSETS.length - 1) {
	               index++;                    
	           }else if (index == OFFSETS.length - 1) {
	               viewindex = OFFSETS.length - 1;
	           }                
	       	enable=true;
	       }
	       if(enable){
	       	stime = "التوقيت: " + utils.milliSecondsToTimer(OFFSETS[viewindex]);
	       	// -1 means the entry runs to the end of the media, e.g. 300000 - 90000 shows 03:30.
	       	if(DURATIONS[viewindex]==-1) etime = "المدة: " + utils.milliSecondsToTimer(seekMax-OFFSETS[viewindex]);
	       	else etime = "المدة: " + utils.milliSecondsToTimer(DURATIONS[viewindex]);
	       	mytxt = ids[viewindex];	        
	        fav = FAVS[viewindex];
	        seq = SEQS[viewindex];	        
	        // The share link uses the relative path with slashes and spaces encoded as %20.
	        txt_for_shrae = mytxt+"\n"+"المصدر: "+TitleLabel.getText().toString()+"\n"+"الوصلة: "+"http://www.audio-archive.example/download/audios/"+URLFORPATH.replaceAll("\\\\", "/").replaceAll(" ", "%20");
	        PlayStop = prefs.getInt("PlayStop", 1);
	    	// With PlayStop 2, crossing into a later entry pauses playback; storing its offset in
	    	// both oldposition and OFFSET keeps updateUI from seeking back to it.
	    	if(oldposition<OFFSETS[viewindex] && PlayStop==2){
	    		oldposition=OFFSETS[viewindex];
	    		OFFSET=OFFSETS[viewindex];
	    		btnPlay.setImageResource(R.drawable.btn_play);
                boolMusicPlaying=false;
                intent.putExtra("stat", 1);

                intent.putExtra("seekbol", false);
                sendBroadcast(intent);
	        }
	       	enable=false;
	       }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
		// Pauses the service while the thumb is dragged.
		intent.putExtra("stat", 1);
        sendBroadcast(intent);
	}
	/**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {				
		// Resumes playback, seeking to the position where the thumb was released.
		intent.putExtra("stat", 2);
        intent.putExtra("seekpos", seekBar.getProgress());

        intent.putExtra("seekbol", true);
        sendBroadcast(intent);
	}
	
	@Override 
	public void onBackPressed() { 
		this.finish();
		super.onBackPressed(); 
	}
	
	@Override
	protected void onDestroy() {
		// Stops the service and its progress receiver before polling is removed.
		stopMyPlayService();
		handler.removeCallbacks(sendUpdatesToUI);
		super.onDestroy();
	}	
	private void checkfile(){        
        f = new File(path);
        // The stored database must exist and be larger than 1,000,000 bytes. Otherwise the path is
        // deleted and the wizard is opened, e.g. with an empty path after a failed open.
        if(f.isFile() && f.length()>1000000){
            filldata();
        }else{
        	f.delete();
        	Intent i = new Intent(getApplicationContext(),Wizard.class);
	        startActivityForResult(i,0);
        }
    }
    
    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        // The wizard and FileChooser both use request code 0, so the result code decides. 1 closes
        // the screen, 5 carries the chosen save folder in "ComingFrom", and any other code re-runs
        // initDB to read the path the wizard stored.
        if(_resultCode==1) this.finish();
        else if(_resultCode==5){
        	String ComingFrom = _data.getStringExtra("ComingFrom");
			SharedPreferences.Editor lanvotixEditor = prefs.edit();
			lanvotixEditor.putString("SAVE",ComingFrom);
			lanvotixEditor.commit();
			Save_Path = prefs.getString("SAVE", "");        	
			if(dialogdown!=null) dialogdown.dismiss();
			checklibrary();
        }
        else initDB();
    }
    
    private void stopMyPlayService(){
		isplaying=false;
        // The flag guard keeps repeated calls from unregistering a receiver twice.
        if(mBroadcastIsRegistered) {
            try {
                unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        try {
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        boolMusicPlaying=false;
	}
	
	private void playAudio() {
        // Stopping first means only one service run and one receiver registration exist at a time.
        stopMyPlayService();
        isplaying = true;
        boolMusicPlaying = true;
        btnPlay.setImageResource(R.drawable.btn_pause);
        playserv = true;
        File h = new File(Save_Path+URLFORPATH.replaceAll("\\\\","/"));
        // A local copy is preferred. Otherwise the encoded URL is streamed when online, and
        // offline an empty link is sent and isplaying is cleared.
        if (h.isFile()) {
            serviceIntent.putExtra("sentAudioLink", Save_Path + URLFORPATH.replaceAll("\\\\", "/"));
        } else {
            isOnline = checkConnectivity();
            if (isOnline) serviceIntent.putExtra("sentAudioLink", URL);
            else if (!isOnline) {
                isplaying = false;
                serviceIntent.putExtra("sentAudioLink", "");
            }
        }
        if(playserv) {
            try {
                serviceIntent.putExtra("title", TitleLabel.getText().toString());
                startService(serviceIntent);
                // Progress broadcasts from the service feed updateUI from here on.
                registerReceiver(broadcastReceiver, new IntentFilter(
                        "lanvotix.audio.ency.seekprogress"));
                mBroadcastIsRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(IntroActivity.this,
                        "لا يمكن تشغيل المادة الصوتية!", Toast.LENGTH_LONG)
                        .show();
            }
        }       

    }
	
	private void BufferDialogue() { 
		pdBuff = ProgressDialog.show(IntroActivity.this, "تحميل المادة الصوتية", "الرجاء الانتظار", true);
    }
	
	private boolean checkConnectivity(){
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null for network types the device lacks, hence the checks; a
        // connecting network also counts as online.
        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo wimaxInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        return ((mobileInfo != null && mobileInfo.isConnectedOrConnecting())
                || (wifiInfo != null && wifiInfo.isConnectedOrConnecting())
                || (wimaxInfo != null && wimaxInfo.isConnectedOrConnecting()));
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {
		case DIALOG_PROGRESS:
			// Built once by showDialog and kept in moProgressDialog so the import task can set its
			// progress; it cannot be cancelled.
			moProgressDialog = new ProgressDialog (this);
			moProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			moProgressDialog.setTitle("الرجاء الانتظار...");
			moProgressDialog.setMessage("تحديث قاعدة البيانات..");
			moProgressDialog.setCancelable(false);
			return moProgressDialog;
		default:
			return null;
		}
	}
	
	private static View createTabView(final Context context, final String text) {
	    // Inflates the tab indicator layout and sets its label text.
	    View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    return view;
	}

    private class DownloadReceiver extends ResultReceiver{
		public DownloadReceiver(Handler handler) {
			super(handler);	
		}
		 
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// The bar is shown on the first update; at 100 it is reset and hidden, and
			// checklibrary switches the save icon.
			if (resultCode == DownloadService.UPDATE_PROGRESS) {
				if(downlay.getVisibility()==View.GONE) downlay.setVisibility(View.VISIBLE);
				int progress = resultData.getInt("progress");				
				downprog.setProgress(progress);				
				if (progress == 100) {
					downprog.setProgress(0);
					downlay.setVisibility(View.GONE);
					checklibrary();					
				}
			}
		}
    }
	
	private void showPD(Intent intentMain){
        String BufferValue = intentMain.getStringExtra("buffering");

        // The service sends "buffering" as a string: 0 dismisses the buffering dialog, 1 shows it
        // and 2 toggles play state via buttonPlayStopClick.
        int b = Integer.parseInt(BufferValue);

        switch (b) {
            case 0:
                if (pdBuff != null)
                    pdBuff.dismiss();
                break;
            case 1:
                BufferDialogue();
                break;
            case 2:
                buttonPlayStopClick();
            default:
                break;
        }
    }
	
	@Override
	protected void onPause() {
		// The buffer receiver is registered only while resumed; the flag prevents a second
		// register or unregister.
		if(mBufferBroadcastIsRegistered) {
            unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(!mBufferBroadcastIsRegistered) {
            registerReceiver(broadcastBufferReceiver, new IntentFilter("lanvotix.audio.ency.broadcastbuffer"));
            mBufferBroadcastIsRegistered = true;
        }
		super.onResume();
	}
}

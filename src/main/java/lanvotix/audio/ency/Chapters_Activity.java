/*
 * Lists the chapters of the book given by the BID and SID intent extras, read from an encrypted
 * database, as an expandable list of title groups whose children are chapter audio files, and lets
 * the user open a chapter or download its audio. onCreate keeps a fixed order: preferences and
 * database first, then intent extras, views, styling and finally the adapter, because fillData and
 * the search button need mDbHelper, SID and BID. Save_Path is shared by the adapter, the download
 * task and onActivityResult. When it is empty, a download tap opens a dialog that launches
 * FileChooser, and the chosen folder comes back through onActivityResult. Downloads run in
 * BackgroundAsyncTask, which reports through NotificationHelper.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;
import lanvotix.audio.ency.Helpers.data.NotificationHelper;
import lanvotix.audio.ency.Helpers.main.FileChooser;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class Chapters_Activity extends Activity
{
	/**
	 * Preferences file holding the save folder under "SAVE" and the database location under
	 * "path".
	 */
	private SharedPreferences lanvotix;
	private SharedPreferences.Editor lanvotixEditor;
	public String IND, URL, SEEK;
	public String TITLE = "";
	private Cursor mGroupsCursor;
	private NewDataDbAdapter mDbHelper;
	private NotificationHelper notifyHelper;
	private MyExpandableListAdapter mAdapter;
	private TextView TextView02, txt_title;
	private ExpandableListView exp;
	private int BID, SID;
	/**
	 * Set on each download tap; the task receives them as arguments rather than reading these
	 * fields.
	 */
	private String filename, path;
	private String Save_Path;
	/**
	 * Overwritten every time a child row is built, so it only holds the label of the row most
	 * recently bound.
	 */
	private String indcode;
	private String BName;
	private String SName;
	
	/**
	 * Folder-choice dialog; onActivityResult dismisses it once a folder has been picked.
	 */
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandables);
		initDB();
		initIntents();
		initViews();
		Appearance();
		fillData();
		
	}
	
	
	/**
	 * An empty Save_Path is the marker for "no download folder chosen yet". SQLCipher needs
	 * loadLibs before any database is opened, and PATH is assigned before getInstance and open so
	 * the stored location is already in place.
	 */
	private void initDB() {
        lanvotix = getSharedPreferences("lanvotix", MODE_PRIVATE);
        Save_Path =  lanvotix.getString("SAVE", "");
        
		SQLiteDatabase.loadLibs(this);
		NewDataDbAdapter.PATH = lanvotix.getString("path", "");
		mDbHelper = NewDataDbAdapter.getInstance(Chapters_Activity.this);
		mDbHelper.open("DB_PASSWORD_PLACEHOLDER");
        notifyHelper = new NotificationHelper(Chapters_Activity.this);
    }

	/**
	 * Missing int extras default to 0; missing names stay null and would appear as "null" in the
	 * title text.
	 */
	private void initIntents() {
		BID = getIntent().getIntExtra("BID", 0);
		SID = getIntent().getIntExtra("SID", 0);
		SName = getIntent().getStringExtra("SName");
		BName = getIntent().getStringExtra("BName");
	}

	private void initViews() {
		TextView02 = (TextView) findViewById(R.id.TextView02);
		txt_title = (TextView) findViewById(R.id.txt_title);
		exp = (ExpandableListView) findViewById(R.id.list);
		ImageButton fav_img = (ImageButton) findViewById(R.id.fav_img);
		ImageButton search_img = (ImageButton) findViewById(R.id.search_img);
		fav_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Favorite_Activity.class);
				startActivity(i);

			}
		});
		// Opens search limited to this book, passing the book name, search field 2 and the
		// criteria string built from SID and BID.
		search_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Search_Activity.class);
                i.putExtra("BOOKNAME", BName);
                i.putExtra("SEARCHFEILD", 2);
                i.putExtra("SEARCHCRITERIA",mDbHelper.BooksBy_Codes(SID,BID));
                startActivity(i);

            }
        });

	}
	
	/**
	 * Fonts and sizes come from static fields on MainActivity; the title is one sp smaller, so
	 * fontsize 18 gives 17.
	 */
	private void Appearance()
	{
		TextView02.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		TextView02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		txt_title.setTypeface(MainActivity.tf, Typeface.NORMAL);
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.fontsize -1);
		txt_title.setText(SName + "\n" + BName);
	}
	
	private void fillData()
    {
        // Group rows come from this cursor; the adapter fetches each group's chapters lazily
        // through getChildrenCursor.
        mGroupsCursor = mDbHelper.ChaptersBy_BOOK_GROUP(SID, BID);
        mAdapter = new MyExpandableListAdapter(mGroupsCursor, this,R.layout.group_chapters, R.layout.child_chapters, new String[] { "Title" }, new int[] { R.id.ind }, new String[] {  "FileName", "Title" }, new int[] {R.id.code, R.id.ind_child });
        exp.setAdapter(mAdapter);
        // With a single group there is nothing to choose, so it opens expanded.
        if(exp.getCount() ==1){
        	exp.expandGroup(0);
        }
    }
	
	 private boolean checkConnectivity() {
	        // Get Connectivity Manager
	        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	        // Read connectivity status for mobile, Wi-Fi and WiMAX
	        NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        // getNetworkInfo returns null for a type the device lacks, which the return expression
	        // treats as not connected.
	        NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo wimaxInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

	        // true if any of these networks is connected or connecting
	        return ((mobileInfo != null && mobileInfo.isConnectedOrConnecting()) || (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) || (wimaxInfo != null && wimaxInfo.isConnectedOrConnecting()));
	    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closes the group cursor and the chapters' cursors that the adapter holds
		mAdapter.changeCursor(null);
	}

	/**
	 * Arguments are, in order, the remote relative path, the folder under Save_Path, and the file
	 * name to write.
	 */
	public class BackgroundAsyncTask extends AsyncTask<String, Integer, Void> {
		String myURL;
		private int fileLength;
		String[] files = null;
		URL link = null;
		String file = "";
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			notifyHelper.createNotification();
		}

		@Override
		protected Void doInBackground(String... aurl) {
			InputStream input = null;
			OutputStream output = null;
			File outputFile = null;

			try {
				Calendar c = Calendar.getInstance();
				// Alternate between the two download mirrors by the current minute
				if (c.get(Calendar.MINUTE) % 2 == 1) {

					// At minute 37, 37 % 2 is 1 and this host is used; at minute 38 the other one
					// is.
					link = new URL(("http://www.maknoon.com/download/audios/" + aurl[0]));

				} else {

					link = new URL("http://www.alathar.net/files/sound/" + aurl[0]);

				}

				URLConnection connection = link.openConnection();
				connection.connect();

				// getContentLength gives -1 when the server sends no length; the fallback keeps
				// the progress divisor positive.
				fileLength = connection.getContentLength();

				if (fileLength < 0)
					fileLength = 2000000;

				// openStream opens its own connection, so the earlier connection only supplies the
				// length.
				input = new BufferedInputStream(link.openStream());
				
				// the chapter's folder and file name come with the task, as a later tap sets the fields again
				File dir = new File(Save_Path + aurl[1]);
				// mkdirs creates any missing parent folders and does nothing if the folder exists.
				dir.mkdirs();
				outputFile = new File(dir, aurl[2]);
				output = new FileOutputStream(outputFile);

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
					// Percent is computed in long arithmetic before the cast, e.g. 512000 of
					// 2048000 bytes gives 25.
					publishProgress((int) ((total * 100) / fileLength));
				}

				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				// close the streams and drop the partial file
				try {
					if (input != null) input.close();
					if (output != null) output.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// output is non-null only after FileOutputStream has created the file, so a
				// failure before that has nothing to delete.
				if (output != null) outputFile.delete();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			notifyHelper.progressUpdate(progress[0]);

		}

		@Override
		protected void onPostExecute(Void result1) {
			// failed is set only in the catch block, so it alone picks the final notification.
			if (failed) notifyHelper.failed();
			else notifyHelper.completed();

		}
	}
	
	/**
	 * Groups bind Title to R.id.ind; children bind FileName to R.id.code and Title to
	 * R.id.ind_child, as set in fillData.
	 */
	public class MyExpandableListAdapter extends SimpleCursorTreeAdapter
    {
		
        public MyExpandableListAdapter(Cursor cursor, Context context, int groupLayout, int childLayout, String[] groupFrom,
                int[] groupTo, String[] childrenFrom, int[] childrenTo)
        {
            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
        }

        /**
         * this is the function to retrieve the children of a group from the
         * cursor
         */
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor)
        {
            // Given the group, we return a cursor for all the children within
            // that group

            return mDbHelper.ChaptersBy_Title(groupCursor.getString(groupCursor.getColumnIndex("Title")), groupCursor.getInt(groupCursor.getColumnIndex("Sheekh_id")), groupCursor.getInt(groupCursor.getColumnIndex("Book_id")));
        }
        
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {

            // The superclass binds the title text; this only restyles the reused or new row.
            View row = super.getGroupView(groupPosition, isExpanded, convertView, parent);

            // Style the group title
            TextView txt = (TextView) row.findViewById(R.id.ind);
            txt.setTypeface(MainActivity.tf, Typeface.NORMAL);
	    		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.fontsize);

            return row;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
        	// getChild returns the child cursor already moved to this row, so the column reads
        	// below refer to this chapter.
        	View rowView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            final TextView ind_code = (TextView)rowView.findViewById(R.id.ind_code);
            final ImageButton img_download = (ImageButton)rowView.findViewById(R.id.image);
            final Cursor cr = getChild(groupPosition, childPosition);
            // A chapter titled "Intro" with file name "01" is labelled "Intro(01)".
            indcode = cr.getString(cr.getColumnIndex("Title")) + "(" + cr.getString(cr.getColumnIndex("FileName")) +")"; 
            boolean[] bols = new boolean[cr.getCount()];
            // Backslashes in Path become slashes, so Path "a\b", FileName "01" and filetype "mp3"
            // give Save_Path + "a/b/01.mp3".
            File downloaded_files = new File(Save_Path + cr.getString(cr.getColumnIndex("Path")).replaceAll("\\\\", "/") + "/", cr.getString(cr.getColumnIndex("FileName")) + "." + cr.getString(cr.getColumnIndex("filetype")));
			
			// Hide the download button when the file is already saved
			bols[childPosition] = downloaded_files.isFile();			
			// Visibility is set in both branches because rows are recycled and a reused view could
			// still be hidden from an earlier chapter.
			if (bols[childPosition]){
				img_download.setVisibility(View.GONE);
			}else{
				img_download.setVisibility(View.VISIBLE);
			}
			
			img_download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// No folder chosen yet: ask for one instead of downloading.
					if (Save_Path.equals("")) {
						dialog = new Dialog(Chapters_Activity.this);
						dialog.setContentView(R.layout.download_popup);
						dialog.setTitle("مسار الصوتيات المحملة");
						Button btn_send = (Button) dialog.findViewById(R.id.btn_send);
						Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
						
						btn_send.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View arg0) {
								
								// Request code 0; the chosen folder is handled in
								// onActivityResult, after which the user must tap download again.
								Intent i = new Intent(getApplicationContext(),FileChooser.class);
		        				i.putExtra("FLAG", "DOWNLOAD");
		        				startActivityForResult(i, 0);
							}
			
						});
						
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								
							}
						});
						
						dialog.show();
						
						
					} else {
			 
						
                		// The cursor is read again at click time because the one captured at bind
                		// time may have moved to another row since.
                		final Cursor cr3 = getChild(groupPosition, childPosition);
                		// The remote path keeps the raw Path here; backslashes are replaced when
                		// the task is started.
                		String URL2 = cr3.getString(cr3.getColumnIndex("Path")) + "/" + cr3.getString(cr3.getColumnIndex("FileName")) + "." + cr3.getString(cr3.getColumnIndex("filetype"));
                		path = cr3.getString(cr3.getColumnIndex("Path")) + "/";
                		path = path.replaceAll("\\\\", "/");
                		filename = cr3.getString(cr3.getColumnIndex("FileName")) + "." + cr3.getString(cr3.getColumnIndex("filetype"));
                		if (checkConnectivity()) {
        							
        							Toast.makeText(getApplicationContext(), "تم بدء التحميل", Toast.LENGTH_SHORT).show();
        							BackgroundAsyncTask backgroundAsyncTask = new Chapters_Activity.BackgroundAsyncTask();
        							// The three arguments line up with aurl[0], aurl[1] and
        							// aurl[2] in doInBackground.
        							backgroundAsyncTask.execute(URL2.replaceAll("\\\\", "/"), path, filename);
        				
        						}else if(!checkConnectivity()){
        							Toast.makeText(getApplicationContext(), "اتصل بالإنترنت أولا!", Toast.LENGTH_SHORT).show();
        						}
                		
					} 
					
				}
			});
			
            ind_code.setTypeface(MainActivity.tf, Typeface.NORMAL);
    		ind_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.fontsize-1);
            ind_code.setText(indcode);
            
            // With three chapters, row 0 gets child_first, row 1 child and row 2 child_last; a
            // lone chapter gets child_middle.
            if (childPosition == 0 && cr.getCount() > 1) {
				ind_code.setBackgroundResource(R.drawable.child_first);
			} else if (childPosition == 0 && cr.getCount() == 1) {
				ind_code.setBackgroundResource(R.drawable.child_middle);
			} else if (childPosition == (cr.getCount() - 1)) {
				ind_code.setBackgroundResource(R.drawable.child_last);
			} else {
				ind_code.setBackgroundResource(R.drawable.child);
			}
            
            // Opening a chapter passes its displayed label, the book ids, the chapter Code and a
            // URL built from the unconverted Path.
            rowView.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
		        	
					Cursor cr2 = getChild(groupPosition, childPosition);
					Integer CODE = cr2.getInt(cr2.getColumnIndex("Code"));
					String URL = cr2.getString(cr2.getColumnIndex("Path")) + "/" + cr2.getString(cr2.getColumnIndex("FileName")) + "." + cr2.getString(cr2.getColumnIndex("filetype"));
					
					Intent i = new Intent(getApplicationContext(), Contents_Activity.class);
	                i.putExtra("CHPATER_TITLE", ind_code.getText());
	                i.putExtra("BID", BID);
	                i.putExtra("SID", SID);
	                i.putExtra("CODE", CODE);
	                i.putExtra("URL", URL);
	                i.putExtra("SName", SName);
	                i.putExtra("BName", BName);
	                startActivity(i);
	        	}
		    });
            
           return rowView;
      } 
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 5 is acted on; the returned "ComingFrom" value is stored as the save
		// folder and reloaded into Save_Path so later taps download directly.
		if (resultCode == 5) {
			String extraData = data.getStringExtra("ComingFrom");
			lanvotixEditor = lanvotix.edit();
			lanvotixEditor.putString("SAVE", extraData);
			lanvotixEditor.commit();	
			Save_Path = lanvotix.getString("SAVE", "");
			dialog.dismiss();
		}
	}
}

/*
 * Lets the user pick a target folder, downloads the main database file into it, and records the
 * file path for the rest of the app. The path field starts as the app's files folder. The folder
 * button opens FileChooser in DOWNLOAD mode, and onActivityResult replaces PTH with the folder it
 * returns. The download button runs BackgroundAsyncTask with PTH, which shows an ongoing
 * notification and copies the remote file to PTH plus maindb.obb with a live percentage. It then
 * stores that path under "path" in the "lanvotix" preferences and closes the activity.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.main.FileChooser;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class Wizard2  extends Activity {
	private TextView titleview;
	private EditText txt_path;
	private Button btn_path,btn_dw;
	public String url;
	/**
	 * This is the folder the download is written into; it always ends in a slash, since the file
	 * name is appended directly.
	 */
	private String PTH;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard2);
		
		initViews();
		Appearance();
		setListeners();
	}

	private void initViews()
	{
		txt_path=(EditText) findViewById(R.id.txt_path);
		btn_path=(Button) findViewById(R.id.btn_path);
		btn_dw=(Button) findViewById(R.id.btn_dw);
		titleview=(TextView) findViewById(R.id.titleview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
	}

	private void Appearance()
	{
	    titleview.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"),Typeface.NORMAL);
	    titleview.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	    
	    txt_path.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"),Typeface.NORMAL);
	    txt_path.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	    
	    btn_path.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"),Typeface.NORMAL);
	    btn_path.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	    
	    btn_dw.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"),Typeface.NORMAL);
	    btn_dw.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	    
	    txt_path.setText(getApplicationContext().getFilesDir().toString() + "/");
	    // PTH is read from the field only here, so later typing in the field does not change it;
	    // only a folder chosen in FileChooser does.
	    PTH=txt_path.getText().toString();
		
	}

	private void setListeners()
	{
		
        btn_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	  Intent intent = new Intent(getApplicationContext(),FileChooser.class);
            	  intent.putExtra("FLAG", "DOWNLOAD");
                  // In this mode FileChooser answers only through Back, with result 5 and the
                  // ComingFrom extra.
                  startActivityForResult(intent, 0);
            }
        });
        
        
        btn_dw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	     new BackgroundAsyncTask().execute(PTH);
            }
        });        
		
	}

	private void initNotification()
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.icon;
		CharSequence tickerText = "الموسوعة الصوتية";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// Both flags keep the notification from being swiped away, so it stays until
		// cancelNotification removes id 1 after the download.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		Context context = getApplicationContext();
		CharSequence contentTitle = "الموسوعة الصوتية";
		CharSequence contentText = "تحميل قاعدة البيانات...";

		Intent notificationIntent = new Intent(this, Wizard2.class);
		// SINGLE_TOP lets a tap on the notification reuse this activity when it is already on top,
		// rather than start a second copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);

		// Id 1 must match the one cancelNotification clears.
		mNotificationManager.notify(1, notification);
	}

	private void cancelNotification() {

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) getSystemService(ns);
		nMgr.cancel(1);
		
	}	

	public class BackgroundAsyncTask extends AsyncTask<String, Integer, Void> {
		AssetManager assetManager = getAssets(); // native API for opening
													// assets
		String[] files = null;
		URL url = null;

		protected void onPreExecute() {

			initNotification();
			progressBar.setProgress(0); 
			progressBar.setSecondaryProgress(0); 
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			// The inputs stay disabled for the whole download, so PTH cannot change and a second
			// task cannot start; onPostExecute turns them back on.
			txt_path.setEnabled(false);
			btn_path.setEnabled(false);
			btn_dw.setEnabled(false);
			
			try {
			files = assetManager.list(""); // read all files from folder assets
			} catch (IOException e) {
			Log.e("tag", e.getMessage()); // report exception in LogCat
			}
		}

		protected Void doInBackground(String... params) {
			try { 
				Calendar cal = Calendar.getInstance();
				int min=cal.get(Calendar.MINUTE);
				// alternate between the two download sources by minute
				if(min % 2 == 1){
					url = new URL("http://maknoon.com/alathary/maindb.zip");
				}else{
				    url = new URL("http://www.alalbany.net/click/go.php?id=1508");
				}
				URLConnection conection = url.openConnection();
				conection.connect(); // this will be useful so that you can show a
										// typical 0-100% progress bar
				int fileLength = conection.getContentLength();
				
				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream());			
				// Output stream to write file
				OutputStream output = new FileOutputStream(params[0]+"maindb.obb");
				
		        byte data[] = new byte[1024];
		        long total = 0;
		        int count;
		        
		        while ((count = input.read(data)) != -1) {
		               
		                total += count;
		                // writing data to file
		                output.write(data, 0, count);

		                // publishing the progress.... 
		                if (fileLength > 0) {
		                    // The multiply is done in long before dividing, so large files do not
		                    // overflow int; 524288 of 2097152 bytes gives 25.
		                    int prog=(int)((total*100)/fileLength);
		                    publishProgress(prog);
		                }
		            }

		            // flushing output
		            output.flush();

		            // closing streams
		            output.close();
		            input.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while connecting or copying skips the preference update and
				// setResult, but onPostExecute still runs and closes the activity.
				return null;
			}

			SharedPreferences settings = getSharedPreferences("lanvotix", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// FileChooser writes the same key in DB mode, so both ways of choosing a database end
			// in one stored path.
			editor.putString("path",params[0]+"maindb.obb");			
			editor.commit();
			
			// Result 2 matches what FileChooser returns after a database file is picked.
			setResult(2);	 		
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {							
			progressBar.setProgress(progress[0]); // updating the progress
			titleview.setText("جاري التحميل..."+ "\n" + progress[0] + "%"); // updating the text

		}

		protected void onPostExecute(Void unused) {

			progressBar.setVisibility(View.INVISIBLE);
			txt_path.setEnabled(true);
			btn_path.setEnabled(true);
			btn_dw.setEnabled(true);
			cancelNotification();
			finish();
		}
	}	

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        String mreturn =data.getStringExtra("ComingFrom");
        // keep the current path when no folder was chosen
        if (mreturn == null) return;
        txt_path.setText(mreturn);
        PTH=mreturn;

}	
}

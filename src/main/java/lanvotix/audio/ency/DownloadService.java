package lanvotix.audio.ency;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public  class DownloadService extends IntentService {
	  public static final int UPDATE_PROGRESS = 8344;
	  private URL url;
	  private URLConnection connection; 
	  int fileLength = 0;
	  public DownloadService() {
		  super("DownloadService");
	  }
	 
	  @Override
	  protected void onHandleIntent(Intent intent){
		  String urlToDownload = intent.getStringExtra("url");
		  String Save_Path=intent.getStringExtra("save_place");
		  ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		  InputStream input = null;
	      OutputStream output = null;

	      try {
		        url = new URL(urlToDownload);
		        connection = url.openConnection();
		        connection.connect();
		        // this will be useful so that you can show a typical 0-100% progress bar
		        fileLength = connection.getContentLength();
		        // Rebuilds the parent folder of Save_Path. For "/sdcard/a/b.mp3" the split gives
		        // ["", "sdcard", "a", "b.mp3"]. The loop skips the last part, giving
		        // "//sdcard/a/".
		        String new_path="/";
		        for(int i=0;i<Save_Path.split("/").length-1;i++)
		        	new_path+=Save_Path.split("/")[i]+"/";
		        
		        new File(new_path).mkdirs();
	             // download the file
		        input = new BufferedInputStream(url.openStream());
		        // the path that the downloaded file will be written
		        output = new FileOutputStream(Save_Path);
		        byte data[] = new byte[1024];
		        long total = 0;
		        int count;
		        while ((count = input.read(data)) != -1) {
			          total += count;
			          // for each update we will tell the status of the download
			          if (fileLength > 0) {
				          Bundle resultData = new Bundle();
				          // Percent done is computed in long arithmetic: 512 of 2048 bytes gives
				          // 25.
				          resultData.putInt("progress" ,(int) (total * 100 / fileLength));
				          receiver.send(UPDATE_PROGRESS, resultData);
			          }
			          output.write(data, 0, count);
		        }
		        // flushing output
		        output.flush();
		        // closing streams
		        output.close();
		        input.close();
		        
	      } catch (IOException e) {
	        e.printStackTrace();
	        // a failed copy closes its streams and drops the partial file
	        try {
	          if (input != null) input.close();
	          if (output != null) output.close();
	        } catch (IOException e2) {
	          e2.printStackTrace();
	        }
	        if (output != null) new File(Save_Path).delete();
	      }
          // final progress - update the progress bar
	      Bundle resultData = new Bundle();
	      // This runs after the try block whether or not the copy finished, so the receiver always
	      // gets a final 100. After a failure no file is left, so it shows the audio as not saved.
	      resultData.putInt("progress" ,100);
	      receiver.send(UPDATE_PROGRESS, resultData);
	  }
	}

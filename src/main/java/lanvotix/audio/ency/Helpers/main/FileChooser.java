/*
 * Lists a folder's subfolders, and in database mode its files too, starting at /mnt/ and moving
 * through folders as entries are tapped. The FLAG extra picks the mode. In "DB" mode, tapping a
 * file saves its path to the shared preferences and returns result 2. In "DOWNLOAD" mode, the last
 * tapped folder is remembered and handed back as the ComingFrom extra with result 5 when Back is
 * pressed. Every navigation rebuilds the list through fill.
 */
package lanvotix.audio.ency.Helpers.main;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import lanvotix.audio.ency.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends ListActivity {

	private File currentDir;
	private FileArrayAdapter adapter;
	private String FLAG,PATH;

    @Override
	public void onCreate(Bundle extras) {
		super.onCreate(extras);
		FLAG=getIntent().getStringExtra("FLAG");
		
		currentDir = new File("/mnt/");
		fill(currentDir);		    
		
	}

	private void fill(File f)
	{
		File[]dirs = f.listFiles();
		this.setTitle("Current Dir: "+f.getName());
		List<Option>dir = new ArrayList<Option>();
		List<Option>fls = new ArrayList<Option>();
		try{
			// When listFiles returns null the loop throws, and the empty catch leaves both lists
			// empty, so only the up entry can appear.
			for(File ff: dirs)
			{
				if(ff.isDirectory())
					dir.add(new Option(ff.getName(),"Folder",ff.getAbsolutePath()));
				else
				{
					fls.add(new Option(ff.getName(),"File Size: "+ff.length(),ff.getAbsolutePath()));
				}
			}
		}catch(Exception e)
		{    
			
		}
		Collections.sort(dir);
		Collections.sort(fls);
		// files are only listed when choosing a database
	    if(FLAG.equals("DB"))	
	        dir.addAll(fls);
		// A root folder such as / has an empty name and gets no up entry; every other folder gets
		// it first, pointing at its parent path.
		if(!f.getName().equalsIgnoreCase(""))
			dir.add(0,new Option("..","الذهاب إلى الأعلى^^",f.getParent()));
		adapter = new FileArrayAdapter(this,R.layout.txt_file_view,dir);
		this.setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Option o = adapter.getItem(position);
		
	         if(FLAG.equals("DB")){	
	    	     if(o.getData().equalsIgnoreCase("folder")||o.getData().equalsIgnoreCase("الذهاب إلى الأعلى^^")){
	    		
	    	       currentDir = new File(o.getPath());
	    	       fill(currentDir);
	    	     }else{
	    		   onFileClick(o);
	    	     }
	    	 }else if(FLAG.equals("DOWNLOAD")){
	    		          
	    	     if(o.getData().equalsIgnoreCase("folder")){
	    		 
	    	        currentDir = new File(o.getPath());
	    	        fill(currentDir);
	    	        // PATH ends in a slash because Wizard2 appends the file name straight onto it.
	    	        PATH=o.getPath()+"/";
	    	         Toast.makeText(getApplicationContext(), "تم اختيار المسار\n"+ o.getPath()+"/", Toast.LENGTH_LONG).show();    
	    	     }else if(o.getData().equalsIgnoreCase("الذهاب إلى الأعلى^^")){
	    		   currentDir = new File(o.getPath());
	    	       fill(currentDir);
	    	     }
	         } 
	 }

	private void onFileClick(Option o)
	{
		SharedPreferences settings = getSharedPreferences("lanvotix", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("path",o.getPath());			
		editor.commit();
		setResult(2);		    
		finish();
	}

	  @Override
	    public void onBackPressed() {

		  // PATH stays null until a folder is tapped, and Wizard2 then keeps its current path.
		  if(FLAG.equals("DOWNLOAD")){
		  Intent returnIntent = new Intent();
          returnIntent.putExtra("ComingFrom",PATH);
          setResult(5, returnIntent); 
		  }
	   finish();
	 }	

	
}

/*
 * Shows one level of a category tree from the SQLCipher database as a list, and a tap on a row
 * opens an icon context menu that leads either to that category's listing or to its own
 * sub-categories. onCreate runs the setup steps in a fixed order: the list query needs the open
 * database and the LVL extra, and the listeners need the menu to exist. A tap stores the row's id
 * and name in LEVEL and title and queries its children into Testcursor, and the menu handler reads
 * all three later. Choosing sub-categories starts another instance of this activity with the
 * tapped id as its level, so each level stacks on the one before it.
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
import android.widget.ListView;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.data.ClassAdapter;
import lanvotix.audio.ency.Helpers.data.IconContextMenu;
import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

public class Class_Activity extends Activity{

	private NewDataDbAdapter dbHelper;
	private ClassAdapter dataAdapter;
	private ListView listView;
	private Cursor Testcursor;
	private TextView title_txt;
	private String title;
	private int LVL;
	private int LEVEL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_expandables);
			
		initDB();
		itializecontextmenu();
		initIntents();
		initViews();
		Appearance();
		displayListView();
		setListeners();
	}

	
	/**
	 * SQLCipher's native libraries are loaded before any database call, and the static PATH is set
	 * from the saved "path" preference before getInstance, so the adapter opens the file chosen
	 * elsewhere in the app.
	 */
	private void initDB(){
		SharedPreferences lanvotix = getSharedPreferences("lanvotix",MODE_PRIVATE);
		SQLiteDatabase.loadLibs(this);
		NewDataDbAdapter.PATH=lanvotix.getString("path", "");
		dbHelper = NewDataDbAdapter.getInstance(Class_Activity.this);
		dbHelper.open("Athary412Test412");
	}

	
	// Icon Context Menu Items Constants
	private final int CONTEXT_MENU_ID     		= 1;
	private final int MENU_ITEM_1_ACTION 		= 1;
	private final int MENU_ITEM_2_ACTION 		= 2;
	
	private IconContextMenu iconContextMenu = null;
	
	/**
	 * Builds the menu once per activity with the two labelled items whose action ids 1 and 2 are
	 * matched by the switch in setListeners.
	 */
	private void itializecontextmenu(){
		Resources res = getResources(); 
	
		// Icon Context menu
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
						    
		iconContextMenu.addItem(res, "عرض الفهارس", MENU_ITEM_1_ACTION);
		iconContextMenu.addItem(res, "أقسام التصنيف", MENU_ITEM_2_ACTION);
	}
	
	private void initIntents(){
		// With no "LVL" extra the level is 0, so the first screen lists the categories whose
		// parent is 0.
		LVL=getIntent().getIntExtra("LVL", 0);
		title=getIntent().getStringExtra("title");
	}
		
	private void initViews(){
		title_txt=(TextView) findViewById(R.id.title_txt);
		listView = (ListView) findViewById(R.id.listView1);
	}
	
	private void Appearance(){
		title_txt.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"), Typeface.NORMAL);
		title_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, IntroActivity.fontsize-1);
		title_txt.setText(title);
	}
	
	// Shows the sub-categories of the current level
	private void displayListView(){
		// Categories whose parent is LVL fill the list through ClassAdapter, so each row is a
		// cursor row with Category_id and Category_name.
		Cursor cursor =dbHelper.CategoryBy_CATEGORY_PARENT(LVL);
		dataAdapter = new ClassAdapter(this, cursor);
		listView.setAdapter(dataAdapter);
	}

	
	private void setListeners(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> listView, View view,
		      int position, long id) {
		    	// The adapter is cursor-backed, so the item is the shared cursor moved to the
		    	// tapped row and must be read before anything moves it again.
		    	Cursor c =(Cursor) listView.getItemAtPosition(position);	
			    LEVEL=c.getInt(c.getColumnIndex("Category_id"));
			    title=c.getString(c.getColumnIndex("Category_name"));
			
			    // Only one child cursor is kept, so the one from an earlier tap is closed before
			    // it is replaced.
			    if(Testcursor!=null) Testcursor.close();
			    Testcursor=dbHelper.CategoryBy_CATEGORY_PARENT(LEVEL);
			    showDialog(CONTEXT_MENU_ID);
		    }
		});
		
		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			
			@Override
			public void onClick(int menuId) {
				switch (menuId) {
				case MENU_ITEM_1_ACTION:{
					Intent ii=new Intent(getApplicationContext(),Selected_Class_Activity.class);
					ii.putExtra("CATID", LEVEL);
					startActivity(ii);
				}
				break;
				case MENU_ITEM_2_ACTION:{
					// No children under the tapped category, so sub-categories would be an empty
					// list and the listing opens instead.
					if(Testcursor.getCount()==0){
						Intent iii=new Intent(getApplicationContext(),Selected_Class_Activity.class);
						iii.putExtra("CATID", LEVEL);
						startActivity(iii);
					}else{
						Intent i=new Intent(getApplicationContext(),Class_Activity.class);
						i.putExtra("LVL", LEVEL);
						i.putExtra("title", title);
						
					    startActivity(i);
					}
				}
				break;
				}
			}
		});		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // showDialog(CONTEXT_MENU_ID) in the tap handler ends up here, and any other id goes to
	    // the default handling.
	    return id==CONTEXT_MENU_ID?
	    	iconContextMenu.createMenu("خيارات التصنيف"):
	    	super.onCreateDialog(id);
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

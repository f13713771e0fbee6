/*
 * Lets the user choose a sheekh and then one of that sheekh's books from two spinners, and lists
 * the book's chapters in an expandable list with titles as groups and file rows as children. Both
 * spinner positions are saved to the "lanvotix" preferences as Sheekh_Sel and Book_Sel and
 * restored on the next start. Picking a sheekh refills the book spinner and the parallel arrays
 * sheekhnos and booksnos, which the book listener reads by position, so the sheekh listener must
 * run first. Tapping a child writes that item's code, title, URL and ids to the preferences,
 * finishes this screen and switches IntroActivity to tab 1.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

public class DroosActivity extends Activity{
	
	public String TITLE="";
	public String IND;
	public String URL;
	public String SEEK; 
	private String indcode;
	private NewDataDbAdapter mDbHelper;
	private Cursor mGroupsCursor;
	private Spinner spinner1,spinner2;
	private ExpandableListView exp;
	private SharedPreferences lanvotix_2;
	private SharedPreferences.Editor lanvotixEditor;
	/**
	 * Parallel to the book spinner's entries: index i holds the sheekh id and book id of the book
	 * at spinner position i.
	 */
	private Integer[] sheekhnos,booksnos;
	/**
	 * SID and BID are the ids of the book now shown and are saved with a tapped item; Sheekh_Sel
	 * and Book_Sel are the positions read from preferences at start.
	 */
	private int SID,BID,Sheekh_Sel,Book_Sel;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nlists);
		
		initDB();
		initViews();
	}

	/**
	 * Same database setup as the other screens, plus the list of all sheekhs for the first spinner
	 * and the saved spinner positions, which default to 0.
	 */
	private void initDB(){
		lanvotix_2 = getSharedPreferences("lanvotix",MODE_PRIVATE);
		SQLiteDatabase.loadLibs(this);
		NewDataDbAdapter.PATH=lanvotix_2.getString("path", "");
		mDbHelper =NewDataDbAdapter.getInstance(this);
		mDbHelper.open("Athary412Test412");
		mGroupsCursor=mDbHelper.AllSheekhs();
		Sheekh_Sel=lanvotix_2.getInt("Sheekh_Sel",0);
		Book_Sel=lanvotix_2.getInt("Book_Sel",0);
	}

	private void initViews(){
		spinner2=(Spinner) findViewById(R.id.spinnerfield);
        spinner1=(Spinner) findViewById(R.id.spinnertype);
        exp = (ExpandableListView) findViewById(R.id.list);

        // Names and ids are copied into arrays with matching positions, so the cursor can be
        // closed right after and spinner positions map straight to sheekh ids.
        String[] spinnerdata=new String[mGroupsCursor.getCount()];
        final Integer[] spinnernos=new Integer[mGroupsCursor.getCount()];
        mGroupsCursor.moveToFirst();
        for(int i=0;i<spinnerdata.length;i++){
        	spinnerdata[i]=mGroupsCursor.getString(mGroupsCursor.getColumnIndex("Sheekh_name"));
        	spinnernos[i]=mGroupsCursor.getInt(mGroupsCursor.getColumnIndex("Sheekh_id"));
        	mGroupsCursor.moveToNext();
        }
        mGroupsCursor.close();
        FieldSpinnerAdapter typeadapter=new FieldSpinnerAdapter(this,spinnerdata);
        spinner1.setAdapter(typeadapter);
        
        spinner1.setSelection(Sheekh_Sel);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// spinnernos turns the spinner position into the sheekh id used by the books
				// query.
				Cursor BooksCursor=mDbHelper.BooksBy_SHEEKH_ID(spinnernos[arg2]);
		        
				String[] spinnertypes=new String[BooksCursor.getCount()];
		        sheekhnos=new Integer[BooksCursor.getCount()];
		        booksnos=new Integer[BooksCursor.getCount()];
		        
		        lanvotixEditor = lanvotix_2.edit();
		        lanvotixEditor.putInt("Sheekh_Sel", arg2);
		        lanvotixEditor.commit();
		
		        BooksCursor.moveToFirst();
		        for(int i=0;i<spinnertypes.length;i++){
		        	spinnertypes[i]=BooksCursor.getString(BooksCursor.getColumnIndex("Book_name"));
		        	sheekhnos[i]=BooksCursor.getInt(BooksCursor.getColumnIndex("Sheekh_id"));
		        	booksnos[i]=BooksCursor.getInt(BooksCursor.getColumnIndex("Book_id"));
		        	BooksCursor.moveToNext();
		        }
		        BooksCursor.close();
		        FieldSpinnerAdapter spinadapter=new FieldSpinnerAdapter(DroosActivity.this,spinnertypes);
		        spinner2.setAdapter(spinadapter);
		        // Sheekh_Sel still holds the value read at start, while the stored value was just
		        // set to arg2. With Sheekh_Sel 2 and Book_Sel 3, the first selection of sheekh 2
		        // restores book 3, and picking sheekh 4 shows book 0.
		        if(Sheekh_Sel==lanvotix_2.getInt("Sheekh_Sel", 0))
		        	spinner2.setSelection(Book_Sel);
		        else
		        	spinner2.setSelection(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			private MyExpandableListAdapter mAdapter;

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			        Cursor ChaptersCursor=mDbHelper.ChaptersBy_BOOK_GROUP(sheekhnos[arg2],booksnos[arg2]);
			        // The chapter rows stored on a tap belong to this sheekh and book.
			        SID=sheekhnos[arg2];
			        BID=booksnos[arg2];
			        // The adapter of the last book gives way to a new one, so its cursors are closed.
			        if(mAdapter!=null) mAdapter.changeCursor(null);
		        
			        // Groups show the Title column in R.id.ind, and children bind FileName and
			        // Title to R.id.code and R.id.ind_child.
			        mAdapter=new MyExpandableListAdapter(
			        		ChaptersCursor,
			                DroosActivity.this,
			                R.layout.group_chapters,
			                R.layout.child_chapters,
			                new String[] {"Title"},
			                new int[] { R.id.ind },
			                new String[] {"FileName","Title"},
			                new int[] { R.id.code,R.id.ind_child });
			        
			        
           			lanvotixEditor = lanvotix_2.edit();
           			lanvotixEditor.putInt("Book_Sel", arg2);
           			lanvotixEditor.commit();
           			
            		exp.setAdapter(mAdapter);
            		// A book with just one group has it opened at once.
            		if(exp.getCount()==1){
            			exp.expandGroup(0);
            		}
            		
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
	}

	
	
	////////////////Expandable List Adabpter
	
	public class MyExpandableListAdapter extends SimpleCursorTreeAdapter{
	
		public MyExpandableListAdapter(Cursor cursor, Context context,
				int groupLayout, int childLayout, String[] groupFrom,
				int[] groupTo, String[] childrenFrom, int[] childrenTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo, childLayout,
					childrenFrom, childrenTo); 
		}
	
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// The group cursor must carry Title, Sheekh_id and Book_id, because each group's
			// children are the rows that match all three.
			return mDbHelper.ChaptersBy_Title(groupCursor.getString(groupCursor.getColumnIndex("Title")),groupCursor.getInt(groupCursor.getColumnIndex("Sheekh_id")),groupCursor.getInt(groupCursor.getColumnIndex("Book_id")));
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View groupView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
			
			TextView txt=(TextView) groupView.findViewById(R.id.ind);
			txt.setTypeface(IntroActivity.tf, Typeface.NORMAL);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, IntroActivity.fontsize);
			return groupView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View rowView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			
			final TextView ind_code=(TextView) rowView.findViewById(R.id.ind_code);
			Cursor cr=getChild(groupPosition, childPosition);
			// Row text is built as Title followed by FileName in brackets, for example a title "x"
			// and file "y" give "x(y)".
			indcode=cr.getString(cr.getColumnIndex("Title"))+"("+cr.getString(cr.getColumnIndex("FileName"))+")";
			
			ind_code.setTypeface(IntroActivity.tf, Typeface.NORMAL);
			ind_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, IntroActivity.fontsize-1);
			ind_code.setText(indcode);
			
			// Background by position: with three children, 0 gets child_first, 1 gets child and 2
			// gets child_last, and a lone child gets child_middle.
			if(childPosition==0 && cr.getCount()>1){
				ind_code.setBackgroundResource(R.drawable.child_first);
			}else if(childPosition==0 && cr.getCount()==1){
				ind_code.setBackgroundResource(R.drawable.child_middle);
			}else if(childPosition==cr.getCount()-1){
				ind_code.setBackgroundResource(R.drawable.child_last);
			}else{
				ind_code.setBackgroundResource(R.drawable.child);
			}
			
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The child is fetched again at click time, since the cursor read while
					// binding may since have moved to another row.
					Cursor cr=getChild(groupPosition, childPosition);
					Integer CODE=cr.getInt(cr.getColumnIndex("Code"));
					// Built as Path/FileName.filetype, so Path "a/b", FileName "c" and filetype
					// "mp3" give "a/b/c.mp3".
					String URL=cr.getString(cr.getColumnIndex("Path"))+"/"+cr.getString(cr.getColumnIndex("FileName"))+"."+cr.getString(cr.getColumnIndex("filetype"));
					final SharedPreferences lanvotix_1 = getSharedPreferences("lanvotix",MODE_PRIVATE);
					SharedPreferences.Editor editor = lanvotix_1.edit();
					editor.putInt("CODE", CODE);
					// The stored title joins the selected sheekh and book names with the row text
					// shown for this child.
					editor.putString("TITLE", spinner1.getSelectedItem().toString()+" - "+spinner2.getSelectedItem().toString()+" "+ind_code.getText());
					editor.putString("URL", URL);
					editor.putInt("BID",BID);
					editor.putInt("SID",SID);
					// The remaining keys get the same fixed values on every tap, so nothing
					// carries over from the item chosen before.
					editor.putInt("OFFSET",0);
					editor.putInt("DURATION",-1);
					editor.putInt("TYPE",1);
					editor.putString("TXT", "");
					editor.putString("TAF", "");
					editor.commit();
					DroosActivity.this.finish();
					// The tab switch and newmedia flag are set only when IntroActivity has a tab
					// host.
					if(IntroActivity.tabHost!=null){
						IntroActivity.newmedia=true;
	    				IntroActivity.tabHost.setCurrentTab(1);
	    			}
				}
			});
			return rowView;
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

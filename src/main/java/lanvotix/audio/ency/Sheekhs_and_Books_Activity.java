/*
 * Lists sheekhs as expandable groups with each sheekh's books as children, read through
 * NewDataDbAdapter over a SQLCipher database, and opens Chapters_Activity when a book is tapped.
 * onCreate wires the favourites and search buttons, then runs initDB, initViews, Appearance and
 * fillData in that order. initDB must come before fillData, which queries mDbHelper, and initViews
 * must come before the two steps that use its views. Group and child text take their font and size
 * from MainActivity's static tf and fontsize.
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

public class Sheekhs_and_Books_Activity extends Activity {
	
	  private ExpandableListView exp;
	  private Cursor mGroupsCursor;
	  private NewDataDbAdapter mDbHelper;
	  private TextView TextView02;
	  private MyExpandableListAdapter mAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandables);ImageButton fav_img = (ImageButton)findViewById(R.id.fav_img);
        ImageButton search_img = (ImageButton)findViewById(R.id.search_img);
        
        fav_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new Intent(Sheekhs_and_Books_Activity.this.getApplicationContext(),Favorite_Activity.class);
				startActivity(i);
			}
		});
    	search_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new Intent(Sheekhs_and_Books_Activity.this.getApplicationContext(),Search_Activity.class);
				// The search screen opens with field 1 and empty criteria.
				i.putExtra("SEARCHFEILD",1);
				i.putExtra("SEARCHCRITERIA","");
				startActivity(i);				
			}
		});
        initDB();
        initViews();
        Appearance(); 
        fillData();       
    }

	private void initDB() {
   	 SharedPreferences prefs=getSharedPreferences("lanvotix",MODE_PRIVATE);
   	 // SQLCipher's native libraries must be loaded before any encrypted database is opened.
   	 SQLiteDatabase.loadLibs(this);
   	 // The static path is set from preferences before getInstance, so the helper sees it when
   	 // created.
   	 NewDataDbAdapter.PATH = prefs.getString("path", "");
     mDbHelper = NewDataDbAdapter.getInstance(this);
     // Must be opened before fillData runs its queries.
     mDbHelper.open("DB_PASSWORD_PLACEHOLDER");	
         
	}

	private void initViews() {
		TextView02 = (TextView)findViewById(R.id.TextView02);
		exp = (ExpandableListView)findViewById(R.id.list);
	}

	private void Appearance() {
		TextView02.setTypeface(Typeface.createFromAsset(getAssets(),"font2.ttf"), Typeface.NORMAL);
		TextView02.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
			
		 }

	private void fillData() {	
        // Get all of the sheekhs from the database and create the adapter
        mGroupsCursor = mDbHelper.AllSheekhs();
	    // Group rows bind Sheekh_name to R.id.ind and child rows bind Book_name to R.id.ind_child;
	    // each cursor must expose those columns.
	    mAdapter = new MyExpandableListAdapter(
	                mGroupsCursor,
	                this,
	                R.layout.group_sheekhs, 
	                R.layout.child_sheekhs,
	                new String[] { "Sheekh_name" },
	                new int[] { R.id.ind },
	                new String[] { "Book_name" },
	                new int[] { R.id.ind_child }
	                );        
        exp.setAdapter(mAdapter);  
        
	}
    @Override
    protected void onResume() {
            super.onResume();
    }

	  @Override
	  protected void onDestroy() {
	    // Closes the sheekhs cursor and the books cursors of the groups.
	    mAdapter.changeCursor(null);
	    super.onDestroy();
	 
	  }   
    
	  public class MyExpandableListAdapter extends SimpleCursorTreeAdapter {

	      /**
	       * Takes its arguments in a different order from SimpleCursorTreeAdapter; the super call
	       * below maps them back to the superclass order.
	       */
	      public MyExpandableListAdapter(Cursor cursor, Context context, int groupLayout,
	              int childLayout, String[] groupFrom, int[] groupTo, String[] childrenFrom,
	              int[] childrenTo) {

	          super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);

	      }

	      /**
	       * Called when a group's children are needed. It reads Sheekh_id from the group row the
	       * cursor is currently on, so the group query must return that column.
	       */
	      @Override
	      protected Cursor getChildrenCursor(Cursor groupCursor) {
	          // Given the group, we return a cursor for all the children within that group

	          return mDbHelper.BooksBy_SHEEKH_ID(groupCursor.getInt(groupCursor.getColumnIndex("Sheekh_id") ));

	      }
	      @Override
	      public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	      {
	          // The superclass binds the name first; only the font and size are changed
	          // afterwards.
	          View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
	          TextView tv = (TextView)v.findViewById(R.id.ind);
	          tv.setTypeface(MainActivity.tf, Typeface.NORMAL);
	      	  tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,MainActivity.fontsize);

	          return v;
	      }
	      @Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
	    	     
	          final View v = super.getChildView(groupPosition, childPosition,  isLastChild,convertView, parent);
	          TextView tv = (TextView)v.findViewById(R.id.ind_child);
	          tv.setTypeface(MainActivity.tf, Typeface.NORMAL);
	          // Child text is drawn one sp smaller than the group text.
	          tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,MainActivity.fontsize-1);
	          // getChild positions the group's children cursor, so getCount is the number of books
	          // in that group. For three books, position 0 gets child_first, 1 gets child and 2
	          // gets child_last. For one book, position 0 gets child_middle. The two position-0
	          // tests must come first, because a single child would otherwise also match the
	          // count-1 test.
	          Cursor cr = getChild(groupPosition, childPosition);
	          // Pick the row background from the child's position in the group
	          if (childPosition==0 && cr.getCount()>1 )
	          tv.setBackgroundResource(R.drawable.child_first);
	          else if (childPosition==0  && cr.getCount() == 1)
	          tv.setBackgroundResource(R.drawable.child_middle);
	          else if (childPosition == cr.getCount()-1)
		      tv.setBackgroundResource(R.drawable.child_last);
	          else
	          tv.setBackgroundResource(R.drawable.child);

		      // The cursor is fetched again at click time, because the shared children cursor may
		      // have been moved by other rows binding since this row was drawn. The final group
		      // and child positions identify the row.
		      v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {

					  Cursor cr = getChild(groupPosition, childPosition);
					  Integer Book_ID = cr.getInt(cr.getColumnIndex("Book_id"));
					  Integer Sheekh_ID = cr.getInt(cr.getColumnIndex("Sheekh_id"));
					  String Book_Name = cr.getString(cr.getColumnIndex("Book_name"));
					  // getGroup moves the group cursor to this book's sheekh so its name can be
					  // read.
					  Cursor SH_C = getGroup(groupPosition);
	                  String SH_Name= SH_C.getString(SH_C.getColumnIndex("Sheekh_name"));
					  Intent i = new Intent(Sheekhs_and_Books_Activity.this, Chapters_Activity.class);
					  i.putExtra("BID", Book_ID);
					  i.putExtra("SID", Sheekh_ID);
					  i.putExtra("BName", Book_Name);
					  i.putExtra("SName", SH_Name);

					  startActivity(i);
				}
		    	});
		    	   return v;
	      }
	      
	  }
    
    
}

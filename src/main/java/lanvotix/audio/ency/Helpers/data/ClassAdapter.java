/*
 * Shows each cursor row as one text item holding the row's Category_name value. The cursor adapter
 * calls newView to inflate the txt_class row layout, then bindView to fill it, styled with
 * IntroActivity.tf and IntroActivity.fontsize.
 */
package lanvotix.audio.ency.Helpers.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import lanvotix.audio.ency.IntroActivity;
import lanvotix.audio.ency.R;

public class ClassAdapter extends CursorAdapter{
	
    private int mClass_ID;

    private LayoutInflater mInflater;
    

    public ClassAdapter(Context context, Cursor c) {
        super(context, c);
        // The column index is looked up once from the first cursor, so any cursor swapped in later
        // must have the same column layout; getColumnIndex gives -1 when the column is absent.
        mClass_ID = c.getColumnIndex("Category_name");

        mInflater = LayoutInflater.from(context);
        
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    
        TextView ind =(TextView) view.findViewById(R.id.ind);  
            
        ind.setTypeface(IntroActivity.tf,Typeface.NORMAL);
        ind.setTextSize(TypedValue.COMPLEX_UNIT_SP,IntroActivity.fontsize);
        
        ind.setText(cursor.getString(mClass_ID));
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {   
    	
        return mInflater.inflate(R.layout.txt_class, null);
       	
    }

}

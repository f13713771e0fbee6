/*
 * Binds cursor rows to a row layout with two text views, putting the Seq column in the code view
 * and the Line column in the ind view. Column indexes are resolved once in the constructor,
 * newView inflates txt_contents, and bindView restyles and fills both views for every row it is
 * handed.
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

public class ContentAdapter extends CursorAdapter{

    private int mSEQ_ID,mLINE_ID;
	
    private LayoutInflater mInflater;
    

    public ContentAdapter(Context context, Cursor c) {
        super(context, c);
        // Both indexes come from the initial cursor and stay fixed, so later cursors must keep the
        // same columns; a missing column yields -1.
        mSEQ_ID = c.getColumnIndex("Seq");
        mLINE_ID= c.getColumnIndex("Line");

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    
        TextView Seq =(TextView) view.findViewById(R.id.code);  
        TextView Line =(TextView) view.findViewById(R.id.ind);  
            
        Seq.setTypeface(IntroActivity.tf,Typeface.NORMAL);
        Seq.setTextSize(TypedValue.COMPLEX_UNIT_SP,IntroActivity.fontsize);
        
        Line.setTypeface(IntroActivity.tf,Typeface.NORMAL);
        Line.setTextSize(TypedValue.COMPLEX_UNIT_SP,IntroActivity.fontsize);
        
        Seq.setText(cursor.getString(mSEQ_ID));
        Line.setText(cursor.getString(mLINE_ID));
        
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {   
        return mInflater.inflate(R.layout.txt_contents, null);
       	
    }

}

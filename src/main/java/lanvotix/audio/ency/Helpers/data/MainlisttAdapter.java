/*
 * Backs a fixed six-row menu list: each row shows the label from alltext and the drawable from
 * alImages at the same index, inflated from main_row. Rows are recycled by storing a ViewHolder in
 * the view's tag. Every row's font and size come from the static tf and fontsize, so callers set
 * those before the list draws.
 */
package lanvotix.audio.ency.Helpers.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lanvotix.audio.ency.R;

public class MainlisttAdapter extends BaseAdapter {

	  	/**
	  	 * Shared by every adapter instance and applied in sp units; if never assigned it stays 0f.
	  	 */
	  	public static float fontsize;
		public static Typeface tf;

		String[] alltext = {
	    			"الدروس والمحاضرات","التصانيف الفقهية","البحث في الفهارس","الفهارس المفضلة","خيارات المستخدم","حول البرنامج"

	    	};
	    	/**
	    	 * Must keep the same length and order as alltext, because getCount uses alltext.length
	    	 * and getView indexes both arrays by the same position.
	    	 */
	    	int[] alImages = {
	    			R.drawable.droos,    
	    			R.drawable.classes,			
	    			R.drawable.find,
	    			R.drawable.favorites,			
	    			R.drawable.settings,	    			
	    			R.drawable.about
	    			};



	    private LayoutInflater mInflater;

		public MainlisttAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return alltext.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed, rather than row data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up child views only for a fresh row; recycled rows reuse the
			// holder from the tag and skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.main_row, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setImageResource(alImages[position]);
			holder.title.setText(alltext[position] );
			holder.title.setTypeface(tf, Typeface.NORMAL);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
			return convertView;
		}

		public static class ViewHolder {
			TextView title;
			ImageView image;
		}

}

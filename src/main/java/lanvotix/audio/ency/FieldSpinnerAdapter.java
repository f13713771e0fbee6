/*
 * Adapts a string array to a Spinner: the closed spinner and its drop-down list each inflate their
 * own layout, find the TextView ind_child in it, and give it the asset font font2.ttf at 16 sp
 * before setting the text at the position. Drop-down rows also get a background drawable and a
 * fixed olive text color. A view passed back for reuse skips inflation but is styled again on
 * every call, because style and text are always set.
 */
package lanvotix.audio.ency;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class FieldSpinnerAdapter extends BaseAdapter implements SpinnerAdapter 
{
	Context context;
	String[] values;

	public FieldSpinnerAdapter(Context context, String[] values) 
	{
		this.context = context;
		this.values = values;
	}

	public int getCount() {
		return values.length;
	}

	public Object getItem(int position) {
		return values[position];
	}

	public long getItemId(int position) {
		// Ids are the positions themselves, 0 to values.length - 1.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		final TextView tv;
		if (v == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.txt_spinner, null);

		}
		tv = (TextView) v.findViewById(R.id.ind_child);
		// The typeface is loaded from the asset on every call, whether the view is new or reused.
		tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "font2.ttf"), Typeface.NORMAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setText(values[position]);
		return v;
	}

	public View getDropDownView(final int position, View convertView,
			ViewGroup parent) 
	{
		View v = convertView;
		final TextView tv;
		if (v == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.txt_spinner_dropdown, null);

		}
		tv = (TextView) v.findViewById(R.id.ind_child);
		tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "font2.ttf"), Typeface.NORMAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setBackgroundResource(R.drawable.custom_style_nocorners);
		tv.setTextColor(Color.argb(255, 134, 121,81));
		tv.setText(values[position]);
		return v;
	}
}

/*
 * Lists Option items, with each row inflated from the layout id given to the constructor and
 * filled with the option's name and data in the TextViews name and data. A recycled row is filled
 * again instead of being inflated.
 */
package lanvotix.audio.ency.Helpers.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lanvotix.audio.ency.R;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Option> {
	private int id;

	public FileArrayAdapter(Context context, int textViewResourceId, List<Option> objects) {
		super(context, textViewResourceId, objects);
		id = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(id, parent, false);
		Option o = getItem(position);
		((TextView) v.findViewById(R.id.name)).setText(o.getName());
		((TextView) v.findViewById(R.id.data)).setText(o.getData());
		return v;
	}
}

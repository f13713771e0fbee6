/*
 * Keeps menu titles and their action tags in two parallel lists and builds an AlertDialog list
 * from the titles. A tap maps the chosen row index to the tag at the same index and passes that
 * tag to the listener. Items must be added before createMenu, because the dialog gets the titles
 * as an array at build time.
 */
package lanvotix.audio.ency.Helpers.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import java.util.ArrayList;

public class IconContextMenu {
	private Activity parent;
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<Integer> tags = new ArrayList<Integer>();
	private IconContextMenuOnClickListener listener;

	public IconContextMenu(Activity parent, int id) {
		this.parent = parent;
	}

	public void addItem(Resources res, String title, int actionTag) {
		titles.add(title);
		tags.add(actionTag);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		this.listener = listener;
	}

	// The dialog closes itself on a tap, so the activity can show it again by its id.
	public Dialog createMenu(String title) {
		return new AlertDialog.Builder(parent)
				.setTitle(title)
				.setItems(titles.toArray(new String[titles.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, a tap only closes the dialog.
						if (listener != null)
							listener.onClick(tags.get(which));
					}
				})
				.create();
	}

	public interface IconContextMenuOnClickListener {
		void onClick(int menuId);
	}
}

/*
 * Feeds a list view from the RowData list passed in, held by reference, building a fresh
 * CustomAdapterView for each row shown.
 */
package lanvotix.audio.ency.Helpers.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/*
 * custom view on every line in listview
 */
public class CustomAdapter extends BaseAdapter {

    private Context context;
    // data to be binded to rows of listview
    private List<RowData> row_dataList;

    public CustomAdapter(Context context,List<RowData>  row_data) {
        this.context =context;
        this.row_dataList=row_data;
    }

    @Override
    public int getCount() { return row_dataList.size();}
    @Override
    public Object getItem(int position) { return row_dataList.get(position);}
    /**
     * The id is just the position, so it follows list order rather than the row's own ID.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RowData row_data = row_dataList.get(position);
        // A new view on each call means none keeps a background from another row, so only
        // favorites need one set.
        View v = new CustomAdapterView(context,row_data);
        // set white background to favorite lectures
        if(row_data.getFAV()==1) {
            v.setBackgroundColor(Color.WHITE);
        }

        return v;
    }

}

package lanvotix.audio.ency.Helpers.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import lanvotix.audio.ency.IntroActivity;

/*
 *   custom view on every line in listview
 */
class CustomAdapterView extends LinearLayout {

    public CustomAdapterView(Context context, RowData row_data) {
        super(context);

        // The view id equals the row's ID field, not its list position.
        this.setId(row_data.getID()); //id of an individual row
        this.setOrientation(LinearLayout.HORIZONTAL);
        //spacing between two rows (value in pixels)
        this.setPadding(0, 6, 0, 6);

        LinearLayout.LayoutParams Paramstxt = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);

        // Holds two text views
        LinearLayout PanelV = new LinearLayout(context);
        PanelV.setOrientation(LinearLayout.VERTICAL);
        PanelV.setGravity(Gravity.BOTTOM);

        // title of lecture for example ....
        TextView textAddress = new TextView(context);
        textAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, IntroActivity.fontsize );
        textAddress.setTextColor(Color.argb(255, 134, 121, 81));
        textAddress.setGravity(Gravity.RIGHT);
        textAddress.setMaxLines(4);
        textAddress.setTypeface(IntroActivity.tf, Typeface.NORMAL);
        //if search came from search activity then color sub string with orange
        if(!row_data.getsearchterm().equals("")) {
            // A null search term throws on the check above, and an empty one means plain text.
            // Repeated spaces leave empty words, which are skipped below.
            String [] newString = row_data.getsearchterm().split(" ");
            String words = "";
            for(String str:newString) {
            // Pattern.quote makes characters such as '.' or '(' match literally. The words are
            // marked in one pass ($0 is the text matched), so none is matched inside the markup
            // added for another, and the row keeps its own text for the next redraw.
            if(!str.equals(""))
                words += (words.equals("") ? "" : "|") + Pattern.quote(str);
            }
            // Only this branch parses HTML; the plain branch shows tags and entities as literal
            // characters.
            textAddress.setText(Html.fromHtml(words.equals("") ? row_data.getTXT()
                    : row_data.getTXT().replaceAll(words, "<font color='#ff723a'>$0</font>")));
            textAddress.setEllipsize(TextUtils.TruncateAt.END);
        } else
            textAddress.setText(row_data.getTXT());

        PanelV.addView(textAddress);

        // lecture detail for example name of sheikh ...
        TextView textName = new TextView(context);
        // Detail text is 2 sp smaller than the title, for example 16 sp when fontsize is 18.
        textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, IntroActivity.fontsize - 2);
        textName.setTextColor(Color.argb(255, 185, 171, 127));
        textName.setGravity(Gravity.RIGHT);
        textName.setTypeface(IntroActivity.tf, Typeface.NORMAL);
        textName.setText(row_data.getSHEEKH() + " (" + row_data.getBOOKNAME() + ") ");

        PanelV.addView(textName);

        this.addView(PanelV, Paramstxt);
    }

}

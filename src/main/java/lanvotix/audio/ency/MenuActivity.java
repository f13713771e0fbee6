/*
 * Shows a list dialog over the activity's layout and, from the tapped row's position, starts one
 * of five screens or opens an about popup. The fields alert and dig hold the two dialogs: onResume
 * reads them so that a new menu is built only when neither is showing, and onDestroy dismisses
 * both. The popup's send button offers a feedback email through a chooser, and its cancel button
 * closes it.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

public class MenuActivity extends Activity {
	/**
	 * Set only by showinfo, so it is null until the first resume. onResume checks it to avoid
	 * stacking a second menu on one that is still open.
	 */
	private AlertDialog alert;
	/**
	 * Created only when row 5 is tapped and overwritten on each tap, so onDestroy dismisses only
	 * the latest popup.
	 */
	private Dialog dig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songs_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Called on every resume, not only in onCreate, so the menu dialog shows again each time
		// the user comes back from one of the screens it launches, unless the menu or the about
		// popup is still showing.
		if ((alert == null || !alert.isShowing()) && (dig == null || !dig.isShowing()))
			showinfo();
	}

	private void showinfo() {

		// The order of the add calls fixes the row positions that the click switch below maps to
		// screens. Inserting or reordering an entry changes which screen each position opens.
		ArrayAdapter<String> dataArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1);

		dataArrayAdapter.add("قائمة الدروس");
		dataArrayAdapter.add("التصانيف الفقهية");
		dataArrayAdapter.add("البحث في الفهارس");
		dataArrayAdapter.add("الفهارس المفضلة");
		dataArrayAdapter.add("خيارات المستخدم");
		dataArrayAdapter.add("حول البرنامج");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");

		builder.setAdapter(dataArrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// item is the adapter position, 0 to 5. Any other value falls to default
						// and does nothing. A dialog built with setAdapter closes itself on a tap,
						// which is why onResume rebuilds it when the user comes back.
						switch (item) {
						case 0:
							Intent i = new Intent(getApplicationContext(), DroosActivity.class);
							startActivity(i);
							
							break;
						case 1:
							Intent ii = new Intent(getApplicationContext(), Class_Activity.class);
							ii.putExtra("title", "التصانيف الفقهية");
							startActivity(ii);
							break;
						case 2:
							Intent iii = new Intent(getApplicationContext(), Search_Activity.class);
							// The search screen receives field 1 and an empty criteria string as
							// its extras.
							iii.putExtra("SEARCHFEILD", 1);
							iii.putExtra("SEARCHCRITERIA", "");
							startActivity(iii);
							
							break;
						case 3:
							Intent iiii = new Intent(getApplicationContext(), Favorite_Activity.class);
							startActivity(iiii);
							break;
						case 4:
							Intent iiiiii = new Intent(getApplicationContext(), Settings_Activity.class);
							startActivity(iiiiii);

							break;
						case 5:
							
							// The popup is built fresh on each tap from the custom_popup layout,
							// so both buttons are looked up inside that layout.
							dig = new Dialog(MenuActivity.this);
							dig.setContentView(R.layout.custom_popup);
							dig.setTitle("الموسوعة الصوتية");

							Button btn_send = (Button)dig.findViewById(R.id.btn_send);
							Button btn_cancel = (Button)dig.findViewById(R.id.btn_cancel);

							btn_send.setOnClickListener(new View.OnClickListener()
					        {
					            @Override
					            public void onClick(View arg0)
					            {
					            	Intent i = new Intent(Intent.ACTION_SEND);
					            	// The message/rfc822 type limits the chooser to apps that
					            	// handle mail. If no app can take the intent, startActivity
					            	// throws ActivityNotFoundException, and the catch shows a
					            	// short toast so the activity does not crash.
					            	i.setType("message/rfc822");
									
									i.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
									i.putExtra(Intent.EXTRA_SUBJECT, "الموسوعة الصوتية: ملاحظات");
									i.putExtra(Intent.EXTRA_TEXT, "اكتب ملاحظاتك هنا" );
									try {
										startActivity(Intent.createChooser(i, "إرسال ملاحظات..."));
									} catch (ActivityNotFoundException ex) {
										Toast.makeText(MenuActivity.this, "لا يوجد لديك برنامج بريد إلكتروني!", Toast.LENGTH_SHORT).show();
									}
									
					            }
					        });
							
							btn_cancel.setOnClickListener(new View.OnClickListener()
					        {
					            @Override
					            public void onClick(View arg0)
					            {
					            	// Closes only the popup. The menu dialog already closed itself
					            	// when row 5 was tapped.
					            	dig.dismiss();
					            }
					        });
							
							dig.show();
							
							break;
							
						default:
							break;
						}
					}
				});

		alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before super.onDestroy, so their windows do not outlive the
		// activity window. If they were left showing, Android would report a leaked window.
		if (alert != null) alert.dismiss();
		if (dig != null) dig.dismiss();
		super.onDestroy();
	}

	
}

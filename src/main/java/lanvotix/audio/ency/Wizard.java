/*
 * Shows a setup screen with two choices: pick a database file through FileChooser with FLAG "DB",
 * or open Wizard2. Before the views are built, it checks the Vitamio libraries, but only when no
 * database path is stored. A child result of 2 closes this screen, and pressing back reports
 * result 1 and finishes.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.main.FileChooser;

import io.vov.vitamio.LibsChecker;

public class Wizard extends Activity {
	private Button btn_DL, btn_db;
	private TextView titleview;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard1);
		initplayer();
		initViews();
		Appearance();
		setListeners();
	}

	// Checks the Vitamio libraries only when no database path is set yet
	private void initplayer() {

		SharedPreferences prefs = this.getSharedPreferences("lanvotix", MODE_PRIVATE);

		if (!prefs.getString("path", "").equals("")) {

		} else {
			// A false return from LibsChecker only leaves this method early; onCreate still goes
			// on to set up the views and listeners.
			if (!LibsChecker.checkVitamioLibs(this))
				return;
		}
	}

	private void initViews() {
		btn_DL = (Button) findViewById(R.id.btn_download);
		btn_db = (Button) findViewById(R.id.btn_db);
		titleview = (TextView) findViewById(R.id.titleview);

	}

	private void Appearance() {

		titleview.setTypeface(Typeface.createFromAsset(getAssets(), "font2.ttf"),
				Typeface.NORMAL);
		titleview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		btn_DL.setTypeface(
				Typeface.createFromAsset(getAssets(), "font2.ttf"),
				Typeface.NORMAL);
		btn_DL.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 16);
		btn_db.setTypeface(
				Typeface.createFromAsset(getAssets(), "font2.ttf"),
				Typeface.NORMAL);
		btn_db.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 16);
	}

	private void setListeners() {

		btn_db.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both buttons use request code 0, and onActivityResult reads only resultCode, so
				// the two children are not told apart.
				Intent i = new Intent(getApplicationContext(), FileChooser.class);
				i.putExtra("FLAG", "DB");
				startActivityForResult(i, 0);

			}

		});

		btn_DL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Wizard2.class);
				startActivityForResult(i, 0);

			}

		});

	}

	@Override
	public void onBackPressed() {
		// Reports result 1 to a caller that started this screen for a result.
		setResult(1);
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 2 from either child closes this screen; any other code, including a cancel,
		// leaves it open.
		switch (resultCode) {
		case 2:
			finish();
		}

	}
}

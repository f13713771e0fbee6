/*
 * Shows the current item's text, time labels and favourite star, all read from static fields of
 * IntroActivity. A Handler re-posts one runnable every 100 ms for as long as the activity lives,
 * and onDestroy removes it. The star button writes the opposite favourite flag to the database and
 * to IntroActivity.FAVS, and the next tick redraws the star from IntroActivity.fav. The share
 * button sends the shareable text as plain text.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class NowPlayingActivity extends Activity {

	private TextView ind_txt;
	private TextView starttime;
	private TextView durationtime;
	private ImageButton fav_img;
	private ImageButton share_img;

	/**
	 * Created during construction on the main thread, so the posted runnable runs there and may
	 * touch the views.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_layout);

		initViews();

		Appearance();

		setListeners();

		setupHandler();

	}

	// Refreshes the playing info every 100 ms
	private Runnable sendUpdatesToUI = new Runnable() {
		// Re-posts itself at the end, so it keeps running until the callback is removed. Only fav
		// == 1 shows the filled star, and any other value shows the empty one.
		public void run() {
			ind_txt.setText(IntroActivity.mytxt);
			starttime.setText(IntroActivity.stime);
			durationtime.setText(IntroActivity.etime);
			if (IntroActivity.fav == 1) {
				fav_img.setImageResource(R.drawable.nstar2);
			} else {
				fav_img.setImageResource(R.drawable.nstar);
			}
			handler.postDelayed(this, 100);
		}
	};

	private void setupHandler() {
		// Removing first leaves a single chain queued even if this method is called again.
		// Otherwise each call would add another 100 ms loop.
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 100);
	}

	private void initViews() {
		ind_txt = (TextView) findViewById(R.id.ind_txt);
		starttime = (TextView) findViewById(R.id.txtstart);
		durationtime = (TextView) findViewById(R.id.txtduration);
		fav_img = (ImageButton) findViewById(R.id.fav_img);
		share_img = (ImageButton) findViewById(R.id.share_img);

		// The empty star shows until the first tick, 100 ms later, sets the real state.
		fav_img.setImageResource(R.drawable.nstar);
	}

	private void Appearance() {

		int type = Typeface.NORMAL;
		Typeface tf = IntroActivity.tf;
		Typeface.createFromAsset(getAssets(), "font2.ttf");

		// The time labels use one sp less than the text. For example, a font size of 18 gives 18
		// sp text and 17 sp times.
		float fontsize = IntroActivity.fontsize;
		
		
		ind_txt.setTypeface(tf, type);
		// set textView's content size.
		ind_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);

		starttime.setTypeface(tf, type);
		// set textView's content size.
		starttime.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize - 1);

		durationtime.setTypeface(tf, type);
		// set textView's content size.
		durationtime.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize - 1);

	}

	private void setListeners() {


		fav_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This toggles the favourite: fav 1 stores 0 for the row identified by CODE and
				// seq, and fav 0 stores 1. Each write is mirrored into FAVS at viewindex. Any
				// other value of fav writes nothing.
				if (IntroActivity.fav == 1) {
					IntroActivity.mDbHelper.updatebyFAV(IntroActivity.CODE,
							IntroActivity.seq, 0);
					IntroActivity.FAVS[IntroActivity.viewindex] = 0;

				} else if (IntroActivity.fav == 0) {
					IntroActivity.mDbHelper.updatebyFAV(IntroActivity.CODE,
							IntroActivity.seq, 1);
					IntroActivity.FAVS[IntroActivity.viewindex] = 1;

				}

			}

		});

		share_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sharing happens only when there is text. The intent goes straight to
				// startActivity, not through a chooser.
				if (!IntroActivity.txt_for_shrae.equals("")) {

					Intent sendIntent_TXT = new Intent();
					sendIntent_TXT.setAction(Intent.ACTION_SEND);
					sendIntent_TXT.putExtra(Intent.EXTRA_TEXT,
							IntroActivity.txt_for_shrae);
					sendIntent_TXT.setType("text/plain");

					startActivity(sendIntent_TXT);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing the callback ends the 100 ms loop. Otherwise the runnable would keep running
		// against this finished activity's views.
		handler.removeCallbacks(sendUpdatesToUI);
		super.onDestroy();
	}

}

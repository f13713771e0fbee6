/*
 * Plays one audio recording, starting at an offset passed in the launching intent. It streams from
 * a built address when a network is up and reads the local copy otherwise. onCreate runs a fixed
 * chain of setup steps, each relying on fields set by the earlier ones, then calls playAudio. A
 * handler loop, reposted every 100 ms, redraws the clock, progress bar and current index entry
 * from the player position, and the seek paths stop and restart it. The pausedby, firsttime and
 * oldposition fields are shared by the button, buffering, focus and seek callbacks to decide when
 * playback may resume and what the clock shows.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;
import lanvotix.audio.ency.Helpers.main.Utilities;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import io.vov.utils.StringUtils;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class PlayerActivity extends Activity implements
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {

	private MediaPlayer mp;

	private ImageButton btnPlay;
	private SeekBar songProgressBar;
	private TextView TitleLabel;
	private TextView ind_txt, TextView01,TextView02;

	/**
	 * Playback mode read from preferences, default 1; mode 2 together with TYPE 2 plays only a
	 * segment, and mode 2 leaves the start and length labels unset at creation.
	 */
	private int PlayStop;
	private String link;
	private String Save_Path;

	/**
	 * Start position in milliseconds from the intent; playAudio seeks here, and an index pick made
	 * while no player exists replaces it.
	 */
	private Long OFFSET;
	private long DURATION;
	/**
	 * Segment length used as totalDuration when positive, with -1 meaning up to the end of the
	 * file; it stays 0 outside segment mode, so the whole file length is used.
	 */
	private long myduration;

	private TextView mCurrentTime;
	private TextView mEndTime;

	private TextView starttime, durationtime;

	private long totalDuration;

	private Utilities utils;
	/**
	 * Segment start, subtracted from the player position so the clock and bar count from the
	 * segment, and added back when the user seeks; it is 0 outside segment mode.
	 */
	private long myprogress;
	private long currentDuration;

	/**
	 * Playable address; initURL turns the relative path into a full URL, or into a local path when
	 * that fails.
	 */
	private String URL;
	/**
	 * Untouched relative path from the intent, kept to build the local file path after URL has
	 * been rewritten.
	 */
	private String URLFORPATH;

	private NewDataDbAdapter mDbHelper;
	private Cursor cursor;

	private int CODE;
	private int TYPE;
	private String TITLE;

	private AudioManager mAM;

	private ArrayAdapter<String> idsarray;
	private String[] ids = null;
	/**
	 * OFFSETS and DURATIONS run parallel to ids, one entry per index row in cursor order, in
	 * milliseconds.
	 */
	private Long[] OFFSETS = null;
	private Long[] DURATIONS = null;
	/**
	 * Set when the database holds index rows for CODE.
	 */
	private boolean withindices=false;
	/**
	 * Cleared in segment mode so the loop does not move the index label.
	 */
	private boolean fromstart=true;
	private boolean enable = false;
	private int index = 0;
	private int viewindex;
	private SharedPreferences lanvotix1;
	/**
	 * 1 while the clock is held at oldposition waiting for a seek to land; a user play, pause or
	 * drag, or a focus pause or resume, clears it, and an index pick sets it again.
	 */
	private int firsttime = 1;
	// 1 when the user paused, 2 when a focus loss did; buffering resumes neither
	private int pausedby = 0;
	private boolean isOnline = false;
	/**
	 * Position the clock is held at while firsttime is 1: first OFFSET, later a chosen index
	 * offset.
	 */
	private Long oldposition;
	private static final int NOTIFICATION_ID = 1;
	private String TXT, TAF;
	private Intent intent;
	private URL url;	
    PhoneStateListener listener;
    TelephonyManager telephonyManager;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediacontroller);
		// The rest of the setup runs only once this check passes.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		// Order matters: intiIntents reads PlayStop set here, initURL needs link and URL,
		// initIndecies needs the open database, Appearance needs the views, and playAudio needs
		// the listeners in place.
		intiPreferences();
		intiIntents();
        initURL();
        initIndecies();
        initViews();
        Appearance();
        setListeners();
        playAudio();

	}

    private void intiPreferences() {
        // The SQLCipher native libraries must be loaded before the database is opened.
        SQLiteDatabase.loadLibs(this);
        lanvotix1 = getSharedPreferences("lanvotix", MODE_PRIVATE);
        mDbHelper = NewDataDbAdapter.getInstance(this);
        mDbHelper.open("DB_PASSWORD_PLACEHOLDER");

        mAM = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // Focus is taken for the music stream at creation; onAudioFocusChange handles later
        // changes and onDestroy gives it back.
        mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        link = lanvotix1.getString("link","http://www.maknoon.com/download/audios/");
        PlayStop = lanvotix1.getInt("PlayStop", 1);
        Save_Path = lanvotix1.getString("SAVE", "");
        // The player is created here, before setListeners registers callbacks on it.
        mp = new MediaPlayer(this);
        utils = new Utilities();
    }

	private void intiIntents()
	{		
		CODE = getIntent().getIntExtra("CODE", 0);
		TYPE = getIntent().getIntExtra("TYPE", 1);
		TITLE = getIntent().getStringExtra("TITLE");
		URL = getIntent().getStringExtra("URL");
		URLFORPATH = URL;
		OFFSET = getIntent().getLongExtra("OFFSET", 0L);
		DURATION = getIntent().getLongExtra("DURATION", 0L);
		TXT = getIntent().getStringExtra("TXT");
		TAF = getIntent().getStringExtra("TAF");
        // Only this combination switches to segment mode; otherwise myduration and myprogress stay
        // 0 and fromstart stays true.
        if (PlayStop == 2 && TYPE ==2) {
        	myduration = DURATION;
			myprogress = OFFSET;
			fromstart=false;
		} 
	}    
	private void initURL()
	{
		// Backslashes become slashes so the path can be joined to the base link, e.g. "a\b c.mp3"
		// becomes "a/b c.mp3".
		URL=URL.replaceAll("\\\\", "/");
		
		try {
			url = new URL(link+URL);
			// The multi-argument URI constructor quotes characters that are not legal in a path,
			// so the space above becomes %20 in the final string.
			URI uri = new URI(url.getProtocol(), 
			                  url.getUserInfo(), 
			                  url.getHost(), 
			                  url.getPort(), 
			                  url.getPath(), 
			                  url.getQuery(), 
			                  url.getRef());
			url = uri.toURL();
			URL=url.toString();

		} catch (MalformedURLException e) {
			// If the address cannot be built, the local path is used instead, formed from the
			// untouched URLFORPATH.
			URL = Save_Path
					+ URLFORPATH.replaceAll("\\\\", "/");
			e.printStackTrace();
		} catch (URISyntaxException e) {
			URL = Save_Path
					+ URLFORPATH.replaceAll("\\\\", "/");
			e.printStackTrace();
		}				
	}	
	private void initIndecies() {
		cursor = mDbHelper.ContentsBy_CODE(CODE);
        // With no rows the arrays stay null and withindices stays false, so the menu only shows a
        // toast and the update loop skips indices.
        if (cursor.getCount() > 0) {
            withindices = true;
            ids = new String[cursor.getCount()];
            OFFSETS = new Long[cursor.getCount()];
            DURATIONS = new Long[cursor.getCount()];
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                // Each entry joins the two text columns with a newline; the same position in
                // OFFSETS and DURATIONS holds that entry's start and length.
                ids[i] = cursor.getString(cursor
                        .getColumnIndex("Line"))
                        + "\n"
                        + cursor.getString(cursor
                        .getColumnIndex("Tafreeg"));
                OFFSETS[i] = cursor.getLong(cursor
                        .getColumnIndex("Offset"));
                DURATIONS[i] = cursor.getLong(cursor
                        .getColumnIndex("duration"));
                cursor.moveToNext();
            }

            // Adapter positions equal array positions, and the index dialog relies on this to look
            // up OFFSETS and DURATIONS.
            idsarray = new ArrayAdapter<String>(this, R.layout.txt_allind,
                    R.id.ind, ids);

        }
        // read into the arrays above, the rows are not needed any more
        cursor.close();
	}
	private void initViews()
	{
		TextView02 = (TextView) findViewById(R.id.TextView02);
		TextView01 = (TextView) findViewById(R.id.TextView01);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		TitleLabel = (TextView) findViewById(R.id.txt_title);
		ind_txt = (TextView) findViewById(R.id.ind_txt);
		mCurrentTime = (TextView) findViewById(R.id.songCurrentDurationLabel);
		mEndTime = (TextView) findViewById(R.id.songTotalDurationLabel);
		starttime = (TextView) findViewById(R.id.txtstart);
		durationtime = (TextView) findViewById(R.id.txtduration);
	}

	private void Appearance()
	{

		// Appearance Options of Preferences
		Typeface tf = MainActivity.tf;
		// A fixed asset font is used for the two static labels; the other labels take the font and
		// size held by MainActivity.
		Typeface tfdefault = Typeface.createFromAsset(getAssets(), "font2.ttf");
		float fontsize = MainActivity.fontsize;

		TextView01.setTypeface(tfdefault,Typeface.NORMAL);
		TextView02.setTypeface(tfdefault,Typeface.NORMAL);

		TextView01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		TextView02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		mCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		mCurrentTime.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		mEndTime.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		mEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);

		ind_txt.setTypeface(tf, Typeface.NORMAL);
		ind_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);

		TitleLabel.setTypeface(tf, Typeface.NORMAL);
		TitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize - 1);

		starttime.setTypeface(tf, Typeface.NORMAL);
		starttime.setTextSize(TypedValue.COMPLEX_UNIT_SP, (fontsize - 1));

		durationtime.setTypeface(tf, Typeface.NORMAL);
		durationtime.setTextSize(TypedValue.COMPLEX_UNIT_SP, (fontsize - 1));
		
		// A duration of -1 shows a fixed text in place of a time, and 0 leaves the label empty.
		if (PlayStop != 2)
		{
			starttime.setText("التوقيت: "+StringUtils.generateTime(OFFSET));
			if (DURATION == -1) {
				durationtime.setText("المدة: غير محدد");
			} else if (DURATION == 0) {
				durationtime.setText("");
			} else {
				durationtime.setText("المدة: "+StringUtils.generateTime(DURATION));
			}
		}

		TitleLabel.setText(TITLE);
		ind_txt.setText(Html.fromHtml(TXT) + "\n\n" + TAF);

		// The clock starts held at the start offset until the first seek takes effect; see
		// mUpdateTimeTask.
		oldposition = OFFSET;
		
		mEndTime.setText(StringUtils.generateTime(0) + " / ");
		mCurrentTime.setText(StringUtils.generateTime(0));
	}
	
	private void setListeners()
	{
		songProgressBar.setOnSeekBarChangeListener(this); // Important
		mp.setOnCompletionListener(this); // Important
		mp.setOnBufferingUpdateListener(this);

		mp.setOnErrorListener(this);
		mp.setOnPreparedListener(this);
		
		btnPlay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// A null player means playAudio failed; a tap then builds a fresh player,
				// registers the listeners again (this one included) and retries from OFFSET.
				if (mp != null) {
					if (mp.isPlaying()) {
						mp.pause();
						// pausedby 1 keeps onBufferingUpdate and a focus gain from undoing a user
						// pause.
						pausedby = 1;
						firsttime = 0;
						btnPlay.setImageResource(R.drawable.btn_play);
					} else if (!mp.isPlaying()) {
						mp.start();
						pausedby = 0;
						firsttime = 0;
						btnPlay.setImageResource(R.drawable.btn_pause);
					}
				} else if (mp == null) {
					mp = new MediaPlayer(PlayerActivity.this);
					setListeners();
					playAudio();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.indices:
            if (withindices) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PlayerActivity.this);
                builder.setTitle("فهارس الشريط الحالي");
                builder.setAdapter(idsarray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // With no player outside mode 2, a pick only records and shows its
                                // offset and duration, so the next tap on play starts from there.
                                if (mp == null && PlayStop != 2) {
                                    // ArrayAdapter item ids are positions, so this indexes the
                                    // parallel arrays directly.
                                    OFFSET = OFFSETS[(int) idsarray.getItemId(item)];
                                    DURATION = DURATIONS[(int) idsarray.getItemId(item)];
                                    starttime.setText("التوقيت: "+StringUtils.generateTime(OFFSET));
                                    if (DURATION == -1) {
                                        durationtime.setText("المدة: غير محدد");
                                    } else if (DURATION == 0) {
                                        durationtime.setText("");
                                    } else {
                                        durationtime.setText("المدة: "+StringUtils.generateTime(DURATION));
                                    }
                                    ind_txt.setText(Html.fromHtml(idsarray
                                            .getItem(item).toString()));
                                } else if (mp == null && PlayStop == 2) {
                                    // In mode 2 with no player, only the entry text and a hint are
                                    // shown.
                                    starttime.setText("لعرض التوقيت اختر (عرض مستمر) من الخيارات");

                                    ind_txt.setText(Html.fromHtml(idsarray
                                            .getItem(item).toString()));

                                } else {

                                    // The update loop is stopped before the seek so it does not
                                    // overwrite the new position. firsttime=1 and oldposition keep
                                    // the clock at the chosen offset until the seek takes effect.
                                    // Buffering resumes it there, even after a pause.
                                    mp.pause();
                                    pausedby = 0;
                                    firsttime = 1;
                                    oldposition = OFFSETS[(int) idsarray.getItemId(item)];
                                    mHandler.removeCallbacks(mUpdateTimeTask);
                                    mp.seekTo(OFFSETS[(int) idsarray.getItemId(item)]);
                                    updateProgressBar();

                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {

                Toast.makeText(PlayerActivity.this,
                        "لا يوجد فهارس لهذا الشريط!", Toast.LENGTH_LONG).show();
                return super.onOptionsItemSelected(item);
            }
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void playAudio() {

        // Network state picks the source: the built URL when any checked network is up, the local
        // copy otherwise.
        isOnline=checkConnectivity();

		if (isOnline) {
			try {
                // Broadcasts a pause command to the music service that listens for this action
                // before this player starts.
                Intent i = new Intent("com.android.music.musicservicecommand");
                i.putExtra("command", "pause");
                PlayerActivity.this.sendBroadcast(i);
				// reset returns the player to idle so setDataSource is allowed, including on a
				// retry.
				mp.reset();
				mp.setDataSource(URL);
				// prepare blocks until the source is ready; only then does the notification appear
				// and the seek to OFFSET run.
				mp.prepare();
                initNotification();
				btnPlay.setImageResource(R.drawable.btn_pause);
				mp.seekTo(OFFSET);
				songProgressBar.setProgress(0);
				songProgressBar.setMax(100);
				// Example: a 600000 ms file with OFFSET 120000 gives totalDuration 480000 when
				// myduration is -1, and 600000 when myduration is 0.
				if (myduration > 0) {
					totalDuration = myduration;

				} else if (myduration == -1) {
					totalDuration = mp.getDuration() - OFFSET;

				} else {
					totalDuration = mp.getDuration();
				}
				updateProgressBar();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(PlayerActivity.this,
						"لا يمكن تشغيل المادة الصوتية!", Toast.LENGTH_LONG)
						.show();
				// A null player marks the failure; the play button then rebuilds the player and
				// retries.
				mp = null;
			}
		} else {
			// Offline, the file is looked up under Save_Path by the original relative path, not by
			// the URL built earlier.
			File sdfile = new File(Save_Path,
					URLFORPATH.replaceAll("\\\\", "/"));
			if (sdfile.exists()) {

				try {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command", "pause");
                    PlayerActivity.this.sendBroadcast(i);
					mp.reset();
					mp.setDataSource(Save_Path
							+ URLFORPATH.replaceAll("\\\\", "/"));
					mp.prepare();
                    initNotification();
					btnPlay.setImageResource(R.drawable.btn_pause);
					mp.seekTo(OFFSET);
					songProgressBar.setProgress(0);
					songProgressBar.setMax(100);
					if (myduration > 0) {
						totalDuration = myduration;

					} else if (myduration == -1) {
						totalDuration = mp.getDuration() - OFFSET;
					} else {
						totalDuration = mp.getDuration();
					}
					updateProgressBar();
				} catch (Exception e) {
					Toast.makeText(PlayerActivity.this,
							"لا يمكن تشغيل المادة الصوتية!", Toast.LENGTH_LONG)
							.show();
					mp = null;
				}
			} else {
				Toast.makeText(PlayerActivity.this,
						"لا يمكن تشغيل المادة الصوتية!", Toast.LENGTH_LONG)
						.show();
				mp = null;

			}
		}
	}

	/**
	 * Starts playback when a prepare completes, as long as a player is still held.
	 */
	public void onPrepared(MediaPlayer arg0) {
		if (mp != null) {
			mp.start();
		}
	}

	public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
        // Resume once enough is buffered, unless the user or a focus loss paused it; otherwise
        // pause until it is
        if (arg0.getBufferProgress() >= 10 && pausedby == 0){
            mp.start();
            btnPlay.setImageResource(R.drawable.btn_pause);
        } else {
            mp.pause();
            btnPlay.setImageResource(R.drawable.btn_play);
        }
	}

	/**
	 * Only the two listed codes get a toast; returning false reports the error as not handled by
	 * this listener.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {

		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Toast.makeText(this,
					"MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra,
					Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Toast.makeText(this, "MEDIA ERROR UNKNOWN " + extra,
					Toast.LENGTH_SHORT).show();
			break;

		}
		return false;
	}

	/**
	 * Handle Seek bar
	 * */
	private Handler mHandler = new Handler();

	/**
	 * Periodically refreshes the time labels, indices and progress bar
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {

		// Runs on the main thread through mHandler and reposts itself every 100 ms until its
		// callbacks are removed.
		public void run() {
			// In segment mode the position counts from the segment start, e.g. position 130000
			// with myprogress 100000 gives 30000.
			currentDuration = mp.getCurrentPosition() - myprogress;
			mEndTime.setText(utils.milliSecondsToTimer(totalDuration) + " / ");

			// While waiting for the initial seek in mode 1, the clock shows oldposition instead of
			// an earlier position the player still reports, e.g. 90000 rather than 0.
			if (currentDuration < oldposition && firsttime == 1
					&& PlayStop == 1) {
				currentDuration = oldposition;
			}

            // Before the segment start the subtraction goes negative, so zero is shown instead.
            if (currentDuration < 0) {
                mCurrentTime.setText(utils.milliSecondsToTimer(0));
            } else {
                mCurrentTime.setText(utils.milliSecondsToTimer(currentDuration));
            }
            // Index tracking runs only with loaded indices and outside segment mode, and it reads
            // the currentDuration computed above.
            if (withindices && fromstart) {
                updateindices();
            }
            int progress = utils.getProgressPercentage(currentDuration,
                    totalDuration);
            songProgressBar.setProgress(progress);
            mHandler.postDelayed(this, 100);

		}
	};

	/**
	 * Posts the loop once; the seek paths remove pending posts first, so only one chain keeps
	 * running.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

		// Only user drags preview the target time on the clock; the seek itself happens when the
		// drag ends.
		if (fromTouch) {
			int currentPosition = utils.progressToTimer(seekBar.getProgress(),
					(int) totalDuration);
			mCurrentTime.setText(utils.milliSecondsToTimer(currentPosition));			
		}

		// A bar at 100 percent, whether dragged there or reached by playback, ends the activity
		// through onCompletion.
		if (seekBar.getProgress() == 100) {

			onCompletion(mp);
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stopping the loop keeps it from moving the thumb under the finger, and the music stream
		// stays muted during the drag.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
		// Clearing firsttime lets the clock show the dragged position instead of the held offset.
		firsttime = 0;
	}

	public void onStopTrackingTouch(SeekBar seekBar) {

		mHandler.removeCallbacks(mUpdateTimeTask);
		int currentPosition = utils.progressToTimer(seekBar.getProgress(),
				(int) totalDuration);

		// Adds the segment start back to turn the bar position into a file position.
		// With no player (playback failed) the drag only unmutes.
		if (mp != null) mp.seekTo(currentPosition + myprogress);
		mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
		if (mp != null) updateProgressBar();

	}

	/**
	 * Shows the index entry matching the current playback position
	 * */
	private void updateindices() {
		// An open-ended first entry is given the file length once, after which this check no
		// longer matches.
		if (DURATIONS[0] == -1) {
			DURATIONS[0] = mp.getDuration();
		}

		// Finds the last entry whose offset is at or before currentDuration, assuming ascending
		// offsets; with OFFSETS [0, 60000, 120000], 70000 yields viewindex 1, and at 130000 the
		// last branch sets 2.
		index = 0;
		viewindex = 0;
		while (currentDuration >= OFFSETS[index]
				&& viewindex < OFFSETS.length - 1) {
			viewindex = index;
			if (index < (OFFSETS.length - 1)) {
				index++;
			} else if (index == (OFFSETS.length - 1)) {
                viewindex = OFFSETS.length - 1;
            }
            // enable records that at least one offset was passed; before the first offset the
            // labels are left as they are.
            enable = true;
		}
        if (enable) {
            starttime.setText("التوقيت: "+utils.milliSecondsToTimer(OFFSETS[viewindex]));
            // An entry of length -1 runs to the end of the file, so its length is shown as the
            // file duration minus its offset.
            if (DURATIONS[viewindex] == -1) {
                durationtime.setText("المدة: "+utils.milliSecondsToTimer(mp.getDuration()- OFFSETS[viewindex]));
            } else {
                durationtime.setText("المدة: "+utils.milliSecondsToTimer(DURATIONS[viewindex]));
            }
            ind_txt.setText(ids[viewindex]);
            enable = false;
        }
	}

	/**
	 * Completion, a back press and a full progress bar all close the activity; the player is
	 * released in onDestroy.
	 */
	public void onCompletion(MediaPlayer arg0) {

		PlayerActivity.this.finish();
	}

	@Override
	public void onBackPressed() {

		// Finishes the activity before the default back handling runs.
		onCompletion(mp);
		super.onBackPressed();
	}

    private void initNotification() {

        String ns = NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(ns);
        int icon = R.drawable.icon;
        CharSequence tickerText = "الموسوعة الصوتية";
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        // Ongoing and not clearable, it stays until cancelNotification runs in onDestroy.
        notification.flags = Notification.FLAG_ONGOING_EVENT |
                Notification.FLAG_NO_CLEAR;

        Context context = getApplicationContext();
        CharSequence contentTitle = "الموسوعة الصوتية";
        // Newlines in the title become " - " so it fits the one-line text.
        CharSequence contentText = TITLE.replaceAll("\n", " - ");
        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        // SINGLE_TOP reuses this activity when it is on top of the task instead of starting
        // another copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, notification);

    }

    private void cancelNotification() {
        String ns = NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
    private boolean checkConnectivity() {
        ConnectivityManager connec = (ConnectivityManager)
                getSystemService(this.CONNECTIVITY_SERVICE);
        // Mobile, Wi-Fi or WiMAX connected or connecting counts as online, and a null
        // NetworkInfo is skipped.
        android.net.NetworkInfo mobileInfo = connec.getNetworkInfo(connec.TYPE_MOBILE);
        android.net.NetworkInfo wifiInfo = connec.getNetworkInfo(connec.TYPE_WIFI);
        android.net.NetworkInfo wimaxInfo = connec.getNetworkInfo(connec.TYPE_WIMAX);
        if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
            return true;
        } else if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
            return true;
        } else if (wimaxInfo != null && wimaxInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cleanup runs only when a player exists; the focus taken at creation is given back in any case.
		if (mp != null) {
			// The loop must stop before release so it does not query a released player.
			mHandler.removeCallbacks(mUpdateTimeTask);
            cancelNotification();
			mp.release();
		}
		mAM.abandonAudioFocus(this);
		super.onDestroy();
	}

    /**
     * A focus loss pauses a playing player; the gain that follows resumes only what the loss paused.
     */
    public void onAudioFocusChange(int focusChange) {
        if (mp != null) {
            // Any change other than a gain, transient or not, counts as a loss here and pauses
            // playback.
            if (mp.isPlaying() && focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                mp.pause();
                pausedby = 2;
                firsttime = 0;
                btnPlay.setImageResource(R.drawable.btn_play);
            } else if (!mp.isPlaying() && focusChange == AudioManager.AUDIOFOCUS_GAIN && pausedby == 2) {
                mp.start();
                pausedby = 0;
                firsttime = 0;
                btnPlay.setImageResource(R.drawable.btn_pause);
            }
        }

    }
}

/*
 * Shows the app's main menu once a database file larger than 1,000,000 bytes exists at the path
 * saved in the "lanvotix" preferences, and otherwise sends the user to Wizard until one is chosen
 * or the wizard returns result 1. With a file present, filllist opens it through the shared
 * NewDataDbAdapter, applies the saved font settings and wires the six menu rows to other screens.
 * update reads the stored database version, and when a network is up background1 compares it with
 * a remote version number. A mismatch posts to progressHandler, which runs BackgroundAsyncTask to
 * download a zip, unpack it and import its CSV files with shifted ids.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lanvotix.audio.ency.Helpers.data.CSV_Reader;
import lanvotix.audio.ency.Helpers.data.MainlisttAdapter;
import lanvotix.audio.ency.Helpers.data.NewDataDbAdapter;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	/**
	 * Database file location read from preferences; re-read by initDB and filllist, so a path
	 * saved by the wizard is seen after it returns.
	 */
	private String path;
	private File f;

	private static final int DIALOG_PROGRESS = 1;
	private ProgressDialog moProgressDialog = null;
	/**
	 * Set by background1 when a newer version is found and cleared when the download task starts;
	 * nothing shown here reads it.
	 */
	private boolean update = false;
	/**
	 * Name of the zip to fetch, built from the current version: a stored version "3" gives
	 * "update3.zip".
	 */
	private String file = "";
	/**
	 * Body of the remote version response with line breaks removed; later parsed with
	 * Integer.valueOf and stored as the new version once the zip is unpacked.
	 */
	private String html = "";
	private String current_ver;
	/**
	 * Static so the adapter opened in filllist stays reachable from the background thread and the
	 * async task.
	 */
	private static NewDataDbAdapter mDbHelper;

	/**
	 * Static font and size chosen in filllist and copied into MainlisttAdapter before the list
	 * adapter is built.
	 */
	public static Typeface tf;
	public static float fontsize;

	private TextView TextView01;
	/**
	 * Highest ids already in the database, captured before an import; each imported CSV id is
	 * added to them so new rows follow the existing ones.
	 */
	private long max_sheekh_id;
	private long max_code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		initViews();
		Appearance();
		initDB();
	}

	private void initDB() {
		SharedPreferences settings = getSharedPreferences("lanvotix",
				Context.MODE_PRIVATE);
		path = settings.getString("path", "");

		checkfile();
	}

	/**
	 * Any path that is not a regular file or is at most 1,000,000 bytes is deleted and the wizard
	 * opened; a 999,999-byte file fails the test just like a missing one.
	 */
	private void checkfile() {
		f = new File(path);
		if ((f.isFile()) && (f.length() > 1000000)) {
			filllist();
		} else {
			f.delete();

			Intent i = new Intent(getApplicationContext(), Wizard.class);
			startActivityForResult(i, 0);
		}
	}

	private void initViews() {
		TextView01 = (TextView) findViewById(R.id.TextView01);
	}

	private void Appearance() {
		TextView01.setTypeface(Typeface.createFromAsset(getAssets(),
				"font2.ttf"), Typeface.NORMAL);
		TextView01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	/**
	 * Result code 1 from the wizard closes the app; any other result re-reads the saved path and
	 * checks it again, so the wizard reopens until a big enough file exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1)
			finish();
		else
			initDB();
	}

	/**
	 * The native SQLCipher libraries are loaded and NewDataDbAdapter.PATH is set before
	 * getInstance, so the adapter opens the file just checked. If opening throws, path is cleared
	 * and checkfile runs again, which fails the file test and reopens the wizard.
	 */
	private void filllist() {
		SharedPreferences settings = getSharedPreferences("lanvotix",
				Context.MODE_PRIVATE);
		path = settings.getString("path", "");

		int FontType = settings.getInt("FontType", 3);
		int FontSize = settings.getInt("FontSize", 1);
		try {
			SQLiteDatabase.loadLibs(this);
			NewDataDbAdapter.PATH = path;
			mDbHelper = NewDataDbAdapter.getInstance(this);
			mDbHelper.open("YOUR_DB_PASSWORD");
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"الملف المحدد غير صحيح حمل قاعدة البيانات من جديد او اختر ملف آخر",
					Toast.LENGTH_LONG).show();
			path = "";
			checkfile();
			return;
		}
		// FontType 1 to 4 picks the system default or one of three asset fonts; any other value
		// leaves tf as it was.
		switch (FontType) {
		case 1:
			tf = Typeface.DEFAULT;
			break;
		case 2:
			tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
			break;
		case 3:
			tf = Typeface.createFromAsset(getAssets(), "font2.ttf");
			break;
		case 4:
			tf = Typeface.createFromAsset(getAssets(), "font3.ttf");
			break;

		}
		// FontSize 1 to 5 maps to 16 up to 24 sp in steps of 2, so a stored 3 gives 20; the stored
		// default 1 gives 16.
		switch (FontSize) {
		case 1:
			fontsize = 16;
			break;
		case 2:
			fontsize = 18;
			break;
		case 3:
			fontsize = 20;
			break;
		case 4:
			fontsize = 22;
			break;
		case 5:
			fontsize = 24;
			break;

		}
		ListView list = (ListView) findViewById(R.id.list);
		MainlisttAdapter.tf = tf;
		MainlisttAdapter.fontsize = fontsize;

		list.setAdapter(new MainlisttAdapter(this));
		// Runs the version check right after the list is shown, so the database must already be
		// open.
		update();

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions follow the order of items in MainlisttAdapter; reordering that
				// adapter changes which screen each row opens.
				switch (position) {
				case 0:
					Intent i = new Intent(getApplicationContext(),
							Sheekhs_and_Books_Activity.class);
					startActivity(i);
					break;
				case 1:
					Intent classIntent = new Intent(getApplicationContext(),
							Class_Activity.class);
					classIntent.putExtra("title", "التصانيف الفقهية");
					startActivity(classIntent);
					break;
				case 2:
					Intent searchIntent = new Intent(getApplicationContext(),
							Search_Activity.class);
					searchIntent.putExtra("SEARCHFEILD", 1);
					searchIntent.putExtra("SEARCHCRITERIA", "");
					startActivity(searchIntent);
					break;
				case 3:
					Intent favoriteIntent = new Intent(getApplicationContext(),
							Favorite_Activity.class);
					startActivity(favoriteIntent);
					break;
				case 4:
					Intent settingsIntent = new Intent(getApplicationContext(),
							Settings_Activity.class);
					startActivity(settingsIntent);
					break;
				case 5:
					// Feedback popup: send opens a chooser for an email app, and a toast is shown
					// if no app accepts the intent.
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.setContentView(R.layout.custom_popup);
					dialog.setTitle("الموسوعة الصوتية");
					Button btn_send = (Button) dialog
							.findViewById(R.id.btn_send);
					Button btn_cancel = (Button) dialog
							.findViewById(R.id.btn_cancel);

					btn_send.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_SEND);
							// The message/rfc822 type limits the chooser to apps that handle
							// email.
							i.setType("message/rfc822");
							i.putExtra(android.content.Intent.EXTRA_EMAIL,
									new String[] { "feedback@mail.example" });
							i.putExtra(android.content.Intent.EXTRA_SUBJECT,
									"الموسوعة الصوتية: ملاحظات");
							i.putExtra(android.content.Intent.EXTRA_TEXT,
									"اكتب ملاحظاتك هنا");
							try {
								startActivity(Intent.createChooser(i,
										"إرسال ملاحظات..."));
							} catch (ActivityNotFoundException ex) {
								Toast.makeText(MainActivity.this,
										"لا يوجد لديك برنامج بريد إلكتروني!",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					btn_cancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				}
			}
		});
	}

	/**
	 * The max ids are fetched before the isOpen check and reused by the import. An empty version
	 * table is seeded with version 1, otherwise the last row's second column is the current
	 * version.
	 */
	private void update() {
		max_sheekh_id = mDbHelper.getMax_Sheekh_Id();
		max_code = mDbHelper.getMax_Code();
		if (mDbHelper.isOpen()) {

			mDbHelper.checkvertable();
			Cursor c = mDbHelper.Allver();
			if (c.getCount() == 0) {
				mDbHelper.newver(1);
				current_ver = "1";
			} else {
				c.moveToLast();
				current_ver = c.getString(1);
			}
			c.close();
		}

		// The thread is only started when a mobile, wifi or WiMAX network is connected or
		// connecting.
		if (checkConnectivity())
			background1.start();
	}

	// Fetches the remote database version and starts the update when it differs
	Thread background1 = new Thread(new Runnable() {

		// Runs off the main thread; a failed request leaves response null and ends the check
		// silently.
		public void run() {
			InputStream in = null;
			HttpClient client = new DefaultHttpClient();

			HttpGet request = new HttpGet(
					"http://files.example/db/dbversion.html");
			HttpResponse response = null;
			try {
				response = client.execute(request);
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			if (response == null)
				return;
			try {

				in = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder str = new StringBuilder();
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						str.append(line);
					}
					html = str.toString();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// An update starts only when the body is all digits and differs from the stored
				// version, so an error page or an empty body never triggers a download. It posts
				// message 1, which equals DIALOG_PROGRESS, so progressHandler starts the task from
				// the main thread.
				if ((!current_ver.equals(html)) && (html.matches("[0-9]+"))) {
					update = true;
					file = "update" + current_ver + ".zip";
					progressHandler.sendEmptyMessage(1);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Builds the horizontal, non-cancelable progress dialog on the first
	 * showDialog(DIALOG_PROGRESS); the task's progress updates write into moProgressDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			moProgressDialog = new ProgressDialog(this);

			moProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			moProgressDialog.setTitle("الرجاء الانتظار...");

			moProgressDialog.setMessage("تحديث قاعدة البيانات..");

			moProgressDialog.setCancelable(false);

			dialog = moProgressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Runs in three stages that share the app files directory: download to update.zip, unzip and
	 * delete the zip, then import sh1, bk1, chap1, cont1 and concat1 CSV files in that order,
	 * deleting each after reading.
	 */
	public class BackgroundAsyncTask extends AsyncTask<String, Integer, Void> {
		URL url = null;
		String[] files = null;

		private int fileLength;

		protected void onPreExecute() {

			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected Void doInBackground(String... params) {
			update = false;
			try {

				Calendar c = Calendar.getInstance();
				String uri;
				if (c.get(Calendar.MINUTE) % 2 == 1)
					uri = "http://files.example/db/" + params[0];
				else
					uri = "http://files.example/db/" + params[0];

				url = new URL(uri);

				URLConnection conexion = url.openConnection();
				conexion.connect();
				// getContentLength gives -1 when the server sends no length, which is why progress
				// is only published for a positive length.
				fileLength = conexion.getContentLength();
				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				String localPath = getApplicationContext()
						.getFilesDir().toString()
						+ "/update.zip";
				OutputStream output = new FileOutputStream(localPath);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download ends the task before unzipping, so the stored version is left
				// unchanged.
				return null;
			}
			try {
				String localPath = getApplicationContext()
						.getFilesDir().toString()
						+ "/update.zip";
				FileInputStream fin = new FileInputStream(localPath);
				ZipInputStream zin = new ZipInputStream(fin);
				ZipEntry ze = null;
				File filesDir = getApplicationContext().getFilesDir();
				while ((ze = zin.getNextEntry()) != null) {
					// Entries whose canonical path falls outside the files directory, such as
					// names containing "../", are skipped without being written.
					if (!isInsideDir(filesDir, new File(filesDir, ze.getName()))) {
						zin.closeEntry();
						continue;
					}
					if (ze.isDirectory()) {
						File fmd = new File(filesDir, ze.getName());
						if (!fmd.isDirectory()) {
							fmd.mkdirs();
						}
					} else {
						String uncompressedFilePath = String
								.valueOf(getApplicationContext().getFilesDir()
										.toString())
								+ "/"
								+ ze.getName();
						FileOutputStream fout = new FileOutputStream(
								uncompressedFilePath);
						byte[] buffer = new byte[1024];
						int length = 0;
						while ((length = zin.read(buffer)) > 0) {
							fout.write(buffer, 0, length);
						}
						zin.closeEntry();
						fout.close();
					}
				}
				zin.close();
				localPath = getApplicationContext().getFilesDir()
						.toString()
						+ "/" + "update.zip";
				File file_temp = new File(localPath);
				file_temp.delete();
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
			try {
				// The new version is stored before any CSV is imported, so a later import failure
				// does not cause the same update to be fetched again.
				mDbHelper.newver(Integer.valueOf(html));

				String shaikh = getApplicationContext()
						.getFilesDir().toString()
						+ "/" + "sh1.csv";
				File ff = new File(shaikh);
				shaikh = getApplicationContext().getFilesDir()
						.toString()
						+ "/" + "sh1.csv";
				InputStream is = new FileInputStream(shaikh);
				InputStreamReader isr = new InputStreamReader(is);
				CSV_Reader reader = new CSV_Reader(isr, '#', '@', 0);
				String[] nextLine;
				while ((nextLine = reader.readNext()) != null) {

					// Shaikh ids are offset by the old maximum: with max_sheekh_id 40, CSV id 3
					// becomes 43. The books, chapters, contents and category links below reuse the
					// same offsets for their references.
					mDbHelper.newshaikh((int) (max_sheekh_id
							+ Integer.valueOf(nextLine[0])), nextLine[1], 1);
				}
				reader.close();
				ff.delete();
				publishProgress(25);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each CSV has its own try block, so a missing file is caught as an IOException and
			// skips only that table's import and its progress step.
			try {

				String s = getApplicationContext()
						.getFilesDir().toString()
						+ "/" + "bk1.csv";
				File f = new File(s);

				s = getApplicationContext().getFilesDir()
						.toString()
						+ "/" + "bk1.csv";
				InputStream is = new FileInputStream(s);
				InputStreamReader isr = new InputStreamReader(is);
				CSV_Reader reader = new CSV_Reader(isr, '#', '@', 0);
				String[] nextLine;
				while ((nextLine = reader.readNext()) != null) {
					// nextLine[] is an array of values from the line
					mDbHelper.newbook((int) (max_sheekh_id
							+ Integer.valueOf(nextLine[0])), Integer
							.valueOf(nextLine[1]), nextLine[2], 1);

				}
				reader.close();
				f.delete();
				publishProgress(50);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				String s = getApplicationContext()
						.getFilesDir().toString()
						+ "/" + "chap1.csv";
				File f = new File(s);
				s = getApplicationContext().getFilesDir()
						.toString()
						+ "/" + "chap1.csv";
				InputStream is = new FileInputStream(s);
				InputStreamReader isr = new InputStreamReader(is);
				CSV_Reader reader = new CSV_Reader(isr, '#', '@', 0);
				String[] nextLine;
				while ((nextLine = reader.readNext()) != null) {
					// nextLine[] is an array of values from the line
					mDbHelper.newChapter((int) (max_code
							+ Integer.valueOf(nextLine[0])), (int) (max_sheekh_id
							+ Integer.valueOf(nextLine[1])), Integer
							.valueOf(nextLine[2]), nextLine[3], nextLine[4],
							nextLine[5], nextLine[6]);

				}
				reader.close();
				f.delete();
				publishProgress(75);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				String s = getApplicationContext()
						.getFilesDir().toString()
						+ "/" + "cont1.csv";
				File f = new File(s);
				s = getApplicationContext().getFilesDir()
						.toString()
						+ "/" + "cont1.csv";
				InputStream is = new FileInputStream(s);
				InputStreamReader isr = new InputStreamReader(is);
				CSV_Reader reader = new CSV_Reader(isr, '#', '@', 0);
				String[] nextLine;
				while ((nextLine = reader.readNext()) != null) {
					// nextLine[] is an array of values from the line

					moProgressDialog.setMax(100);
					// Rows with eight fields pass their last field through; shorter rows store an
					// empty string in its place.
					if (nextLine.length == 8)
						mDbHelper
								.newContent((int) (max_code
										+ Integer.valueOf(nextLine[0])),
										(int) (max_sheekh_id
												+ Integer.valueOf(nextLine[1])),
										Integer.valueOf(nextLine[2]), Integer
												.valueOf(nextLine[3]),
										nextLine[4], nextLine[5], nextLine[6],
										nextLine[7], 0);
					else
						mDbHelper
								.newContent((int) (max_code
										+ Integer.valueOf(nextLine[0])),
										(int) (max_sheekh_id
												+ Integer.valueOf(nextLine[1])),
										Integer.valueOf(nextLine[2]), Integer
												.valueOf(nextLine[3]),
										nextLine[4], nextLine[5], nextLine[6],
										"", 0);

				}
				reader.close();
				f.delete();
				publishProgress(95);

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {

				String s = getApplicationContext()
						.getFilesDir().toString()
						+ "/" + "concat1.csv";
				File f = new File(s);

				s = getApplicationContext().getFilesDir()
						.toString()
						+ "/" + "concat1.csv";
				InputStream is = new FileInputStream(s);
				InputStreamReader isr = new InputStreamReader(is);
				CSV_Reader reader = new CSV_Reader(isr, '#', '@', 0);
				String[] nextLine;
				while ((nextLine = reader.readNext()) != null) {
					// nextLine[] is an array of values from the line
					mDbHelper.newContentCat((int) (max_code
							+ Integer.valueOf(nextLine[0])), Integer
							.valueOf(nextLine[1]), Integer
							.valueOf(nextLine[2]), (int) (max_sheekh_id
							+ Integer.valueOf(nextLine[3])), Integer
							.valueOf(nextLine[4]));
				}
				reader.close();
				f.delete();
				publishProgress(100);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the main thread with the percent from publishProgress, which was 25, 50, 75, 95
		 * and 100 at the import milestones.
		 */
		protected void onProgressUpdate(Integer... progress) {
			moProgressDialog.setProgress(progress[0]);
		}

		/**
		 * Exceptions from dismissDialog are ignored, so the task finishes the same way whether or
		 * not the dialog is still registered.
		 */
		protected void onPostExecute(Void result) {
			try {
				dismissDialog(DIALOG_PROGRESS);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * the task is executed from that thread.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_PROGRESS:
				new BackgroundAsyncTask().execute(file);
				break;
			}
		}
	};

	/**
	 * Compares canonical paths, which resolve ".." and links; the trailing separator stops a
	 * sibling such as "files2" from matching a base of "files".
	 */
	private static boolean isInsideDir(File base, File target)
			throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Missing network types return null info and count as disconnected; any one connected or
	 * connecting type makes the result true.
	 */
	private boolean checkConnectivity() {
		boolean enabled = true;

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo wimaxInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		if (!((networkInfo != null && networkInfo.isConnectedOrConnecting())
				|| (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) || (wimaxInfo != null && wimaxInfo
				.isConnectedOrConnecting()))) {

			enabled = false;
		}

		return enabled;
	}

	/**
	 * Lists the row counts of six tables in a dialog; tapping a line shows its own text as a
	 * toast.
	 */
	private void showinfo() {
		final List<String> list = new ArrayList<String>();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final ArrayAdapter<String> dataArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_expandable_list_item_1, list);
		Cursor shk = mDbHelper.AllSheekhs();
		Cursor bok = mDbHelper.AllBooks();
		Cursor cat = mDbHelper.AllCategories();
		Cursor chp = mDbHelper.AllChapters();
		Cursor cnt = mDbHelper.AllContents();
		Cursor cnc = mDbHelper.AllContentCat();

		list.add("عدد المشايخ: " + String.valueOf(shk.getCount()));
		list.add("عدد السلاسل: " + String.valueOf(bok.getCount()));
		list.add("عدد التصانيف: " + String.valueOf(cat.getCount()));
		list.add("عدد الأشرطة: " + String.valueOf(chp.getCount()));
		list.add("عدد الفهارس: " + String.valueOf(cnt.getCount()));
		list.add("عدد تصانيف الأشرطة: " + String.valueOf(cnc.getCount()));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("معلومات");
		builder.setAdapter(dataArrayAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						Toast.makeText(getApplicationContext(),
								dataArrayAdapter.getItem(item).toString(),
								Toast.LENGTH_SHORT).show();
					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Shows a seven-row settings list whose rows read and write values in the private "lanvotix"
 * SharedPreferences. onCreate loads the stored values into fields. fillData then adds the row
 * titles to MyCustomAdapter and attaches it to the ListView. getView builds each row from its
 * position: the spinner rows save a choice as soon as it is selected, the search row clears the
 * stored terms, and the two path rows open other screens. Only the download-folder row reports
 * back, through onActivityResult, which saves the chosen folder and redraws the list.
 */
package lanvotix.audio.ency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import lanvotix.audio.ency.Helpers.main.FileChooser;

import java.util.ArrayList;
import java.util.TreeSet;

public class Settings_Activity extends Activity {

	private MyCustomAdapter mAdapter;
	/**
	 * One preferences file is shared by every row listener; each write opens a new editor from it
	 * and commits at once.
	 */
	private SharedPreferences lanvotix_2;
	private SharedPreferences.Editor lanvotixEditor;
	private ListView list;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * Equals 7, one view type per row, because getItemViewType returns the position; an eighth row
	 * would need this raised so that every position stays a valid type.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 6;
	/**
	 * Stored 1-based choices; each spinner selects the value minus one, so a FontSize of 3 selects
	 * spinner index 2.
	 */
	private int linkNo, FontType, FontSize, PlayStop;
	/**
	 * path is shown in row 0, Save_Path in row 2 (and replaced after the folder chooser returns),
	 * and searchwords decides whether the clear button starts enabled.
	 */
	private String path, searchwords, Save_Path;
	/**
	 * Row titles in display order; a title's index is also its view type and picks the branch of
	 * getView that builds it.
	 */
	private ArrayList mData = new ArrayList();
	private LayoutInflater mInflater;

	/**
	 * Holds the indexes of entries added through addSeparatorItem.
	 */
	private TreeSet mSeparatorsSet = new TreeSet();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Preferences must be loaded before fillData attaches the adapter, since getView reads
		// these fields when rows are first built.
		initSharedPreferences();
		// The list must be found before fillData sets its adapter.
		initViews();
		fillData();

	}

	private void initSharedPreferences() {

		// Initiate Shared Preferences
		lanvotix_2 = this.getSharedPreferences("lanvotix", MODE_PRIVATE);
		path = lanvotix_2.getString("path", "");
		linkNo = lanvotix_2.getInt("linkNo", 1);
		// A stored linkNo of 3 is turned back into 1 and the matching link saved with it, so the
		// two-entry source spinner gets index 0 instead of an out-of-range 2.
		if (linkNo == 3) {
			linkNo = 1;
			lanvotixEditor = lanvotix_2.edit();
			lanvotixEditor.putString("link",
					"http://www.maknoon.com/download/audios/");
			lanvotixEditor.putInt("linkNo", 1);
			lanvotixEditor.commit();
		}
		// Defaults when unset are PlayStop 1, FontType 3 and FontSize 1, which show as spinner
		// indexes 0, 2 and 0.
		PlayStop = lanvotix_2.getInt("PlayStop", 1);
		FontType = lanvotix_2.getInt("FontType", 3);
		FontSize = lanvotix_2.getInt("FontSize", 1);
		searchwords = lanvotix_2.getString("TERMS", "");
		Save_Path = lanvotix_2.getString("SAVE", "");
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);

	}

	private void fillData() {
		// array of words
		mAdapter = new MyCustomAdapter();

		// Order matters: the nth title gets view type n, so moving one of these lines puts that
		// title on a different row's controls.
		mAdapter.addItem("مسار قاعدة البيانات");
		mAdapter.addItem("مصدر الملفات الصوتية");
		mAdapter.addItem("مسار الصوتيات المحملة");
		mAdapter.addItem("طريقة الاستماع للفهارس");
		mAdapter.addItem("كلمات البحث");
		mAdapter.addItem("نوع الخط (يجب إعادة تشغيل البرنامج)");
		mAdapter.addItem("حجم الخط  (يجب إعادة تشغيل البرنامج)");
		list.setAdapter(mAdapter);

	}

	/**
	 * The only request started here is the save-path chooser in row 2. On back it answers 5 with
	 * a "ComingFrom" extra, which is stored as SAVE and shown in row 2. Any other answer, or no
	 * folder chosen (a null extra), keeps the stored folder.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is tested first, so data is only read on a result of 5.
		String extraData = resultCode == 5 ? data.getStringExtra("ComingFrom") : null;
		if (extraData != null) {
			lanvotixEditor = lanvotix_2.edit();
			lanvotixEditor.putString("SAVE", extraData);
			lanvotixEditor.commit();
			Save_Path = extraData;
			// The redraw rebinds row 2 from Save_Path, which getView applies to recycled views
			// too.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Serves the titles in mData and builds a different control layout for each position; all rows
	 * share the activity's inflater and holder class.
	 */
	private class MyCustomAdapter extends BaseAdapter {

		/**
		 * Sets the activity's inflater field that getView uses for every row.
		 */
		public MyCustomAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Each added title becomes the next row and its position becomes its view type.
		 */
		public void addItem(String item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		public void addSeparatorItem(String item) {
			mData.add(item);
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		/**
		 * Because every row is its own type, a recycled view handed to getView was built for the
		 * same position, so its holder has the fields that position needs.
		 */
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			int type = getItemViewType(position);
			// Controls, listeners and spinner selections are set up only on first inflation. A
			// recycled view only gets its title and, in row 2, the save path reset.
			if (convertView == null) {

				holder = new ViewHolder();

				switch (type) {

				// Row 0 shows the database path and opens Wizard with a plain start, so no result
				// returns here and its path text is set only when the row is inflated.
				case 0:
					convertView = mInflater.inflate(
							R.layout.settings_database, null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.title);
					holder.datapath = (TextView) convertView
							.findViewById(R.id.path);
					holder.btnpath = (Button) convertView
							.findViewById(R.id.btnpath);
					holder.btnpath.setTypeface(Typeface.createFromAsset(
							getAssets(), "font2.ttf"), Typeface.NORMAL);
					holder.btnpath.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 16);
					holder.datapath.setText(path);
					holder.btnpath.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent i = new Intent(getApplicationContext(),
									Wizard.class);
							startActivity(i);
						}
					});

					break;

				// Row 6 lists five sizes; spinner index 0 to 4 is stored as FontSize 1 to 5, so
				// picking the third entry saves 3.
				case 6:

					convertView = mInflater.inflate(R.layout.settings_rows,
							null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.title);
					holder.spinners = (Spinner) convertView
							.findViewById(R.id.spin);
					String[] fontsize = { "خط أصغر", "خط صغير",
							"خط متوسط", "خط كبير",
							"خط أكبر" };
					FieldSpinnerAdapter fontsizeadapter = new FieldSpinnerAdapter(
							Settings_Activity.this, fontsize);
					holder.spinners.setAdapter(fontsizeadapter);
					// Stored FontSize 1 to 5 maps to index 0 to 4.
					holder.spinners.setSelection(FontSize - 1);
					holder.spinners
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									switch (arg2) {
									case 0:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("FontSize", 1);
										lanvotixEditor.commit();
										break;
									case 1:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("FontSize", 2);
										lanvotixEditor.commit();
										break;
									case 2:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("FontSize", 3);
										lanvotixEditor.commit();
										break;
									case 3:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("FontSize", 4);
										lanvotixEditor.commit();
										break;
									case 4:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("FontSize", 5);
										lanvotixEditor.commit();
										break;

									}

								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {

								}

							});
					break;
				// Row 5 lists four fonts; spinner index 0 to 3 is stored as FontType 1 to 4.
				case 5:

					convertView = mInflater.inflate(R.layout.settings_rows,
							null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.title);
					holder.spinners = (Spinner) convertView
							.findViewById(R.id.spin);
					String[] fonts = { "الخط الافتراضي", "خط المهند",
							"الخط الديواني", "خط الجزيرة" };
					FieldSpinnerAdapter fontsadapter = new FieldSpinnerAdapter(
							Settings_Activity.this, fonts);
					holder.spinners.setAdapter(fontsadapter);
					holder.spinners.setSelection(FontType - 1);
					holder.spinners
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									switch (arg2) {
									case 0:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("FontType", 1);
										lanvotixEditor.commit();
										break;
									case 1:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("FontType", 2);
										lanvotixEditor.commit();
										break;
									case 2:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("FontType", 3);
										lanvotixEditor.commit();
										break;
									case 3:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("FontType", 4);
										lanvotixEditor.commit();
										break;
									}

								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
								}

							});
					break;
				// Row 4's button starts enabled only when search terms are stored; a click stores
				// an empty TERMS and disables the button.
				case 4:
					convertView = mInflater.inflate(
							R.layout.settings_search_clear, null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.title);
					holder.btnclearsearch = (Button) convertView
							.findViewById(R.id.btnclearsearch);
					holder.btnclearsearch.setTypeface(Typeface.createFromAsset(
							getAssets(), "font2.ttf"), Typeface.NORMAL);
					holder.btnclearsearch.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 16);

					if (searchwords.equals(""))
						holder.btnclearsearch.setEnabled(false);
					else if (!searchwords.equals(""))
						holder.btnclearsearch.setEnabled(true);

					holder.btnclearsearch.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									lanvotixEditor = lanvotix_2.edit();
									lanvotixEditor.putString("TERMS", "");
									lanvotixEditor.commit();
									arg0.setEnabled(false);
								}
							});
					break;
				// Row 3 has two play modes, stored as PlayStop 1 or 2.
				case 3:

					convertView = mInflater.inflate(R.layout.settings_rows,
							null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.title);
					holder.spinners = (Spinner) convertView
							.findViewById(R.id.spin);

					String[] playmodes = { "الاستماع المتواصل",
							"التوقف عند نهاية الفهرس" };
					FieldSpinnerAdapter playmodesadapter = new FieldSpinnerAdapter(
							Settings_Activity.this, playmodes);
					holder.spinners.setAdapter(playmodesadapter);
					holder.spinners.setSelection(PlayStop - 1);
					holder.spinners
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									switch (arg2) {
									case 0:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("PlayStop", 1);
										lanvotixEditor.commit();
										break;
									case 1:
										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putInt("PlayStop", 2);
										lanvotixEditor.commit();
										break;
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
								}
							});
					break;
				// Row 2 opens FileChooser with FLAG "DOWNLOAD" under request code 0; the chosen
				// folder arrives in onActivityResult.
				case 2:
					convertView = mInflater.inflate(
							R.layout.settings_save_path, null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.title);
					holder.datapath = (TextView) convertView
							.findViewById(R.id.path);
					holder.btnpath = (Button) convertView
							.findViewById(R.id.btnpath);
					holder.btnpath.setTypeface(Typeface.createFromAsset(
							getAssets(), "font2.ttf"), Typeface.NORMAL);
					holder.btnpath.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 16);
					holder.datapath.setText(Save_Path);
					holder.btnpath.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(),
									FileChooser.class);
							i.putExtra("FLAG", "DOWNLOAD");
							startActivityForResult(i, 0);
						}
					});
					break;

				// Row 1 picks the audio source; each choice saves its link and its linkNo in one
				// commit so the two stay paired, and any other index changes nothing.
				case 1: 
					convertView = mInflater.inflate(R.layout.settings_rows,
							null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.title);
					holder.spinners = (Spinner) convertView
							.findViewById(R.id.spin);

					String[] spinnerdata = {"موقع مكنون",
							"موقع أهل الحديث والأثر" };
					FieldSpinnerAdapter typeadapter = new FieldSpinnerAdapter(
							Settings_Activity.this, spinnerdata);
					holder.spinners.setAdapter(typeadapter);
					holder.spinners.setSelection(linkNo - 1);
					holder.spinners
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									switch (arg2) {
									case 0:

										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor
												.putString("link",
														"http://www.maknoon.com/download/audios/");
										lanvotixEditor.putInt("linkNo", 1);
										lanvotixEditor.commit();
										break;
									case 1:

										lanvotixEditor = lanvotix_2.edit();
										lanvotixEditor.putString("link",
												"http://www.alathar.net/files/sound/");
										lanvotixEditor.putInt("linkNo", 2);
										lanvotixEditor.commit();
										break;
									default:
										break;
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
								}
							});

					break;
				}
				// The holder is stored on the view so that a recycled view can hand back its
				// controls without another lookup.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Runs for new and recycled views alike: the title text and its font are applied on
			// every bind.
			holder.textView.setText(mData.get(position).toString());
			holder.textView.setTypeface(
					Typeface.createFromAsset(getAssets(), "font2.ttf"),
					Typeface.NORMAL);
			holder.textView.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 16);
			// Only row 2 has its detail text refreshed on rebind, which is how a new Save_Path
			// appears after notifyDataSetChanged.
			if (type == 2)
				holder.datapath.setText(Save_Path);
			return convertView;
		}
	}

	/**
	 * Each row fills only the fields its layout has: the title always, the spinner in rows 1, 3, 5
	 * and 6, the path text and button in rows 0 and 2, and the clear button in row 4.
	 */
	public static class ViewHolder {
		public TextView textView;
		public Spinner spinners;
		public Button btnpath;
		public Button btnclearsearch;
		public TextView datapath;
	}

}

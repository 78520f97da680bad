/*
 * Shows a list of branches (sections) read from the database, with each row giving the branch name
 * and a count of its students, and lets the user add, edit or delete branches through dialogs. The
 * integer mode "durum", passed as an argument to newInstance, decides which branches are queried,
 * the action bar title, and whether tapping a row opens StudentListFragment. The cursor field is
 * shared: SubeAdapter captures it when it is built, so after every database write the code reloads
 * the cursor and installs a fresh adapter. onCreateView must run before onActivityCreated, because
 * it binds btnekle, which the setup there uses.
 */
package com.sysalio.platon.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFloat;
import com.sysalio.platon.R;
import com.sysalio.platon.ui.FragmentChangeActivity;

import java.util.ArrayList;
import java.util.List;

public class SectionListFragment extends ListFragment {

	
	/**
	 * Created in onActivityCreated, so it is null before that callback runs.
	 */
	com.sysalio.platon.util.DatabaseHelper db;
	
	/**
	 * Screen mode, compared against the id constants of FragmentChangeActivity.
	 */
	int durum;
	
	/**
	 * Backs whichever spinner was built last; each create*Spinner call replaces it.
	 */
	private String[] items;

	/**
	 * Current branch rows, read by SubeAdapter's constructor and by openSection, and replaced
	 * after each insert, update or delete.
	 */
	private Cursor cursor;



	/**
	 * Floating add button found in onCreateView; its click listener is attached in
	 * onActivityCreated.
	 */
	ButtonFloat btnekle;

	/** Returns a new instance of this fragment for the given mode
	 * ("durum"). */
	public static SectionListFragment newInstance(int durum) {
		SectionListFragment fragment = new SectionListFragment();
	

		Bundle args = new Bundle();
		args.putInt("durum", durum);
		fragment.setArguments(args);
		return fragment;

	}

	

	
	/**
	 * Binds rows to the cursor held at construction time, so a reloaded cursor only shows up once
	 * a new adapter is created.
	 */
	public class SubeAdapter extends BaseAdapter { 

		private Context con;
		private Cursor subecursor;

		public SubeAdapter(Context context) {
		this.con = context;
		subecursor = cursor;
		

		}

		@Override
		public int getCount() {
		// One list row for each branch row in the captured cursor.
		return subecursor.getCount();
		}
		@Override
		public Object getItem(int position) {
		// Both the item and the id are the plain position; rows are located by moving the cursor
		// to that position.
		return position;
		}
		@Override
		public long getItemId(int position) {
		return position;
		}
		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			
			LayoutInflater mInflater = (LayoutInflater) con.getSystemService( Activity.LAYOUT_INFLATER_SERVICE);
			final View v = mInflater.inflate(R.layout.listeogesi, null);
			
			TextView txtsube = (TextView) v.findViewById(R.id.txtad);
			TextView txtogrencisayisi = (TextView) v.findViewById(R.id.txtpuan);


			
			
			// The cursor is shared by every row, so it must be positioned before its columns are
			// read.
			subecursor.moveToPosition(position);
  
			
			
			final String id = subecursor.getString(subecursor.getColumnIndex("_id"));
			final String subeismi = subecursor.getString(subecursor.getColumnIndex("subeadi"));
			final String subekodu = subecursor.getString(subecursor.getColumnIndex("subekodu"));
			
			// A separate query runs for each row just to count students with this branch code, and
			// its cursor is closed right away.
			Cursor ogrenciler = db.getStudentsByBranch(subekodu);
			int ogrsayisi = ogrenciler.getCount(); 
			ogrenciler.close();

			txtsube.setText(subeismi);
			txtogrencisayisi.setText(ogrsayisi + " Öğrenci");

			
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// openSection reads the fragment's cursor field, which points to the same rows
					// as subecursor while this adapter is the current one.
					openSection(position);
					
				}
			});
			
			
			
			v.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					// Names containing "Şubesi z" are skipped so those rows cannot be edited.
					// Returning true consumes the long press, so the short click does not also
					// fire.
					if (!subeismi.contains("Şubesiz")){
					showEditSectionDialog(id, subekodu, subeismi);
					}
					
					
					return true;
				}

				
			});
			
			
			
			
			
			return v;
			
			

			
		}
		
	}


	/**
	 * The stored name joins the two spinner labels with " / " and adds a "Kurs " prefix when the
	 * box is checked, for example "5. Sınıf" and "B Şubesi" with the box checked give "Kurs 5.
	 * Sınıf / B Şubesi".
	 */
	public void showAddSectionDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity(), R.style.AppCompatAlertDialogStyle);

		alertDialogBuilder.setTitle("Şube Ekle");

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		final Spinner spsınıf = createClassSpinner();
		final Spinner spsube = createSectionSpinner();

		final CheckBox ck = new CheckBox(getActivity());
		ck.setText("Kurs Sınıfı");

		layout.addView(spsınıf);
		layout.addView(spsube);
		layout.addView(ck);

		alertDialogBuilder.setView(layout);

		
		alertDialogBuilder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				// The placeholder at index 0 has id 0 under ArrayAdapter. Saving is refused while
				// the class spinner still shows it; a section letter alone is not enough.
				if (spsınıf.getSelectedItemId() == 0) {
					Toast.makeText(getActivity(), "Şube seçilmedi",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String subeadi = spsınıf.getSelectedItem().toString() + " / "
						+ spsube.getSelectedItem().toString();

				if (ck.isChecked()) {

					subeadi = "Kurs " + subeadi;
				}

				// The new branch code is the current time in milliseconds written as a decimal
				// string, which easily meets the edit dialog's three-character minimum.
				String subekodu = System.currentTimeMillis() + "";

				db.insertBranch(subekodu, subeadi);

				// The adapter captured the old cursor, so a new one has to be built to show the
				// inserted row.
				cursor = db.getBranchesCursor(durum == FragmentChangeActivity.homeId);

				SubeAdapter adapter = new SubeAdapter(getActivity());
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();


			}
		});

		alertDialogBuilder.setNeutralButton("İptal",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}
	
	
	/**
	 * Prefills the dialog from the stored values: the code goes into the text field, the box is
	 * checked if the name contains "Kurs", and each spinner is set by searching for its label
	 * inside the name.
	 */
	public void showEditSectionDialog(final String id, final String subekodu, final String gelensubeadi) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity(), R.style.AppCompatAlertDialogStyle);

		alertDialogBuilder.setTitle("Şube Düzenle");

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		final Spinner spsınıf = createClassSpinner();
		final Spinner spsube = createSectionSpinner();
		final CheckBox ck = new CheckBox(getActivity());
		final EditText txtkod = new EditText(getActivity());
		
		txtkod.setText(subekodu);
		txtkod.setInputType(InputType.TYPE_CLASS_NUMBER);
		ck.setText("Kurs Sınıfı");

		if (gelensubeadi.contains("Kurs")){
			ck.setChecked(true);
		}
		
		txtkod.setHint("Şube Kodu");

		layout.addView(spsınıf);
		layout.addView(spsube);
		layout.addView(txtkod);
		layout.addView(ck);

		alertDialogBuilder.setView(layout);

		// The last matching index wins. Every two-letter section comes after the single letters,
		// so for "5. Sınıf / AA Şubesi" the section spinner first matches "A Şubesi" at index 1
		// and then "AA Şubesi" at index 27, and ends on 27.
		for (int i = 0; i < spsınıf.getCount(); i++){
			
			if (gelensubeadi.contains(spsınıf.getItemAtPosition(i).toString())){
				spsınıf.setSelection(i);
			}
		}
		
		for (int i = 0; i < spsube.getCount(); i++){
			if (gelensubeadi.contains(spsube.getItemAtPosition(i).toString())){
				spsube.setSelection(i);
			}
			
		}

		alertDialogBuilder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				
				// A changed code is rejected if another branch already uses it. Keeping the same
				// code skips that check, so a branch can be saved under its own code.
				if (!txtkod.getText().toString().equals(subekodu) && db.branchExists(txtkod.getText().toString())){
					Toast.makeText(getActivity(), "Bu şube kodu zaten mevcut", Toast.LENGTH_SHORT).show();
				}
				
				else if (txtkod.getText().toString().trim().length() >= 3){
					
					
					if (spsınıf.getSelectedItemId() == 0) {
						Toast.makeText(getActivity(), "Şube seçilmedi",
								Toast.LENGTH_SHORT).show();
					}

					else
					{
						

						String subeadi = spsınıf.getSelectedItem().toString() + " / "
								+ spsube.getSelectedItem().toString();

						if (ck.isChecked()) {

							subeadi = "Kurs " + subeadi;
						}

					
						String yenikod = txtkod.getText().toString();
						
						// The row is found by its id, so both its code and its name can change.
						db.updateBranch(id, yenikod, subeadi);

						cursor = db.getBranchesCursor(durum == FragmentChangeActivity.homeId);

						SubeAdapter adapter = new SubeAdapter(getActivity());
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					}
					
					
				}
				else {
					Toast.makeText(getActivity(), "Şube kodu yeterli uzunlukta değil", Toast.LENGTH_SHORT).show();
				}
				

			}
		});

		
		// Asks for confirmation in a second dialog before deleting.
		alertDialogBuilder.setNegativeButton("Sil",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(
								getActivity(), R.style.AppCompatAlertDialogStyle);

				
						confirmBuilder.setTitle("Emin misiniz?");

						// The message is built from the current spinner choices rather than the
						// stored name.
						confirmBuilder.setMessage(spsınıf.getSelectedItem().toString() + " / "
								+ spsube.getSelectedItem().toString() + " adlı sube silinecek?");



						confirmBuilder.setPositiveButton("Evet",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Deletes by the code the dialog opened with; any edit
										// typed into the code field is ignored here.
										db.deleteBranch(subekodu);
		

										cursor = db.getBranchesCursor(durum == FragmentChangeActivity.homeId);

										SubeAdapter adapter = new SubeAdapter(getActivity());
										setListAdapter(adapter);
										adapter.notifyDataSetChanged();

									}
								});
						confirmBuilder.setNegativeButton("İptal",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								});
						confirmBuilder.show();
						
						// Closes the edit dialog while the confirmation dialog stays open.
						dialog.dismiss();
						
					}
				});
		
		
		
		alertDialogBuilder.setNeutralButton("İptal",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Index 0 is the "Şube Seçiniz" placeholder, followed by single letters and then "AA" to "AL".
	 * sortedList is a plain copy and no sort is applied, so the spinner keeps the insertion order.
	 */
	public Spinner createSectionSpinner() {
		Spinner spsube = new Spinner(getActivity());

		List<String> list = new ArrayList<String>();
		ArrayList<String> sortedList = new ArrayList<String>();
	
		
		list.add("Şube Seçiniz");

		list.add("A Şubesi");
		list.add("B Şubesi");
		list.add("C Şubesi");
		list.add("D Şubesi");
		list.add("E Şubesi");
		list.add("F Şubesi");
		list.add("G Şubesi");
		list.add("H Şubesi");
		list.add("I Şubesi");
		list.add("J Şubesi");
		list.add("K Şubesi");
		list.add("L Şubesi");
		list.add("M Şubesi");
		list.add("N Şubesi");
		list.add("O Şubesi");
		list.add("Ö Şubesi");
		list.add("P Şubesi");
		list.add("R Şubesi");
		list.add("S Şubesi");
		list.add("T Şubesi");
		list.add("U Şubesi");
		list.add("Ü Şubesi");
		list.add("V Şubesi");
		list.add("Y Şubesi");
		list.add("Z Şubesi");
		list.add("AA Şubesi");
		list.add("AB Şubesi");
		list.add("AC Şubesi");
		list.add("AD Şubesi");
		list.add("AE Şubesi");
		list.add("AF Şubesi");
		list.add("AG Şubesi");
		list.add("AH Şubesi");
		list.add("AI Şubesi");
		list.add("AJ Şubesi");
		list.add("AK Şubesi");
		list.add("AL Şubesi");


		sortedList.addAll(list);

		items = new String[sortedList.size()];
		sortedList.toArray(items);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, items);

		spsube.setAdapter(dataAdapter);
		return spsube;

	}

	/**
	 * Reads the branch code at the tapped position. Only the score, data and student modes
	 * navigate; in the other modes a tap does nothing.
	 */
	public void openSection(int listPosition){
		
		cursor.moveToPosition(listPosition);
		
		String deger = cursor.getString(cursor
				.getColumnIndex("subeadi"));
		
		String subekodu = cursor.getString(cursor
				.getColumnIndex("subekodu"));
		
		FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();

		if (durum == FragmentChangeActivity.scoreId || durum == FragmentChangeActivity.dataId || durum == FragmentChangeActivity.studentId){

			fca.switchFragment(StudentListFragment.newInstance(subekodu,durum), true);
		}
		
	}
	
	/**
	 * Index 0 is the "Sınıf Seçiniz" placeholder, which both dialogs refuse to save; grades 2 to 8
	 * follow, so grade n sits at index n - 1.
	 */
	public Spinner createClassSpinner() {
		Spinner spsınıf = new Spinner(getActivity());

		List<String> list = new ArrayList<String>();
		ArrayList<String> sortedList = new ArrayList<String>();

		list.add("Sınıf Seçiniz");

		list.add("2. Sınıf");
		list.add("3. Sınıf");
		list.add("4. Sınıf");
		list.add("5. Sınıf");
		list.add("6. Sınıf");
		list.add("7. Sınıf");
		list.add("8. Sınıf");

		sortedList.addAll(list);

		items = new String[sortedList.size()];
		sortedList.toArray(items);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, items);

		spsınıf.setAdapter(dataAdapter);

		return spsınıf;

	}

/**
 * Activity.runOnUiThread runs the Runnable at once when it is called on the UI thread, as it is
 * here, so all of this setup finishes before the callback returns.
 */
@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	
	Activity a = getActivity();
	
	a.runOnUiThread(new Runnable() {
		

		@Override
		public void run() {

			try {
				db = new com.sysalio.platon.util.DatabaseHelper(getActivity());
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			
			// The mode comes from the arguments set in newInstance. The query and the title
			// branches below depend on it.
			durum = getArguments().getInt("durum");
			
			// The boolean passed to the query is true only in home mode.
			cursor = db.getBranchesCursor(durum == FragmentChangeActivity.homeId);
			SubeAdapter adapter = new SubeAdapter(getActivity());
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			
		btnekle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAddSectionDialog();
				

				
			}
		});

		 
		// With no action bar, neither the title nor the subtitle is set. Modes that match none of
		// the constants keep the existing title.
		ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
			
			 if (ab != null) { 
				 
				 if (durum == FragmentChangeActivity.scoreId){
					 
					 ab.setTitle("E-Okul Notları");
				 }
				 if (durum == FragmentChangeActivity.homeId){
					 ab.setTitle("Not Değerlendirme");
				 }
				 if (durum == FragmentChangeActivity.classId){
					 ab.setTitle("Davranış Değerlendirme");
				 }
				 if (durum == FragmentChangeActivity.dataId){
					 ab.setTitle("Öğrenci Dosyası");
				 }
				 if (durum == FragmentChangeActivity.studentId){
					 ab.setTitle("Öğrenci Analizi");
				 }
				 

					// The subtitle is the same in every mode.
					ab.setSubtitle("Şube Seçiniz");

			 
			 }
			
		}
	});
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	// Binding btnekle here is what lets onActivityCreated attach its click listener.
	View view = inflater.inflate(R.layout.reklamogrenciler, container, false);
	btnekle = (ButtonFloat) view.findViewById(R.id.btnekle);
	return view;
	
}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	



}

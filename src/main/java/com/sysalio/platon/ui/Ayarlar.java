/*
 * Settings screen whose check boxes read and write flags through DatabaseHelper. onCreate first
 * opens the database, then sets each box from the stored value and only after that attaches
 * listeners, so the initial setChecked calls do not fire them. Turning SMS options on opens a
 * dialog to edit the message template; turning sync options on or off shows a snackbar offering to
 * upload pending items or mark them done. All state lives in the database and one
 * shared-preferences file; the activity keeps only view references and the helper.
 */
package com.sysalio.platon.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.widgets.SnackBar;
import com.sysalio.platon.R;
import com.sysalio.platon.upload.BehaviorUploadTask;
import com.sysalio.platon.upload.GradeUploadTask;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;

public class Ayarlar extends AppCompatActivity {

	CheckBox notBox, davranisBox,tarayiciBox,notEsitleBox,davranisEsitleBox;
	DatabaseHelper database;
	/**
	 * Edits the grade SMS template; the help text lists the placeholders the template may use.
	 */
	void showNoteTemplateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Şablon Düzenle");
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		final TextView tv = new TextView(this);
		input.setHint("Not Kısa Mesaj Şablonu");
		input.setText(database.getNoteSmsTemplate());
		tv.setText("#n:Öğrenci Adı #l:Ders Adı #s:Sınav Adı #p:Puan");
		input.requestFocus(0);
		ll.addView(input);
		ll.addView(tv);
		builder.setView(ll);
		builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = input.getText().toString();
				// A template needs more than three characters after trimming; anything shorter is
				// not saved and only a toast is shown.
				if(str.trim().length() > 3){
					dialog.cancel();
					database.setSetting("notsmssablon",str);
				}else
					Toast.makeText(Ayarlar.this, "Şablon çok kısa", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog templateDialog = builder.create();
		// Keeps the keyboard open when the dialog appears, so the template can be edited at once.
		templateDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		templateDialog.show();
	}

	/**
	 * Same flow as the grade template dialog, but for the behaviour template and its own
	 * placeholders and setting key.
	 */
	void showBehaviorTemplateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Şablon Düzenle");
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		final TextView tv = new TextView(this);
		input.setHint("Davranış Kısa Mesaj Şablonu");
		input.setText(database.getBehaviourSmsTemplate());
		tv.setText("#s:Sınıf #n:Öğrenci Adı #l:Ders Adı #b:Davranış");
		input.requestFocus(0);
		ll.addView(input);
		ll.addView(tv);
		builder.setView(ll);
		builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = input.getText().toString();
				if(str.trim().length()>3){
					dialog.cancel();
					database.setSetting("davranissmssablon",str);
				}else
					Toast.makeText(Ayarlar.this, "Şablon çok kısa", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog templateDialog = builder.create();
		templateDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		templateDialog.show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			database = new DatabaseHelper(this);
		} catch (IOException e1) {
			Toast.makeText(this, "Veritabanı Hatası", Toast.LENGTH_SHORT).show();

			e1.printStackTrace();
		}
		setContentView(R.layout.ayarlar);
		notBox = (CheckBox)findViewById(R.id.notsms);
		davranisBox = (CheckBox)findViewById(R.id.davranissms);
		notEsitleBox = (CheckBox)findViewById(R.id.notesitle);
		davranisEsitleBox = (CheckBox)findViewById(R.id.davranisesitle);
		tarayiciBox = (CheckBox)findViewById(R.id.tarayici);
		final CheckBox okumaBox = (CheckBox)findViewById(R.id.okumayontemi);
		// These setChecked calls run before any listener is attached, so restoring state does not
		// save settings again or open dialogs.
		if(database.isNoteSmsEnabled())
			notBox.setChecked(true);
		if(database.isBehaviourSmsEnabled())
			davranisBox.setChecked(true);
		if(database.isSyncGradesEnabled())
			notEsitleBox.setChecked(true);
		if(database.isSyncBehaviourEnabled())
			davranisEsitleBox.setChecked(true);
		if(database.isTrackingEnabled())
			tarayiciBox.setChecked(true);
		// "notver" marks manual reading and "opencv" automatic; either value checks the box and
		// names the method in its text.
		if(database.getSetting("okumayontemi").equals("notver")){
			okumaBox.setChecked(true);
			okumaBox.setText("Okuma Yöntemi: Manuel");
		}
		if(database.getSetting("okumayontemi").equals("opencv")){
			okumaBox.setChecked(true);
			okumaBox.setText("Okuma Yöntemi: Otomatik");
		}
		
		// Checking the box clears the stored method and unchecks it again; the second call arrives
		// unchecked, so nothing loops. Unchecking a box that was checked at start leaves the
		// stored method as it was.
		okumaBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(okumaBox.isChecked()){
					database.setSetting("okumayontemi","");
					okumaBox.setChecked(false);
				}
			
			}
		});
		// Unchecking clears the grade SMS flag; checking sets it and opens the template dialog, so
		// a template is offered each time the option is turned on.
		notBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!notBox.isChecked()){
					database.resetSetting("notsms");
				}else{
					database.enableSetting("notsms");
					showNoteTemplateDialog();
				}
			}
		});

		notBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Same pattern as the grade SMS box, for behaviour messages.
		davranisBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!davranisBox.isChecked()){
					database.resetSetting("davranissms");
				}else{
					database.enableSetting("davranissms");
					showBehaviorTemplateDialog();
				}
			}
		});

		// Unchecking offers to ignore the pending grades. Checking offers an upload only when
		// isNetworkAvailable(false) passes and grades are pending. Every other path returns, so snackbar is
		// always assigned before the lines below.
		notEsitleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SnackBar snackbar;
				if(!notEsitleBox.isChecked()){
					database.resetSetting("esitlenot");
					// The count comes from a fresh query; "Yoksay" marks every pending grade as
					// synced without uploading.
					snackbar = new SnackBar(Ayarlar.this, "Bildirilmemiş "+database.getUnsyncedGrades().getCount()+" not bulundu.", "Yoksay", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							database.markGradesSynced();
						}
					});
				}else{
					database.enableSetting("esitlenot");
					if(database.isNetworkAvailable(false)){
						// A second query is made for the message text; with zero pending grades no
						// snackbar is shown.
						if(database.getUnsyncedGrades().getCount()>0){
							snackbar = new SnackBar(Ayarlar.this, "Bildirilmemiş "+database.getUnsyncedGrades().getCount()+" not bulundu.", "Şimdi Bildir", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new GradeUploadTask(Ayarlar.this).execute();
								}
							});
						}else
							return;
					}else
						return;
				}

				// The snackbar closes by itself after 5000 ms.
				snackbar.setDismissTimer(5000);
				snackbar.setButtonColor("#33B5E5");
				snackbar.setButtonTextColor("#ffffff");
				snackbar.show();
			}
		});
		// Mirrors the grade sync box, but when turned on it offers the upload whenever the network
		// check passes, even if no behaviour entries are pending.
		davranisEsitleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SnackBar snackbar;
				if(!davranisEsitleBox.isChecked()){
					database.resetSetting("esitledavranis");
					snackbar = new SnackBar(Ayarlar.this, "Eşitlenmemiş "+database.getPendingRegistrations().getCount()+" davranış bulundu. ", "Yoksay", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Marks every pending behaviour entry as synced without sending it.
							database.markRegistrationsSynced();
						}
					});
				}else{
					database.enableSetting("esitledavranis");
					if(database.isNetworkAvailable(false)){
						snackbar = new SnackBar(Ayarlar.this, "Eşitlenmemiş "+database.getPendingRegistrations().getCount()+" davranış bulundu.", "Şimdi Eşitle", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Starts the behaviour upload in the background with this activity
								// as its context.
								new BehaviorUploadTask(Ayarlar.this).execute();
							}
						});
					}else
						return;
				}
				snackbar.setButtonColor("#33B5E5");
				snackbar.setButtonTextColor("#ffffff");
				snackbar.setDismissTimer(5000);
				snackbar.show();
			}
		});
		// Unchecking clears the "tarayici" flag; checking sets it and writes 0 under "songiris" in
		// the private "myPrefs" file.
		tarayiciBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!tarayiciBox.isChecked()){
					database.resetSetting("tarayici");
				}else{
					database.enableSetting("tarayici");
					SharedPreferences myPrefs = Ayarlar.this.getSharedPreferences("myPrefs",
							MODE_PRIVATE);
					SharedPreferences.Editor myEditor = myPrefs.edit();

					myEditor.putLong("songiris", 0);
					// commit writes the change at once and blocks until it is stored.
					myEditor.commit();
				}
			}
		});
	}


}

/*
 * Lets the user add, re-save or delete a student and add new branches through a dialog, all
 * through DatabaseHelper. onCreateView binds the layout widgets to fields, and onActivityCreated,
 * which runs after it, opens the database, loads the branch codes, fills the branch spinner and
 * wires every listener. sectionCodes is read by spinner position, so it is reloaded each time the
 * spinner is refilled. Typing a school number looks the student up and prefills the form, and
 * saving sends the student to a course branch or a regular one depending on whether the branch
 * name contains "Kurs".
 */
package com.sysalio.platon.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.widgets.SnackBar;
import com.sysalio.platon.R;
import com.sysalio.platon.util.DatabaseHelper;
import com.sysalio.platon.util.MaskedEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Öğrenci eklemek için kullanılan fragment dosyası
 */
public class StudentAddFragment extends Fragment {
    /**
     * Created in onActivityCreated; every listener below reads it.
     */
    DatabaseHelper database; // Veritabanı işlemlerini saklar

    /**
     * Both values start as null with the no-argument constructor. When initialSchoolNumber is set,
     * onActivityCreated writes it into the school number field, which triggers the lookup and
     * prefill.
     */
    public StudentAddFragment(String schoolNumber, String classID) {
        this.initialSchoolNumber = schoolNumber;
        this.classID = classID;
    }

    public StudentAddFragment() {
    }

    /**
     * Okul numarası ve ad soyaddan öğrenci kodu üretmek için
     */
    String makeUniqueCode(String schoolNumber, String name) {
        // The name is lowercased in the default locale and spaces are removed, then ç, ğ, ı, ö
        // and ü are mapped to ASCII, and other characters are kept. With a Turkish locale, "I"
        // lowercases to "ı" and is then mapped to "i". For example, "123" and "Ali Öztürk" give
        // "123_aliozturk".
        return schoolNumber + "_" + name.toLowerCase(Locale.getDefault()).replace(" ", "").replace("ç", "c").replace("ğ", "g").replace("ı", "i").replace("ö", "o").replace("ü", "u");
    }

    /**
     * Şube ekle butonu tıklandığında
     */
    public void showAddSectionDialog() {
        // Builds a dialog holding a grade spinner, a section spinner and a course checkbox, and
        // saves a new branch from what is chosen.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        alert.setTitle("Şube Ekle");
        LinearLayout popLayout = new LinearLayout(getActivity());
        popLayout.setOrientation(LinearLayout.VERTICAL);
        final Spinner spnsinif = createGradeSpinner();
        final Spinner spnsube = createSectionSpinner();
        final CheckBox chkkurs = new CheckBox(getActivity());
        chkkurs.setText("Kurs Sınıfı");
        popLayout.addView(spnsinif);
        popLayout.addView(spnsube);
        popLayout.addView(chkkurs);
        alert.setView(popLayout);
        alert.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Saving is refused while the grade spinner is on its placeholder at position 0;
                // a section letter alone is not enough.
                if (spnsinif.getSelectedItemId() == 0) {
                    Toast.makeText(getActivity(), "Şube seçilmedi", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // Joins the two spinner labels, for example "5. Sınıf / A Şubesi", or "Kurs 5.
                // Sınıf / A Şubesi" when the checkbox is ticked.
                String adi = spnsinif.getSelectedItem().toString() + " / " + spnsube.getSelectedItem().toString();

                if (chkkurs.isChecked()) {
                    adi = "Kurs " + adi;
                }

                // Şube ekler
                String kod = System.currentTimeMillis() + "";
                // The branch code is the current time in milliseconds written as text.
                database.insertBranch(kod, adi);

                // Reloaded before the spinner is refilled so that spinner positions and
                // sectionCodes keep matching.
                sectionCodes = database.getBranchCodes();

                database.fillBranchSpinner(sectionSpinner, false, true);
            }
        });

        alert.setNeutralButton("İptal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Closes the dialog without saving.
                dialog.cancel();
            }
        });

        AlertDialog dialog1 = alert.create();
        dialog1.show();
    }

    /**
     * Gives a spinner with a placeholder at position 0 and then 37 section letters: A to Z with Ö
     * and Ü but without Q, W and X, followed by AA to AL.
     */
    public Spinner createSectionSpinner() {
        Spinner spnsube = new Spinner(getActivity());

        List<String> subeler = new ArrayList<String>();
        ArrayList<String> subelerbeyaz = new ArrayList<String>();
        subeler.add("Şube Seçiniz");

        subeler.add("A Şubesi");
        subeler.add("B Şubesi");
        subeler.add("C Şubesi");
        subeler.add("D Şubesi");
        subeler.add("E Şubesi");
        subeler.add("F Şubesi");
        subeler.add("G Şubesi");
        subeler.add("H Şubesi");
        subeler.add("I Şubesi");
        subeler.add("J Şubesi");
        subeler.add("K Şubesi");
        subeler.add("L Şubesi");
        subeler.add("M Şubesi");
        subeler.add("N Şubesi");
        subeler.add("O Şubesi");
        subeler.add("Ö Şubesi");
        subeler.add("P Şubesi");
        subeler.add("R Şubesi");
        subeler.add("S Şubesi");
        subeler.add("T Şubesi");
        subeler.add("U Şubesi");
        subeler.add("Ü Şubesi");
        subeler.add("V Şubesi");
        subeler.add("Y Şubesi");
        subeler.add("Z Şubesi");
        subeler.add("AA Şubesi");
        subeler.add("AB Şubesi");
        subeler.add("AC Şubesi");
        subeler.add("AD Şubesi");
        subeler.add("AE Şubesi");
        subeler.add("AF Şubesi");
        subeler.add("AG Şubesi");
        subeler.add("AH Şubesi");
        subeler.add("AI Şubesi");
        subeler.add("AJ Şubesi");
        subeler.add("AK Şubesi");
        subeler.add("AL Şubesi");

        // subelerbeyaz is empty, so the copied list holds only the entries of subeler.
        List<String> subeler2 = new ArrayList<String>(subeler);
        subeler2.addAll(subelerbeyaz);
        // Each call gives subeLabels a new array, so an adapter built earlier keeps its own array.
        subeLabels = new String[subeler2.size()];
        subeler2.toArray(subeLabels);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, subeLabels);
        spnsube.setAdapter(adapter);

        return spnsube;
    }

    // Sınıf spinnerine ekler
    public Spinner createGradeSpinner() {
        // Gives a spinner with the placeholder at position 0 and grades 2 to 8 after it; the
        // dialog refuses to save while position 0 is selected.
        Spinner spnsinif = new Spinner(getActivity());

        List<String> siniflar = new ArrayList<String>();
        siniflar.add("Sınıf Seçiniz");
        siniflar.add("2. Sınıf");
        siniflar.add("3. Sınıf");
        siniflar.add("4. Sınıf");
        siniflar.add("5. Sınıf");
        siniflar.add("6. Sınıf");
        siniflar.add("7. Sınıf");
        siniflar.add("8. Sınıf");

        List<String> siniflar2 = new ArrayList<String>(siniflar);
        subeLabels = new String[siniflar2.size()];
        siniflar2.toArray(subeLabels);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, subeLabels);
        spnsinif.setAdapter(adapter);

        return spnsinif;
    }

    /**
     * Because this is true, the null check on the action bar in onActivityCreated never throws.
     */
    private static final boolean assertionsOff = true;
    private String[] subeLabels;
    EditText schoolNumberInput, nameInput;
    String classID, initialSchoolNumber;
    TextView schoolNumberLabel, nameLabel, phoneLabel;
    MaskedEditText phoneInput;
    Button cancelButton, saveButton;
    ImageButton addSectionButton, deleteButton;
    Spinner sectionSpinner;
	String[] sectionCodes;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// When DatabaseHelper throws IOException, the stack trace is printed and the method
		// carries on.
		try {
			// Veritabanı işlemleri için
			database = new DatabaseHelper(getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}

		ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();

        if (!assertionsOff && (actionBar == null)) {
            throw new AssertionError();
        }

        actionBar.setTitle("Veri Ekleme");

        // Daha sonrasında şube seçimlerini doldurmak için kullanılacak değişken
        sectionCodes = database.getBranchCodes();

        // The spinner is filled after sectionCodes is loaded, and the two are read together by
        // position.
        database.fillBranchSpinner(sectionSpinner, false, true);

        // İptal butonu gizlenir
        cancelButton.setVisibility(View.GONE);

        // Şube ekleme butonu tıklandığında
        addSectionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Opens the add-branch dialog.
                showAddSectionDialog();
            }
        });

        // Sil butonu tıklandığında
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // With no school number there is no student to delete, so nothing happens.
                if (schoolNumberInput.getText().toString().length() == 0)
                    return;

                // Asks for confirmation first. The record is removed only when "Sil" is pressed in
                // the snackbar.
                SnackBar snackbar = new SnackBar(getActivity(), nameInput
                        .getText().toString()
                        + " adlı öğrenciyi silmek istediğinize emin misiniz?",
                        "Sil", new View.OnClickListener() {

                    public void onClick(View v) {
                        // Under a course branch (name contains "Kurs") the student is only taken
                        // out of that branch. Otherwise the whole student record is deleted. In
                        // both cases the stored code is looked up by school number.
                        if (!database.getBranchName(classID).contains("Kurs")) {
                            database.deleteStudent(database.getStudentTcByNo(schoolNumberInput.getText().toString()));
                        } else {
                            database.removeStudentFromBranch(database.getStudentTcByNo(schoolNumberInput.getText().toString()));
                        }
                        // Clearing the field fires the school number watcher, which resets the
                        // name, the phone and the spinner.
                        schoolNumberInput.setText("");
                    }
                });

                // The snackbar closes by itself after 5000 ms.
                snackbar.setDismissTimer(5000);
                snackbar.setButtonColor("#33B5E5");
                snackbar.setButtonTextColor("#ffffff");
                snackbar.show();
            }
        });

        // İptal butonunda şube ekleme fonksiyonu çalıştırılıyor
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showAddSectionDialog();
            }
        });

        // Kaydet butonu tıklandığında
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String fullname = nameInput.getText().toString().trim();
                String okulno = schoolNumberInput.getText().toString();
                String tel = phoneInput.getRawText(true).toString();
                // Built from the raw name. makeUniqueCode removes every space, so leading,
                // trailing and inner spaces do not change the code.
                String tc = makeUniqueCode(
                        schoolNumberInput.getText().toString(), nameInput
                                .getText().toString());

                // Reads the code at the selected spinner position. The position 0 check comes
                // after this read.
                classID = sectionCodes[sectionSpinner
                        .getSelectedItemPosition()];
                System.out.println("spnsube.getSelectedItemPosition(): "
                        + sectionSpinner.getSelectedItemPosition());

                System.out.println("ssubekodu: " + classID);
                String subeadi = database.getBranchName(classID);

                if (sectionSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Şube seçimi yapmadınız",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The trimmed name needs at least 5 characters and the school number at least 1.
                if ((fullname.length() >= 5) && (okulno.length() >= 1)) {
                    // Eğer öğrenci zaten kayıtlı ise
                    if (database.studentExists(okulno)) {
                        // For a known school number, the stored code is decrypted and trimmed and
                        // then compared with the code built from the typed number and name. The
                        // student is saved again only on a match, and the form is not cleared in
                        // that case.
                        if (database.decrypt(
                                database.getStudentTcByNo(okulno)).trim()
                                .equals(tc)) {
                            if (subeadi.contains("Kurs")) {
                                database.saveStudentToBranch(classID, tc, okulno,
                                        fullname, tel);
                            } else {
                                database.saveStudent(classID, tc, okulno, fullname,
                                        tel);
                            }
                        } else {
                            // A different name under an already used school number gives a
                            // different code, so nothing is saved.
                            Toast.makeText(getActivity(),
                                    "Bu TC Kimlik No ile kayıtlı başka bir öğrenci bulunuyor",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else { // Değilse yeni kaydedilir
                        if (subeadi.contains("Kurs")) {
                            database.saveStudentToBranch(classID, tc, okulno,
                                    fullname, tel);
                        } else {
                            database.saveStudent(classID, tc, okulno, fullname, tel);
                        }
                        // After a new student is saved the form is cleared. Clearing the school
                        // number also resets the spinner through its watcher.
                        schoolNumberInput.setText("");
                        nameInput.setText("");
                        phoneInput.setText("0");
                    }
                } else {
                    Toast.makeText(getActivity(), "Yetersiz uzunlukta bilgi",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        // Okul numarası alanına yazı yazıldığında
        schoolNumberInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Hidden first; it becomes visible again only in the branch below that finds a
                // stored student.
                deleteButton.setVisibility(View.INVISIBLE);

                if (s.toString().length() > 0) {
                    // The number is free, so any data prefilled for an earlier number is cleared.
                    if (!database.studentExists(s.toString())) {
                        deleteButton.setVisibility(View.INVISIBLE);
                        schoolNumberLabel.setText("Okul No (Bu numara kullanılabilir)");
                        nameInput.setText("");
                        phoneInput.setText("0");
                    } else {
                        schoolNumberLabel.setText("Okul No (Bu numara zaten kayıtlı)");
                        deleteButton.setVisibility(View.VISIBLE);
                        // Setting the name also runs the name watcher, which updates the length
                        // hint.
                        nameInput.setText(database.getStudentName(s.toString()));
                        phoneInput.setText(database.getPhone(database.getStudentTcByNo(s.toString())));
                        System.out.println("dbHelper.sube(s.toString():" + database.getEffectiveBranch(s
                                .toString()));

                        // Starts at 1 to skip the placeholder. The last position whose code equals
                        // the student's effective branch is the one left selected.
                        for (int i = 1; i < sectionSpinner.getCount(); i++) {
                            System.out.println("subekodlari[i - 1]:"
                                    + sectionCodes[i]);

                            if (database.getEffectiveBranch(s.toString()).equals(sectionCodes[i])) {
                                sectionSpinner.setSelection(i);
                            }
                        }
                    }
                } else {
                    // An empty field puts the whole form back in its starting state.
                    schoolNumberLabel.setText("Okul No");
                    nameInput.setText("");
                    phoneInput.setText("0");
                    sectionSpinner.setSelection(0);
                }
            }
        });

        // Ad soyad alanına yazı yazıldığında
        nameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The hint appears only for 1 to 4 characters after trimming. An empty field keeps
                // the plain label.
                if ((s.toString().trim().length() < 5)
                        && (s.toString().trim().length() > 0)) {
                    nameLabel.setText("Adı Soyadı (En az 5 harf)");
                } else {
                    nameLabel.setText("Adı Soyadı");
                }
            }
        });

        // Şube seçildiğinde
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Keeps classID in step with the selection. Position 0 reads sectionCodes[0], the
                // entry paired with the placeholder.
                classID = sectionCodes[position];
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Okul numarası verildiyse
        if (this.initialSchoolNumber != null) {
            // The text watcher is already registered, so this call looks the number up and
            // prefills the form.
            schoolNumberInput.setText(initialSchoolNumber);
        }
    }

    /**
     * Runs before onActivityCreated, which uses every widget field bound here.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Fragment içinde görünecek olan arayüzü oluşturur
        final View root = inflater.inflate(R.layout.ogrenciekle, container, false);

        // Arayüz elemanlarını bağla
        cancelButton = (Button) root.findViewById(R.id.btniptal);
        // The add button saves the student, and btniptal stays hidden.
        saveButton = (Button) root.findViewById(R.id.btnekle);
        schoolNumberInput = (EditText) root.findViewById(R.id.edtokulno);
        nameInput = (EditText) root.findViewById(R.id.edtadsoyad);
        phoneInput = (MaskedEditText) root.findViewById(R.id.edttel);
        schoolNumberLabel = (TextView) root.findViewById(R.id.txtokulno);
        nameLabel = (TextView) root.findViewById(R.id.txtadsoyad);
        phoneLabel = (TextView) root.findViewById(R.id.txttel);
        sectionSpinner = (Spinner) root.findViewById(R.id.spnsube);

        addSectionButton = (ImageButton) root.findViewById(R.id.btnsubeekle);
        // The delete button is shown only while the school number belongs to a stored student.
        deleteButton = (ImageButton) root.findViewById(R.id.btnsil);
        return root;
    }
}

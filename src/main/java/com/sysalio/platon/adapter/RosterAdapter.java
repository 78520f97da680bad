/*
 * Shows imported student rows in a RecyclerView and lets the user pick a branch for each row, edit
 * its name and numbers, and save it to the database through DatabaseHelper. The constructor copies
 * the caller's records into visibleRecords, and getItemCount and bindRow read only that copy. The
 * save, delete and save-all buttons shrink visibleRecords, while records keeps every row. Both
 * lists hold the same StudentRow objects, so edits made through the row spinner, the edit dialog
 * or the branch dialog show up in both. The branches list is shared by every row's spinner, and
 * showBranchDialog edits its Course objects in place before calling notifyDataSetChanged.
 */
package com.sysalio.platon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalio.platon.R;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.Student;
import com.sysalio.platon.model.StudentRow;
import com.sysalio.platon.util.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The adapter's state lives in these fields and is changed from the click handlers that bindRow
 * installs, so every change is followed by a notify call to refresh the rows on screen.
 */
public class RosterAdapter extends SelectableAdapter {
    private static final String TAG = "b";
    FragmentTransaction transaction;
    List<StudentRow> records;
    private List<StudentRow> visibleRecords;
    /**
     * Backs every row's spinner adapter. showBranchDialog edits these Course objects in place, so
     * a renamed branch appears in all rows once they are rebound.
     */
    List<Course> branches;
    List<Student> students;
    Context context;
    /**
     * Handed to each RosterRowHolder so clicks and long clicks on a whole row reach the caller.
     */
    private RosterRowHolder.RowListener listener;
    /**
     * Stays null if the DatabaseHelper constructor throws IOException. Every save and existence
     * check below goes through it.
     */
    DatabaseHelper database;

    /**
     * Builds a fresh spinner of 38 labels: a placeholder at index 0 followed by section names.
     * showBranchDialog treats item id 0 as "no choice" and preselects by checking whether a
     * branch's fullName contains a label.
     */
    public Spinner createSectionSpinner() {
        Spinner createdSpinner = new Spinner(context);
        List<String> spinnerArray = new ArrayList<>();
        List<String> alphaSections = new ArrayList<>();

        spinnerArray.add("Şube Seçiniz");
        spinnerArray.add("A Şubesi");
        spinnerArray.add("B Şubesi");
        spinnerArray.add("C Şubesi");
        spinnerArray.add("D Şubesi");
        spinnerArray.add("E Şubesi");
        spinnerArray.add("F Şubesi");
        spinnerArray.add("G Şubesi");
        spinnerArray.add("H Şubesi");
        spinnerArray.add("I Şubesi");
        spinnerArray.add("J Şubesi");
        spinnerArray.add("K Şubesi");
        spinnerArray.add("L Şubesi");
        spinnerArray.add("M Şubesi");
        spinnerArray.add("N Şubesi");
        spinnerArray.add("O Şubesi");
        spinnerArray.add("Ö Şubesi");
        spinnerArray.add("P Şubesi");
        spinnerArray.add("R Şubesi");
        spinnerArray.add("S Şubesi");
        spinnerArray.add("T Şubesi");
        spinnerArray.add("U Şubesi");
        spinnerArray.add("Ü Şubesi");
        spinnerArray.add("V Şubesi");
        spinnerArray.add("Y Şubesi");
        spinnerArray.add("Z Şubesi");
        spinnerArray.add("AA Şubesi");
        spinnerArray.add("AB Şubesi");
        spinnerArray.add("AC Şubesi");
        spinnerArray.add("AD Şubesi");
        spinnerArray.add("AE Şubesi");
        spinnerArray.add("AF Şubesi");
        spinnerArray.add("AG Şubesi");
        spinnerArray.add("AH Şubesi");
        spinnerArray.add("AI Şubesi");
        spinnerArray.add("AJ Şubesi");
        spinnerArray.add("AK Şubesi");
        spinnerArray.add("AL Şubesi");

        // alphaSections gets nothing in this method, so the merged list holds the same entries as
        // spinnerArray.
        List<String> mergedList = new ArrayList<>(spinnerArray);
        mergedList.addAll(alphaSections);

        // toArray fills the presized array, giving the String[] that the ArrayAdapter constructor
        // takes.
        String[] sections = new String[mergedList.size()];
        mergedList.toArray(sections);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, R.layout.support_simple_spinner_dropdown_item,
                        sections);
        createdSpinner.setAdapter(adapter);
        return createdSpinner;
    }

    /**
     * Keeps the caller's records list itself and makes visibleRecords a separate list of the same
     * objects. Removing a shown row therefore leaves records unchanged.
     */
    public RosterAdapter(Context context, RosterRowHolder.RowListener rowListener, List<StudentRow> records, List<Student> students, FragmentTransaction transaction, List<Course> branches) {
        this.listener = rowListener;
        this.context = context;
        this.transaction = transaction;
        this.records = records;
        this.students = students;
        this.visibleRecords = new ArrayList<>();
        for (StudentRow record : records) {
            visibleRecords.add(record);
        }
        this.branches = branches;
        // If the helper fails to open, the exception is only printed and database stays null.
        try {
            database = new DatabaseHelper(context);

        } catch ( IOException e) {
            e.printStackTrace();

        }

    }

    public RosterRowHolder createRowHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.excelogr, parent, false);
        return new RosterRowHolder(view, listener);
    }


    // Builds "<id>_<name>" with the name lower-cased, spaces removed and Turkish letters folded to ASCII
    public static String makeKey(String idString, String nameString){
        // Example: makeKey("12", "Ali Öz") lowers to "ali öz", drops the space to "aliöz", folds ö
        // to give "alioz", and returns "12_alioz". Letters not listed, such as ş, stay as they
        // are.
        String key = nameString.toLowerCase(Locale.getDefault());
        key =   key.replace(" ","");
        key =  key.replace("ç", "c");
        key =  key.replace("ğ", "g");
        key =  key.replace("ı", "i");
        key =  key.replace("ö", "o");
        key =  key.replace("ü", "u");

        return idString + "_" + key;
    }

    /**
     * Only the shown list changes. records and the database are left untouched.
     */
    public void removeRecord(int position){
        visibleRecords.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Installs fresh listeners on each bind. A recycled holder therefore always acts on the item
     * and position of its current row, which are captured in the closures below.
     */
    public void bindRow(final RosterRowHolder holder, final int position) {
        final StudentRow item = visibleRecords.get(position);
        int id = item.number;
        final String name = item.name;
        final String schoolNo = item.schoolNo;

        holder.rowNumber = "" + id;
        holder.nameView.setText(schoolNo + ": " + name);
        // Visibility is reset first because holders are reused. Without this, GONE left over from
        // an earlier row would hide this row's conflict text.
        holder.conflictView.setVisibility(View.VISIBLE);
        if(item.conflict)
            holder.conflictView.setText("Çakışma: " + item.summary);
        else holder.conflictView.setVisibility(View.GONE);


        // ArrayAdapter labels each Course through its toString. The adapter wraps the shared
        // branches list.
        final ArrayAdapter spinnerAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item , branches);
        holder.branchSpinner.setAdapter(spinnerAdapter);

        // Selects the branch whose shortName equals the row's classCode. If several match, the
        // last one wins. A null classCode leaves the spinner on index 0.
        if (item.classCode != null) {
            int index = 0;
            for (Course sube : branches) {
                if (item.classCode.equals(sube.shortName)) {
                    holder.branchSpinner.setSelection(index);
                }
                index++;
            }

        }
        // Writes the choice into the shared StudentRow, so it survives rebinding and is what the
        // save buttons read.
        holder.branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {


                // Index 0 of branches is ignored, so picking it leaves the row's branchName and
                // classCode unchanged.
                if (position1 != 0) {
                    item.branchName = branches.get(position1).fullName;
                    item.classCode = branches.get(position1).shortName;
                }
            }

            public void onNothingSelected(AdapterView arg0) {
            }
        });
        holder.saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A conflicting row can only be saved into a "Kurs" branch. branchName must be
                // non-null here.
                if (item.conflict && !item.branchName.contains("Kurs")) {
                    Toast.makeText(context, "Bu numara başka bir öğrenciye kayıtlı." , Toast.LENGTH_SHORT).show();
                    return;
                }
                // This check reads the spinner's current label, while the Kurs routing below reads
                // item.branchName.
                if (holder.branchSpinner.getSelectedItem().toString().contains("Belirsiz")) {
                    Toast.makeText(context, "Belirsiz bir şube seçildi", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (item.branchName.contains("Kurs")) {
                    // Rows in a "Kurs" branch are written with saveStudentToBranch, and all others
                    // with saveStudent. Both get the same arguments, ending in "0".
                    database.saveStudentToBranch(item.classCode, item.tc, item.schoolNo, item.name, "0");
                } else
                database.saveStudent(item.classCode, item.tc, item.schoolNo, item.name, "0");
                removeRecord(position);

                // The full refresh rebinds the rows still on screen, so their listeners capture
                // the positions they have after the removal.
                notifyDataSetChanged();

            }

        });

        holder. allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the shown rows (not those deleted or saved alone) and marks saved rows as
                // present. The second loop then removes them from visibleRecords, so the list being
                // iterated is never the one modified. Conflicting and "Belirsiz" rows are skipped.
                for (StudentRow row : visibleRecords) {
                    // Example: a row whose branchName is "8. Sınıf / B Şubesi" is saved with
                    // saveStudent, and one whose branchName is "Kurs 8. Sınıf / B Şubesi" is saved
                    // with saveStudentToBranch.
                    if (row.conflict || row.branchName.contains("Belirsiz"))
                        continue;
                    if (row.branchName.contains("Kurs")) {
                        database.saveStudentToBranch(row.classCode, row.tc, row.schoolNo, row.name, "0");
                    } else
                    database.saveStudent(row.classCode, row.tc, row.schoolNo, row.name, "0");
                    row.present = true;
                }
                // Rows that are already gone from visibleRecords make remove return false without
                // changing anything.
                for (StudentRow row : records)
                    if (row.present)
                        visibleRecords.remove(row);

                notifyDataSetChanged();
            }
        });

      // Opens the edit dialog for the position captured at bind time.
      holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               showEditDialog(position);

            }
        });

        // The dialog edits the branch currently selected in this row's spinner, given as an index
        // into branches, rather than the row itself.
        holder.branchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showBranchDialog(holder.branchSpinner.getSelectedItemPosition());


            }
        });

        // Only hides the row. Nothing is written to the database.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               removeRecord(position);
                notifyDataSetChanged();

            }
        });


    }


    /**
     * Builds a fresh spinner of 8 labels: a placeholder at index 0 and grades 2 to 8. It is used
     * by showBranchDialog in the same way as the section spinner.
     */
    public Spinner createGradeSpinner() {
        Spinner createdSpinner = new Spinner(context);
        List<String> spinnerArray = new ArrayList<>();
        List<String> alphaGrades = new ArrayList<>();

        spinnerArray.add("Sınıf Seçiniz");
        spinnerArray.add("2. Sınıf");
        spinnerArray.add("3. Sınıf");
        spinnerArray.add("4. Sınıf");
        spinnerArray.add("5. Sınıf");
        spinnerArray.add("6. Sınıf");
        spinnerArray.add("7. Sınıf");
        spinnerArray.add("8. Sınıf");


        List<String> mergedList = new ArrayList<>(spinnerArray);
        mergedList.addAll(alphaGrades);

        String[] grades = new String[mergedList.size()];
        mergedList.toArray(grades);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, R.layout.support_simple_spinner_dropdown_item,
                        grades );
        createdSpinner.setAdapter(adapter);
        return createdSpinner;
    }


    /**
     * Reads the row's current values, then shows a dialog with three editable fields and a status
     * line. Two text watchers report conflicts while the user types, and Save validates the input
     * before writing it back into the StudentRow.
     */
    public void showEditDialog(final int position) {

        // The dialog's name, id and key fields map to name, schoolNo and tc. The Save
        // button writes them back to the same fields.
        final String nameString = visibleRecords.get(position).name;
        final String idString = visibleRecords.get(position).schoolNo;//öno
        final String keyString = visibleRecords.get(position).tc;//ttc

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);


        dialogBuilder.setTitle(nameString);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameText = new EditText(context);
        final EditText idText = new EditText(context);
        final EditText keyText = new EditText(context);
        final TextView conflictText = new TextView(context);
        nameText.setText(nameString);
        idText.setText(idString);
        keyText.setText(keyString);

        // Only the school number field gets a numeric keyboard. The key field accepts any text.
        idText.setInputType(InputType.TYPE_CLASS_NUMBER);


        nameText.setHint("Adı Soyadı");
        idText.setHint("Benzersiz Okul No");


        layout.addView(nameText);
        layout.addView(idText);
        layout.addView(keyText);     //layot üst üste yığın
        layout.addView(conflictText);

        dialogBuilder.setView(layout);


        idText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // count is the number of characters just inserted, not the field's length. Typing "5"
            // after "12" gives count 1, so "125" is looked up. A backspace gives count 0, which
            // clears the message.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (count > 0) {
                    if (database.studentExists(s.toString()))
                        conflictText.setText("Bu okul no zaten kayıtlı");
                    else
                        conflictText.setText("Bu namara kullanılabilir");
                } else
                    conflictText.setText("");
            }

        });
        keyText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // With typing one character at a time, count is 1 and the message is cleared.
                    // Pasting an 11-digit number at once gives count 11 and a lookup, while
                    // pasting 5 characters gives the "not long enough" message.
                    if (count > 7) {
                        if (database.studentExists(s.toString()))
                            conflictText.setText("Bu TC no zaten kayıtlı");
                        else
                            conflictText.setText("Bu TC no kullanılabilir");
                    }else
                    if (count > 1) {
                        conflictText.setText("Bu TC no yeterince uzun değil");
                    }

                    else
                        conflictText.setText("");

            }

        });

        // Example: name "Ali Öz" (6 chars), school number "125" and an 11-digit key pass the
        // length test. If either number changed and is already in the database, the handler stops
        // with a toast.
        dialogBuilder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String enteredName = nameText.getText().toString();
                String enteredId = idText.getText().toString();
                // The key is what was typed into keyText (the TC number, or the key the import made).
                String enteredKey = keyText.getText().toString();


                // A key shorter than 7 characters is rejected.
                if (enteredName.length()>=4&&enteredId.length() >= 1 &&  enteredKey.length() >= 7) {

                    // The lookup runs only when the value changed, so a row keeping its own key is
                    // not matched against itself.
                    if (!enteredKey.equals(keyString)) {
                        if (database.studentExists(enteredKey)) {
                            Toast toast = Toast.makeText(context, "Bu TC Kimlik No ile kayıtlı başka bir öğrenci bulunuyor", Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                    }

                    if (!enteredId.equals(idString)) {
                        if (database.studentExists(enteredId)) {
                            Toast toast = Toast.makeText(context, "Bu okul no ile kayıtlı başka bir öğrenci bulunuyor", Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                    }

                        // Only the in-memory StudentRow changes here. The edits reach the database
                        // later, when the save or save-all buttons write the row.
                        visibleRecords.get(position).name = enteredName;
                        visibleRecords.get(position).schoolNo = enteredId;
                        visibleRecords.get(position).tc = enteredKey;
                        notifyDataSetChanged();
                        dialog.cancel();

                    }
                else
                    Toast.makeText(context,"Yetersiz uzunlukta bilgi",Toast.LENGTH_SHORT).show();

            }
        });
        dialogBuilder.setNeutralButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog b = dialogBuilder.create();
        b.show();
    }


    /**
     * Edits branches[position]. Both spinners are preselected from its fullName, the code field
     * starts with its shortName, and Save validates the input, renames every matching row in
     * records, updates the Course, and inserts the branch through the database.
     */
    public void showBranchDialog(final int position) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);


        dialogBuilder.setTitle(branches.get(position).fullName);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Spinner gradeSpinner = createGradeSpinner();
        final Spinner sectionSpinner = createSectionSpinner();
        // The box starts unchecked whatever the branch's fullName holds. Saving without ticking it
        // builds a name without the "Kurs " prefix.
        final CheckBox kursBox = new CheckBox(context);
        final EditText codeText = new EditText(context);
        kursBox.setText("Kurs Sınıfı");
        codeText.setText(branches.get(position).shortName);

        codeText.setInputType(InputType.TYPE_CLASS_NUMBER);


        codeText.setHint("Şube Kodu");


        layout.addView(gradeSpinner);
        layout.addView(sectionSpinner);
        layout.addView(codeText);    //layot üst üste yığın
        layout.addView(kursBox);


        dialogBuilder.setView(layout);

        int index ;
        // The loop keeps going after a hit, so the last label that matches stays selected.
        for ( index = 0; index < gradeSpinner.getCount(); index++) {
            if (branches.get(position).fullName.contains(gradeSpinner.getItemAtPosition(index).toString()))
                gradeSpinner.setSelection(index);
        }

        // Example: for "Kurs 8. Sınıf / AA Şubesi", "A Şubesi" matches at index 1, then "AA
        // Şubesi" matches at index 26 and stays selected.
        for ( index = 0; index < sectionSpinner.getCount(); index++) {
            if (branches.get(position).fullName.contains(sectionSpinner.getItemAtPosition(index).toString()))
                sectionSpinner.setSelection(index);
        }

        dialogBuilder.setPositiveButton("Kaydet", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                // A code already used by another branch is rejected. Keeping the branch's own code
                // is allowed.
                for (Course sube : branches) {
                    if (codeText.getText().toString().equals(sube.shortName) && !codeText.getText().toString().equals(branches.get(position).shortName))
                    {
                        Toast toast = Toast.makeText(context, "Bu şube kodu zaten mevcut", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                }

                if (codeText.getText().toString().length() < 1){
                    Toast.makeText(context, "Şube kodu yeterli uzunlukta değil, En az 4 hane olmalı", Toast.LENGTH_SHORT).show();
                    return;}

                // ArrayAdapter uses the position as the item id, so id 0 means the placeholder is
                // still selected in either spinner.
                if (sectionSpinner.getSelectedItemId() == 0 || gradeSpinner.getSelectedItemId()== 0)
                {
                    Toast.makeText(context, "Şube seçilmedi", Toast.LENGTH_SHORT).show();
                return;}

                    // Example: grade "8. Sınıf" and section "B Şubesi" give "8. Sınıf / B Şubesi".
                    // With the box ticked this becomes "Kurs 8. Sınıf / B Şubesi", which the save
                    // buttons route to saveStudentToBranch.
                    String fullString = gradeSpinner.getSelectedItem().toString() + " / " +
                                        sectionSpinner.getSelectedItem().toString();
                if (kursBox.isChecked()) fullString = "Kurs " +  fullString   ;

                final String shortString = codeText.getText().toString();




                        // Rows are matched against the branch's old shortName, so this must run
                        // before that branch is updated below. A record may have no classCode.
                        for (StudentRow record: records) {
                            if (branches.get(position).shortName.equals(record.classCode)) {
                                record.classCode = shortString;
                                record.branchName = fullString;
                            }
                        }

                    // Updating the shared Course object renames the branch in every row spinner at
                    // once.
                    branches.get(position).shortName = shortString;
                    branches.get(position).fullName = fullString;
                     database.insertBranch(shortString, fullString);
                notifyDataSetChanged();

            }

        });
        dialogBuilder.setNeutralButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });



        AlertDialog b = dialogBuilder.create();
        // Asks for the soft keyboard to stay visible so the code field can be typed into right
        // away.
        b.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        b.show();
    }

    /**
     * Counts only the rows still shown, not all of records.
     */
    @Override
    public int getItemCount() {
        return visibleRecords.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses one layout, so the type is a constant that createRowHolder does not read.
        return 1;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only returns RosterRowHolder.
        bindRow((RosterRowHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        return createRowHolder(parent, viewType);

    }

    /**
     * Looks up the row's views once, when the holder is created. bindRow then fills them and sets
     * the button listeners, while this holder forwards clicks on the row itself to the RowListener
     * with the adapter position.
     */
    public static class RosterRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private static final String TAG = "b$a";
        public final View rootView;
        private RowListener listener;
        public final TextView nameView;
        public final ImageButton saveButton,deleteButton,editButton,allButton,branchButton;
        public final Spinner branchSpinner;
        public final TextView conflictView;
        /**
         * Set by bindRow to the row's number as text.
         */
        public String rowNumber;


        public RosterRowHolder(View view, RowListener rowListener) {
            super(view);
            rootView = view;
            nameView = (TextView) rootView.findViewById(R.id.txtad);
            conflictView = (TextView) rootView.findViewById(R.id.txtcakisma);
            branchSpinner = (Spinner) rootView.findViewById(R.id.spnsube);
            saveButton = (ImageButton) rootView.findViewById(R.id.btnkaydet);
            deleteButton = (ImageButton) rootView.findViewById(R.id.btnsil);
            editButton = (ImageButton) rootView.findViewById(R.id.btnduzenle);
            allButton = (ImageButton) rootView.findViewById(R.id.btntumu);
            branchButton = (ImageButton) rootView.findViewById(R.id.btnsube);
            listener = rowListener;
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener, it returns false so the long click is not consumed.
            if (listener != null) {
                return listener.onItemLongClick(getPosition());
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(getPosition());
            }
        }


        /**
         * Implemented by the caller and passed in through the adapter's constructor.
         */
        public interface RowListener {
            void onItemClick(int position);
            boolean onItemLongClick(int position);
        }
    }
}

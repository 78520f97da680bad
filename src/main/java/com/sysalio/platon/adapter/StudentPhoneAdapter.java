/*
 * Lets the user attach imported phone records to students. Each NameMatcher record is one row,
 * listing as radio buttons the students it may match. Saving a checked student writes the record's
 * phone as that student's answer code and hides the row. The edit button opens a dialog with class
 * and student spinners, which replaces the record's match with the chosen student. Rows are
 * removed only from a copy of the record list. Students are addressed by index, and the indexes
 * kept in a record are one lower than the positions in students.
 */
package com.sysalio.platon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalio.platon.R;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.NameMatcher;
import com.sysalio.platon.model.Student;

import java.util.ArrayList;
import java.util.List;

public
class StudentPhoneAdapter extends SelectableAdapter {

    private static final String TAG = "c";

    private PhoneViewHolder.OnItemActionListener listener;
    Context context;
    /**
     * Indexed from 1 when a record is matched: a stored match position p refers to students.get(p
     * + 1).
     */
    List<Student> students;
    List<NameMatcher> records;
    FragmentTransaction transaction;
    /**
     * A separate list filled from records, so removing a row leaves the caller's records
     * untouched.
     */
    private List<NameMatcher> visibleRecords;
    List<Course> classes;

    public StudentPhoneAdapter(Context context, PhoneViewHolder.OnItemActionListener listener, List<NameMatcher> records, List<Student> students, FragmentTransaction transaction, List<Course> classes) {
        this.listener = listener;
        this.context = context;
        this.transaction = transaction;
        this.records = records;
        this.students = students;
        visibleRecords = new ArrayList<>();
        for (NameMatcher record:records){
            visibleRecords.add(record);
        }
        this.classes = classes;
    }

    @Override
    public
    int getItemCount() {
        return visibleRecords.size();
    }

    @Override
    public
    int getItemViewType(int position) {
        return 1;
    }

    @Override
    public
    void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PhoneViewHolder) holder, position);
    }

    @Override
    public
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhoneViewHolder(parent, viewType);
    }

    public PhoneViewHolder createPhoneViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exceltel, parent, false);
        return new PhoneViewHolder(view, listener);
    }

    /**
     * Removes the row from the visible copy only. Neither the record nor the students list
     * changes.
     */
    public void removeItem(int position) {
        visibleRecords.remove(position);
        notifyItemRemoved(position);
    }

    public void bindViewHolder(final PhoneViewHolder holder, final int position) {

        final NameMatcher record = visibleRecords.get(position);
        final int number = record.number;
        final String nameWithInitial = record.nameWithInitial;
        final String phone = record.phone;
        final String rawName = record.rawName;
        final String school = record.school;
        boolean hasMatch = record.hasMatch;

        holder.recordId = "" + number;
        // Shows the name with initial, raw name and school run together with no separator,
        // followed by " - " and the phone.
        holder.nameText.setText(nameWithInitial+rawName+school+" - "+phone);

        // Buttons from the holder's previous row are cleared before new ones are added.
        holder.radioGroup.removeAllViews();
        if (hasMatch) {
            holder.defaultRadio.setVisibility(View.GONE);
            // Match positions [0, 4] give two buttons, for students.get(1) and students.get(5),
            // with ids 1 and 5. The save handler then uses those ids as indexes into students.
            holder.radioButtons = new RadioButton[record.positions.size()];
            for (int i = 0; i < record.positions.size(); i++) {
                holder.radioButtons[i] = new RadioButton(context);
                holder.radioButtons[i].setText(students.get(record.positions.get(i)+1).toString());
                holder.radioButtons[i].setChecked(false);
                holder.radioButtons[i].setEnabled(true);
                holder.radioButtons[i].setId(record.positions.get(i)+1);
                holder.radioGroup.addView(holder.radioButtons[i]);
            }
        }
        else {
            holder.radioButtons = new RadioButton[1];
            holder.radioButtons[0] = new RadioButton(context);
            holder.radioButtons[0].setText("Eşleşme Bulunamadı");
            holder.radioButtons[0].setChecked(false);
            holder.radioButtons[0].setEnabled(false);
            // The single disabled button cannot be checked, so saving an unmatched row always ends
            // with the warning toast.
            holder.radioButtons[0].setId(0);
            holder.radioGroup.addView(holder.radioButtons[0]);
        }

        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean success = false;
                // The checked button's id is the student's index, and that student receives the
                // record's phone as its answer code.
                for (RadioButton rb: holder.radioButtons){
                    if (rb.isChecked()){
                        System.out.println(rb.getId());
                        students.get(rb.getId()).setAnswerCode(record.phone);
                        removeItem(position);
                        // A full refresh rebinds every row, so each listener captures its row's
                        // new position after the removal.
                        notifyDataSetChanged();
                        success = true;
                        Toast.makeText(context,"Telefon kaydedildi",Toast.LENGTH_SHORT).show();
                    }
                }
                if (success==false){
                    Toast.makeText(context,"Önce bir öğrenci seçmelisiniz.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStudentPicker(record);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the record without saving. The full refresh keeps the positions captured
                // by the other rows current.
                removeItem(position);
                notifyDataSetChanged();
            }
        });
    }

    public
    void showStudentPicker(final NameMatcher record){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(record.nameWithInitial);
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        final Spinner classPicker = new Spinner(context);
        final Spinner studentPicker = new Spinner(context);
        classPicker.setAdapter(new ArrayAdapter<Course>(this.context, android.R.layout.simple_spinner_dropdown_item, classes));
        // Preselects the class whose short name equals the record's branch code. If several
        // classes match, the last one wins, since the loop does not stop.
        if (record.branchCode!=null) {
            int i = 0;
            for (Course cl : classes) {
                if (record.branchCode.equals(cl.shortName)) {
                    classPicker.setSelection(i);
                }
                i++;
            }
        }
        studentPicker.setAdapter(new ArrayAdapter<Student>(this.context, android.R.layout.simple_spinner_dropdown_item, students));
        // Jump to the first student of the chosen class, unless the shown student is in it (as on
        // the first layout, when the preselected class reports itself)
        classPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public
            void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // When the student shown is already in the chosen class, nothing changes.
                // Otherwise the spinner jumps to the first student of that class, searching from
                // index 1.
                String shortName = classes.get(i).getShortName();
                if (students.get(studentPicker.getSelectedItemPosition()).level.shortName.equals(shortName))
                    return;
                for (int j = 1; j < students.size(); j++) {
                    if (students.get(j).level.shortName.equals(shortName)) {
                        studentPicker.setSelection(j);
                        return;
                    }
                }
            }

            @Override
            public
            void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        parent.addView(classPicker);
        parent.addView(studentPicker);
        builder.setView(parent);
        builder.setPositiveButton("Seç", new DialogInterface.OnClickListener() {
            @Override
            public
            void onClick(DialogInterface dialogInterface, int i) {
                // The chosen spinner index i is stored as i - 1, so a later bind shows
                // students.get(i) again. For example, index 6 is stored as 5 and shown as student
                // 6.
                record.tc = students.get(studentPicker.getSelectedItemPosition()).getStudentNumber();
                record.hasMatch = true;
                record.positions.clear();
                record.positions.add(studentPicker.getSelectedItemPosition()-1);
                record.branchCode = students.get(studentPicker.getSelectedItemPosition()).level.shortName;
                dialogInterface.cancel();
                notifyDataSetChanged();
            }
        });
        // The record must hold at least one match position, because the first one is read here to
        // set the starting student.
        studentPicker.setSelection(record.positions.get(0)+1);
        builder.setNeutralButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public
            void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        final AlertDialog prompt = builder.create();
        // Asks for the soft keyboard to be visible while the dialog is open.
        prompt.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        prompt.show();
    }

    public static
    class PhoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private static final String TAG = "c$a";

        public interface OnItemActionListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }

        /**
         * Rebuilt on each bind to match the buttons just added to radioGroup. The save handler
         * scans it for the checked one.
         */
        RadioButton[] radioButtons;
        public final View rootView;
        public final TextView nameText;
        public final RadioGroup radioGroup;
        public final RadioButton defaultRadio;
        public final ImageButton saveButton;
        public final ImageButton deleteButton;
        public final ImageButton editButton;
        public String recordId;

        private OnItemActionListener listener;

        public PhoneViewHolder(View itemView, OnItemActionListener listener) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.txtad);
            saveButton = (ImageButton) itemView.findViewById(R.id.btnkaydet);
            deleteButton = (ImageButton) itemView.findViewById(R.id.btnsil);
            editButton = (ImageButton) itemView.findViewById(R.id.btnduzenle);
            radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
            defaultRadio = (RadioButton) rootView.findViewById(R.id.radioButton);
            this.listener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // With no listener, clicks are ignored and long clicks report that they were not
                // consumed.
                listener.onItemClick(getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                return listener.onItemLongClick(getPosition());
            }
            return false;
        }
    }
}

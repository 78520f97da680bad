/*
 * Turns a chosen spreadsheet into an import. onCreateView binds the fields and calls listFiles,
 * which fills the file spinner only when storage read permission is already held; otherwise it
 * asks for it, and EasyPermissions calls listFiles again once the permission is granted. The
 * import button parses the first-row number and calls importFile, and the IOException or
 * NumberFormatException that comes back becomes a toast. importFile branches on the position of
 * the kind spinner. Position 0 hands the path and column numbers to ImportRowsTask without opening
 * the file. Positions 1 and 2 read the first sheet, build lists against the database and replace
 * this screen through FragmentChangeActivity.
 */
package com.sysalio.platon.fragment;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sysalio.platon.R;
import com.sysalio.platon.adapter.RosterAdapter;
import com.sysalio.platon.model.ClassLevel;
import com.sysalio.platon.model.Course;
import com.sysalio.platon.model.NameMatcher;
import com.sysalio.platon.model.StudentRow;
import com.sysalio.platon.task.ImportRowsTask;
import com.sysalio.platon.ui.FragmentChangeActivity;
import com.sysalio.platon.util.DatabaseHelper;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Picks an Excel file under external storage and what it holds, then hands it on: an outcome list
 * to ImportRowsTask, a student list (school no, name, surname, class in columns A to D) to
 * SchoolExportFragment, a phone list (name, phone in A and B) to PhoneExportFragment. Row and column
 * numbers are 0-based, as ImportRowsTask takes them.
 */
public class ExcelImportFragment extends Fragment {

    /**
     * The same array goes to the check and to the request in listFiles, so both always concern the
     * same permission.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Order matters: importFile branches on the selected position, 0 for outcomes, 1 for students
     * and any other position for phones.
     */
    private static final String[] KINDS = {"Kazanım Listesi", "Öğrenci Listesi", "Telefon Listesi"};
    /**
     * ImportRowsTask receives the selected label itself, not its position.
     */
    private static final String[] CLASSES = {"5. Sınıf", "6. Sınıf", "7. Sınıf", "8. Sınıf"};
    // Position i is the lesson with derskodu i+1 in the dersler table.
    private static final String[] LESSONS = {"Matematik", "Türkçe", "Fen Bilimleri", "İnkılap Tarihi", "İngilizce", "Din Kültürü"};

    Spinner fileSpinner, kindSpinner, classSpinner, lessonSpinner;
    EditText firstRowText, unitText, topicText, outcomeText;
    /**
     * Holds the absolute paths of the spreadsheets found, in the order findFiles met them. It is
     * emptied before each scan, so calling listFiles again does not duplicate entries.
     */
    List<String> files = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.excelaktar, container, false);
        fileSpinner = (Spinner) view.findViewById(R.id.spndosya);
        kindSpinner = (Spinner) view.findViewById(R.id.spntur);
        classSpinner = (Spinner) view.findViewById(R.id.spnsinif);
        lessonSpinner = (Spinner) view.findViewById(R.id.spnders);
        firstRowText = (EditText) view.findViewById(R.id.edtilksatir);
        unitText = (EditText) view.findViewById(R.id.edtunite);
        topicText = (EditText) view.findViewById(R.id.edtkonu);
        outcomeText = (EditText) view.findViewById(R.id.edtkazanim);
        // The file spinner gets no adapter here; listFiles fills it only after permission is held,
        // so until then its selected item is null.
        kindSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, KINDS));
        classSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, CLASSES));
        lessonSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, LESSONS));
        view.findViewById(R.id.btnaktar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected item is null both when no spreadsheet was found and when permission
                // was never granted, because in either case the spinner has no items.
                if (fileSpinner.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), "Excel dosyası bulunamadı", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // An empty first-row field also throws NumberFormatException, since parseInt
                    // rejects the empty string. The unit, topic and outcome fields are parsed
                    // inside importFile, for kind 0 only, and their failures land in the same
                    // catch below.
                    importFile(fileSpinner.getSelectedItem().toString(), Integer.parseInt(firstRowText.getText().toString()));
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "Dosya okunamadı", Toast.LENGTH_SHORT).show();
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), "Satır ve sütun numarası giriniz", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This runs on every view creation, so the file list is rebuilt each time the screen is
        // shown.
        listFiles();
        return view;
    }

    /**
     * Request code 1002 must match the one given to requestPermissions below. After that request
     * is granted, EasyPermissions calls this method again, and this time the scan runs.
     */
    @AfterPermissionGranted(1002)
    public void listFiles() {
        if (EasyPermissions.hasPermissions(getActivity(), PERMISSIONS)) {
            files.clear();
            findFiles(Environment.getExternalStorageDirectory());
            fileSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, files));
        } else {
            EasyPermissions.requestPermissions(this, "Devam etmek için depolama izni vermeniz gerekmektedir.", 1002, PERMISSIONS);
        }
    }

    /**
     * If the result were not forwarded, EasyPermissions would never see the grant and listFiles
     * would not run again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Walks every subfolder depth-first. Names are compared in lower case, so "Liste.XLSX" is
     * kept. listFiles returns null for an unreadable folder, and that ends the branch instead of
     * throwing.
     */
    void findFiles(File dir) {
        File[] list = dir.listFiles();
        if (list == null)
            return;
        for (File file : list) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory())
                findFiles(file);
            else if (name.endsWith(".xls") || name.endsWith(".xlsx"))
                files.add(file.getAbsolutePath());
        }
    }

    void importFile(String path, int firstRow) throws IOException {
        // The outcome list is not opened here. ImportRowsTask gets the path, the class label, and
        // the lesson name with code position + 1 (Türkçe, at position 1, gets "2"). It also gets
        // the numbers in this order: first row, unit column, topic column, outcome column.
        if (kindSpinner.getSelectedItemPosition() == 0) {
            int lesson = lessonSpinner.getSelectedItemPosition();
            new ImportRowsTask(getActivity(), path, classSpinner.getSelectedItem().toString(), new ClassLevel(LESSONS[lesson], "" + (lesson + 1)),
                    new int[]{firstRow, Integer.parseInt(unitText.getText().toString()), Integer.parseInt(topicText.getText().toString()),
                            Integer.parseInt(outcomeText.getText().toString())}).execute();
            return;
        }
        // Only the student and phone kinds reach the database and the workbook.
        DatabaseHelper db = new DatabaseHelper(getActivity());
        // WorkbookFactory accepts both .xls and .xlsx, and a read failure propagates as
        // IOException to the toast in the click handler.
        Workbook workbook = WorkbookFactory.create(new File(path));
        Sheet sheet = workbook.getSheetAt(0);
        // Gives each cell's text as Excel shows it, so a numeric school number 101 reads "101" and
        // not "101.0". A missing cell gives an empty string, which the checks below treat as an
        // empty field.
        DataFormatter formatter = new DataFormatter();
        if (kindSpinner.getSelectedItemPosition() == 1) {
            // A class named as in subeler takes that branch's code. Any other class becomes a
            // "Belirsiz" course, which RosterAdapter will not save until its branch is made. Entry 0
            // is the "nothing chosen" course that RosterAdapter's spinner skips.
            Map<String, Course> found = new HashMap<>();
            Cursor cur = db.getBranches();
            while (cur.moveToNext())
                found.put(cur.getString(cur.getColumnIndex("subeadi")), new Course(0, cur.getString(cur.getColumnIndex("subeadi")), cur.getString(cur.getColumnIndex("subekodu"))));
            cur.close();
            List<Course> courses = new ArrayList<>();
            courses.add(new Course(0, "Şube Seçiniz", "0"));
            List<StudentRow> students = new ArrayList<>();
            // Only rows that exist in the sheet are visited. With firstRow 1, row 0 (a header) is
            // skipped; a row missing its number or name is skipped too, even after firstRow.
            for (Row row : sheet) {
                String no = formatter.formatCellValue(row.getCell(0)).trim();
                // Name and surname are joined by a space, and the outer trim drops that space when
                // the surname cell is empty.
                String name = (formatter.formatCellValue(row.getCell(1)).trim() + " " + formatter.formatCellValue(row.getCell(2)).trim()).trim();
                String classText = formatter.formatCellValue(row.getCell(3)).trim();
                if (row.getRowNum() < firstRow || no.length() == 0 || name.length() == 0)
                    continue;
                // The match is exact after trimming, so "8A" and "8 A" count as different classes.
                Course course = found.get(classText);
                if (course == null) {
                    // New classes get ids 1, 2, … in the order they first appear, which equals
                    // their index in courses. Storing each one in found lets later rows with the
                    // same class reuse it instead of adding another.
                    course = new Course(courses.size(), "Belirsiz " + classText, classText);
                    courses.add(course);
                    found.put(classText, course);
                }
                // Each student's id is its index in students.
                students.add(new StudentRow(students.size(), name, no, course.shortName, course.fullName, RosterAdapter.makeKey(no, name)));
            }
            ((FragmentChangeActivity) getActivity()).switchFragment(new SchoolExportFragment().newInstance(students, courses), true);
        } else {
            // Candidates are positions in getAllStudentsWithBranch, the list PhoneExportFragment
            // shows. Without a match the closest name is kept for the picker, hasMatch false.
            List<String> names = new ArrayList<>();
            Cursor cursor = db.getAllStudentsWithBranch();
            while (cursor.moveToNext())
                names.add(new NameMatcher(0, "", cursor.getString(cursor.getColumnIndex("adi")), "", "").normalize());
            cursor.close();
            List<NameMatcher> phones = new ArrayList<>();
            for (Row row : sheet) {
                String name = formatter.formatCellValue(row.getCell(0)).trim();
                String phone = formatter.formatCellValue(row.getCell(1)).trim();
                if (row.getRowNum() < firstRow || name.length() == 0 || phone.length() == 0)
                    continue;
                // Its id is its index in phones.
                NameMatcher matcher = new NameMatcher(phones.size(), "", name, phone, "");
                matcher.nameWithInitial = matcher.normalize();
                // Because most starts at -1, the first candidate always wins at first. After that,
                // only a strictly larger overlap replaces best, so ties keep the earliest student:
                // overlaps 2, 3, 3 give best 1.
                int best = 0, most = -1;
                for (int j = 0; j < names.size(); j++) {
                    // sameName normalizes again, so the edits of the last matchesFixed are undone.
                    boolean same = matcher.sameName(names.get(j));
                    int overlaps = matcher.countOverlaps(names.get(j));
                    if (overlaps > most) {
                        most = overlaps;
                        best = j;
                    }
                    // The conditions short-circuit: matchesFixed runs only when same is false, and
                    // matchesInitial only when both fail. Every matching position is collected, so
                    // one phone row can point at several students.
                    if (same || matcher.matchesFixed(names.get(j)) || matcher.matchesInitial(names.get(j)))
                        matcher.positions.add(j);
                }
                // This is set before the fallback is added, so hasMatch separates a real match
                // from a closest guess.
                matcher.hasMatch = !matcher.positions.isEmpty();
                if (!matcher.hasMatch)
                    matcher.positions.add(best);
                phones.add(matcher);
            }
            ((FragmentChangeActivity) getActivity()).switchFragment(new PhoneExportFragment(phones), true);
        }
        // This is reached only after the next screen has been requested. The outcome kind returned
        // earlier, before any workbook was opened.
        workbook.close();
    }
}

/*
 * Tests the Excel import screen end to end. write() builds an .xls or .xlsx sheet with Apache POI
 * under external storage, and importFile() goes through the menu, answers the storage permission
 * request and sets the spinners before pressing Aktar. Each test then checks the screen it lands
 * on, the rows and dialogs it shows, and what was stored in the tables. row() lays out the current
 * fragment's RecyclerView so its item views exist, and query() reads the app's database directly.
 * sectionOf() seeds a section with students for the phone imports.
 */
package com.sysalio.platon;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysalio.platon.fragment.BackupFragment;
import com.sysalio.platon.fragment.ExcelImportFragment;
import com.sysalio.platon.fragment.OutcomeAnalysisFragment;
import com.sysalio.platon.fragment.PhoneExportFragment;
import com.sysalio.platon.fragment.SchoolExportFragment;
import com.sysalio.platon.util.DatabaseHelper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three Excel imports, each from Home's menu "Veri" with a file the test writes. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /** Writes the rows (numbers as numeric cells) to the first sheet of a new file under external storage. */
    static String write(String name, Object[]... rows) throws Exception {
        // The extension picks the format: .xls gives the binary HSSF workbook and any other name
        // XSSF, so the import reads both kinds.
        Workbook book = name.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
        org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet();
        for (int i = 0; i < rows.length; i++) {
            Row row = sheet.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                // Integers become numeric cells so the import meets numbers as numbers; any other
                // value is cast to String, and a value of another type throws ClassCastException.
                if (rows[i][j] instanceof Integer) row.createCell(j).setCellValue((Integer) rows[i][j]);
                else row.createCell(j).setCellValue((String) rows[i][j]);
            }
        }
        // The absolute path is returned because importFile compares the file spinner's items with
        // it.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        return file.getAbsolutePath();
    }

    /** Opens "Veri", grants storage, picks the file and its kind and presses Aktar. */
    static Fragment importFile(AppDriver app, String path, int kind, int classPos) {
        app.menu(R.id.menu_veri);
        // Granting in the shadow application alone does not answer the screen: the request it made
        // on opening is replied to with its own request code and GRANTED.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Spinner files = app.activity.findViewById(R.id.spndosya);
        // If no item equals the path, the file spinner keeps its current selection.
        for (int i = 0; i < files.getCount(); i++)
            if (files.getItemAtPosition(i).equals(path)) files.setSelection(i);
        ((Spinner) app.activity.findViewById(R.id.spntur)).setSelection(kind);
        ((Spinner) app.activity.findViewById(R.id.spnsinif)).setSelection(classPos);
        // Returns the fragment shown after Aktar; in these tests kind 0 leads to the outcome
        // screen, 1 to the student rows and 2 to the phone rows.
        return app.click(R.id.btnaktar);
    }

    static Cursor query(AppDriver app, String sql, String... args) throws Exception {
        // A new DatabaseHelper on the activity opens the app's database, so the query sees what
        // the screens saved; closing the cursor is left to the caller.
        return new DatabaseHelper(app.activity).getReadableDatabase().rawQuery(sql, args);
    }

    static View row(AppDriver app, int position) {
        // The current fragment's root view is cast to RecyclerView, so this only works on the list
        // screens.
        RecyclerView list = (RecyclerView) app.current().getView();
        // Measuring and laying out at a fixed 480 by 2000 makes the list bind its items; a
        // position that is not laid out would come back null from findViewByPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void outcomeListBecomesAPackage() throws Exception {
        // AsyncTasks run on the calling thread, so the import finishes within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The later save needs mounted storage; the next test turns it read-only to reach the
        // failure path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver app = new AppDriver();
        // A header row and four outcome rows; the tree read back at the end lists each unit, its
        // topics and outcomes in order.
        String path = write("kazanim.xlsx", new Object[]{"Ünite", "Konu", "Kazanım"},
                new Object[]{"Sayılar", "Çarpanlar", "Asal çarpanlar"},
                new Object[]{"Sayılar", "Üslü ifadeler", "Tam sayı üsler"},
                new Object[]{"Cebir", "Denklemler", "Doğrusal denklem"},
                new Object[]{"Geometri", "Denklemler", "Doğru denklemi"}); // the last unit's topic again
        // The outcome import shows BackupFragment with a save dialog on top, which is kept and
        // confirmed only after the grid is edited.
        assertTrue(importFile(app, path, 0, 3) instanceof BackupFragment);
        Dialog save = ShadowDialog.getLatestDialog();
        // Long-click the last outcome: its edit dialog shows that outcome (the report's index, not its sheet row).
        GridView grid = BackupFragment.grid;
        // Grid positions count units, topics and outcomes together from 0: Sayılar, Çarpanlar, its
        // outcome, Üslü ifadeler, its outcome, Cebir, Denklemler, then position 7 is this outcome.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 7, 7);
        android.support.v7.app.AlertDialog edit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = AppDriver.views(edit.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("Doğrusal denklem", text.getText().toString());
        text.setText("Birinci dereceden denklem");
        // Confirming writes the new text back, which the kazanimlar rows checked at the end show
        // in place of the sheet's text.
        AppDriver.click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        // Collapse a topic, then its unit: the topic's outcome stays hidden while the unit is shown again.
        grid.getOnItemClickListener().onItemClick(grid, null, 1, 1);
        grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
        assertEquals(7, grid.getAdapter().getCount());
        // Opening the unit again brings back its two topics and the other topic's outcome but not
        // the collapsed topic's outcome, so 7 plus 3 gives 10.
        grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
        assertEquals(10, grid.getAdapter().getCount());
        app.menu(R.id.menu_ogrenciler); // another screen and back: the grid is shown again
        app.activity.onBackPressed();
        AppDriver.idle();
        // BackupFragment.grid is read again after coming back, and the count of 10 shows the
        // collapsed topic stayed collapsed.
        assertEquals(10, BackupFragment.grid.getAdapter().getCount());
        // The save dialog's positive button stores the package and moves on to
        // OutcomeAnalysisFragment.
        AppDriver.click(((android.support.v7.app.AlertDialog) save).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(app.current() instanceof OutcomeAnalysisFragment);
        app.menu(R.id.menu_veri); // no first row: a message, and no second package
        ((EditText) app.activity.findViewById(R.id.edtilksatir)).setText("");
        // With the first-row field emptied, Aktar stays on the import screen and only shows the
        // toast.
        assertTrue(app.click(R.id.btnaktar) instanceof ExcelImportFragment);
        assertEquals("Satır ve sütun numarası giriniz", ShadowToast.getTextOfLatestToast());
        Cursor pack = query(app, "SELECT * FROM paketler");
        // One package row shows that the refused import stored nothing.
        assertEquals(1, pack.getCount());
        pack.moveToFirst();
        // Columns 2 to 5 of the package row are compared as one bar-joined string, so a failure
        // shows all four values together.
        assertEquals("8. Sınıf Matematik|8. Sınıf|Matematik|1", pack.getString(2) + "|" + pack.getString(3) + "|"
                + pack.getString(4) + "|" + pack.getString(5));
        // The package's entries in insertion order; as the loop below reads them, tur 1 is a unit,
        // 2 a topic and 3 an outcome.
        Cursor items = query(app, "SELECT tur, uniteno, uniteadi, konu, kazanim FROM kazanimlar WHERE paket=? ORDER BY id",
                pack.getString(0));
        StringBuilder tree = new StringBuilder();
        // Each entry is tur followed by its text, and a unit adds uniteno before its name, so
        // 11Sayılar is tur 1, unit number 1.
        while (items.moveToNext())
            tree.append(items.getInt(0)).append(items.getInt(0) == 1 ? items.getInt(1) + items.getString(2)
                    : items.getInt(0) == 2 ? items.getString(3) : items.getString(4)).append(";");
        // Cebir keeps the edited outcome text, and Geometri gets its own Denklemler topic rather
        // than sharing Cebir's.
        assertEquals("11Sayılar;2Çarpanlar;3Asal çarpanlar;2Üslü ifadeler;3Tam sayı üsler;"
                + "12Cebir;2Denklemler;3Birinci dereceden denklem;13Geometri;2Denklemler;3Doğru denklemi;", tree.toString());
    }

    @Test
    public void outcomeListOnReadOnlyStorageShowsAMessage() throws Exception {
        // The file is written first and storage turned read-only only afterwards, so the import
        // finds the file but stays on its screen with the toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppDriver app = new AppDriver();
        String path = write("kazanim.xlsx", new Object[]{"Ünite", "Konu", "Kazanım"}, new Object[]{"Sayılar", "Çarpanlar", "Asal çarpanlar"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertTrue(importFile(app, path, 0, 3) instanceof ExcelImportFragment);
        assertEquals("Dosya okunamadı", ShadowToast.getTextOfLatestToast());
    }

    /** Makes the section of the row's class in RosterAdapter's branch dialog, which shows its grade and section. */
    static void makeSection(AppDriver app, int position, String code) {
        // The row's branch button opens a platform AlertDialog; its first EditText takes the
        // section code and the positive button creates the section.
        AppDriver.click(row(app, position).findViewById(R.id.btnsube));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.views(shadowOf(dialog).getView(), EditText.class).get(0).setText(code);
        AppDriver.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void studentListIsSavedIntoSections() throws Exception {
        AppDriver app = new AppDriver();
        String path = write("ogrenci.xls", new Object[]{"No", "Adı", "Soyadı", "Sınıf"},
                new Object[]{101, "Ali", "Kaya", "8. Sınıf / A Şubesi"}, new Object[]{102, "Ayşe", "Demir", "8. Sınıf / A Şubesi"},
                new Object[]{103, "Mehmet", "Yıldız", "8. Sınıf / B Şubesi"});
        // The student import lists one row per student; the spinner entry "Belirsiz 8A" stands for
        // a class from the sheet that has no section yet.
        assertTrue(importFile(app, path, 1, 0) instanceof SchoolExportFragment);
        assertEquals("101: Ali Kaya", ((TextView) row(app, 0).findViewById(R.id.txtad)).getText().toString());
        assertEquals("Belirsiz 8A", ((Spinner) row(app, 0).findViewById(R.id.spnsube)).getSelectedItem().toString());
        // Saving a row of an unmade section is refused.
        AppDriver.click(row(app, 0).findViewById(R.id.btnkaydet));
        assertEquals("Belirsiz bir şube seçildi", ShadowToast.getTextOfLatestToast());
        makeSection(app, 0, "81");
        // A saved row leaves the list, so afterwards position 0 is the second student and position
        // 1 the third, whose B class becomes section 82.
        AppDriver.click(row(app, 0).findViewById(R.id.btnkaydet));
        makeSection(app, 1, "82");
        // The save-all button on any row saves every remaining row; an empty adapter shows that
        // none was refused.
        AppDriver.click(row(app, 0).findViewById(R.id.btntumu));
        assertEquals(0, ((RecyclerView) app.current().getView()).getAdapter().getItemCount());

        // Joined with subeler, each saved student shows its section code and the class text taken
        // from the sheet.
        Cursor saved = query(app, "SELECT okulno, adi, subekodu, subeadi FROM ogrenciler JOIN subeler USING (subekodu) ORDER BY okulno");
        StringBuilder students = new StringBuilder();
        while (saved.moveToNext())
            students.append(saved.getString(0)).append(saved.getString(1)).append(saved.getString(2)).append(saved.getString(3)).append(";");
        assertEquals("101Ali Kaya818. Sınıf / A Şubesi;102Ayşe Demir818. Sınıf / A Şubesi;103Mehmet Yıldız828. Sınıf / B Şubesi;",
                students.toString());

        // The same list again: every number already belongs to a student, so each row is marked and refused.
        importFile(app, path, 1, 0);
        assertEquals("Çakışma: 8. Sınıf / A Şubesi Ali Kaya", ((TextView) row(app, 0).findViewById(R.id.txtcakisma)).getText().toString());
        AppDriver.click(row(app, 0).findViewById(R.id.btnkaydet));
        assertEquals("Bu numara başka bir öğrenciye kayıtlı.", ShadowToast.getTextOfLatestToast());
        // The refused row stays in the list and no fourth student is stored.
        assertEquals(3, ((RecyclerView) app.current().getView()).getAdapter().getItemCount());
        assertEquals(3, query(app, "SELECT * FROM ogrenciler").getCount());
        // Only checks that rebuilding the screen from its arguments does not throw; nothing is
        // asserted afterwards.
        app.activity.recreate(); // turning the device re-creates this screen from its arguments
        AppDriver.idle();
    }

    @Test
    public void saveAllSavesTheShownRowsAsEditedAndCourseRowsIntoTheirCourse() throws Exception {
        AppDriver app = new AppDriver();
        String path = write("ogrenci.xls", new Object[]{"No", "Adı", "Soyadı", "Sınıf"},
                new Object[]{101, "Ali", "Kaya", "8. Sınıf / A Şubesi"}, new Object[]{102, "Ayşe", "Demir", "8. Sınıf / A Şubesi"},
                new Object[]{103, "Mehmet", "Yıldız", "8. Sınıf / A Şubesi"});
        importFile(app, path, 1, 0);
        AppDriver.click(row(app, 0).findViewById(R.id.btnduzenle)); // Ali's TC number typed in
        android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // The third EditText of the row's edit dialog is the TC number field.
        AppDriver.views(shadowOf(edit).getView(), EditText.class).get(2).setText("12345678901");
        AppDriver.click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.click(row(app, 2).findViewById(R.id.btnsil)); // Mehmet is not imported
        AppDriver.click(row(app, 0).findViewById(R.id.btnsube)); // the class becomes a course
        android.app.AlertDialog course = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.views(shadowOf(course).getView(), EditText.class).get(0).setText("81");
        // The first CheckBox of the branch dialog turns the section into a course, which changes
        // how the rows are filed when saved.
        AppDriver.click(AppDriver.views(shadowOf(course).getView(), CheckBox.class).get(0));
        AppDriver.click(course.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.click(row(app, 0).findViewById(R.id.btntumu));

        Cursor saved = query(app, "SELECT okulno, adi, subekodu, sube FROM ogrenciler ORDER BY okulno");
        StringBuilder students = new StringBuilder();
        while (saved.moveToNext())
            students.append(saved.getString(0)).append(saved.getString(1)).append(saved.getString(2)).append(saved.getString(3)).append(";");
        // studentExists finds the TC typed in the dialog, showing that the edit reached the
        // database.
        students.append(new DatabaseHelper(app.activity).studentExists("12345678901"));
        assertEquals("101Ali Kaya081;102Ayşe Demir081;true", students.toString());
    }

    /** A new app whose section 81 holds these students, numbered from 101. */
    static AppDriver sectionOf(String... names) throws Exception {
        // Students are saved straight through DatabaseHelper with a TC made of number and name and
        // the phone "0", so the phone import has names to match.
        AppDriver app = new AppDriver();
        DatabaseHelper db = new DatabaseHelper(app.activity);
        db.insertBranch("81", "8. Sınıf / A Şubesi");
        for (int i = 0; i < names.length; i++)
            db.saveStudent("81", (101 + i) + "_" + names[i], "" + (101 + i), names[i], "0");
        return app;
    }

    @Test
    public void phoneListIsMatchedToStudents() throws Exception {
        AppDriver app = sectionOf("Ali Kaya", "Ayşe Demir", "Mehmet Yıldız");
        String path = write("telefon.xlsx", new Object[]{"Adı Soyadı", "Telefon"},
                new Object[]{"ali kaya", "5551110001"}, new Object[]{"M. Yıldız", "5551110003"},
                new Object[]{"Zeynep Çelik", "5551110009"});
        // A name matching no student is shown in upper case without Turkish letters and offers
        // only the no-match radio button.
        assertTrue(importFile(app, path, 2, 0) instanceof PhoneExportFragment);
        assertEquals("ZEYNEP CELIK - 5551110009", ((TextView) row(app, 2).findViewById(R.id.txtad)).getText().toString());
        assertEquals("Eşleşme Bulunamadı", AppDriver.views(row(app, 2).findViewById(R.id.radioGroup), RadioButton.class).get(0).getText().toString());
        // Each save takes its row out of the list, so the two passes save the first two rows and
        // leave the unmatched row at position 0.
        for (int i = 0; i < 2; i++) {
            AppDriver.click(AppDriver.views(row(app, 0).findViewById(R.id.radioGroup), RadioButton.class).get(0));
            AppDriver.click(row(app, 0).findViewById(R.id.btnkaydet));
            assertEquals("Telefon kaydedildi", ShadowToast.getTextOfLatestToast());
        }
        // The missed row asks for a student first; the picker, opened on the closest name, corrects it.
        AppDriver.click(row(app, 0).findViewById(R.id.btnkaydet));
        assertEquals("Önce bir öğrenci seçmelisiniz.", ShadowToast.getTextOfLatestToast());
        AppDriver.click(row(app, 0).findViewById(R.id.btnduzenle));
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1)).setSelection(2);
        AppDriver.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.click(AppDriver.views(row(app, 0).findViewById(R.id.radioGroup), RadioButton.class).get(0));
        AppDriver.click(row(app, 0).findViewById(R.id.btnkaydet));

        // Phones are stored in iletisim keyed by tc, so the join maps each back to its school
        // number.
        Cursor phones = query(app, "SELECT okulno, tel FROM ogrenciler JOIN iletisim USING (tc) ORDER BY okulno");
        StringBuilder saved = new StringBuilder();
        while (phones.moveToNext())
            saved.append(phones.getString(0)).append(":").append(phones.getString(1)).append(";");
        assertEquals("101:5551110001;102:5551110009;103:5551110003;", saved.toString());
    }

    @Test
    public void phoneListMatchesAnInitialAndASeparateNamePart() throws Exception {
        // Each sheet name differs from the saved one, an initial for a middle name in one and a
        // changed letter of the first name in the other, yet both must match.
        AppDriver app = sectionOf("Mehmet Tahir Yıldız", "Said Naz Kaya");
        String path = write("telefon.xlsx", new Object[]{"Adı Soyadı", "Telefon"},
                new Object[]{"Mehmet T Yıldız", "5551110001"}, new Object[]{"Sait Naz Kaya", "5551110002"});
        importFile(app, path, 2, 0);
        StringBuilder matched = new StringBuilder();
        for (int i = 0; i < 2; i++)
            matched.append(AppDriver.views(row(app, i).findViewById(R.id.radioGroup), RadioButton.class).get(0).getText()).append(";");
        assertEquals("8A-101-Mehmet Tahir Yıldız;8A-102-Said Naz Kaya;", matched.toString());
    }
}

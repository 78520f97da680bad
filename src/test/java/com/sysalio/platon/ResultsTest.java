/*
 * Tests the results screens Sonuclar2 and Sonuclar on an exam prepared by the @Before method:
 * three students in two sections get answer sheets stored through DatabaseHelper the way save()
 * mirrors the scanner's save, and the intent started by the results button builds the screen.
 * Background tasks wait in a PausedExecutorService until runTasks() drains them, so a test can
 * click first and check the outcome later. Helpers read each grid row as its texts plus its
 * message icon's resource name, fill the latest dialog's fields, pick action mode items, and query
 * tables with the leading tc shown as the student's name.
 */
package com.sysalio.platon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.ActionMenuView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.internal.telephony.ISms;
import com.sysalio.platon.ui.Sonuclar;
import com.sysalio.platon.ui.Sonuclar2;
import com.sysalio.platon.util.DatabaseHelper;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home, the exam pickers and the results button, on the sheets of three students in two sections. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * AsyncTasks are queued here rather than run at once, so each test chooses when they run
     * through runTasks.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private AppDriver app;
    private DatabaseHelper db;
    private String examId;
    /**
     * The intent the results button started; tests build a fresh results screen from it when
     * needed.
     */
    private Intent results;
    private Sonuclar2 screen;

    @Before
    public void scanThreeSheetsAndOpenTheResults() throws Exception {
        // Set before the driver is built, so every AsyncTask of the setup and the tests goes into
        // the paused queue.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        app = new AppDriver();
        db = new DatabaseHelper(app.activity);
        db.insertBranch("81", "8. Sınıf / A Şubesi");
        db.insertBranch("82", "8. Sınıf / B Şubesi");
        // Two students in section 81 with phones and one in 82 whose phone is "0", which the grid
        // shows with the no-phone icon; that one gets only an e-mail contact.
        db.saveStudent("81", "10000000146", "12", "AHMET YILMAZ", "5551112233");
        db.saveStudent("81", "10000000210", "7", "ZEYNEP ÇELİK", "5554445566");
        db.saveStudent("82", "10000000382", "30", "MEHMET KAYA", "0");
        db.saveContactByNo("30", "0", "veli@example.com");
        db.setSetting("ogretmeni", "AYŞE DEMİR");
        app.openExam(R.id.btnzuper, R.id.btn8, R.id.btnMat, R.id.btn7);
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The scan button starts the scanner activity, whose intent carries the exam id, lesson
        // code and exam code that save() stores with each sheet.
        app.click(R.id.btntara);
        Intent scanner = shadowOf(app.activity).getNextStartedActivity();
        examId = scanner.getStringExtra("sinavid");
        // Each marks string has one character per question in order, with '0' for a blank answer.
        save(scanner, "12", "ABCDABCDABCDABCD0AAA");
        save(scanner, "7", "ABCDABCDABCAAAAA00AA");
        save(scanner, "30", "ABCDABCDDDDDDDDDDDDD");
        // The results are gathered by an AsyncTask, so the results activity is started only once
        // runTasks() has run it.
        app.click(R.id.btnsonuc);
        runTasks();
        results = shadowOf(app.activity).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the screen is built
        // from the captured intent.
        screen = Robolectric.buildActivity(Sonuclar2.class, results).setup().get();
    }

    /** Stores one read sheet as OpenCv3's SaveResultTask does, with the scanner's extras. */
    private void save(Intent scanner, String schoolNo, String marks) {
        // Scores by comparing each mark with the question's dogrucevap and summing its puan, then
        // stores the grade and one answer row per question.
        String tc = db.getStudentTcByNo(schoolNo);
        Cursor questions = db.getQuestionsForExam(examId);
        int score = 0;
        // moveToPosition returns false past the last question, which ends the loop; marks must
        // have a character for each question or charAt throws.
        for (int i = 0; questions.moveToPosition(i); i++) {
            if (questions.getString(questions.getColumnIndex("dogrucevap")).equals(marks.charAt(i) + "")) {
                score += questions.getInt(questions.getColumnIndex("puan"));
            }
        }
        // Score and the other values are passed as strings, the form saveGradeNoSms takes.
        db.saveGradeNoSms(tc, db.getBranchCodeForStudent(tc), scanner.getStringExtra("derskodu"),
                scanner.getStringExtra("sinavkodu"), score + "", "0", 1);
        for (int i = 0; questions.moveToPosition(i); i++) {
            String answer = marks.charAt(i) + "";
            // Each answer row holds the mark and D with the question's points when right, Y with 0
            // when wrong, or 0 and 0 for a blank.
            if (answer.equals("0")) {
                db.saveAnswer(tc, examId, i + 1, "0", "0", 0);
            } else if (answer.equals(questions.getString(questions.getColumnIndex("dogrucevap")))) {
                db.saveAnswer(tc, examId, i + 1, answer, "D", questions.getInt(questions.getColumnIndex("puan")));
            } else {
                db.saveAnswer(tc, examId, i + 1, answer, "Y", 0);
            }
        }
        questions.close();
    }

    private void runTasks() {
        // A task can post to the main looper, which can queue another task, so running and idling
        // repeat until the executor is empty.
        do {
            tasks.runAll();
            AppDriver.idle();
        } while (tasks.hasQueuedTasks());
    }

    private View row(int i) {
        AppDriver.idle();
        // Idles first so the grid has bound its latest data before a child is read.
        return ((GridView) screen.findViewById(R.id.grid2)).getChildAt(i);
    }

    /** Each grid row as its texts and its message status icon. */
    private List<String> rows() {
        AppDriver.idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((GridView) screen.findViewById(R.id.grid2)).getChildCount(); i++) {
            ImageView status = row(i).findViewById(R.id.imgmesaj);
            // The icon is identified by the resource it was created from, and its entry name is
            // added after the last bar.
            int icon = shadowOf(status.getDrawable()).getCreatedFromResId();
            rows.add(String.join("|", AppDriver.texts(row(i))) + "|" + screen.getResources().getResourceEntryName(icon));
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows()) {
            // The first word of each row, the student's first name, stands for the row in order
            // checks.
            names.add(row.split(" ")[0]);
        }
        return names;
    }

    /** Each grid row's message status icon. */
    private List<String> icons() {
        List<String> icons = new ArrayList<>();
        for (String row : rows()) {
            // Everything after the last bar, which rows() appends as the icon's resource name.
            icons.add(row.substring(row.lastIndexOf('|') + 1));
        }
        return icons;
    }

    /** Checks the three rows and sends them their messages. */
    private void sendToAllThree() {
        for (int i = 0; i < 3; i++) {
            check(i);
        }
        // The send action lives in the selection's action mode, so it is reached through
        // selectionMenu rather than clickMenuItem.
        selectionMenu(R.id.gonder);
        runTasks();
    }

    private Spinner sections() {
        // The first Spinner in the window is the section filter, whose items carry each section's
        // average.
        return AppDriver.views(screen.getWindow().getDecorView(), Spinner.class).get(0);
    }

    private void check(int row) {
        row(row).findViewById(R.id.check).performClick();
        AppDriver.idle();
    }

    /** Picks an item of the selection's action mode menu (most sit in its overflow). */
    private void selectionMenu(int id) {
        View bar = screen.findViewById(R.id.action_context_bar);
        // performIdentifierAction on the bar's menu also reaches overflow items, which have no
        // view to click.
        AppDriver.views(bar, ActionMenuView.class).get(0).getMenu().performIdentifierAction(id, 0);
        AppDriver.idle();
    }

    private static AlertDialog dialog(String... inputs) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fields are filled in layout order; fields past the inputs keep their text, and more
        // inputs than fields throws.
        List<EditText> fields = AppDriver.views(dialog.getWindow().getDecorView(), EditText.class);
        for (int i = 0; i < inputs.length; i++) {
            fields.get(i).setText(inputs[i]);
        }
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    /** The rows of a query, each as its columns; the first, a tc, as the student's name. */
    private List<String> query(String sql, String... args) {
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, args);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            // The first column must be a tc; it is shown as the student's name so the expected
            // rows read as names.
            StringBuilder row = new StringBuilder(db.getStudentName(cursor.getString(0)));
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                row.append(" ").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void gridShowsEachSheetWithAveragesAndKeepsTheChosenSort() {
        // Scores 80, 60 and 55 come from save(); the third student, whose phone is "0", gets the
        // no-phone icon.
        assertEquals(Arrays.asList(
                "AHMET YILMAZ (12)\nABCDA-BCDAB-CDABC-D aaa|80|v_mesaj",
                "ZEYNEP ÇELİK (7)\nABCDA-BCDAB-CaAaa-a  aa|60|v_mesaj",
                "MEHMET KAYA (30)\nABCDA-BCDdd-dDddd-DdddD|55|v_telefonyok"), rows());
        // the photo that CameraActivity takes of the student
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) row(0).findViewById(R.id.imgSinif)).getDrawable();
        // The row's photo is loaded from Platon/Foto under external storage, named by the
        // student's tc.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Platon/Foto/" + db.getStudentTcByNo("12") + ".jpg").getPath(),
                shadowOf(photo.getBitmap()).getCreatedFromPath());
        List<String> averages = new ArrayList<>();
        for (int i = 0; i < sections().getCount(); i++) {
            averages.add(sections().getItemAtPosition(i).toString());
        }
        // 8A averages (80 + 60) / 2 = 70, 8B has 55 alone, and all three give 195 / 3 = 65; the
        // list order is the spinner's own.
        assertEquals(Arrays.asList("Tüm Şubeler (65.00)", "8B (55.00)", "8A (70.00)"), averages);

        shadowOf(screen).clickMenuItem(R.id.sirala_okulno);
        assertEquals(Arrays.asList("ZEYNEP", "AHMET", "MEHMET"), names());
        shadowOf(screen).clickMenuItem(R.id.sirala_ad);
        // The name sort still holds on a newly built screen, so the choice is stored and not only
        // applied to one grid.
        screen = Robolectric.buildActivity(Sonuclar2.class, results).setup().get();
        assertEquals(Arrays.asList("AHMET", "MEHMET", "ZEYNEP"), names());
        // Position 2 is 8A in the list above, leaving its two students.
        sections().setSelection(2);
        assertEquals(Arrays.asList("AHMET", "ZEYNEP"), names());
    }

    @Test
    public void excelReportFillsTheTemplateAndOpensIt() throws Exception {
        // This button builds the report in a task; runTasks writes the file and starts the viewer.
        screen.findViewById(R.id.yenisms).performClick();
        runTasks();
        File report = new File(Environment.getExternalStorageDirectory(),
                "Platon/Raporlar/Sonuc_Matematik 7. DENEME_8A_" + examId + ".xlsx");
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The viewer gets a FileProvider content URI under the external_files root with the
        // encoded name, not a file path.
        assertEquals("content://com.sysalio.platon.provider/external_files/Platon/Raporlar/"
                + Uri.encode(report.getName()), open.getDataString());
        List<String> cells = new ArrayList<>();
        try (XSSFWorkbook book = new XSSFWorkbook(report)) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals(" 8. Sınıf / A Şubesi Matematik Matematik 7. DENEME SINAV SONUÇLARI", sheet.getRow(1).getCell(1).getStringCellValue());
            // Rows 3 and 4 hold the key and the question points, rows 6 to 8 the students; only
            // cells left of 11 get a space, so answer cells 11 to 13 and 28 to 30 run together.
            for (int r : new int[]{3, 4, 6, 7, 8}) {
                StringBuilder row = new StringBuilder();
                for (int c : new int[]{2, 3, 10, 11, 12, 13, 28, 29, 30}) {
                    row.append(sheet.getRow(r).getCell(c).toString()).append(c < 11 ? " " : "");
                }
                cells.add(row.toString());
            }
            // Row 41, cell 25 carries the teacher name set in the setup.
            cells.add(sheet.getRow(41).getCell(25).getStringCellValue());
        }
        assertEquals(Arrays.asList(" Cevap Anahtarı  ABCBCD", " Soru Puanı  5.05.05.05.05.05.0",
                "12 AHMET YILMAZ 80.0 ABCaaa", "7 ZEYNEP ÇELİK 60.0 ABC aa", "30 MEHMET KAYA 55.0 ABCddD", "AYŞE DEMİR"), cells);

        // The menu's Excel item builds the same report and opens the same URI.
        shadowOf(screen).clickMenuItem(R.id.sonuc_excel);
        runTasks();
        assertEquals(open.getDataString(), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void smsSendsEachParentItsMessageOneAtATime() throws Exception {
        // the phone's SMS service, which Robolectric does not list
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        // The template is saved to myPrefs under sonucsmssablon, and its placeholders are filled
        // per row when sending.
        shadowOf(screen).clickMenuItem(R.id.sonuc_sms_sablon);
        press(dialog("#a #s1 #d #i: #p (#o2)"), BUTTON_POSITIVE);
        assertEquals("#a #s1 #d #i: #p (#o2)", screen.getSharedPreferences("myPrefs", 0).getString("sonucsmssablon", ""));
        // Clicking a row opens its message dialog; the typed text replaces that student's
        // generated message.
        row(1).performClick();
        press(dialog("ZEYNEP 60 ALDI"), BUTTON_POSITIVE);
        sendToAllThree();

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        List<String> sent = new ArrayList<>();
        List<PendingIntent> delivered = new ArrayList<>();
        // Each pass takes the message waiting in the shadow, clears it and reports its first part
        // as sent; that report lets the next student's message go out, so messages are collected
        // one at a time.
        for (ShadowSmsManager.TextMultipartParams message; (message = sms.getLastSentMultipartTextMessageParams()) != null; ) {
            sent.add(message.getDestinationAddress() + " " + message.getParts());
            sms.clearLastSentMultipartTextMessageParams();
            message.getSentIntents().get(0).send(screen, Activity.RESULT_OK, null);
            AppDriver.idle();
            delivered.add(message.getDeliveryIntents().get(0));
        }
        // The first message traces the template: #a the name, #s1 the section 8A, #d the lesson,
        // #i the exam, #p the score 80 and #o2 the section average 70.00; the no-phone student
        // gets none.
        assertEquals(Arrays.asList("5551112233 [AHMET YILMAZ 8A Matematik Matematik 7. DENEME: 80 (70.00)]",
                "5554445566 [ZEYNEP 60 ALDI]"), sent);
        // Only the first message gets a delivery report, so the icons read delivered, sent and no
        // phone, and mesajdurumu reads 2, 1 and 0.
        delivered.get(0).send(screen, Activity.RESULT_OK, null);
        AppDriver.idle();
        assertEquals(Arrays.asList("v_iletildi2", "v_gonderildi", "v_telefonyok"), icons());
        assertEquals(Arrays.asList("AHMET YILMAZ 2", "ZEYNEP ÇELİK 1", "MEHMET KAYA 0"),
                query("SELECT tc, mesajdurumu FROM notlar ORDER BY id"));
    }

    @Test
    public void smsTemplateMayStartWithAPlaceholder() {
        shadowOf(screen).clickMenuItem(R.id.sonuc_sms_sablon);
        // A template beginning with #o2 still fills: the first row's dialog shows the average
        // 70.00 before the name and the score.
        press(dialog("#o2 ortalamalı şubede #a: #p"), BUTTON_POSITIVE);
        row(0).performClick();
        EditText message = AppDriver.views(dialog().getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("70.00 ortalamalı şubede AHMET YILMAZ: 80", message.getText().toString());
    }

    @Test
    public void smsFailedPartsAdvanceOnceAndTheReceiversEndWithTheScreen() throws Exception {
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        // A controller of its own lets this screen be destroyed at the end.
        ActivityController<Sonuclar2> controller = Robolectric.buildActivity(Sonuclar2.class, results).setup();
        screen = controller.get();
        row(2).performClick();
        // On the no-phone row a click opens the contact dialog, and its first field gives that
        // student a phone so all three are sent.
        press(dialog("5557778899"), BUTTON_POSITIVE);
        shadowOf(screen).clickMenuItem(R.id.sonuc_sms_sablon);
        // The name plus 150 characters exceeds one SMS part, so each goes out as a multipart
        // message.
        press(dialog("#a " + "x".repeat(150)), BUTTON_POSITIVE); // two parts each
        sendToAllThree();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        List<String> sent = new ArrayList<>();
        for (ShadowSmsManager.TextMultipartParams message; (message = sms.getLastSentMultipartTextMessageParams()) != null; ) {
            sent.add(message.getDestinationAddress() + " " + message.getParts().size());
            sms.clearLastSentMultipartTextMessageParams();
            for (PendingIntent part : message.getSentIntents()) { // the first parent's number fails
                part.send(screen, sent.size() == 1 ? SmsManager.RESULT_ERROR_GENERIC_FAILURE : Activity.RESULT_OK, null);
                AppDriver.idle();
            }
        }
        assertEquals(Arrays.asList("5551112233 2", "5554445566 2", "5557778899 2"), sent);
        // Both failed parts of the first message move sending on only once, so the next two still
        // go out and are marked sent.
        assertEquals(Arrays.asList("v_hata", "v_gonderildi", "v_gonderildi"), icons());

        check(1);
        selectionMenu(R.id.gonder);
        runTasks();
        // Resending one row registers a single SMS_SENT receiver, and destroying the screen
        // unregisters it.
        assertEquals(1, smsReceivers());
        controller.pause().stop().destroy();
        assertEquals(0, smsReceivers());
    }

    private static long smsReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction("SMS_SENT")).count();
    }

    @Test
    public void contactEditAndDeleteChangeOnlyTheChosenStudents() throws Exception {
        row(2).performClick();
        // The no-phone row's contact dialog lists the name, phone "0", e-mail and its two buttons.
        assertEquals(Arrays.asList("MEHMET KAYA", "0", "veli@example.com", "İptal", "Kaydet"),
                AppDriver.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
        press(dialog("5557778899", "anne@example.com"), BUTTON_POSITIVE);
        // Only the edited student's contact changes; the others keep their phones and a null
        // e-mail.
        assertEquals(Arrays.asList("AHMET YILMAZ 5551112233 null", "ZEYNEP ÇELİK 5554445566 null",
                "MEHMET KAYA 5557778899 anne@example.com"), query("SELECT tc, tel, email FROM iletisim ORDER BY rowid"));
        List<String> phones = new ArrayList<>();
        // Each row's message dialog shows the phone as its first text, the newly entered one
        // included.
        for (int i = 0; i < 3; i++) {
            row(i).performClick();
            AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
            phones.add(AppDriver.texts(message.getWindow().getDecorView()).get(0));
            message.dismiss();
        }
        assertEquals(Arrays.asList("5551112233", "5554445566", "5557778899"), phones);

        // Filtered to 8A, position 1 is the second 8A student, whose check selects only that sheet
        // for deletion.
        sections().setSelection(2);
        check(1);
        selectionMenu(R.id.sil);
        assertEquals("Emin misiniz?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        assertEquals(Arrays.asList("AHMET", "MEHMET"), names());
        // Deletion removes the checked student's 20 answer rows and grade while the others keep
        // theirs.
        assertEquals(Arrays.asList("AHMET YILMAZ 20", "MEHMET KAYA 20"),
                query("SELECT tc, COUNT(*) FROM cevaplar WHERE sinavid=? GROUP BY tc ORDER BY MIN(id)", examId));
        assertEquals(Arrays.asList("AHMET YILMAZ 80", "MEHMET KAYA 55"), query("SELECT tc, puan FROM notlar ORDER BY id"));
    }

    @Test
    public void twinScreenEditsTheTappedSheetAndAsksForStorageBeforeItsReport() {
        Sonuclar twin = Robolectric.buildActivity(Sonuclar.class, results).setup().get();
        // Sorted by school number, the first row is the student numbered 7 and the second the one
        // numbered 12, which the taps below rely on.
        shadowOf(twin).clickMenuItem(R.id.sirala_okulno);
        GridView grid = twin.findViewById(R.id.grid2);
        AppDriver.idle();
        grid.getChildAt(0).performLongClick(); // ZEYNEP's contact
        List<EditText> fields = AppDriver.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        // The first field of the long-click dialog is the phone; the next tap checks that the
        // other row's phone is unchanged.
        fields.get(0).setText("5550001122");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        grid.getChildAt(1).performClick(); // AHMET's message, titled with his phone
        assertEquals("5551112233", AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));

        // Storage is denied first, so the Excel item asks for it rather than writing, and the
        // check reads that request's code.
        shadowOf(twin.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(twin).clickMenuItem(R.id.sonuc_excel);
        assertEquals(1001, shadowOf(twin).getLastRequestedPermission().requestCode);
    }
}

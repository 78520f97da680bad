/*
 * Runs the analysis screens end to end under Robolectric, against a database rebuilt before each
 * test. makeData adds two sections, three students, graded answer sheets for two exams, and two
 * outcome packages whose question ranges are linked by SQL. Every expected percent and grade below
 * follows from the right-answer counts passed to scan. Tests reach each screen through AppDriver
 * clicks, menus and navigation items. They then read back chart slices, RecyclerView rows
 * flattened to text by rows and tap, the Excel report through cells and report, or started
 * intents.
 */
package com.sysalio.platon;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sysalio.platon.fragment.AnalysisView;
import com.sysalio.platon.fragment.OutcomeAnalysisFragment;
import com.sysalio.platon.fragment.StudentAnalysisFragment;
import com.sysalio.platon.task.ResultLoadTask;
import com.sysalio.platon.util.DatabaseHelper;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.BarModel;
import org.eazegraph.lib.models.PieModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four analyses, each run from Home on sections, students, answers and packages the run makes. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    /** Section, tc, school number and name of the three students. */
    static final String[][] STUDENTS = {{"8A", "11111111110", "101", "AYŞE KAYA"},
            {"8A", "22222222220", "102", "BURAK DEMİR"}, {"8B", "33333333330", "103", "CEREN ŞAHİN"}};
    AppDriver app;
    DatabaseHelper db;
    /**
     * These are the ids returned by insertPackage, used later to open a package's outcome
     * analysis.
     */
    int wholePackage, smallPackage;

    @Before
    public void makeData() throws Exception {
        // Every AsyncTask's background work runs at once on the calling thread, so its result is
        // posted before the next step; the rotation test swaps in a paused executor instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = new AppDriver();
        db = new DatabaseHelper(app.activity);
        db.insertBranch("8A", "8. Sınıf / A Şubesi");
        db.insertBranch("8B", "8. Sınıf / B Şubesi");
        for (String[] s : STUDENTS) {
            db.saveStudent(s[0], s[1], s[2], s[3], "5550000000");
        }
        // Right answers of each student: exam 7 gives 90, 60, 40; exam 8 gives 75, 50, 100.
        scan("2018M8107", 18, 12, 8);
        // Ceren's 20 right answers in exam 8 cover questions 1 to 20, so every answer of hers
        // there is right.
        scan("2018M8108", 15, 10, 20);
        // Two packages of the 8th class saved as BackupFragment saves them; questions point at outcomes.
        wholePackage = db.insertPackage("8. Sınıf Matematik", "8. Sınıf", "8", "MAT", "", "2018-08-10");
        int unit = db.insertUnit(wholePackage, 1, "Çarpanlar ve Katlar");
        int topic = db.insertTopic(wholePackage, unit, "Çarpanlar");
        // BETWEEN includes both ends: questions 11 to 15 go to the first outcome and 16 to 20 to
        // the second, both under the topic Çarpanlar.
        link("2018M8107", 11, 15, db.insertOutcome(wholePackage, unit, topic, "Çarpanları bulur."), "Çarpanlar");
        link("2018M8107", 16, 20, db.insertOutcome(wholePackage, unit, topic, "EBOB ve EKOK hesaplar."), "Çarpanlar");
        unit = db.insertUnit(wholePackage, 2, "Üslü İfadeler");
        topic = db.insertTopic(wholePackage, unit, "Tam sayıların kuvvetleri");
        // This one outcome is linked from questions 1 to 10 of both exams, so its rate counts 60
        // answers.
        int outcome = db.insertOutcome(wholePackage, unit, topic, "Üslü ifadeleri çarpar.");
        link("2018M8107", 1, 10, outcome, "Tam sayıların kuvvetleri");
        link("2018M8108", 1, 10, outcome, "Tam sayıların kuvvetleri");
        // Only questions 11 to 20 of exam 8 point at this package.
        smallPackage = db.insertPackage("8. Sınıf Karekök", "8. Sınıf", "8", "MAT", "", "2018-08-10");
        unit = db.insertUnit(smallPackage, 3, "Kareköklü İfadeler");
        topic = db.insertTopic(smallPackage, unit, "Karekök");
        link("2018M8108", 11, 20, db.insertOutcome(smallPackage, unit, topic, "Karekökü tahmin eder."), "Karekök");
    }

    /** Stores each student's sheet as OpenCv3's save does: the first right[k] answers right, then wrong or blank. */
    void scan(String examCode, int... right) {
        // The exam id is turned into text, the form that getQuestionsForExam and saveAnswer take.
        String examId = db.getExamId(examCode) + "";
        Cursor q = db.getQuestionsForExam(examId);
        for (int k = 0; k < STUDENTS.length; k++) {
            String tc = db.getStudentTcByNo(STUDENTS[k][2]);
            // The grade is right[k] * 5, so 18 right gives "90"; the band, average and bar
            // assertions below count these grades.
            db.saveGradeNoSms(tc, db.getBranchCodeForStudent(tc), "0", examCode, right[k] * 5 + "", "0", 1);
            // The question number saved is the cursor position + 1, so the cursor's order is taken
            // as the question order.
            for (int i = 0; i < q.getCount(); i++) {
                q.moveToPosition(i);
                String key = q.getString(q.getColumnIndex("dogrucevap")).trim();
                // After the right answers, even indexes stay blank and odd ones are wrong. With
                // right 8, index 8 (question 9) is blank and index 9 (question 10) is wrong.
                boolean blank = i >= right[k] && i % 2 == 0;
                // The answer is the key when right, "0" when blank and "E" when wrong. The result
                // is D, 0 or Y, and points come from puan only when the answer is right.
                db.saveAnswer(tc, examId, i + 1, i < right[k] ? key : blank ? "0" : "E", i < right[k] ? "D" : blank ? "0" : "Y",
                        i < right[k] ? q.getInt(q.getColumnIndex("puan")) : 0);
            }
        }
    }

    /** No app call sets a question's outcome or topic: the publisher's data, set here with SQL. */
    void link(String examCode, int from, int to, int outcome, String topic) {
        // BETWEEN includes both ends, so 1 to 10 covers ten questions.
        db.getWritableDatabase().execSQL("UPDATE sorular SET kazanimid=?, konu=? WHERE sinavid=? AND soruno BETWEEN ? AND ?",
                new Object[]{outcome + "", topic, db.getExamId(examCode), from, to});
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void examAnalysisShowsBandsAndQuestionRates() throws Exception {
        // Opens the exam whose grades are 90, 60 and 40, as the average and bands below show.
        app.openExam(R.id.btnzuper, R.id.btn8, R.id.btnMat, R.id.btn7);
        Fragment f = app.click(R.id.btnanaliz);
        assertTrue(f instanceof AnalysisView);
        PieChart pie = f.getView().findViewById(R.id.piechart);
        // The grades 90, 60 and 40 fall one each into Pekiyi, Orta and Başarısız.
        assertEquals("[Pekiyi 85-100=1, İyi 70-84=0, Orta 55-69=1, Geçer 45-54=0, Başarısız 0-44=1]", slices(pie).toString());
        // The mean of 90, 60 and 40 is 190 / 3 = 63.33.
        assertTrue(AppDriver.texts(app.activity.getWindow().getDecorView()).contains("Tüm Şubeler (63.33)"));
        List<String> rows = tap(f, 9);
        // Question 10 is index 9. Ayşe (18 right) and Burak (12) got it; for Ceren (8) it is an
        // odd index past her count, so wrong. Two of three gives 66.67, cut to 66.
        assertEquals("10. Tam sayıların kuvvetleri|% 66|DOĞRU % 66\nBURAK DEMİR\nAYŞE KAYA|YANLIŞ % 33\nCEREN ŞAHİN", rows.get(9));
        // At question 20, all three missed, so the rate is 0. The row is not selected, so it shows
        // only the topic and the percent.
        assertEquals("20. Çarpanlar|% 0", rows.get(19));
        screenshot("exam_analysis.png");
        // Navigation item 2 narrows the analysis to section 8B, where only Ceren counts, and her
        // 40 is Başarısız.
        app.activity.getSupportActionBar().setSelectedNavigationItem(2);
        AppDriver.idle();
        assertEquals("[Pekiyi 85-100=0, İyi 70-84=0, Orta 55-69=0, Geçer 45-54=0, Başarısız 0-44=1]", slices(pie).toString());
        // Question 9 is Ceren's index 8, which she left blank, so the rate is 0.
        assertEquals("9. Tam sayıların kuvvetleri|% 0", rows(f).get(8));
        app.activity.getSupportActionBar().setSelectedNavigationItem(0);
        AppDriver.idle();
        app.menu(R.id.sirala_konu);
        // The topic sort puts questions 11 to 20 first. Question 11 is right for Ayşe and Burak
        // and blank for Ceren, so the rate is 66.
        assertEquals("11. Çarpanlar|% 66", rows(f).get(0));
        app.menu(R.id.sirala_yanlis); // equal rates keep the order of the topic sort
        // Questions 19 and 20 are at 0. Questions 13, 14 and 15 all sit at 33, and 13 leads
        // because it comes first in topic order.
        assertEquals("[19. Çarpanlar|% 0, 20. Çarpanlar|% 0, 13. Çarpanlar|% 33]", rows(f).subList(0, 3).toString());
        app.menu(R.id.sirala_soruno);
        // Question 1 is right for all three students.
        assertEquals("1. Tam sayıların kuvvetleri|% 100", rows(f).get(0));
        app.rotate(); // the analysis screen is built again on the new activity
    }

    @Test
    public void excelReportFillsTheTemplateAndOffersTheExistingFile() throws Exception {
        app.openExam(R.id.btnzuper, R.id.btn8, R.id.btnMat, R.id.btn7);
        app.click(R.id.btnanaliz);
        app.menu(R.id.sirala_konu); // questions 11-20 (Çarpanlar) first on the screen, each on its own row in the file
        app.menu(R.id.excelkaydet);
        // The Excel save asks for storage permission first; the test grants it and replays the
        // result to the activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        shadowOf(app.activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED.
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        AppDriver.idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(d).getView();
        // The first field holds the proposed file name. Fields 2 and 3, filled next, come back in
        // the sheet's header cells.
        assertEquals("Analiz_Matematik 7. DENEME", ((EditText) fields.getChildAt(0)).getText().toString());
        ((EditText) fields.getChildAt(2)).setText("Ali Veli");
        ((EditText) fields.getChildAt(3)).setText("12.03.2019");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Saving opens the new file with a view intent whose URI comes from the app's
        // FileProvider.
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.sysalio.platon.provider", open.getData().getAuthority());
        File xlsx = new File(Environment.getExternalStorageDirectory(), "Platon/Raporlar/Analiz_Matematik 7. DENEME.xlsx");
        String[][] c = cells(xlsx);
        assertEquals("Matematik 12.03.2019 Ali Veli Tam sayıların kuvvetleri Çarpanlar", c[6][6] + " " + c[8][6] + " " + c[11][6] + " " + c[3][13] + " " + c[13][13]);
        // Each student's sum of columns 10 to 29 equals the grade saved by scan: 60, 90 and 40.
        assertEquals("1 0 1 0 1 2 1 90 3 63 | 102 BURAK DEMİR 60 | 101 AYŞE KAYA 90 | 103 CEREN ŞAHİN 40", report(c));
        // Section 8B under the same name: the dialog says the file exists, then overwrites and sends it.
        app.activity.getSupportActionBar().setSelectedNavigationItem(2);
        AppDriver.idle();
        // This time the send menu is used, and reusing the same name makes the dialog say the file
        // exists.
        app.menu(R.id.excelgonder);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText("Analiz_Matematik 7. DENEME");
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("Bu dosya zaten mevcut. Açmak yada göndermek için Tamam'a tıklayın"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("Üzerine Yaz", "Aç", "Gönder")));
        // The positive button rebuilds the sheet for 8B over the old file; because the request
        // came from the send menu, the file is then shared.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The started activity is a chooser, and the send intent travels in its EXTRA_INTENT.
        Intent send = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileProvider.getUriForFile(app.activity, "com.sysalio.platon.provider", xlsx), send.getParcelableExtra(Intent.EXTRA_STREAM));
        c = cells(xlsx);
        assertEquals("8. Sınıf / B Şubesi", c[7][6]);
        assertEquals("1 0 0 0 0 0 1 40 1 40 | 103 CEREN ŞAHİN 40", report(c));
        // Sent as it is, through the app's FileProvider.
        app.menu(R.id.excelgonder);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText("Analiz_Matematik 7. DENEME");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The negative button in the existing-file dialog sends the file as it is, without
        // rebuilding it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        send = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.sysalio.platon.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // A name the file cannot be written under: a message, and no file is opened.
        shadowOf(app.activity).clearNextStartedActivities();
        // The name entered next contains a slash, and the save is expected to fail with a toast.
        app.menu(R.id.excelkaydet);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText("8/B Analiz");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("Dosya Oluşturulamadı", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void outcomeAnalysisExpandsTheTreeAndAddsTheAnswers() {
        // As BackupFragment does once it has saved a package.
        new ResultLoadTask(app.activity, smallPackage, false).execute();
        AppDriver.idle();
        Fragment f = app.current();
        assertTrue(f instanceof OutcomeAnalysisFragment);
        // The small package has a single unit, shown folded.
        assertEquals("[Kareköklü İfadeler]", rows(f).toString());
        // Navigation item 1 loads the larger package, with two units.
        app.activity.getSupportActionBar().setSelectedNavigationItem(1);
        AppDriver.idle();
        f = app.current();
        // Tapping a unit opens its topics beneath it, and tapping it again folds them.
        assertEquals("[Çarpanlar ve Katlar, Çarpanlar, Üslü İfadeler]", tap(f, 0).toString());
        assertEquals("[Çarpanlar ve Katlar, Çarpanlar, Çarpanları bulur., EBOB ve EKOK hesaplar., Üslü İfadeler]",
                tap(f, 1).toString());
        assertEquals("[Çarpanlar ve Katlar, Üslü İfadeler]", tap(f, 0).toString());
        f = app.menu(R.id.analiz);
        // Çarpanlar ve Katlar is questions 11 to 20 of exam 7: Ayşe has 8 right, Burak 2 and Ceren
        // 0, so 10 of 30 gives 33. Üslü İfadeler is questions 1 to 10 of both exams: 28 + 30 right
        // out of 60 is 96.67, cut to 96.
        assertEquals("[Çarpanlar ve Katlar|% 33, Üslü İfadeler|% 96]", rows(f).toString());
        app.menu(R.id.sirala_basari);
        assertEquals("[Üslü İfadeler|% 96, Çarpanlar ve Katlar|% 33]", rows(f).toString());
        app.menu(R.id.sirala_unite);
        tap(f, 1);
        tap(f, 2);
        // Section 8A (Ayşe and Burak) has all 40 answers right, so 100; section 8B (Ceren) has 18
        // of 20, so 90.
        assertEquals("[Çarpanlar ve Katlar|% 33, Üslü İfadeler|% 96, Tam sayıların kuvvetleri|% 96, "
                + "Üslü ifadeleri çarpar.|% 96, 8. Sınıf / A Şubesi|% 100, 8. Sınıf / B Şubesi|% 90]", tap(f, 3).toString());
        List<String> rows = tap(f, 5);
        // Six rows down to 8B, plus Ceren's 20 questions, 10 from each exam.
        assertEquals(26, rows.size());
        rows = tap(f, rows.indexOf("B\n(10. Soru)|% 0"));
        assertTrue(rows.contains("B\n(10. Soru)|% 0|DOĞRU|YANLIŞ\nCEREN ŞAHİN"));
        // The outcome folds its sections and questions; the unit folds all that lies under it.
        assertEquals(4, tap(f, 3).size());
        tap(f, 3);
        tap(f, 5);
        assertEquals("[Çarpanlar ve Katlar|% 33, Üslü İfadeler|% 96]", tap(f, 1).toString());
    }

    @Test
    public void outcomeSuccessSortKeepsTheUnitOrderOfEqualRates() {
        // Both units cover only questions 1 to 8 of exam 7, which every student has right, since
        // the lowest count is 8. Both rates are therefore 100, and only the unit order can decide.
        int pkg = db.insertPackage("8. Sınıf Tekrar", "8. Sınıf", "8", "MAT", "", "2018-08-10");
        for (int u = 1; u <= 2; u++) {
            int unit = db.insertUnit(pkg, u, "Ünite " + u);
            link("2018M8107", 4 * u - 3, 4 * u, db.insertOutcome(pkg, unit, db.insertTopic(pkg, unit, "Konu " + u), "Kazanım " + u), "Konu " + u);
        }
        new ResultLoadTask(app.activity, pkg, true).execute();
        AppDriver.idle();
        assertEquals("[Ünite 1|% 100, Ünite 2|% 100]", rows(app.menu(R.id.sirala_basari)).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void studentAnalysisShowsChartsAndTheOutcomeTree() throws Exception {
        app.click(R.id.btnsubeler);
        tapRow("8. Sınıf / A Şubesi");
        Fragment f = tapRow("AYŞE KAYA");
        assertTrue(f instanceof StudentAnalysisFragment);
        // Ayşe's grades are 90 and 75: one Pekiyi and one İyi, 50% each.
        assertEquals("[Pekiyi 85-100 %50.00=1, İyi 70-84 %50.00=1, Orta 55-69 %0.00=0, Geçer 45-54 %0.00=0, Başarısız 0-44 %0.00=0]",
                slices(f.getView().findViewById(R.id.piechart)).toString());
        List<BarModel> bars = ((BarChart) f.getView().findViewById(R.id.stackedbarchart)).getData();
        // Each exam gives one bar, valued at her grade in it.
        assertEquals("2018M8107=90.0 2018M8108=75.0", bars.get(0).getLegendLabel() + "=" + bars.get(0).getValue() + " "
                + bars.get(1).getLegendLabel() + "=" + bars.get(1).getValue());
        f.getView().findViewById(R.id.btngizle).performClick();
        AppDriver.idle();
        File saved = new File(Environment.getExternalStorageDirectory(), "NotVer/Raporlar");
        assertTrue(new File(saved, "Grafik1.jpg").exists() && new File(saved, "Grafik2.jpg").exists());
        Spinner spinner = f.getView().findViewById(R.id.spinpaket);
        // Position 2 is the small package; selecting position 1 gives the rates asserted next.
        assertEquals("8. Sınıf Karekök", spinner.getItemAtPosition(2).toString());
        spinner.setSelection(1);
        AppDriver.idle();
        f = app.current();
        // Ayşe alone: questions 11 to 20 of exam 7 give 8 of 10, so 80; questions 1 to 10 of both
        // exams are all right, so 100.
        assertEquals("[Çarpanlar ve Katlar|% 80, Üslü İfadeler|% 100]", rows(f).toString());
        tap(f, 1);
        tap(f, 2);
        // With the unit, topic and outcome opened, row 4 is her section at 100.
        assertEquals("8. Sınıf / A Şubesi|% 100", tap(f, 3).get(4));
        f.getView().findViewById(R.id.btngizle).performClick();
        screenshot("student_analysis.png");
        app.rotate(); // the system builds the screen again through its empty constructor
    }

    @Test
    public void analysisEndingAfterARotationOpensNothing() {
        app.openExam(R.id.btnzuper, R.id.btn8, R.id.btnMat, R.id.btn7);
        // Tasks wait in this executor instead of running, so the analysis task is still pending
        // when the activity is recreated.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        app.click(R.id.btnanaliz);
        app.rotate();
        // The task finishes only after the rotation, and its result must not open the analysis
        // screen.
        tasks.runAll();
        AppDriver.idle();
        assertFalse(app.current() instanceof AnalysisView);
    }

    static List<String> slices(PieChart pie) {
        List<String> s = new ArrayList<>();
        // Each slice is written as legend=value, with the value truncated to an int.
        for (PieModel m : pie.getData()) s.add(m.getLegendLabel() + "=" + (int) m.getValue());
        return s;
    }

    /** Clicks row i of the screen's list and gives the rows then shown. */
    static List<String> tap(Fragment f, int i) {
        // Laying the list out first gives row i a view holder; findViewHolderForAdapterPosition
        // returns null for rows that have not been laid out.
        rows(f);
        ((RecyclerView) f.getView().findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(i).itemView.performClick();
        AppDriver.idle();
        return rows(f);
    }

    /** Lays the list out tall enough for every row and gives each row's shown texts. */
    static List<String> rows(Fragment f) {
        RecyclerView list = f.getView().findViewById(R.id.recyclerview);
        // A height of 20000 lets every row get a view holder at once.
        layout(list, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            List<String> texts = new ArrayList<>();
            for (String t : AppDriver.texts(list.findViewHolderForAdapterPosition(i).itemView)) {
                // Empty texts are dropped, and the rest are joined with |, the way the expected
                // strings are written.
                if (!t.trim().isEmpty()) texts.add(t.trim());
            }
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    /** Clicks the row of the shown list that holds this text. */
    Fragment tapRow(String text) {
        ListView list = ((ListFragment) app.current()).getListView();
        // Only the children currently laid out are searched; the error lists the texts that were
        // seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                AppDriver.idle();
                return app.current();
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    /** The first sheet's first 45 rows and 40 columns as shown. */
    static String[][] cells(File xlsx) throws Exception {
        // The grid is fixed at 45 by 40. Cells never written stay null, and report uses that to
        // find the end of the student rows.
        String[][] cells = new String[45][40];
        try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
            for (Row r : wb.getSheetAt(0)) {
                // DataFormatter gives each cell's text as Excel shows it, so numbers compare as
                // plain strings.
                r.forEach(c -> cells[r.getRowNum()][c.getColumnIndex()] = new DataFormatter().formatCellValue(c));
            }
        }
        return cells;
    }

    /** Column 7 of rows 15-24 (the bands and counts), then each student row from 37: number, name, points. */
    static String report(String[][] c) {
        StringBuilder b = new StringBuilder();
        for (int r = 15; r <= 24; r++) b.append(c[r][7]).append(" ");
        // Stops at the first row whose column 2 is null.
        for (int r = 37; c[r][2] != null; r++) {
            int sum = 0;
            // Columns 10 to 29 hold one value per question, and their sum is the student's total.
            for (int q = 10; q < 30; q++) sum += Integer.parseInt(c[r][q]);
            b.append("| ").append(c[r][2]).append(" ").append(c[r][3]).append(" ").append(sum).append(" ");
        }
        return b.toString().trim();
    }

    static View layout(View view, int height) {
        // Measures at exactly 480 wide and the given height, so the layout does not depend on a
        // device screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
        return view;
    }

    void screenshot(String name) throws Exception {
        // Advances the main looper by five seconds, so delayed work posted there runs before the
        // capture.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        View screen = layout(app.activity.getWindow().getDecorView(), 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The image is written under target, relative to the test's working directory.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

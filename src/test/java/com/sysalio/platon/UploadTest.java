/*
 * Checks that grades and behaviour records stored on the device reach SchoolServer, which is
 * started before each test and stopped after it. Each test stores data through DatabaseHelper and
 * turns a sync switch on in the settings screen. It then either answers the SnackBar that offers
 * to send grades or opens an exam series, which starts the records upload. Uploads run as
 * AsyncTasks, so finishTasks waits for them before the rows the server received and the database's
 * pending counts are read.
 */
package com.sysalio.platon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.sysalio.platon.ui.Ayarlar;
import com.sysalio.platon.util.DatabaseHelper;

import example.school_sync.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static com.sysalio.platon.AppDriver.click;
import static com.sysalio.platon.SettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(UploadTest.Runner.class)
public class UploadTest {
    /** Apache HTTP all from its own jars: android-all's few legacy classes (its SSLSocketFactory) do not fit httpclient's https. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // doNotAcquirePackage leaves the org.apache.http classes to the normal class loader,
            // so the jars' own classes are used rather than instrumented Android ones.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
        }
    }

    /**
     * The server paths that grade and record uploads post to; school.rows returns the rows that
     * arrived at each.
     */
    static final String GRADES = "/bakiver/esitlenot.php", RECORDS = "/bakiver/esitlekayit.php";
    SchoolServer school;
    AppDriver app;
    DatabaseHelper db;
    /**
     * Filled in start with the stored TC values of both students, which are what the server
     * receives as ogrenciid.
     */
    String[] tcs = new String[2];

    @Before
    public void start() throws Exception {
        school = new SchoolServer(443); // the code's URLs name no port
        app = new AppDriver();
        db = new DatabaseHelper(app.activity);
        db.insertBranch("8A", "8. Sınıf / A Şubesi");
        db.saveStudent("8A", "12345678901", "101", "Ali Veli", "5551112233");
        db.saveStudent("8A", "12345678902", "102", "Ayşe Işık", "5551112234");
        tcs[0] = db.getStudentTcByNo("101");
        tcs[1] = db.getStudentTcByNo("102");
    }

    @After
    public void stop() {
        school.stop();
    }

    /** Both students scanned on exam 2018M8107: the grades stored as OpenCv3's SaveResultTask stores them. */
    void scanTwoGrades() {
        for (int i = 0; i < 2; i++) {
            String studentTc = db.getStudentTcByNo("10" + (i + 1));
            String branchCode = db.getBranchCodeForStudent(studentTc);
            // Student 101 gets 85 and student 102 gets 70 (85 - i * 15), in the term read from the
            // donem setting.
            db.saveGradeNoSms(studentTc, branchCode, "0", "2018M8107", (85 - i * 15) + "", "0", Integer.valueOf(db.getSetting("donem")));
        }
    }

    /** Behaviour records as the missing behaviour screen would store them: a new one, a changed one, one without a date. */
    void storeThreeRecords() {
        SQLiteDatabase w = db.getWritableDatabase();
        w.execSQL("INSERT INTO Davranislar (DavranisAdi, DavranisTuru, DavranisPuani) VALUES (?, ?, ?)", new Object[]{"Ödevini getirdi", "Olumlu", "5"});
        String insert = "INSERT INTO Kayitlar (DavranisId, OgrenciId, SinifId, DersId, KayitTarihi, KayitGuncelleme) VALUES (?, ?, ?, ?, ?, ?)";
        // Three records: update flag 0, update flag 2, and a null date; the records test expects
        // the first two sent and the third left pending.
        w.execSQL(insert, new Object[]{1, tcs[0], "8A", "1", "2024-03-04 10:15", 0});
        w.execSQL(insert, new Object[]{1, tcs[1], "8A", "1", "2024-03-05 09:40", 2});
        w.execSQL(insert, new Object[]{1, tcs[1], "8A", "1", null, 0});
    }

    /** Checks the SnackBar's texts, clicks its button and waits for the task it starts. */
    static void snackBar(String message, String button) throws Exception {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The latest dialog is the SnackBar, whose texts are its message and then its button.
        assertEquals(List.of(message, button), AppDriver.texts(root));
        click(AppDriver.views(root, Button.class).get(0));
        finishTasks();
    }

    /** AsyncTasks run one after another on the serial executor: waits for those started so far. */
    static void finishTasks() throws Exception {
        // The marker is queued behind every task already on the serial executor, so its completion
        // means they have all run; the 20-second limit keeps a hung upload from blocking the run.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        AppDriver.idle();
    }

    @Test
    public void gradeSyncTurnedOnUploadsTheScannedGrades() throws Exception {
        scanTwoGrades();
        // Turning grade sync on finds the two unsent grades and offers to report them.
        click(openSettings(app).findViewById(R.id.notesitle));
        snackBar("Bildirilmemiş 2 not bulundu.", "Şimdi Bildir");

        List<Map<String, String>> rows = school.rows(GRADES);
        assertEquals(2, rows.size());
        // The first row is the first scanned student, graded 85.
        assertEquals(Map.of("ogrenciid", tcs[0], "dersadi", "0", "puanturu", "2018M8107", "puan", "85"), rows.get(0));
        assertEquals(Map.of("ogrenciid", tcs[1], "dersadi", "0", "puanturu", "2018M8107", "puan", "70"), rows.get(1));
        // Uploaded grades are marked, so none remain unsynced.
        assertEquals(0, db.getUnsyncedGrades().getCount());
    }

    @Test
    public void behaviourRecordsUploadWhenAnExamSeriesOpens() throws Exception {
        storeThreeRecords();
        // With behaviour sync on, opening an exam series starts the records upload, which
        // finishTasks waits for.
        click(openSettings(app).findViewById(R.id.davranisesitle));
        app.click(R.id.btnsinavlar);
        app.click(R.id.btnzuper);
        finishTasks();

        List<Map<String, String>> rows = school.rows(RECORDS);
        assertEquals(2, rows.size());
        // The row sends islem from the update flag, an empty teacher and school, the class and
        // lesson names for the ids 8A and 1, and kayitsil 0.
        assertEquals("{islem=0, ogretmen=, okul=, kayitcid=1, davranisadi=Ödevini getirdi, davranisturu=Olumlu, davranispuani=5, ogrenciid="
                + tcs[0] + ", sinifadi=8. Sınıf / A Şubesi, dersadi=Matematik, kayitsil=0, kayittarihi=2024-03-04 10:15}", rows.get(0).toString());
        // islem 2 carries the KayitGuncelleme value 2 of the second record.
        assertEquals("2", rows.get(1).get("islem"));
        assertEquals(tcs[1], rows.get(1).get("ogrenciid"));
        // the record the server refused (no date) stays pending
        assertEquals(1, db.getPendingRegistrations().getCount());
        // The records upload sends no grades.
        assertEquals(0, school.rows(GRADES).size());
    }

    @Test
    public void nothingIsSentWhileTheNetworkIsDown() throws Exception {
        scanTwoGrades();
        storeThreeRecords();
        // With no active network neither switch shows its SnackBar, which the null dialog check
        // confirms, and nothing is sent.
        shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Ayarlar settings = openSettings(app);
        click(settings.findViewById(R.id.notesitle));
        click(settings.findViewById(R.id.davranisesitle));
        assertNull(ShadowDialog.getLatestDialog());
        app.click(R.id.btnsinavlar);
        app.click(R.id.btnzuper);
        finishTasks();
        assertEquals(0, school.rows(GRADES).size() + school.rows(RECORDS).size());
        // Everything stays pending: two grades and all three records.
        assertEquals(2, db.getUnsyncedGrades().getCount());
        assertEquals(3, db.getPendingRegistrations().getCount());

        // turning grade sync off offers to ignore the unsent grades: marked sent, not sent
        click(settings.findViewById(R.id.notesitle));
        snackBar("Bildirilmemiş 2 not bulundu.", "Yoksay");
        assertEquals(0, db.getUnsyncedGrades().getCount());
        assertEquals(0, school.rows(GRADES).size());
    }
}

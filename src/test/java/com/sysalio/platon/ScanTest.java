/*
 * Drives the scanning flow end to end under Robolectric. The home screen's pickers open an exam,
 * and the scan button starts OpenCv3 once the camera permission is granted. scan() then feeds the
 * camera's preview callback a sheet that frame() draws with OpenCV. Each reading appears as a
 * dialog whose first text is the graded line and whose first button saves it; after save() presses
 * it, the tests check the database rows, the grade and the JPEG in examFolder(). startScanner()
 * must run before camera() or scan(), because it creates the camera view's surface and runs the
 * posted work. The "myPrefs" preferences link the menu test to scan(), which reads the stored
 * template to draw four or five options.
 */
package com.sysalio.platon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sysalio.platon.optik.OpenCv3;
import com.sysalio.platon.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.engine.OpenCvManager;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** OpenCv3 on the host: OpenCV Manager stand-in, host natives, Robolectric's camera fed with drawn sheets. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The reference answers for the tests' arithmetic: A, B, C, D repeat, so A is correct exactly
     * at questions 1, 5, 9, 13 and 17.
     */
    static final String KEY = "ABCDABCDABCDABCDABCD"; // the asset's placeholder key, 5 points each
    AppDriver app;

    @Before
    public void start() {
        // Makes every AsyncTask run at once on the calling thread, so each database or file task
        // has finished when the click that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = new AppDriver();
    }

    @Test
    public void scansSheetsGradesThemAndSavesEach() throws Exception {
        addStudent("123", "ALI YILMAZ");
        addStudent("456", "AYSE KAYA");
        // These four picker buttons select the exam whose answers are later stored under "307" and
        // whose sheets go to the "Matematik 7. DENEME" folder.
        app.openExam(R.id.btnzuper, R.id.btn8, R.id.btnMat, R.id.btn7);
        OpenCv3 scanner = startScanner(scanIntent()).get();
        // The scanner and the camera must come from the same start, because scan() invokes this
        // camera's preview callback.
        Camera camera = camera(scanner);
        assertEquals("off", camera.getParameters().getFlashMode()); // the stored settings, applied once connected
        assertTrue(ShadowToast.showedToast("Makro modu desteklenmiyor"));

        // Against KEY, question 2 (A for B) is wrong, question 5 ('0') is blank and the other 18
        // match; at 5 points each that gives 90.
        assertEquals("123 - ALI YILMAZ: 18 doğru - 1 yanlış - 1 boş Puan:90", save(scan(scanner, camera, "0123", "AACD0BCDABCDABCDABCD")));
        // All A's match KEY only at questions 1, 5, 9, 13 and 17: 5 correct and 15 wrong, so 5 × 5
        // = 25 points.
        assertEquals("456 - AYSE KAYA: 5 doğru - 15 yanlış - 0 boş Puan:25", save(scan(scanner, camera, "0456", "AAAAAAAAAAAAAAAAAAAA")));
        Dialog unknown = scan(scanner, camera, "0789", KEY);
        // Number 789 belongs to no student, so the dialog hides its save button and nothing is
        // stored for this sheet.
        assertEquals(View.GONE, AppDriver.views(unknown.getWindow().getDecorView(), Button.class).get(0).getVisibility());
        scanner.findViewById(R.id.iptal).performClick();

        DatabaseHelper database = new DatabaseHelper(app.activity);
        String ali = database.getStudentTcByNo("123"), ayse = database.getStudentTcByNo("456");
        // Rows read as answer:mark:points; the blank question 5 is stored as 0:0:0 and is not left
        // out.
        assertEquals("A:D:5 A:Y:0 C:D:5 D:D:5 0:0:0 B:D:5", answers(database, ali, 6));
        assertEquals("A:D:5 A:Y:0 A:Y:0 A:Y:0 A:D:5 A:Y:0", answers(database, ayse, 6));
        assertEquals("null&90", grade(database, ali));
        assertEquals("null&25", grade(database, ayse));
        // Sorted because File.list gives no order; no file exists for the unsaved 789 sheet.
        assertEquals(Arrays.asList("123_ALI YILMAZ_307.jpg", "456_AYSE KAYA_307.jpg"), sorted(examFolder().list()));

        // the same student again: his rows are updated, no second set
        assertTrue(save(scan(scanner, camera, "0123", KEY)).endsWith("Puan:100"));
        // One row per question of the 20-question template, so a rescan leaves the count at 20 and
        // does not double it.
        assertEquals(20, database.getStudentAnswers(ali, "307").getCount());
        assertEquals("A:D:5 B:D:5", answers(database, ali, 2));
        assertEquals("null&100", grade(database, ali));
        assertEquals("null&25", grade(database, ayse));
    }

    @Test
    public void cameraMenuStoresItsChoices() throws Exception {
        app.openExam(R.id.btnzuper, R.id.btn8, R.id.btnMat, R.id.btn7);
        Intent intent = scanIntent();
        ActivityController<OpenCv3> controller = startScanner(intent);
        OpenCv3 scanner = controller.get();
        scanner.findViewById(R.id.ayarlar).performClick();
        // Clicking the settings button opens the options panel, and this menu is taken from the
        // window's panel state by reflection.
        Menu menu = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(scanner.getWindow(), "getPanelState",
                from(int.class, Window.FEATURE_OPTIONS_PANEL), from(boolean.class, false)), "menu");
        for (int[] choice : new int[][]{{1, 2}, {0, 0}, {2, 0}, {3, 2}, {4, 1}}) { // template, preview, focus, flash, resolution
            menu.getItem(choice[0]).getSubMenu().performIdentifierAction(choice[1], 0);
        }
        SharedPreferences prefs = scanner.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        // Each pair in the loop above sets exactly one of these five stored values, in the same
        // order.
        assertEquals("25 true 0 2 1", prefs.getInt("sablon", 0) + " " + prefs.getBoolean("onizleme", false) + " "
                + prefs.getInt("focusType", 5) + " " + prefs.getInt("flashType", 1) + " " + prefs.getInt("resolution", 0));
        Camera camera = camera(scanner);
        // The stored focus, flash and resolution choices are already applied to the open camera,
        // and the resolution choice gives a preview 640 wide.
        assertEquals("auto on 640", camera.getParameters().getFocusMode() + " " + camera.getParameters().getFlashMode() + " " + camera.getParameters().getPreviewSize().width);
        Camera.Parameters noFlash = camera.getParameters(); // a camera without a flash, as most front cameras
        noFlash.remove("flash-mode-values");
        camera.setParameters(noFlash);
        // Item 3 of the flash submenu; with "flash-mode-values" removed the camera reports no
        // supported flash modes, so the app answers with a toast.
        menu.getItem(3).getSubMenu().performIdentifierAction(3, 0);
        assertTrue(ShadowToast.showedToast("Kırmızı göz modu desteklenmiyor"));
        controller.pause().stop().destroy();

        scanner = startScanner(intent).get(); // the next start uses the stored resolution and template, and reads sheets at them
        camera = camera(scanner);
        assertEquals(480, camera.getParameters().getPreviewSize().height);
        // The stored template is 25, so scan() draws five options; the unknown student shows as
        // "0", and all 20 answers match KEY.
        assertTrue(AppDriver.texts(scan(scanner, camera, "0789", KEY).getWindow().getDecorView()).get(0).startsWith("789 - 0: 20 doğru"));
    }

    @Test
    public void showListsTheSavedSheetsAndOpensOne() throws Exception {
        app.openExam(R.id.btnzuper, R.id.btn8, R.id.btnMat, R.id.btn7);
        File folder = examFolder(); // where OpenCv3 saves the graded sheets
        folder.mkdirs();
        new File(folder, "123_ALI YILMAZ_307.jpg").createNewFile();
        // A file that is not a saved sheet; the spinner still holds only two entries, with the
        // sheet at position 1.
        new File(folder, "notlar.txt").createNewFile();
        app.click(R.id.btngoster);
        // The storage permission, asked when "göster" is pressed.
        grantLastRequest();
        assertNull(shadowOf(app.activity).getNextStartedActivity()); // the storage grant starts no scanner
        Spinner files = AppDriver.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class).get(0);
        assertEquals(2, files.getCount());
        assertEquals("123_ALI YILMAZ_307.jpg", files.getItemAtPosition(1));
        files.setSelection(1);
        // Lets the spinner's selection listener run, which starts the viewer.
        AppDriver.idle();
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The sheet's path under external storage is exposed through the app's content provider,
        // with spaces percent-encoded.
        assertEquals("content://com.sysalio.platon.provider/external_files/NotVer/Sinavlar/Matematik%207.%20DENEME/123_ALI%20YILMAZ_307.jpg", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    static Camera camera(OpenCv3 scanner) {
        // The camera view keeps its open Camera in the private field mCamera.
        return ReflectionHelpers.getField(scanner.findViewById(R.id.color_blob_detection_activity_surface_view), "mCamera");
    }

    /** The student's grade row for the exam (lesson code 1, Matematik, as the pickers pass it), as message&points. */
    static String grade(DatabaseHelper database, String tc) {
        // getBranchCodeForStudent supplies the student's own section, so the lookup matches the
        // row written when the sheet was saved.
        return database.getGradeNote(tc, database.getBranchCodeForStudent(tc), "1", "2018M8107", 1, "");
    }

    static File examFolder() {
        return new File(Environment.getExternalStorageDirectory(), "NotVer/Sinavlar/Matematik 7. DENEME");
    }

    /** The scan button as a user taps it: the camera permission asked and granted; the started activity's intent. */
    Intent scanIntent() {
        Dialog before = ShadowDialog.getLatestDialog();
        // Pressing scan first asks for the camera permission and starts no activity yet.
        app.click(R.id.btntara);
        grantLastRequest();
        assertSame(before, ShadowDialog.getLatestDialog()); // the camera grant opens the scanner alone, not the image list
        return shadowOf(app.activity).getNextStartedActivity();
    }

    void grantLastRequest() {
        // getNextStartedActivity removes the permission controller's intent from the queue, so the
        // caller's next read returns the activity started after the grant.
        assertEquals("org.robolectric.permissioncontroller", shadowOf(app.activity).getNextStartedActivity().getPackage());
        String[] permissions = shadowOf(app.activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        app.activity.onRequestPermissionsResult(shadowOf(app.activity).getLastRequestedPermission().requestCode,
                permissions, new int[permissions.length]);
        AppDriver.idle();
    }

    /** Starts OpenCv3; the camera view's surface is created before the OpenCV Manager answers, as on a device. */
    static ActivityController<OpenCv3> startScanner(Intent intent) {
        OpenCvManager.install(RuntimeEnvironment.getApplication());
        // Built through resume but not yet made visible, so the surface callbacks below fire
        // before the layout shows.
        ActivityController<OpenCv3> controller = Robolectric.buildActivity(OpenCv3.class, intent).create().start().postCreate(null).resume();
        SurfaceView view = controller.get().findViewById(R.id.color_blob_detection_activity_surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            // Each registered callback gets a 480×800 RGBA surface, as the view would get on a
            // device.
            callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
        }
        controller.visible();
        // Runs the work posted while the activity started, including OpenCV's answer, which now
        // arrives after the surface exists.
        AppDriver.idle();
        return controller;
    }

    /** Capture button, then one camera frame of the sheet; returns the SnackBar that the reading shows. */
    static Dialog scan(OpenCv3 scanner, Camera camera, String number, String answers) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        scanner.findViewById(R.id.cek).performClick();
        Camera.Size size = camera.getParameters().getPreviewSize();
        int template = scanner.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("sablon", 20); // the sheet printed for it
        // Templates whose value ends in 5 (such as 25) print five options, A–E; the default 20 and
        // the others print four.
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, number, answers, template % 10 == 5 ? 5 : 4));
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) { // the camera view's own thread reads it
            Thread.sleep(20);
            AppDriver.idle();
        }
        // If no new dialog came within 500 × 20 ms, this returns the earlier dialog, and the
        // caller's assertion on its texts fails.
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the SnackBar's action (the student's name) and returns its message. */
    static String save(Dialog bar) {
        // The texts are read before the click, which saves the reading.
        List<String> texts = AppDriver.texts(bar.getWindow().getDecorView());
        AppDriver.views(bar.getWindow().getDecorView(), Button.class).get(0).performClick();
        AppDriver.idle();
        return texts.get(0);
    }

    /** A camera frame (NV21) of a sheet of a 20-question template, a little tilted, on a dark table. */
    static byte[] frame(int width, int height, String number, String answers, int options) {
        // With 4 options, columns = 4 + 2 × 5 = 14; on a 640×480 preview cw = 640 × 84 / 100 / 14
        // = 38 and rh = 480 × 8 / 10 / 11 = 34 (integer division).
        int columns = 4 + 2 * (options + 1), cw = width * 84 / 100 / columns, rh = height * 8 / 10 / 11;
        Mat sheet = new Mat(rh * 11, cw * columns, CvType.CV_8UC1, new Scalar(235)); // 11 rows: header, 0-9
        for (int i = 0; i < 24; i++) { // 4 number columns, then question 1-10 and 11-20 blocks (number + A-D or A-E)
            // For a question, columns 4 and 4 + (options + 1) hold the question numbers, so with 4
            // options question 1's A lands in column 5 and question 11's A in 5 + 5 = 10.
            int column = i < 4 ? i : 5 + (i - 4) / 10 * (options + 1) + "ABCDE".indexOf(answers.charAt(i - 4));
            // A digit d of the student number is marked in row d + 1, below the header row;
            // question q of either block is marked in row (q − 1) % 10 + 1.
            int row = i < 4 ? number.charAt(i) - '0' + 1 : (i - 4) % 10 + 1;
            // A '0' answer draws no bubble, so the question reads as blank; its indexOf of −1 is
            // never used.
            if (i < 4 || answers.charAt(i - 4) != '0') {
                // Filled ellipse (thickness −1) in gray 20 on paper of 235, centred in its cell at
                // 80% of the cell's width and height.
                Imgproc.ellipse(sheet, new Point(column * cw + cw / 2, row * rh + rh / 2), new Size(cw * 0.4, rh * 0.4), 0, 0, 360, new Scalar(20), -1);
            }
        }
        Mat frame = new Mat(height, width, CvType.CV_8UC1, new Scalar(40));
        MatOfPoint2f corners = new MatOfPoint2f(new Point(0, 0), new Point(sheet.cols(), 0), new Point(sheet.cols(), sheet.rows()), new Point(0, sheet.rows()));
        MatOfPoint2f placed = new MatOfPoint2f(new Point(width * 0.08, height * 0.1), new Point(width * 0.92, height * 0.08),
                new Point(width * 0.91, height * 0.9), new Point(width * 0.09, height * 0.88));
        // BORDER_TRANSPARENT leaves the table's gray 40 around the warped sheet, so the sheet's
        // edges stand out against it.
        Imgproc.warpPerspective(sheet, frame, Imgproc.getPerspectiveTransform(corners, placed), frame.size(), Imgproc.INTER_LINEAR, Core.BORDER_TRANSPARENT);
        // NV21 is a full-size luminance plane followed by half as many chroma bytes, hence w × h ×
        // 3 / 2.
        byte[] bytes = new byte[width * height * 3 / 2];
        frame.get(0, 0, bytes);
        // A chroma value of 128 is neutral, so the frame decodes as the gray image above.
        Arrays.fill(bytes, width * height, bytes.length, (byte) 128);
        return bytes;
    }

    /** Home "Veri Ekle": a section (8th grade) once, then the student's number and name. */
    void addStudent(String number, String name) {
        View screen = app.click(R.id.btnveriekle).getView();
        Spinner sections = screen.findViewById(R.id.spnsube);
        // Fewer than two entries means no section exists besides the first entry, so a section is
        // created only on the first call.
        if (sections.getCount() < 2) {
            app.click(R.id.btnsubeekle);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Position 7 of the grade spinner gives the 8th grade.
            AppDriver.views(dialog.getWindow().getDecorView(), Spinner.class).get(0).setSelection(7);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle();
        }
        // Position 1 is the first real section.
        sections.setSelection(1);
        ((EditText) screen.findViewById(R.id.edtokulno)).setText(number);
        ((EditText) screen.findViewById(R.id.edtadsoyad)).setText(name);
        app.click(R.id.btnekle);
        // Back to the home screen, where the next click expects its buttons.
        app.activity.onBackPressed();
    }

    /** The first n saved answers of the exam as answer:mark:points. */
    static String answers(DatabaseHelper database, String tc, int n) {
        Cursor cursor = database.getStudentAnswers(tc, "307");
        List<String> rows = new ArrayList<>();
        // Rows are taken in cursor order; with fewer rows than n the string is shorter.
        while (cursor.moveToNext() && rows.size() < n) {
            rows.add(cursor.getString(cursor.getColumnIndex("cevap")) + ":" + cursor.getString(cursor.getColumnIndex("sonuc")) + ":" + cursor.getInt(cursor.getColumnIndex("puan")));
        }
        return String.join(" ", rows);
    }

    static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

}

/*
 * Exercises the students part of the app under Robolectric: adding students to a section through
 * the dialog helpers from SectionsTest, the data-entry screen that adds, moves, refuses and
 * deletes a student, and taking a student photo with CameraActivity. openFirstOfTwoSections builds
 * the common start, two sections with the first one's list open. grant answers the permission
 * requests the app makes before it starts the camera screen. photo and preview supply what a
 * device's camera would: JPEG bytes for the picture callback, and the surface-created calls that
 * start the preview.
 */
package com.sysalio.platon;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.sysalio.platon.fragment.StudentAddFragment;
import com.sysalio.platon.fragment.StudentAnalysisFragment;
import com.sysalio.platon.ui.CameraActivity;
import com.sysalio.platon.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import static com.sysalio.platon.SectionsTest.addSection;
import static com.sysalio.platon.SectionsTest.addStudent;
import static com.sysalio.platon.SectionsTest.dialogViews;
import static com.sysalio.platon.SectionsTest.press;
import static com.sysalio.platon.SectionsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A section's students (StudentListFragment), data entry (StudentAddFragment) and the photo. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest {

    /** Two sections from Home "şubeler", then the first one's student list. */
    static AppDriver openFirstOfTwoSections() {
        AppDriver app = new AppDriver();
        app.click(R.id.btnsubeler);
        addSection(app, 4, 1, false);
        addSection(app, 5, 2, false);
        // Opening the first row shows the students of the first section, to which addStudent then
        // adds.
        row(app, 0).performClick();
        AppDriver.idle();
        return app;
    }

    @Test
    public void sectionStudentsAreAddedAndOpened() throws Exception {
        AppDriver app = openFirstOfTwoSections();
        // The name is refused as too short, so the dialog stays open and the fields are corrected
        // in it before pressing the positive button again.
        addStudent(app, "101", "Ali", "12345");
        assertEquals("İsim çok kısa", dialogViews(EditText.class).get(1).getError());
        dialogViews(EditText.class).get(1).setText("Ali Yılmaz");
        press(AlertDialog.BUTTON_POSITIVE);
        // With the name fixed, the same press now stops at the five-digit TC number.
        assertEquals("TC Kimlik No Geçersiz", dialogViews(EditText.class).get(2).getError());
        dialogViews(EditText.class).get(2).setText("12345678901");
        press(AlertDialog.BUTTON_POSITIVE);
        // A valid entry closes the dialog, so the next addStudent opens a new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        addStudent(app, "102", "Ayşe Demir", "23456789012");
        // addStudent gives no phone number, and such rows show Tel as 0.
        assertEquals(Arrays.asList("Ali Yılmaz", "No: 101\nTel: 0"), AppDriver.texts(row(app, 0)));
        assertEquals(Arrays.asList("Ayşe Demir", "No: 102\nTel: 0"), AppDriver.texts(row(app, 1)));
        DatabaseHelper db = new DatabaseHelper(app.activity);
        String section = db.getBranchCodes()[1];
        Cursor students = db.getStudentsByBranch(section);
        assertEquals(2, students.getCount());
        students.moveToFirst();
        // The tc column holds an encrypted value, so the plain number is compared only after
        // decrypt and trim.
        assertEquals("12345678901", db.decrypt(students.getString(students.getColumnIndex("tc"))).trim());
        assertEquals(section, students.getString(students.getColumnIndex("subekodu")));

        // A short click opens the student's analysis titled with the name; back returns to the
        // list so the long click below reaches the second row.
        row(app, 0).performClick();
        AppDriver.idle();
        assertTrue(app.current() instanceof StudentAnalysisFragment);
        assertEquals("Ali Yılmaz", app.activity.getSupportActionBar().getTitle());
        app.activity.onBackPressed();
        AppDriver.idle();
        // A long click opens the edit form filled with that student's data.
        row(app, 1).performLongClick();
        AppDriver.idle();
        assertTrue(app.current() instanceof StudentAddFragment);
        assertEquals("Ayşe Demir", ((EditText) app.activity.findViewById(R.id.edtadsoyad)).getText().toString());
    }

    @Test
    public void dataEntryAddsUpdatesAndDeletesAStudent() throws Exception {
        AppDriver app = new AppDriver();
        app.click(R.id.btnveriekle);
        // Adds two sections with the same grade position and letter positions 1 and 2; the
        // assertion on the sections spinner below shows which grade and letters these give.
        for (int letter = 1; letter <= 2; letter++) {
            app.click(R.id.btnsubeekle);
            dialogViews(Spinner.class).get(0).setSelection(7);
            dialogViews(Spinner.class).get(1).setSelection(letter);
            press(AlertDialog.BUTTON_POSITIVE);
        }
        app.click(R.id.btnsubeekle); // a section letter without a grade is refused
        // Only the letter spinner is set in this new dialog, so the add is refused with a toast
        // and no third section appears.
        dialogViews(Spinner.class).get(1).setSelection(3);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Şube seçilmedi", ShadowToast.getTextOfLatestToast());
        Spinner sections = app.activity.findViewById(R.id.spnsube);
        assertEquals("8. Sınıf / B Şubesi", sections.getItemAtPosition(2));
        // Three items for two sections, with B at the last position, so one item is not a section.
        assertEquals(3, sections.getCount());
        EditText number = app.activity.findViewById(R.id.edtokulno);
        EditText phone = app.activity.findViewById(R.id.edttel);
        number.setText("201");
        ((EditText) app.activity.findViewById(R.id.edtadsoyad)).setText("Ayşe Demir");
        // setSelection(3) needs the field to already hold at least three characters; each digit is
        // then inserted at the cursor as a keyboard would, and the field groups them as they
        // arrive into the form asserted below.
        phone.setSelection(3);
        for (char digit : "5321234567".toCharArray()) {
            phone.getText().insert(phone.getSelectionStart(), digit + "");
        }
        assertEquals("0 (532) 123 45 67", phone.getText().toString());
        sections.setSelection(1);
        app.click(R.id.btnekle);
        DatabaseHelper db = new DatabaseHelper(app.activity);
        String first = db.getBranchCodes()[1];
        assertEquals(first, db.getEffectiveBranch("201"));
        // The stored phone keeps only the digits, without the spaces and brackets the field shows.
        assertEquals("05321234567", db.getPhone(db.getStudentTcByNo("201")));

        // Typing a known number again loads that student into the form, selects their section and
        // shows the delete button.
        number.setText("201");
        assertEquals("Ayşe Demir", ((EditText) app.activity.findViewById(R.id.edtadsoyad)).getText().toString());
        assertEquals(1, sections.getSelectedItemPosition());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.btnsil).getVisibility());
        phone.setText("05559876543");
        sections.setSelection(2);
        // Saving under a known number updates the student instead of adding one, as the count of
        // one shows, and moves them to the newly selected section.
        app.click(R.id.btnekle);
        assertEquals(1, db.getStudentsOrdered().getCount());
        assertEquals(db.getBranchCodes()[2], db.getEffectiveBranch("201"));
        assertEquals("05559876543", db.getPhone(db.getStudentTcByNo("201")));
        ((EditText) app.activity.findViewById(R.id.edtadsoyad)).setText("Ayşe Kaya"); // the same number, another name
        app.click(R.id.btnekle);
        // A different name under the same number is refused by toast as another student with the
        // same TC, and nothing is added.
        assertEquals("Bu TC Kimlik No ile kayıtlı başka bir öğrenci bulunuyor", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getStudentsOrdered().getCount());

        app.click(R.id.btnsil);
        // The first button of the confirmation dialog confirms the deletion.
        dialogViews(Button.class).get(0).performClick();
        AppDriver.idle();
        assertFalse(db.studentExists("201"));
    }

    /** Grants what the app asked for, as the user does in the system's permission dialog. */
    static void grant(AppDriver app) {
        // The permission request arrives as an intent started for a result; its extra names the
        // permissions, which are granted in the shadow application before the activity receives
        // its result.
        IntentForResult request = shadowOf(app.activity).getNextStartedActivityForResult();
        String[] permissions = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(app.activity.getApplication()).grantPermissions(permissions);
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[permissions.length]));
        AppDriver.idle();
    }

    @Test
    public void photoTakenForAStudentShowsInTheList() throws Exception {
        AppDriver app = openFirstOfTwoSections();
        addStudent(app, "101", "Ali Yılmaz", "12345678901");
        addStudent(app, "102", "Ayşe Demir", "23456789012");
        // A long click on the second row's photo starts the photo flow.
        row(app, 1).findViewById(R.id.img).performLongClick();
        // Two permission requests come one after the other before the camera screen starts, so
        // grant runs twice.
        grant(app);
        grant(app);
        IntentForResult camera = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        // The picture callback saves the JPEG under the student's TC number and finishes the
        // activity with a result.
        activity.onPictureTaken(photo(), null);
        assertTrue(activity.isFinishing());
        String tc = new DatabaseHelper(app.activity).getStudentTcByNo("102");
        // The extra named okulno carries the TC value, not the school number.
        assertEquals(tc, camera.intent.getStringExtra("okulno"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Platon/Foto/" + tc + ".jpg").exists());

        // The camera screen's result is passed back to the list's activity so that the row shows
        // the new photo.
        shadowOf(app.activity).receiveResult(camera.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        AppDriver.idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) row(app, 1).findViewById(R.id.img)).getDrawable()).getBitmap();
        // The row shows a 133 by 171 bitmap, neither the picture's 1280 by 960 size nor its
        // landscape shape.
        assertEquals(Arrays.asList(133, 171), Arrays.asList(shown.getWidth(), shown.getHeight()));
    }

    /** A picture as the camera hands it over (JPEG). */
    static byte[] photo() {
        // A 1280 by 960 bitmap in one colour, compressed at quality 90, gives the JPEG bytes
        // onPictureTaken receives.
        Bitmap picture = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The camera screen's camera once its preview surface is created, as on a device. */
    static Camera preview(CameraActivity activity) {
        SurfaceView view = activity.findViewById(R.id.camera_preview);
        // Every callback registered on the preview's fake surface holder gets surfaceCreated,
        // after which the test expects a running preview; the camera field is then read by
        // reflection.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return ReflectionHelpers.getField(activity, "camera");
    }

    @Test
    public void cameraWithoutFlashPreviewsAndWorksAfterAPauseAndAFailedSaveIsNoResult() throws Exception {
        AppDriver app = openFirstOfTwoSections();
        addStudent(app, "101", "Ali Yılmaz", "12345678901");
        row(app, 0).findViewById(R.id.img).performLongClick();
        grant(app);
        grant(app);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(app.activity).getNextStartedActivityForResult().intent).setup();
        Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        // With no flash-mode values the camera reports no flash modes, and this is set before the
        // surface is created.
        parameters.remove("flash-mode-values"); // a front camera: no flash modes
        camera.setParameters(parameters);
        assertTrue(shadowOf(preview(controller.get())).isPreviewing());
        // The preview size the camera screen sets has a width of 320.
        assertEquals(320, camera.getParameters().getPreviewSize().width);

        controller.pause().stop().restart().resume(); // the user switches apps and comes back
        // After the restart the camera is read again through preview, since the field may now hold
        // another object.
        camera = preview(controller.get());
        assertTrue(shadowOf(camera).isPreviewing());
        // A click on the layout asks the camera to autofocus.
        controller.get().findViewById(R.id.layout).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        File folder = new File(Environment.getExternalStorageDirectory(), "Platon/Foto");
        folder.getParentFile().mkdirs();
        folder.createNewFile(); // a file where the folder goes: the photo cannot be written
        // The failed save still finishes the activity, but with RESULT_CANCELED, so the list gets
        // no photo.
        controller.get().onPictureTaken(photo(), camera);
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }
}

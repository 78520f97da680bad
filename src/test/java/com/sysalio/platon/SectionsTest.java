/*
 * Exercises the section list under Robolectric through its add, edit and delete dialogs. The
 * helpers read the latest dialog's views in layout order and press its AlertDialog buttons, idling
 * the looper after each press so the list and database update before the assertions. The list
 * shows each section as its name line and a student count, and gains an unassigned-students row
 * only when a deleted section leaves students behind. The section codes are checked against
 * DatabaseHelper, whose code array has one entry besides the sections.
 */
package com.sysalio.platon;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sysalio.platon.fragment.SectionListFragment;
import com.sysalio.platon.ui.FragmentChangeActivity;
import com.sysalio.platon.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sections (SectionListFragment from Home "şubeler"), on sections and students entered here. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    static <T extends View> List<T> dialogViews(Class<T> type) {
        return AppDriver.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    /**
     * Idles after the press so the dialog's database work and the list refresh are done before the
     * caller reads anything.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppDriver.idle();
    }

    static View row(AppDriver app, int i) {
        // Rows are read from the fragment shown now, so the caller must be on a list screen.
        return ((ListFragment) app.current()).getListView().getChildAt(i);
    }

    /** A finger held on the view past the long-press time, then lifted, through the screen's window. */
    static void holdAndLift(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Pressed 5 pixels inside the view's top-left corner, so the touch lands on the view and
        // not on its neighbour.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // Advances the main looper past twice the long-press timeout so the long-press callback
        // fires before the finger is lifted.
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        AppDriver.idle();
    }

    /** On a list screen: the add button's dialog, with the spinners' positions. */
    static void addSection(AppDriver app, int grade, int letter, boolean course) {
        app.click(R.id.btnekle);
        // Grade position 0 is the prompt: position 4 gives 5th grade and 5 gives 6th; for letters,
        // 1 gives A and 2 gives B.
        dialogViews(Spinner.class).get(0).setSelection(grade);
        dialogViews(Spinner.class).get(1).setSelection(letter);
        dialogViews(CheckBox.class).get(0).setChecked(course);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** On a section's student list: the add button's dialog. */
    static void addStudent(AppDriver app, String number, String name, String tc) {
        app.click(R.id.btnekle);
        List<EditText> fields = dialogViews(EditText.class);
        // The fields follow the dialog's layout order: school number, name, then TC number.
        fields.get(0).setText(number);
        fields.get(1).setText(name);
        fields.get(2).setText(tc);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void sectionsAreListedAddedEditedAndDeleted() throws Exception {
        AppDriver app = new AppDriver();
        app.click(R.id.btnsubeler);
        // A course section: it is listed with the prefix "Kurs", as "Kurs 5. Sınıf / A Şubesi".
        addSection(app, 4, 1, true);
        addSection(app, 5, 2, false);
        // Row 1 is the course section, since the list put the 6th-grade section first; this opens
        // its student list.
        row(app, 1).performClick();
        AppDriver.idle();
        addStudent(app, "101", "Ali Yılmaz", "12345678901");
        app.activity.onBackPressed();
        AppDriver.idle();
        assertEquals(Arrays.asList("6. Sınıf / B Şubesi", "0 Öğrenci"), AppDriver.texts(row(app, 0)));
        assertEquals(Arrays.asList("Kurs 5. Sınıf / A Şubesi", "1 Öğrenci"), AppDriver.texts(row(app, 1)));

        // Long press opens the edit dialog; its first field is the section code.
        row(app, 1).performLongClick();
        dialogViews(EditText.class).get(0).setText("501");
        dialogViews(CheckBox.class).get(0).setChecked(false);
        press(AlertDialog.BUTTON_POSITIVE);
        // With the course flag cleared, the section now comes first in the list, and its student
        // is still counted.
        assertEquals(Arrays.asList("5. Sınıf / A Şubesi", "1 Öğrenci"), AppDriver.texts(row(app, 0)));
        DatabaseHelper db = new DatabaseHelper(app.activity);
        assertEquals("5. Sınıf / A Şubesi", db.getBranchName("501"));
        // Changing the code moves the student along with it, to section 501.
        assertEquals("501", db.getEffectiveBranch("101"));

        row(app, 0).performLongClick();
        // In the edit dialog the negative button deletes, but only after the confirmation below.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Emin misiniz?", AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("6. Sınıf / B Şubesi", "0 Öğrenci"), AppDriver.texts(row(app, 0)));
        // The deleted section's student is kept and listed in the unassigned row.
        assertEquals(Arrays.asList("Şubesiz Öğrenciler", "1 Öğrenci"), AppDriver.texts(row(app, 1)));
        assertEquals(2, ((ListFragment) app.current()).getListAdapter().getCount());
        // A student without a section has the effective section "0".
        assertEquals("0", db.getEffectiveBranch("101"));
        // Grade evaluation lists the sections alone, without the unassigned students' row.
        app.activity.switchFragment(SectionListFragment.newInstance(FragmentChangeActivity.homeId), true);
        AppDriver.idle();
        assertEquals(1, ((ListFragment) app.current()).getListAdapter().getCount());
    }

    @Test
    public void editRefusesATakenOrShortCodeWithItsOwnMessage() throws Exception {
        AppDriver app = new AppDriver();
        // Opens the section list from the options menu, not from the home button.
        app.menu(R.id.menu_ogrenciler);
        addSection(app, 1, 1, false);
        addSection(app, 1, 2, false);
        addSection(app, 0, 3, false); // a section letter without a grade
        // No section is added without a grade.
        assertEquals("Şube seçilmedi", ShadowToast.getTextOfLatestToast());
        // The array holds one entry besides the sections (see the last line), so index 2 is a code
        // already used by one of the two sections.
        String taken = new DatabaseHelper(app.activity).getBranchCodes()[2];
        holdAndLift(row(app, 0)); // the edit dialog opens and the list stays
        assertTrue(app.current() instanceof SectionListFragment);
        dialogViews(EditText.class).get(0).setText(taken);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bu şube kodu zaten mevcut", ShadowToast.getTextOfLatestToast());
        row(app, 0).performLongClick();
        // Two digits is too short a code.
        dialogViews(EditText.class).get(0).setText("12");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Şube kodu yeterli uzunlukta değil", ShadowToast.getTextOfLatestToast());
        // Still two sections: the grade-less add and both refused edits changed nothing.
        assertEquals(2, new DatabaseHelper(app.activity).getBranchCodes().length - 1);
    }
}

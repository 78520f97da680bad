/*
 * Checks Home's navigation through AppDriver: Home's buttons and menu items put the expected
 * fragment into content_frame or start the settings activity, the shown fragment survives a
 * recreate, and the exam pickers hand the chosen exam's code, lesson code and database id to
 * ExamActionsFragment.
 */
package com.sysalio.platon;

import android.support.v4.app.Fragment;

import com.sysalio.platon.fragment.ExamActionsFragment;
import com.sysalio.platon.fragment.ExamTypeFragment;
import com.sysalio.platon.fragment.ExcelImportFragment;
import com.sysalio.platon.fragment.SectionListFragment;
import com.sysalio.platon.fragment.StudentAddFragment;
import com.sysalio.platon.ui.Ayarlar;
import com.sysalio.platon.ui.FragmentChangeActivity;
import com.sysalio.platon.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeButtonsOpenTheirScreens() {
        AppDriver app = new AppDriver();
        // The decor view is searched rather than the content frame, so the action bar's title is
        // among the texts found.
        assertTrue(AppDriver.texts(app.activity.getWindow().getDecorView()).contains("Platon"));
        assertTrue(app.click(R.id.btnsinavlar) instanceof ExamTypeFragment);
        // Going back returns to Home before each next click, because the following buttons are
        // found on Home.
        app.activity.onBackPressed();
        Fragment sections = app.click(R.id.btnsubeler);
        assertTrue(sections instanceof SectionListFragment);
        assertEquals(5, sections.getArguments().getInt("durum"));
        app.activity.onBackPressed();
        assertTrue(app.click(R.id.btnveriekle) instanceof StudentAddFragment);
    }

    @Test
    public void menuOpensSectionsImportAndSettings() {
        AppDriver app = new AppDriver();
        assertTrue(app.menu(R.id.menu_ogrenciler) instanceof SectionListFragment);
        assertTrue(app.menu(R.id.menu_veri) instanceof ExcelImportFragment);
        app.menu(R.id.menu_ayarlar);
        // Settings is a separate activity, so it is checked through the shadow's record of started
        // intents rather than through the fragment manager.
        assertEquals(Ayarlar.class.getName(),
                shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shownScreenStaysWhenTheActivityIsRecreated() {
        // Drives the controller directly, then reads the fragment from the recreated activity's
        // own fragment manager, since recreate replaces the activity.
        ActivityController<FragmentChangeActivity> controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_ogrenciler);
        AppDriver.idle();
        controller.recreate(); // the device is turned
        AppDriver.idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SectionListFragment);
    }

    @Test
    public void examPickersReachTheChosenExam() throws Exception {
        AppDriver app = new AppDriver();
        Fragment exam = app.openExam(R.id.btnzuper, R.id.btn8, R.id.btnDin, R.id.btn7);
        assertTrue(exam instanceof ExamActionsFragment);
        assertEquals("2018D8107", exam.getArguments().getString("sinavkodu"));
        assertEquals(6, exam.getArguments().getInt("derskodu")); // Din Kültürü in dersler
        // The id is read from the database the app wrote and compared as a string, because the
        // fragment's argument holds it as text.
        int id = new DatabaseHelper(app.activity).getExamId("2018D8107");
        assertEquals(id + "", exam.getArguments().getString("sinavid"));
    }
}

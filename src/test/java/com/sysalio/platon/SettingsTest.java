/*
 * Drives the settings screen (Ayarlar) through AppDriver under Robolectric and checks through
 * DatabaseHelper that the two SMS switches, their message templates and the two sync switches are
 * stored and shown again. openSettings picks the menu item and builds Ayarlar from the intent that
 * click started, so each call needs its own menu click. template fills whichever alert dialog
 * Robolectric saw last, so it must follow the click that opens a template dialog.
 */
package com.sysalio.platon;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sysalio.platon.ui.Ayarlar;
import com.sysalio.platon.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Ayarlar openSettings(AppDriver app) {
        app.menu(R.id.menu_ayarlar);
        // getNextStartedActivity takes the intent the menu click queued, and setup() runs Ayarlar
        // through create, start and resume, so the returned screen is ready for clicks.
        return Robolectric.buildActivity(Ayarlar.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
    }

    /** Types the template into the open template dialog and presses Tamam. */
    static void template(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the first EditText under the dialog's window gets the text, so a dialog with more
        // fields would fill just that one.
        AppDriver.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        AppDriver.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void switchesAndTemplatesAreStoredInAyarlar() throws Exception {
        AppDriver app = new AppDriver();
        Ayarlar settings = openSettings(app);
        DatabaseHelper db = new DatabaseHelper(settings);
        // Turning the note SMS switch on opens the template dialog that the next template call
        // fills; the behaviour switch below works the same way.
        AppDriver.click(settings.findViewById(R.id.notsms));
        template("Sayın veli, #n #l dersinde #s sınavından #p aldı.");
        AppDriver.click(settings.findViewById(R.id.davranissms));
        template("#n #s sınıfında #l dersinde #b");
        AppDriver.click(settings.findViewById(R.id.notesitle));
        AppDriver.click(settings.findViewById(R.id.davranisesitle));
        assertTrue(db.isNoteSmsEnabled() && db.isBehaviourSmsEnabled() && db.isSyncGradesEnabled() && db.isSyncBehaviourEnabled());
        assertEquals("Sayın veli, #n #l dersinde #s sınavından #p aldı.", db.getNoteSmsTemplate());
        assertEquals("#n #s sınıfında #l dersinde #b", db.getBehaviourSmsTemplate());

        // a template of 3 characters or fewer is not saved; the switch stays on
        AppDriver.click(settings.findViewById(R.id.notsms));
        // This first click turns the switch off; the next click turns it on again and shows the
        // dialog prefilled with the stored template, which the assertion after it reads.
        assertFalse(db.isNoteSmsEnabled());
        AppDriver.click(settings.findViewById(R.id.notsms));
        assertEquals("Sayın veli, #n #l dersinde #s sınavından #p aldı.",
                AppDriver.views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).get(0).getText().toString());
        // With its spaces this text is four characters long, so its rejection shows that the
        // length limit counts it without the surrounding spaces.
        template(" #p ");
        assertEquals("Sayın veli, #n #l dersinde #s sınavından #p aldı.", db.getNoteSmsTemplate());
        AppDriver.click(settings.findViewById(R.id.davranissms));
        // The behaviour switch is left off, which the reopened screen must show unchecked.
        assertFalse(db.isBehaviourSmsEnabled());

        // opened again, the screen shows the stored switches
        Ayarlar again = openSettings(app);
        assertTrue(((CheckBox) again.findViewById(R.id.notsms)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.davranissms)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.notesitle)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.davranisesitle)).isChecked());
    }
}

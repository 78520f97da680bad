package com.sysalio.platon;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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
        return Robolectric.buildActivity(Ayarlar.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
    }

    static void click(View view) {
        view.performClick();
        AppDriver.idle();
    }

    /** The first view of this class under root, whose text is text when text is not null. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Types the template into the open template dialog and presses Tamam. */
    static void template(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(text);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void switchesAndTemplatesAreStoredInAyarlar() throws Exception {
        AppDriver app = new AppDriver();
        Ayarlar settings = openSettings(app);
        DatabaseHelper db = new DatabaseHelper(settings);
        click(settings.findViewById(R.id.notsms));
        template("Sayın veli, #n #l dersinde #s sınavından #p aldı.");
        click(settings.findViewById(R.id.davranissms));
        template("#n #s sınıfında #l dersinde #b");
        click(settings.findViewById(R.id.notesitle));
        click(settings.findViewById(R.id.davranisesitle));
        assertTrue(db.isNoteSmsEnabled() && db.isBehaviourSmsEnabled() && db.isSyncGradesEnabled() && db.isSyncBehaviourEnabled());
        assertEquals("Sayın veli, #n #l dersinde #s sınavından #p aldı.", db.getNoteSmsTemplate());
        assertEquals("#n #s sınıfında #l dersinde #b", db.getBehaviourSmsTemplate());

        // a template of 3 characters or fewer is not saved; the switch stays on
        click(settings.findViewById(R.id.notsms));
        assertFalse(db.isNoteSmsEnabled());
        click(settings.findViewById(R.id.notsms));
        assertEquals("Sayın veli, #n #l dersinde #s sınavından #p aldı.",
                find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class, null).getText().toString());
        template(" #p ");
        assertEquals("Sayın veli, #n #l dersinde #s sınavından #p aldı.", db.getNoteSmsTemplate());
        click(settings.findViewById(R.id.davranissms));
        assertFalse(db.isBehaviourSmsEnabled());

        // opened again, the screen shows the stored switches
        Ayarlar again = openSettings(app);
        assertTrue(((CheckBox) again.findViewById(R.id.notsms)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.davranissms)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.notesitle)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.davranisesitle)).isChecked());
    }
}

package com.sysalio.platon;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysalio.platon.ui.FragmentChangeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app from its launcher as a user does, for the tests of each job. */
public class AppDriver {
    private final ActivityController<FragmentChangeActivity> controller;
    public FragmentChangeActivity activity;

    public AppDriver() {
        // FileProvider keeps each authority's roots in a static cache: forget those of an earlier
        // test, whose external storage folder is gone.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Recreates the activity as turning the device does; activity is then the new one. */
    public void rotate() {
        activity = controller.recreate().get();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Fragment current() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks the view with this id on the current screen and lets the app react. */
    public Fragment click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
        return current();
    }

    public Fragment menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
        return current();
    }

    /** From Home through the exam pickers: series, class, lesson and exam number buttons. */
    public Fragment openExam(int series, int grade, int lesson, int number) {
        click(R.id.btnsinavlar);
        click(series);
        click(grade);
        click(lesson);
        return click(number);
    }

    /** Clicks the view and lets the app react. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** The views of this class under view, in layout order. */
    public static <T> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The texts of the shown TextViews under view (buttons and the action bar's title among them). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

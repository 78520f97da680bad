/*
 * Launches the home activity through AppDriver with native graphics, prints the texts its window
 * shows, then lays the window out at a fixed 480 by 800 pixels and saves a PNG drawing of it under
 * target.
 */
package com.sysalio.platon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sysalio.platon.ui.FragmentChangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (mvn -q test -Dtest=Start): prints what the home screen
 * shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        FragmentChangeActivity activity = new AppDriver().activity;
        View screen = activity.getWindow().getDecorView();
        System.out.println("Platon shows: " + AppDriver.texts(screen));
        // Measure and layout must both run before draw, or the views keep no size and the bitmap
        // stays empty; EXACTLY makes the window match the bitmap's 480 by 800.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}

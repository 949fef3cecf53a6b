/*
 * Starts MainActivity fully and waits until the bus-times list has rows. It then prints the
 * visible text of the view tree and renders the decor view into a PNG file. Native graphics mode
 * makes the drawing produce real pixels.
 */
package com.tapadoo.mydublinbus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tapadoo.mydublinbus.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (not part of `mvn test`): stub servers on 127.0.0.1, BusApplication boots, MainActivity
 * resumes and loads its first saved screen; prints what the screen shows and writes target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        // setup runs create, start and resume, so the first screen begins loading.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Loading is asynchronous. Waiting for child views, not only adapter items, means rows are
        // laid out before printing and drawing.
        TestSupport.waitUntil(() -> {
            ListView times = root.findViewById(R.id.busTimesList);
            return times != null && times.getChildCount() > 0;
        });
        System.out.println("---- What the screen shows ----");
        print(root);
        // The bitmap matches the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Skips views that are hidden or wholly off screen, together with their children, so only
        // what a user would see is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Any TextView subclass, such as a button label, prints too. Empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Boots the launcher screen under Robolectric with native graphics and collects the texts of its
 * visible text views. It then renders the screen at 480×800 into a PNG and checks that the Google
 * button and at least one text are shown. The text walk runs before any layout; the drawing
 * depends on the explicit measure and layout that follow it.
 */
package com.priritra.mobilegateway.driveapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.ui.activities.SsoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: boots the app as Android does (manifest application, then the launcher
 * activity), prints the texts that its screen shows and saves a PNG of it in target/.
 */
@RunWith(DriveTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void launcherShowsTheSignInScreen() throws Exception {
        // setup() takes the activity through create, start and resume until it is visible, so
        // isShown can be true for its views.
        SsoLoginActivity activity = Robolectric.buildActivity(SsoLoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Launcher screen " + activity.getClass().getSimpleName() + " shows: " + texts);
        // Both specs are EXACTLY, so the decor view takes exactly 480 by 800 pixels, the size of
        // the bitmap it is drawn into below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory comes from the screenshot.dir system property, default target; it must
        // already exist, or FileOutputStream throws.
        File png = new File(System.getProperty("screenshot.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(activity.findViewById(R.id.google_button).isShown());
        assertTrue(texts.size() > 0);
    }

    private static void collect(View view, List<String> texts) {
        // Button is a TextView subclass, so button labels count too; isShown skips hidden views
        // and views inside hidden parents.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Starts the app from the package's launch intent, waits once for posted work, then gathers the
 * texts of every visible text view on the window. It checks for the start label, an "About us"
 * entry and a text beginning "Ad banner". Finally it draws the whole window into a bitmap and
 * writes it as a PNG under target.
 */
package com.valbelor.xtreamplay;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbelor.xtreamplay.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the manifest's launcher activity, prints the texts its
 * first screen shows and saves a picture of it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends ProviderTestCase {

    @Test
    public void launcherShowsMainScreen() throws Exception {
        // Building from the launch intent keeps the manifest's launcher action and category on the
        // intent, as a tap on the home screen would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = (MainActivity) start(MainActivity.class, launch);
        // An always-true condition makes waitFor idle the main looper once, so work posted during
        // setup runs before the views are read.
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Main screen shows: " + texts);
        assertTrue(texts.contains(context.getString(R.string.main_start)));
        assertTrue(texts.contains("About us"));
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("Ad banner")));

        // The bitmap takes the decor view's laid-out size, set by the configured 360x640dp screen
        // at xhdpi (720x1280 pixels); native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Writing throws if no target directory exists under the working directory.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk in child order; a view that is not VISIBLE is skipped with its whole
     * subtree, so hidden parts of the screen add no texts.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

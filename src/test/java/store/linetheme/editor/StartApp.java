/*
 * Launches the app with AppDriver.start, prints the title and each non-empty text in the
 * frame_container fragment's views depth first, then draws the decor view into an ARGB_8888 bitmap
 * and writes it out as PNG. Native graphics mode lets the draw produce real pixels.
 */
package store.linetheme.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): launches Start_activity as the launcher
 * would, follows the splash into MainActivity, prints what it shows and saves a screenshot to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.start().get();
        System.out.println("Title: " + main.getTitle());
        System.out.println("Home page:");
        print(main.getFragmentManager().findFragmentById(R.id.frame_container).getView());

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory; without a target folder FileOutputStream
        // throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void print(View view) {
        // A TextView with empty text is skipped, and a view that is neither TextView nor ViewGroup
        // prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package belvira.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import belvira.RasterException;
import belvira.controls.RasterImageViewer;

/**
 * Runs the README's example under Robolectric, the Android host here, and prints what the viewer holds:
 * mvn -B -q test -Dtest=ExampleRun -Dimage=path/to/image.png
 * It is not a test and is left out of the default run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() {
        Intent intent = new Intent().putExtra(ExampleActivity.EXTRA_IMAGE_PATH, System.getProperty("image"));
        try {
            RasterImageViewer viewer = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get().getViewer();
            // Runs work posted to the main looper during setup before the viewer is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(describe(viewer));
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The RasterException may arrive wrapped by activity setup, so the cause chain is
            // walked.
            while (cause != null && !(cause instanceof RasterException)) {
                cause = cause.getCause();
            }
            if (cause == null) {
                // Any failure not caused by a RasterException is rethrown and fails the run.
                throw e;
            }
            System.out.println("The viewer refused: " + cause.getMessage());
        }
    }

    static String describe(RasterImageViewer viewer) {
        // The int casts drop any fractional part of the image size.
        return "image " + (int) viewer.getImageSize().getWidth() + "x" + (int) viewer.getImageSize().getHeight()
                + ", size mode " + viewer.getSizeMode()
                + ", scale factor " + viewer.getCurrentScaleFactor()
                + ", scroll range " + viewer.getScrollRange().getWidth() + "x" + viewer.getScrollRange().getHeight();
    }
}

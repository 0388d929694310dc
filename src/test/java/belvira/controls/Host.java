package belvira.controls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

/** Test helper: puts a viewer on screen at a known size, as an app's layout would. */
final class Host {

    static Activity activity() {
        // Goes through create, start and resume, so the activity can take a content view.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static <T extends ImageViewer> T show(T viewer, int width, int height) {
        // The viewer must have been built on an Activity from activity(), or this cast fails.
        Activity activity = (Activity) viewer.getContext();
        FrameLayout root = new FrameLayout(activity);
        root.addView(viewer, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        // Runs the posted layout, so the viewer has its size before the test reads it.
        idle();
        return viewer;
    }

    static void idle() {
        // Runs every task queued on the main looper, such as layout and posted work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets one color, so a test can tell the image from the background.
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Draws the viewer as the screen would and returns the pixels. */
    static Bitmap draw(ImageViewer viewer) {
        // Flushes pending layout first. The viewer must have a nonzero size, or createBitmap
        // throws IllegalArgumentException.
        idle();
        Bitmap screen = Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888);
        viewer.draw(new Canvas(screen));
        return screen;
    }
}

/*
 * Writes an 800x400 red PNG to a temporary file, passes its path to ExampleActivity in an intent,
 * builds the activity under Robolectric with native graphics, and checks the viewer it exposes:
 * the full image width, FIT mode, and the scale and scroll range that fitting gives.
 */
package belvira.example;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import belvira.BasicUnlocked;
import belvira.controls.ImageViewerSizeMode;
import belvira.controls.RasterImageViewer;

/** The README's example, behind the test helper's unlock: it shows the PNG at the FIT scale. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleActivityTest {

    /**
     * JUnit applies this rule around each test method, so the whole activity build runs inside it.
     */
    @Rule
    public final BasicUnlocked basic = new BasicUnlocked();

    @Test
    public void showsThePngFitted() throws IOException {
        File png = File.createTempFile("example", ".png");
        Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored; the stream closes before
            // the activity reads the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra(ExampleActivity.EXTRA_IMAGE_PATH, png.getPath());

        RasterImageViewer viewer = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get().getViewer();

        assertEquals(800, viewer.getImage().getImageWidth());
        assertEquals(ImageViewerSizeMode.FIT, viewer.getSizeMode());
        // Robolectric's screen is 320 pixels wide: 800 fit into 320
        assertEquals(320, viewer.getWidth());
        // The 800-pixel image shown in 320 pixels gives 320 / 800 = 0.4.
        assertEquals(0.4f, viewer.getCurrentScaleFactor(), 0.001);
        // The fitted image is no wider than the view, so there is nothing to scroll horizontally.
        assertEquals(0, viewer.getScrollRange().getWidth());
    }
}

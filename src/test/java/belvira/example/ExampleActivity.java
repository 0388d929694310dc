package belvira.example;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import belvira.controls.ImageViewerSizeMode;
import belvira.controls.RasterImageViewer;

/** The README's example: an app's Activity that shows an image file in a RasterImageViewer, fitted to the screen. */
public class ExampleActivity extends Activity {
    public static final String EXTRA_IMAGE_PATH = "image";

    private RasterImageViewer viewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewer = new RasterImageViewer(this);
        setContentView(viewer);
        // decodeFile returns null when the path is absent or cannot be decoded.
        viewer.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_IMAGE_PATH)));
        // FIT sizes the image to the viewer.
        viewer.setSizeMode(ImageViewerSizeMode.FIT);
    }

    public RasterImageViewer getViewer() {
        return viewer;
    }
}

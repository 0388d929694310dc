/*
 * Runs RasterImageViewer with the basic features unlocked, in a host sized 100 by 100, and checks
 * how it keeps a RasterImage and the bitmap it shows in step. A bitmap set on the viewer is
 * converted into an image. An image set on it is converted into a bitmap bounded by the maximum
 * conversion size, and each replacement disposes the image it drops unless auto-free is off.
 * LINK_IMAGE options make image and bitmap share one Bitmap instead of copying, and a change event
 * from the image refreshes the view. The last test drives RasterImageConverter directly.
 */
package belvira.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import belvira.BasicUnlocked;
import belvira.RasterImage;
import belvira.RasterImageChangedEvent;
import belvira.RasterImageChangedFlags;
import belvira.converters.ConvertFromImageData;
import belvira.converters.ConvertFromImageOptions;
import belvira.converters.ConvertToImageData;
import belvira.converters.ConvertToImageOptions;
import belvira.converters.RasterImageConverter;

@RunWith(RobolectricTestRunner.class)
public class RasterImageViewerTest {

    /**
     * Unlocks the guarded calls for every test here; LicenceTest shows them throwing without it.
     */
    @Rule
    public final BasicUnlocked basic = new BasicUnlocked();

    private RasterImageViewer viewer;

    @Before
    public void showViewer() {
        // Each test gets a fresh viewer, shown by Host at 100 by 100.
        viewer = Host.show(new RasterImageViewer(Host.activity()), 100, 100);
    }

    @Test
    public void setImageBitmapMakesTheRasterImage() {
        Bitmap bitmap = Host.bitmap(40, 20, Color.RED);
        // The bitmap density becomes the image DPI in both directions.
        bitmap.setDensity(200);
        viewer.setImageBitmap(bitmap);
        RasterImage first = viewer.getImage();
        assertEquals(40, first.getImageWidth());
        assertEquals(20, first.getImageHeight());
        assertEquals(200, viewer.getImageDpiX());
        assertEquals(200, viewer.getImageDpiY());

        bitmap = Host.bitmap(30, 10, Color.RED);
        // With DENSITY_NONE there is no density to copy, so the DPI falls back to 96.
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        viewer.setImageBitmap(bitmap);
        assertEquals(96, viewer.getImageDpiX());
        // Setting the second bitmap disposed the image made from the first.
        assertTrue(first.isDisposed());

        // updateImageFromBitmap remakes the image from the bitmap shown
        RasterImage second = viewer.getImage();
        viewer.updateImageFromBitmap();
        // A new image replaces the old one, which is disposed, and it takes the current bitmap's
        // width of 30.
        assertNotSame(second, viewer.getImage());
        assertEquals(30, viewer.getImage().getImageWidth());
        assertTrue(second.isDisposed());

        // with LINK_IMAGE too the old image is freed; the new one links the bitmap, takes its DPI and reports its changes
        viewer.setConvertFromImageOptions(ConvertFromImageOptions.LINK_IMAGE.getValue());
        RasterImage third = viewer.getImage();
        // Changed before the update, so the new linked image has to read 150 from the bitmap
        // rather than keep 96.
        bitmap.setDensity(150);
        viewer.updateImageFromBitmap();
        assertTrue(third.isDisposed());
        RasterImage linked = viewer.getImage();
        // The linked image holds this very bitmap, not a copy.
        assertSame(bitmap, RasterImageConverter.getLinkedImage(linked));
        assertEquals(150, viewer.getImageDpiX());
        List<Object> shown = new ArrayList<>();
        viewer.addImageBitmapChangedListener(shown::add);
        // A DATA change on the linked image must reach the viewer's bitmap-changed listeners.
        linked.onChanged(new RasterImageChangedEvent(linked, RasterImageChangedFlags.DATA));
        assertFalse(shown.isEmpty());
    }

    @Test
    public void setImageConvertsWithinTheMaximumAndFreesTheOldImage() {
        List<Object> changes = new ArrayList<>();
        viewer.addImageChangedListener(changes::add);
        // With a 100 by 100 cap the 400 by 200 image scales by min(100/400, 100/200) = 0.25 to 100
        // by 50, keeping its aspect.
        viewer.setMaximumImageConversionWidth(100);
        viewer.setMaximumImageConversionHeight(100);
        RasterImage first = image(400, 200);

        viewer.setImage(first);

        assertSame(first, viewer.getImage());
        assertEquals(100, viewer.getImageBitmap().getWidth());
        assertEquals(50, viewer.getImageBitmap().getHeight());
        // getImageSize reports the image's own 400 by 200, not the reduced bitmap.
        ImageViewerTest.assertSize(400, 200, viewer.getImageSize());
        // Each setImage raises one image-changed event.
        assertEquals(1, changes.size());

        RasterImage second = image(10, 10);
        viewer.setImage(second);
        assertTrue(first.isDisposed());
        // With auto-free off, the third setImage leaves second alive; the three setImage calls
        // give three events.
        viewer.setAutoFreeImages(false);
        viewer.setImage(image(10, 10));
        assertFalse(second.isDisposed());
        assertEquals(3, changes.size());
    }

    /**
     * Native graphics mode lets eraseColor and getPixel below act on real pixel data.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChangeReportedByTheImageRefreshesTheView() {
        RasterImage image = image(40, 20);
        // With LINK_IMAGE the viewer shows the image's own linked bitmap instead of a converted
        // copy.
        viewer.setConvertToImageOptions(ConvertToImageOptions.LINK_IMAGE.getValue());
        viewer.setImage(image);
        Bitmap own = RasterImageConverter.getLinkedImage(image);
        assertSame(own, viewer.getImageBitmap());
        own.eraseColor(Color.GREEN);
        image.onChanged(new RasterImageChangedEvent(image, RasterImageChangedFlags.DATA));
        // While linked, a DATA change keeps the same bitmap object on show.
        assertSame(own, viewer.getImageBitmap());

        // without LINK_IMAGE the view shows a fresh conversion
        viewer.setConvertToImageOptions(ConvertToImageOptions.NONE.getValue());
        // The options now lack LINK_IMAGE, so this DATA change makes the view convert again into a
        // new bitmap.
        image.onChanged(new RasterImageChangedEvent(image, RasterImageChangedFlags.DATA));
        Bitmap shown = viewer.getImageBitmap();
        assertNotSame(own, shown);
        own.eraseColor(Color.BLUE);
        // A NONE change does not reconvert, so the shown bitmap stays and still holds green even
        // though the linked one is now blue.
        image.onChanged(new RasterImageChangedEvent(image, RasterImageChangedFlags.NONE));
        assertSame(shown, viewer.getImageBitmap());
        assertEquals(Color.GREEN, shown.getPixel(0, 0));
        // Only a DATA change picks up the blue pixels.
        image.onChanged(new RasterImageChangedEvent(image, RasterImageChangedFlags.DATA));
        assertEquals(Color.BLUE, viewer.getImageBitmap().getPixel(0, 0));
        ImageViewerTest.assertSize(40, 20, viewer.getImageSize());
    }

    @Test
    public void convertersLinkOrCopy() {
        Bitmap bitmap = Host.bitmap(400, 200, Color.RED);
        ConvertFromImageData from = new ConvertFromImageData();
        // Without options the converter copies the bitmap, and the copy's X resolution is the
        // bitmap density.
        RasterImage copy = RasterImageConverter.convertFromBitmap(bitmap, from);
        assertNotSame(bitmap, RasterImageConverter.getLinkedImage(copy));
        assertEquals(bitmap.getDensity(), copy.getXResolution());
        from.setOptions(ConvertFromImageOptions.LINK_IMAGE.getValue());
        RasterImage linked = RasterImageConverter.convertFromBitmap(bitmap, from);
        assertSame(bitmap, RasterImageConverter.getLinkedImage(linked));

        ConvertToImageData to = new ConvertToImageData();
        to.setMaximumWidth(50);
        to.setMaximumHeight(1000);
        // A width cap of 50 against 400 by 200 gives a scale of 0.125, hence 50 by 25; the height
        // cap of 1000 does not bind.
        Bitmap small = RasterImageConverter.convertToBitmap(linked, to);
        assertEquals(50, small.getWidth());
        assertEquals(25, small.getHeight());
        to.setMaximumWidth(1000);
        // Both caps exceed the image, so the full 400 width comes back, still as a new bitmap
        // because to lacks LINK_IMAGE.
        Bitmap whole = RasterImageConverter.convertToBitmap(linked, to);
        assertNotSame(bitmap, whole);
        assertEquals(400, whole.getWidth());
        to.setOptions(ConvertToImageOptions.LINK_IMAGE.getValue());
        // LINK_IMAGE on both conversions hands back the original bitmap.
        assertSame(bitmap, RasterImageConverter.convertToBitmap(linked, to));

        // The overload taking bare option values acts like the data form: LINK_IMAGE returns the
        // linked bitmap, NONE a full-size copy.
        assertSame(bitmap, RasterImageConverter.convertToBitmap(linked, ConvertToImageOptions.LINK_IMAGE.getValue()));
        Bitmap full = RasterImageConverter.convertToBitmap(linked, ConvertToImageOptions.NONE.getValue());
        assertNotSame(bitmap, full);
        assertEquals(200, full.getHeight());
    }

    /**
     * Makes an unlinked red image of the given size by converting a fresh bitmap with default
     * options.
     */
    private static RasterImage image(int width, int height) {
        return RasterImageConverter.convertFromBitmap(Host.bitmap(width, height, Color.RED), new ConvertFromImageData());
    }
}

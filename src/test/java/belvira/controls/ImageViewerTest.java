/*
 * Checks the ImageViewer under Robolectric against numbers worked out from a 100 × 100 control.
 * Each test starts from a fresh viewer laid out through Host, with BASIC unlocked by the rule. It
 * loads a solid bitmap and checks scaling, scrolling, coordinate conversion, transforms, events,
 * drawing and reset options. The tests that read screen pixels run in native graphics mode so the
 * drawn pixels can be sampled. The private helpers at the end decode reset bits, set size modes
 * and find property events, and the static helpers compare sizes and points within a tolerance.
 */
package belvira.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import belvira.BasicUnlocked;
import belvira.LeadSizeF;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /**
     * Float tolerance for scale factors, sizes and converted coordinates.
     */
    private static final float DELTA = 0.001f;

    /**
     * Adds BASIC to RasterSupport's unlocked set before each test and clears the set after, since
     * RasterSupport otherwise reports every type locked.
     */
    @Rule
    public final BasicUnlocked basic = new BasicUnlocked();

    private ImageViewer viewer;

    @Before
    public void showViewer() {
        // Every test's expected numbers assume this 100 × 100 size.
        viewer = Host.show(new ImageViewer(Host.activity()), 100, 100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsBitmapThroughTheBoxMatrix() {
        List<Object> changes = new ArrayList<>();
        // Collects image bitmap changed events so the test can check that one image raises exactly
        // one.
        viewer.addImageBitmapChangedListener(changes::add);
        Bitmap bitmap = Host.bitmap(40, 20, Color.RED);
        // Paints the right half (x 20 to 39) blue, so the left and right halves can be told apart
        // on screen and reversal can be seen.
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }

        viewer.setImageBitmap(bitmap);

        assertTrue(viewer.hasImage());
        assertSame(bitmap, viewer.getImageBitmap());
        assertSize(40, 20, viewer.getImageSize());
        assertEquals(1, changes.size());
        Bitmap screen = Host.draw(viewer);
        // centred: the image stands at (30, 40)-(70, 60)
        assertEquals(Color.RED, screen.getPixel(35, 50));
        // Control x 65 is image x 35 in the blue half. Control x 35 is image x 5 in the red half.
        assertEquals(Color.BLUE, screen.getPixel(65, 50));
        // Left of the image box nothing is drawn, so the pixel stays transparent 0.
        assertEquals(0, screen.getPixel(10, 50));

        viewer.setReverse(true);
        screen = Host.draw(viewer);
        // Reverse mirrors the image horizontally within its box, so the colours sampled at x 35
        // and x 65 swap.
        assertEquals(Color.BLUE, screen.getPixel(35, 50));
        assertEquals(Color.RED, screen.getPixel(65, 50));

        // in a wrap_content layout the viewer measures its children and shows the image where it says
        ImageViewer wrapped = Host.show(new ImageViewer(Host.activity()), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrapped.setImageBitmap(bitmap);
        screen = Host.draw(wrapped);
        // The box position is not known in advance here, so it is read from the viewer and sampled
        // 5 pixels inside its top-left corner.
        RectF shown = wrapped.imageControlRectangle(false);
        assertEquals(Color.RED, screen.getPixel((int) shown.left + 5, (int) shown.top + 5));
    }

    @Test
    public void sizeModesScaleTheImageToTheControl() {
        // A 200 × 50 image in the 100 × 100 control. FIT, FIT_ALWAYS and FIT_WIDTH give 100/200 =
        // 0.5, FIT_HEIGHT gives 100/50 = 2, and STRETCH takes each axis separately.
        viewer.setImageBitmap(Host.bitmap(200, 50, Color.RED));
        assertScale(1, 1, ImageViewerSizeMode.NONE);
        assertScale(1, 1, ImageViewerSizeMode.ACTUAL_SIZE);
        assertScale(0.5f, 0.5f, ImageViewerSizeMode.FIT);
        assertScale(0.5f, 0.5f, ImageViewerSizeMode.FIT_ALWAYS);
        assertScale(0.5f, 0.5f, ImageViewerSizeMode.FIT_WIDTH);
        assertScale(2, 2, ImageViewerSizeMode.FIT_HEIGHT);
        assertScale(0.5f, 2, ImageViewerSizeMode.STRETCH);
        // After STRETCH left the x and y factors at 0.5 and 2, the single current factor is
        // expected to read 2.
        assertEquals(2, viewer.getCurrentScaleFactor(), DELTA);

        // a small image: FIT keeps it, FIT_ALWAYS enlarges it
        viewer.setImageBitmap(Host.bitmap(40, 20, Color.RED));
        // A 40 × 20 image: FIT leaves a smaller image at 1. FIT_ALWAYS enlarges it by min(100/40,
        // 100/20) = 2.5.
        assertScale(1, 1, ImageViewerSizeMode.FIT);
        assertScale(2.5f, 2.5f, ImageViewerSizeMode.FIT_ALWAYS);

        // the scale factor multiplies the mode's factor
        viewer.setScaleFactor(2);
        // 2 × 2.5 = 5, and setting the scale factor leaves FIT_ALWAYS in place.
        assertEquals(5, viewer.getCurrentScaleFactor(), DELTA);
        assertEquals(ImageViewerSizeMode.FIT_ALWAYS, viewer.getSizeMode());
    }

    @Test
    public void scaleFactorRangeAndSizeModeFollowEachOther() {
        // Zero, a negative, and one value each just below and above the accepted range must all
        // throw.
        for (float refused : new float[] { 0, -1, 0.0009f, 1000.5f }) {
            assertThrows(IllegalArgumentException.class, () -> viewer.setScaleFactor(refused));
        }
        viewer.setScaleFactor(ImageViewer.MAXIMUM_SCALE_FACTOR);
        viewer.setScaleFactor(1);
        // A factor of exactly 1 is reported as ACTUAL_SIZE, and any other accepted factor as NONE.
        assertEquals(ImageViewerSizeMode.ACTUAL_SIZE, viewer.getSizeMode());
        viewer.setScaleFactor(3);
        assertEquals(ImageViewerSizeMode.NONE, viewer.getSizeMode());

        // ACTUAL_SIZE resets the scale factor and says so
        List<PropertyChangeEvent> events = new ArrayList<>();
        viewer.addPropertyChangedListener(events::add);
        viewer.setSizeMode(ImageViewerSizeMode.ACTUAL_SIZE);
        assertEquals(1, viewer.getScaleFactor(), DELTA);
        PropertyChangeEvent scale = find(events, "ScaleFactor");
        assertNotNull(scale);
        // The event carries boxed floats: 3 before the switch to ACTUAL_SIZE and 1 after.
        assertEquals(3f, scale.getOldValue());
        assertEquals(1f, scale.getNewValue());
    }

    @Test
    public void zoomKeepsTheImagePointUnderTheOrigin() {
        // A 200 × 200 image is larger than the control, so the scroll offset applies. Control (30,
        // 40) plus offset (10, 20) is image (40, 60).
        viewer.setImageBitmap(Host.bitmap(200, 200, Color.RED));
        viewer.setScrollOffset(new Point(10, 20));
        PointF origin = new PointF(30, 40);
        PointF imagePoint = viewer.convertPoint(CoordinateType.CONTROL, CoordinateType.IMAGE, origin);
        assertPoint(40, 60, imagePoint);

        // Zooming to 2 about the origin must adjust the scroll so the same image point stays under
        // control (30, 40).
        viewer.zoom(ImageViewerSizeMode.NONE, 2, origin);

        assertEquals(2, viewer.getCurrentScaleFactor(), DELTA);
        assertPoint(30, 40, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, imagePoint));

        // another mode resets the scroll; the factor is clamped to the range
        viewer.zoom(ImageViewerSizeMode.FIT, 5000, null);
        assertEquals(ImageViewer.MAXIMUM_SCALE_FACTOR, viewer.getScaleFactor(), DELTA);
        assertEquals(new Point(0, 0), viewer.getScrollOffset());
    }

    @Test
    public void zoomOriginAndCentreFollowTheAlignment() {
        // A 40 × 20 image centred in the control occupies (30, 40) to (70, 60), so its centre and
        // the default zoom origin are both (50, 50).
        viewer.setImageBitmap(Host.bitmap(40, 20, Color.RED));
        assertPoint(50, 50, viewer.getDefaultZoomOrigin());
        assertPoint(50, 50, viewer.getImageControlCenter());
        viewer.setImageHorizontalAlignment(ControlAlignment.FAR);
        viewer.setImageVerticalAlignment(ControlAlignment.NEAR);
        // the far edge of the image, at the right of the control
        assertPoint(100, 0, viewer.getDefaultZoomOrigin());
        // With FAR horizontally and NEAR vertically, the image box is (60, 0) to (100, 20), so its
        // centre is (80, 10).
        assertPoint(80, 10, viewer.getImageControlCenter());
    }

    @Test
    public void centerAtPointAndZoomToRectWorkFromAScrolledPosition() {
        viewer.setImageBitmap(Host.bitmap(400, 400, Color.RED));
        // With a 400 × 400 image scrolled by (100, 60), the box starts at (-100, -60), so its
        // centre lies at control (100, 140).
        viewer.setScrollOffset(new Point(100, 60));

        viewer.centerAtPoint(viewer.getImageControlCenter());
        // Bringing (100, 140) to the control centre (50, 50) adds (50, 90) to the scroll: (100 +
        // 50, 60 + 90) = (150, 150).
        assertEquals(new Point(150, 150), viewer.getScrollOffset());
        assertPoint(50, 50, viewer.getImageControlCenter());

        viewer.setScrollOffset(new Point(40, 40));
        RectF rect = new RectF(20, 20, 60, 40);
        // Records which image point lies under the rectangle's centre (40, 30) before zooming.
        PointF imageCentre = viewer.convertPoint(CoordinateType.CONTROL, CoordinateType.IMAGE, new PointF(40, 30));
        viewer.zoomToRect(rect);
        assertEquals(ImageViewerSizeMode.NONE, viewer.getSizeMode());
        // zoomToRect switches to NONE, enlarges the 40 × 20 rectangle and moves its centre to the
        // control centre.
        assertPoint(50, 50, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, imageCentre));
    }

    @Test
    public void scrollIsClampedPerScrollMode() {
        List<Object> scrolls = new ArrayList<>();
        viewer.addScrollChangedListener(scrolls::add);
        viewer.setImageBitmap(Host.bitmap(300, 200, Color.RED));
        // A 300 × 200 image in 100 × 100 can scroll 300 − 100 = 200 across and 200 − 100 = 100
        // down.
        assertEquals(200, viewer.getScrollRange().getWidth());
        assertEquals(100, viewer.getScrollRange().getHeight());
        // AUTO shows both scroll bars
        assertEquals(View.VISIBLE, viewer.getChildAt(1).getVisibility());
        // Children 1 and 2 are the horizontal and vertical scroll bars.
        assertEquals(View.VISIBLE, viewer.getChildAt(2).getVisibility());

        viewer.setScrollOffset(new Point(500, 500));
        assertEquals(new Point(200, 100), viewer.getScrollOffset());
        viewer.scrollBy(-50, -500);
        // Each call is clamped to the range: (150 − 50 = 150, 100 − 500 below 0, so 0) gives (150,
        // 0). Then scrollTo(-5, 30) gives (0, 30).
        assertEquals(new Point(150, 0), viewer.getScrollOffset());
        viewer.scrollTo(-5, 30);
        assertEquals(new Point(0, 30), viewer.getScrollOffset());
        // Three scroll events have been seen by this point.
        assertEquals(3, scrolls.size());

        // HIDDEN: no scroll bars, clamped while restricted, and free when not
        viewer.setScrollMode(ImageViewerScrollMode.HIDDEN);
        // Changing the scroll mode resets the offset and hides both bars.
        assertEquals(new Point(0, 0), viewer.getScrollOffset());
        assertEquals(View.INVISIBLE, viewer.getChildAt(1).getVisibility());
        viewer.setScrollOffset(new Point(500, 500));
        assertEquals(new Point(200, 100), viewer.getScrollOffset());
        viewer.setRestrictHiddenScrollMode(false);
        viewer.setScrollOffset(new Point(500, -20));
        // With the restriction off, HIDDEN accepts offsets outside the range in both directions.
        assertEquals(new Point(500, -20), viewer.getScrollOffset());
        viewer.setRestrictHiddenScrollMode(true);
        // Turning the restriction back on clamps the stored offset at once: (500, −20) becomes
        // (200, 0).
        assertEquals(new Point(200, 0), viewer.getScrollOffset());

        // DISABLED: the offset stays
        viewer.setScrollMode(ImageViewerScrollMode.DISABLED);
        viewer.setScrollOffset(new Point(10, 10));
        viewer.scrollBy(10, 10);
        // DISABLED ignores both setScrollOffset and scrollBy, so the previous (200, 0) stays.
        assertEquals(new Point(200, 0), viewer.getScrollOffset());
    }

    @Test
    public void transformsShapeTheMatrixAndTheRealSize() {
        // The 40 × 20 image sits centred at (30, 40) to (70, 60), so its box's top-left is (30,
        // 40).
        viewer.setImageBitmap(Host.bitmap(40, 20, Color.RED));
        // flip: the bottom left corner of the image goes to the top left of the image rectangle
        viewer.setFlip(true);
        assertPoint(30, 40, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, new PointF(0, 20)));
        viewer.setFlip(false);
        // reverse: the top right corner goes to the left
        viewer.setReverse(true);
        assertPoint(30, 40, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, new PointF(40, 0)));
        viewer.setReverse(false);

        // rotation turns the image clockwise and, with resizeOnRotate, its rectangle
        viewer.setRotateAngle(450);
        // Angles are reduced to one turn: 450 is stored as 90.
        assertEquals(90, viewer.getRotateAngle(), DELTA);
        RectF rect = viewer.imageControlRectangle(false);
        assertEquals(40, rect.height(), DELTA);
        // Quarter-turn rotation is compared within 1 pixel.
        assertEquals(20, rect.width(), 1);
        // Clockwise rotation carries the image's top-left corner to the top-right of the rotated
        // box.
        assertPoint(rect.right, rect.top, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, new PointF(0, 0)), 1);
        viewer.setResizeOnRotate(false);
        // Without resizeOnRotate the box keeps the unrotated 40-pixel width.
        assertEquals(40, viewer.imageControlRectangle(false).width(), DELTA);
        viewer.setRotateAngle(0);

        // aspect ratio correction stretches the height; 0 and below are refused
        viewer.setAspectRatioCorrection(2);
        // A correction of 2 doubles only the height: 20 × 2 = 40.
        assertSize(40, 40, viewer.getRealImageSize());
        assertEquals(40, viewer.imageControlRectangle(false).height(), DELTA);
        assertThrows(IllegalArgumentException.class, () -> viewer.setAspectRatioCorrection(0));
        viewer.setAspectRatioCorrection(1);

        // DPI: an image of 192 x 96 DPI on a 96 DPI screen
        viewer.setImageDpiX(192);
        viewer.setImageDpiY(96);
        // The DPI values alone change nothing until useDpi is on.
        assertSize(40, 20, viewer.getRealImageSize());
        viewer.setUseDpi(true);
        // Each axis is scaled by screen DPI over image DPI, with the screen at 96 DPI: 40 × 96/192
        // = 20 and 20 × 96/96 = 20.
        assertSize(20, 20, viewer.getRealImageSize());
        // The 20 × 20 box is centred at (40, 40) to (60, 60), so the image's top-right corner (40,
        // 0) lands at (60, 40).
        assertPoint(60, 40, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, new PointF(40, 0)));
        viewer.setEnableDpiCorrection(true);
        // With DPI correction on, the expected size becomes 20 × 10.
        assertSize(20, 10, viewer.getRealImageSize());
        viewer.setScreenDpiX(192);
        viewer.setScreenDpiY(192);
        // A 192 DPI screen cancels the image DPI, giving back the 40 × 20 pixel size.
        assertSize(40, 20, viewer.getRealImageSize());
    }

    @Test
    public void convertPointAndRectGoBothWays() {
        viewer.setImageBitmap(Host.bitmap(200, 200, Color.RED));
        // Scale 2 makes a 400 × 400 box. Rotating by 180 and then flipping leaves only a
        // horizontal mirror.
        viewer.setScaleFactor(2);
        viewer.setRotateAngle(180);
        viewer.setFlip(true);
        viewer.setScrollOffset(new Point(30, 70));
        // rotation and flip together leave the image reversed
        assertPoint(370, -70, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, new PointF(0, 0)), 1);
        PointF control = new PointF(12, 34);
        PointF image = viewer.convertPoint(CoordinateType.CONTROL, CoordinateType.IMAGE, control);
        assertPoint(12, 34, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, image));
        // Converting from one system to the same system returns the point unchanged.
        assertPoint(12, 34, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.IMAGE, control));

        RectF rect = viewer.convertRect(CoordinateType.IMAGE, CoordinateType.CONTROL, new RectF(0, 0, 10, 10));
        assertEquals(370, rect.left, DELTA);
        // The mirror keeps the rectangle's edge order: left maps to 400 − 0 − 30 = 370 and right
        // to 400 − 20 − 30 = 350, so left exceeds right.
        assertEquals(350, rect.right, DELTA);
        // A null rectangle converts to an empty one rather than failing.
        assertTrue(viewer.convertRect(CoordinateType.IMAGE, CoordinateType.CONTROL, null).isEmpty());
    }

    @Test
    public void alignmentPlacesASmallImageAndClipsALargeOne() {
        viewer.setImageBitmap(Host.bitmap(40, 20, Color.RED));
        assertEquals(new RectF(30, 40, 70, 60), viewer.imageControlRectangle(true));
        viewer.setImageHorizontalAlignment(ControlAlignment.NEAR);
        viewer.setImageVerticalAlignment(ControlAlignment.FAR);
        // NEAR puts the box at the left edge, and FAR puts its bottom at the control's 100, giving
        // (0, 80) to (40, 100).
        assertEquals(new RectF(0, 80, 40, 100), viewer.imageControlRectangle(true));
        assertPoint(0, 80, viewer.convertPoint(CoordinateType.IMAGE, CoordinateType.CONTROL, new PointF(0, 0)));

        // a larger image ignores the alignment and scrolls
        viewer.setImageBitmap(Host.bitmap(300, 200, Color.RED));
        viewer.setScrollOffset(new Point(50, 20));
        // Larger than the control, the 300 × 200 box ignores alignment and starts at minus the
        // scroll offset.
        assertEquals(new RectF(-50, -20, 250, 180), viewer.imageControlRectangle(false));
        // The clipped form limits the box to the control's bounds.
        assertEquals(new RectF(0, 0, 100, 100), viewer.imageControlRectangle(true));
    }

    @Test
    public void eventsAndBatching() {
        viewer.setImageBitmap(Host.bitmap(40, 20, Color.RED));
        List<PropertyChangeEvent> properties = new ArrayList<>();
        List<Object> transforms = new ArrayList<>();
        viewer.addPropertyChangedListener(properties::add);
        viewer.addTransformChangedListener(transforms::add);

        viewer.setRotateAngle(90);
        // The property event names the changed property and carries the new angle as a boxed
        // float.
        assertEquals(90f, find(properties, "RotateAngle").getNewValue());
        assertEquals(1, transforms.size());

        viewer.beginUpdate();
        // Update blocks nest: both begin calls must be closed before events flow again.
        viewer.beginUpdate();
        viewer.setRotateAngle(180);
        viewer.setFlip(true);
        viewer.endUpdate();
        assertFalse(viewer.canUpdate());
        // The inner endUpdate still leaves the viewer blocked, so no transform event has been sent
        // yet.
        assertEquals(1, transforms.size());
        viewer.endUpdate();
        assertTrue(viewer.canUpdate());
        // The outer endUpdate sends one transform event for both the rotation and the flip.
        assertEquals(2, transforms.size());
        // An endUpdate with no open block throws.
        assertThrows(UnsupportedOperationException.class, viewer::endUpdate);

        // a new height moves the image box only vertically: the transform changes too
        viewer.setRotateAngle(0);
        viewer.setFlip(false);
        // Lets the pending layout and events settle before counting starts.
        Host.idle();
        transforms.clear();
        viewer.setLayoutParams(new FrameLayout.LayoutParams(100, 60));
        Host.idle();
        // At height 60 the 20-pixel-tall image is re-centred from y 40 to y 20. That vertical move
        // alone raises one transform event.
        assertEquals(1, transforms.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawHooksWrapTheImageAndOwnerDrawLeavesItOut() {
        List<String> calls = new ArrayList<>();
        viewer.addImageViewerDrawListener(new ImageViewerDrawListener() {
            public void preDraw(ImageViewerDrawEvent e) {
                calls.add("viewer pre");
            }

            public void postDraw(ImageViewerDrawEvent e) {
                calls.add("viewer post");
                // DST_OVER paints yellow only behind what is already drawn, so transparent control
                // pixels turn yellow and the red image stays.
                e.getCanvas().drawColor(Color.YELLOW, PorterDuff.Mode.DST_OVER);
            }
        });
        viewer.addImageDrawListener(new ImageDrawListener() {
            public void preDraw(ImageViewerDrawEvent e) {
                calls.add("image pre");
            }

            public void postDraw(ImageViewerDrawEvent e) {
                calls.add("image post");
            }
        });
        viewer.setImageBitmap(Host.bitmap(40, 20, Color.RED));

        Bitmap screen = Host.draw(viewer);
        // The viewer hooks wrap the image hooks.
        assertEquals(List.of("viewer pre", "image pre", "image post", "viewer post"), calls);
        assertEquals(Color.RED, screen.getPixel(50, 50));
        assertEquals(Color.YELLOW, screen.getPixel(5, 5));

        viewer.setColorFilter(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN));
        // SRC_IN with green keeps each pixel's alpha and replaces its colour, so the red image
        // becomes green.
        assertEquals(Color.GREEN, Host.draw(viewer).getPixel(50, 50));

        viewer.setEnableOwnerDraw(true);
        // With owner draw on, the viewer does not paint the image, so the centre shows only the
        // yellow background.
        assertEquals(Color.YELLOW, Host.draw(viewer).getPixel(50, 50));
    }

    @Test
    public void aNewImageResetsExactlyTheChosenOptions() {
        // Each pass builds a new viewer, changes every resettable property away from its default,
        // then loads a second image with one option.
        for (ImageViewerNewImageResetOptions option : ImageViewerNewImageResetOptions.values()) {
            ImageViewer viewer = Host.show(new ImageViewer(Host.activity()), 100, 100);
            viewer.setImageBitmap(Host.bitmap(400, 400, Color.RED));
            viewer.setSizeMode(ImageViewerSizeMode.FIT_WIDTH);
            viewer.setScaleFactor(2);
            viewer.setReverse(true);
            viewer.setFlip(true);
            viewer.setColorFilter(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN));
            viewer.setRotateAngle(90);
            viewer.setAspectRatioCorrection(2);
            viewer.setScrollOffset(new Point(10, 10));
            viewer.setNewImageResetOptions(option.getValue());

            viewer.setImageBitmap(Host.bitmap(400, 400, Color.BLUE));

            String name = option.name();
            // A property must be back at its default when this option's bits include it, and keep
            // the changed value otherwise. ALL (0xFF) covers every bit.
            assertEquals(name, reset(option, "SCALE_FACTOR") ? 1 : 2, viewer.getScaleFactor(), DELTA);
            assertEquals(name, reset(option, "SIZE_MODE") ? ImageViewerSizeMode.NONE : ImageViewerSizeMode.FIT_WIDTH, viewer.getSizeMode());
            assertEquals(name, !reset(option, "REVERSE"), viewer.getReverse());
            assertEquals(name, !reset(option, "FLIP"), viewer.getFlip());
            assertEquals(name, reset(option, "COLOR_FILTER"), viewer.getColorFilter() == null);
            assertEquals(name, reset(option, "ROTATE_ANGLE") ? 0 : 90, viewer.getRotateAngle(), DELTA);
            assertEquals(name, reset(option, "ASPECT_RATIO_CORRECTION") ? 1 : 2, viewer.getAspectRatioCorrection(), DELTA);
            // The offset is checked only for NONE, where it must stay at (10, 10), and for options
            // that include SCROLL_OFFSET, where it must return to (0, 0).
            if (option == ImageViewerNewImageResetOptions.NONE || reset(option, "SCROLL_OFFSET")) {
                assertEquals(name, option == ImageViewerNewImageResetOptions.NONE ? new Point(10, 10) : new Point(0, 0), viewer.getScrollOffset());
            }
        }
    }

    @Test
    public void aLayoutDeclaresTheViewerWithItsAttributes() {
        Activity activity = Host.activity();
        // The layout resource is looked up by name at run time.
        int layout = activity.getResources().getIdentifier("viewer", "layout", activity.getPackageName());
        RasterImageViewer viewer = (RasterImageViewer) LayoutInflater.from(activity).inflate(layout, null);

        assertEquals(0, viewer.getNewImageResetOptions());
        assertEquals(ImageViewerScrollMode.HIDDEN, viewer.getScrollMode());
        assertEquals(ImageViewerSizeMode.FIT, viewer.getSizeMode());
        assertEquals(ControlAlignment.NEAR, viewer.getImageHorizontalAlignment());
        assertEquals(ControlAlignment.CENTER, viewer.getImageVerticalAlignment());
        assertEquals(150, viewer.getImageDpiX());
        assertEquals(90, viewer.getRotateAngle(), DELTA);
        assertEquals(2.5f, viewer.getScaleFactor(), DELTA);
        assertTrue(viewer.getFlip());
        assertFalse(viewer.getReverse());
        assertTrue(viewer.getUseDpi());
        // The layout also supplies a 40 × 20 image.
        assertSize(40, 20, viewer.getImageSize());
        assertNotNull(viewer.getImage());
        assertEquals(40, viewer.getImage().getImageWidth());
    }

    private static boolean reset(ImageViewerNewImageResetOptions option, String bit) {
        int value = ImageViewerNewImageResetOptions.valueOf(bit).getValue();
        // True when every bit of the named option is set. For example, ALL 0xFF & 0x01 equals
        // 0x01, while NONE 0 matches no bit.
        return (option.getValue() & value) == value;
    }

    private void assertScale(float x, float y, ImageViewerSizeMode mode) {
        // Sets the mode first, so the factors read are those the new mode computes for the current
        // image.
        viewer.setSizeMode(mode);
        assertEquals(mode.name(), x, viewer.getCurrentXScaleFactor(), DELTA);
        assertEquals(mode.name(), y, viewer.getCurrentYScaleFactor(), DELTA);
    }

    private static PropertyChangeEvent find(List<PropertyChangeEvent> events, String name) {
        // Returns the first event with that property name, or null when none was raised.
        for (PropertyChangeEvent e : events) {
            if (e.getPropertyName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    static void assertSize(float width, float height, LeadSizeF size) {
        assertEquals(width, size.getWidth(), DELTA);
        assertEquals(height, size.getHeight(), DELTA);
    }

    static void assertPoint(float x, float y, PointF point) {
        // Uses the default tolerance. Rotated or mirrored cases call the overload with a 1-pixel
        // tolerance.
        assertPoint(x, y, point, DELTA);
    }

    static void assertPoint(float x, float y, PointF point, float delta) {
        assertEquals("x", x, point.x, delta);
        assertEquals("y", y, point.y, delta);
    }
}

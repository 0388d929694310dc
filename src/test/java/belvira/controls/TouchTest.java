/*
 * Drives touches through ImageViewer into interactive modes, then tests the pinch detector on its
 * own. Synthetic MotionEvents built by touch go to the viewer's dispatchTouchEvent, and the
 * viewer's InteractiveService passes them to the listeners a mode adds in start and removes in
 * stop. The recording mode marks itself working from down to up, and the viewer shows this as its
 * working mode and in working-mode change events. The tests also fix the order in which a second
 * finger ends the one-finger gesture and starts a pinch. They check when a touch mode is restarted
 * on a new image and what scale, distance and angle the detector computes.
 */
package belvira.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belvira.BasicUnlocked;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
    /**
     * Pointer-down with index 1 packed into the action's pointer-index bits, so the second finger
     * goes down; the event carries both fingers.
     */
    private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * The same packing for the second finger lifting.
     */
    private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Rule
    public final BasicUnlocked basic = new BasicUnlocked();

    /** A mode of the test's own: it hooks the viewer's InteractiveService and works while a finger is down. */
    static class RecordingMode extends ImageViewerInteractiveMode {
        /**
         * Every callback appends a label here, pinch ones with the event's scale, so the tests can
         * compare the whole order.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Counts calls to start, which shows when the viewer restarts the mode.
         */
        int starts;

        private final InteractiveSimpleOnGestureListener gestures = new InteractiveSimpleOnGestureListener() {
            @Override
            public void onDown(Object sender, MotionEvent event) {
                events.add("down");
                // Marks the mode as working, so the viewer reports it as its working mode.
                onWorkStarted();
            }

            @Override
            public void onUp(Object sender, MotionEvent event) {
                events.add("up");
                // Completes only work that was started, so an up while idle signals nothing.
                if (isWorking()) {
                    onWorkCompleted();
                }
            }

            @Override
            public void onSingleTapUp(Object sender, MotionEvent event) {
                events.add("tap");
            }
        };

        private final InteractiveOnPinchGestureListener pinch = new InteractiveOnPinchGestureListener() {
            public void onStarted(Object sender, PinchGestureEvent event) {
                events.add("pinch started " + event.getScale());
            }

            public void onWorking(Object sender, PinchGestureEvent event) {
                events.add("pinch working " + event.getScale());
            }

            public void onCompleted(Object sender, PinchGestureEvent event) {
                events.add("pinch completed");
            }
        };

        @Override
        public void start(ImageViewer viewer) {
            // The base start runs before the listeners are added; stop mirrors this by removing
            // them before the base stop.
            super.start(viewer);
            starts++;
            viewer.getInteractiveService().addSimpleGuestureListener(gestures);
            viewer.getInteractiveService().addPinchGuestureListener(pinch);
        }

        @Override
        public void stop(ImageViewer viewer) {
            viewer.getInteractiveService().removeSimpleGuestureListener(gestures);
            viewer.getInteractiveService().removePinchGuestureListener(pinch);
            super.stop(viewer);
        }
    }

    @Test
    public void touchReachesTheModeThroughTheViewer() {
        ImageViewer viewer = Host.show(new ImageViewer(Host.activity()), 100, 100);
        viewer.setImageBitmap(Host.bitmap(40, 20, Color.RED));
        List<Object> workingChanges = new ArrayList<>();
        viewer.addWorkingInteractiveModeChangedListener(workingChanges::add);
        RecordingMode mode = new RecordingMode();

        viewer.setTouchInteractiveMode(mode);
        // Setting a touch mode starts it and makes the service listen.
        assertTrue(viewer.getInteractiveService().isListening());
        assertTrue(mode.isStarted());

        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // Between down and up the viewer reports the mode as working.
        assertSame(mode, viewer.getWorkingInteractiveMode());
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertNull(viewer.getWorkingInteractiveMode());
        // A quick press gives down, up, then tap, and two working changes, one on and one off.
        assertEquals(List.of("down", "up", "tap"), mode.events);
        assertEquals(2, workingChanges.size());

        mode.events.clear();
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 50));
        viewer.dispatchTouchEvent(touch(POINTER_2_DOWN, 40, 50, 60, 50));
        // The fingers move from 20 apart (40 and 60) to 40 apart (30 and 70), so the pinch scale
        // is 40 / 20 = 2.0.
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50, 70, 50));
        viewer.dispatchTouchEvent(touch(POINTER_2_UP, 30, 50, 70, 50));
        // the second finger starts the pinch and ends the pending one-finger gesture
        assertEquals(List.of("down", "pinch started 1.0", "up", "tap", "pinch working 2.0", "pinch completed"), mode.events);

        // a started, idle mode is restarted on a new image
        viewer.setImageBitmap(Host.bitmap(40, 20, Color.BLUE));
        // The new image restarted the idle mode, so starts went from 1 to 2.
        assertEquals(2, mode.starts);
        assertTrue(mode.isStarted());
        // Pressing again puts the mode to work.
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        assertSame(mode, viewer.getWorkingInteractiveMode());
        // not while it works
        viewer.setImageBitmap(Host.bitmap(40, 20, Color.RED));
        // Still 2, because a working mode is left running across a new image.
        assertEquals(2, mode.starts);

        // Clearing the touch mode stops it, and with no mode left the service stops listening.
        viewer.setTouchInteractiveMode(null);
        assertFalse(mode.isStarted());
        assertFalse(viewer.getInteractiveService().isListening());
    }

    @Test
    public void aPinchModeKeepsListeningWhenATouchModeIsSet() {
        ImageViewer viewer = Host.show(new ImageViewer(Host.activity()), 100, 100);
        RecordingMode pinchMode = new RecordingMode();
        // The pinch mode is set first, and setting a touch mode afterwards must not drop its
        // listeners.
        viewer.setPinchInteractiveMode(pinchMode);
        viewer.setTouchInteractiveMode(new RecordingMode());

        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 50));
        viewer.dispatchTouchEvent(touch(POINTER_2_DOWN, 40, 50, 60, 50));
        // The two-finger touch still reaches the pinch mode.
        assertTrue(pinchMode.events.contains("pinch started 1.0"));
    }

    @Test
    public void pinchDetectorMeasuresTwoFingers() {
        List<PinchGestureEvent> started = new ArrayList<>();
        List<PinchGestureEvent> working = new ArrayList<>();
        List<PinchGestureEvent> completed = new ArrayList<>();
        InteractivePinchGestureDetector detector = new InteractivePinchGestureDetector(new InteractiveOnPinchGestureListener() {
            public void onStarted(Object sender, PinchGestureEvent event) {
                started.add(event);
            }

            public void onWorking(Object sender, PinchGestureEvent event) {
                working.add(event);
            }

            public void onCompleted(Object sender, PinchGestureEvent event) {
                completed.add(event);
            }
        });

        // one finger is no pinch
        assertFalse(detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0)));
        // One finger moving is not consumed and starts nothing.
        assertFalse(detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 0)));
        assertFalse(detector.isWorking());

        // The second finger starts the pinch at scale 1, with the start distance between the
        // fingers, here 100.
        assertTrue(detector.onTouchEvent(touch(POINTER_2_DOWN, 0, 0, 100, 0)));
        assertTrue(detector.isWorking());
        assertEquals(1, started.get(0).getScale(), 0.001);
        assertEquals(100, started.get(0).getDistance(), 0.001);

        // apart, then together and turned
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 200, 0));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 50));
        // Scale is distance over the start distance: 200 / 100 = 2 with both fingers on the x axis
        // (angle 0), then 50 / 100 = 0.5 with the second finger straight down the y axis (angle
        // 90).
        assertEquals(2, working.get(0).getScale(), 0.001);
        assertEquals(0, working.get(0).getAngle(), 0.001);
        assertEquals(0.5f, working.get(1).getScale(), 0.001);
        assertEquals(50, working.get(1).getDistance(), 0.001);
        assertEquals(90, working.get(1).getAngle(), 0.001);
        assertEquals(50, working.get(1).getPosition2().y, 0.001);

        // Lifting the second finger completes the pinch once, with the last scale of 0.5.
        assertTrue(detector.onTouchEvent(touch(POINTER_2_UP, 0, 0, 0, 50)));
        assertFalse(detector.isWorking());
        assertEquals(1, completed.size());
        assertEquals(0.5f, completed.get(0).getScale(), 0.001);
        // After the pinch, the remaining finger's up is not consumed.
        assertFalse(detector.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0)));
    }

    /** A touch event; xy holds the position of each finger. */
    private static MotionEvent touch(int action, float... xy) {
        // Each pair of values becomes a finger with ids 0, 1 and so on; an odd trailing value is
        // dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times are 0, x and y precision are 1, with no meta, button or edge state, and the source
        // is the touchscreen.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}

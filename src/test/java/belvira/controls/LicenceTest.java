/*
 * Checks that without the BasicUnlocked rule the other tests use, the viewer and image box refuse
 * to take a bitmap or a draw listener, and the viewer's interactive service refuses to start
 * listening, and that a refused set leaves no bitmap stored.
 */
package belvira.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belvira.RasterException;
import belvira.RasterExceptionCode;

/** With the licence in place (no helper), the guarded calls refuse. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void basicLockedRefusesGuardedCalls() {
        Application context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ImageViewer viewer = new ImageViewer(context);

        assertRefused(() -> viewer.setImageBitmap(bitmap));
        assertRefused(() -> viewer.addImageDrawListener(null));
        assertRefused(() -> viewer.getInteractiveService().startListening());
        // The refused setImageBitmap stored nothing, so the getter still gives null.
        assertNull(viewer.getImageBitmap());

        ImageBox box = new ImageBox(context);
        assertRefused(() -> box.setImageBitmap(bitmap));
        assertNull(box.getImageBitmap());
    }

    /**
     * Fails unless call throws a RasterException, and also fails if the refusal carries any code
     * other than BASIC_NOT_ENABLED.
     */
    private static void assertRefused(org.junit.function.ThrowingRunnable call) {
        RasterException e = assertThrows(RasterException.class, call);
        assertEquals(RasterExceptionCode.BASIC_NOT_ENABLED, e.getCode());
    }
}

/*
 * Callback whose drawImage receives an ImageViewerSpyGlassDrawImageEvent.
 */
package belvira.controls;

public interface SpyGlassDrawImageListener {

    void drawImage(ImageViewerSpyGlassDrawImageEvent spyGlassDrawImageEvent);

}

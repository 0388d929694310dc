/*
 * Callback contract with preDraw and postDraw methods, each receiving an ImageViewerDrawEvent.
 */
package belvira.controls;

public interface ImageDrawListener {
   void preDraw(final ImageViewerDrawEvent e);

   void postDraw(final ImageViewerDrawEvent e);
}

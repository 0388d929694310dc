/*
 * Hooks run around drawing, each receiving the event's canvas.
 */
package belvira.controls;

public interface ImageViewerDrawListener {
   void preDraw(final ImageViewerDrawEvent e);

   void postDraw(final ImageViewerDrawEvent e);
}

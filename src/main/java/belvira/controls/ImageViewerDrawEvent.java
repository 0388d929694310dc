package belvira.controls;

import android.graphics.Canvas;

import belvira.LeadEvent;

/**
 * Data of the draw events of the ImageViewer: the canvas to draw on.
 */
public class ImageViewerDrawEvent extends LeadEvent {
    /**
     * The canvas of the current draw pass, to draw on before or after the viewer.
     */
    private final Canvas canvas;

    public ImageViewerDrawEvent(Object source, Canvas canvas) {
        super(source);
        this.canvas = canvas;
    }

    public Canvas getCanvas() {
        return canvas;
    }
}

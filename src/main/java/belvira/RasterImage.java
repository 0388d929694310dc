package belvira;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * An image held in memory: its pixels as a Bitmap and its resolution.
 */
public class RasterImage {
    private Bitmap bitmap;
    private final int imageWidth;
    private final int imageHeight;
    private final int xResolution;
    private final int yResolution;
    private boolean disposed;
    private final ArrayList<RasterImageChangedListener> changedListeners = new ArrayList<>();
    private final ArrayList<AsyncLoadCompletedListener> loadCompletedListeners = new ArrayList<>();

    /***
     * Creates an image on the pixels of a bitmap.
     * @param bitmap The pixels of the image; the image uses this bitmap itself.
     * @param xResolution The horizontal resolution in dots per inch, or 0 when unknown.
     * @param yResolution The vertical resolution in dots per inch, or 0 when unknown.
     */
    public RasterImage(Bitmap bitmap, int xResolution, int yResolution) {
        // The bitmap is required: reading its size throws NullPointerException on null.
        this.bitmap = bitmap;
        // The size is read once here and kept after dispose, when the bitmap is gone.
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();
        this.xResolution = xResolution;
        this.yResolution = yResolution;
    }

    /***
     * Gets the bitmap that holds the pixels of the image, or null once it is disposed.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getXResolution() {
        return xResolution;
    }

    public int getYResolution() {
        return yResolution;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /***
     * Releases the pixels of the image. The bitmap is not recycled.
     */
    public void dispose() {
        // Dispose only drops the reference. The size, the resolution and the listeners stay, and
        // getBitmap returns null from now on.
        disposed = true;
        bitmap = null;
    }

    /***
     * Gets whether the image is being loaded in the background; an image is always loaded whole here.
     */
    public boolean isLoading() {
        // Nothing in this class raises the load completed event, so those listeners are only kept.
        return false;
    }

    public void addLoadCompletedListener(AsyncLoadCompletedListener listener) {
        // A listener is kept once: adding it again is ignored, so a single remove drops it.
        if (!loadCompletedListeners.contains(listener)) {
            loadCompletedListeners.add(listener);
        }
    }

    public void removeLoadCompletedListener(AsyncLoadCompletedListener listener) {
        loadCompletedListeners.remove(listener);
    }

    public void addChangedListener(RasterImageChangedListener listener) {
        if (!changedListeners.contains(listener)) {
            changedListeners.add(listener);
        }
    }

    public void removeChangedListener(RasterImageChangedListener listener) {
        changedListeners.remove(listener);
    }

    /***
     * Tells the changed listeners that the image has changed, for example after its bitmap was drawn into.
     * @param e The event data, with the flags of what has changed.
     */
    public void onChanged(RasterImageChangedEvent e) {
        // Listeners are called in the order they were added, on the caller's thread.
        for (RasterImageChangedListener listener : changedListeners) {
            listener.onImageChangedAlert(e);
        }
    }
}

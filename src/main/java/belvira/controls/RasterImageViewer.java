/*
 * Extends the image viewer so it can show a RasterImage. Images passed to setImage are converted
 * to a bitmap for display, and bitmaps passed to setImageBitmap or updateImageFromBitmap are
 * converted back into a RasterImage that is kept alongside them. The field image is the shared
 * state. setImage, setImageBitmap and updateImageFromBitmap first call releaseImage, which
 * detaches the change listener and disposes the old image when autoFreeImages is on, then install
 * the new one. Changes raised by the held image go through handleImageChanged, which converts and
 * displays the bitmap again and updates the DPI. An image that is still loading is held until
 * loadCompletedListener applies it.
 */
package belvira.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

import belvira.AsyncCompletedEvent;
import belvira.AsyncLoadCompletedListener;
import belvira.LeadEvent;
import belvira.LeadSizeF;
import belvira.RasterImage;
import belvira.RasterImageChangedEvent;
import belvira.RasterImageChangedFlags;
import belvira.RasterImageChangedListener;
import belvira.RasterPaintSizeMode;
import belvira.converters.ConvertFromImageData;
import belvira.converters.ConvertFromImageOptions;
import belvira.converters.ConvertToImageData;
import belvira.converters.ConvertToImageOptions;
import belvira.converters.RasterImageConverter;

public class RasterImageViewer extends ImageViewer {

    //region Fields

    private final String autoFreeImagesProperty = "AutoFreeImages";
    /**
     * Property names passed to onPropertyChanged so listeners can tell which setting changed.
     */
    private final String convertToImageOptionsProperty = "ConvertToImageOptions";
    private final String maximumHeightProperty = "MaximumImageConversionHeight";
    private final String maximumWidthProperty = "MaximumImageConversionWidth";
    /**
     * Image tied to the display, or null when there is none. An image that is still loading is
     * held here without the change listener until its load completes.
     */
    private RasterImage image;
    private boolean autoFreeImages;
    private ArrayList<ImageChangedListener> imageChangedListeners;
    private RasterImageChangedListener changedListener;
    private AsyncLoadCompletedListener loadCompletedListener;
    private int convertToImageOptions;
    private ConvertToImageData convertToImageData;
    private int convertFromImageOptions;
    private ConvertFromImageData convertFromImageData;
    private final String convertFromImageOptionsProperty = "ConvertFromImageOptions";
    /**
     * Used per axis when an image reports a resolution of zero, while defaultDpi is used when
     * there is no image at all; both are 96.
     */
    private final int fallbackDpi = 96;
    private final int defaultDpi = 96;
    //endregion

    //region Properties
    /***
     * Gets an instance of RasterImage from this viewer.
     * @return Instance of raster image or null if no image.
     */
    public RasterImage getImage() {
        return image;
    }

    /***
     * Gets or sets a value indicating whether the current image
     * will be disposed when it is replaced or removed from the viewer.
     */
    public boolean getAutoFreeImages() {
        return autoFreeImages;
    }
    public void setAutoFreeImages(boolean value) {
        if (autoFreeImages != value) {

            boolean oldValue = autoFreeImages;
            autoFreeImages = value;
            // releaseImage reads this flag when it runs, so the value in force at that moment
            // decides whether the outgoing image is disposed.
            this.onPropertyChanged(autoFreeImagesProperty, oldValue, value);

        }
    }

    /***
     * Gets or sets the maximum width in pixels that the bitmap can have, when
     * the RasterImage is converted for display.
     */
    public int getMaximumImageConversionWidth() {
        // The limit lives only in convertToImageData, so it affects the next conversion to a
        // bitmap, not the bitmap already shown.
        return convertToImageData.getMaximumWidth();
    }
    public void setMaximumImageConversionWidth(int value) {

        int oldValue = convertToImageData.getMaximumWidth();
        if (oldValue != value)
        {
            super.onPropertyChanged(maximumWidthProperty, oldValue, value);

            convertToImageData.setMaximumWidth(value);
        }
    }

    /***
     * Gets or sets the maximum height in pixels that the bitmap can have, when
     * the RasterImage is converted for display.
     */
    public int getMaximumImageConversionHeight() {
        return convertToImageData.getMaximumHeight();
    }
    public void setMaximumImageConversionHeight(int value) {

        int oldValue = convertToImageData.getMaximumHeight();
        if (oldValue != value)
        {
            super.onPropertyChanged(maximumHeightProperty, oldValue, value);

            convertToImageData.setMaximumHeight(value);
        }
    }

    /***
     * Gets or sets the options used when converting the RasterImage to a bitmap for display.
     */
    public int getConvertToImageOptions() {
        return convertToImageOptions;
    }
    public void setConvertToImageOptions(int value) {

        if (convertToImageOptions != value)
        {
            Integer oldValue = convertToImageOptions;
            convertToImageOptions = value;
            super.onPropertyChanged(convertToImageOptionsProperty, oldValue, value);

            // The data object carries these options for the non-linked conversions; the LINK_IMAGE
            // checks in applyImage and handleImageChanged read convertToImageOptions directly.
            convertToImageData.setOptions(convertToImageOptions);
        }
    }

    /***
     * Gets or sets the options used when creating a RasterImage in setImageBitmap and updateImageFromBitmap.
     */
    public int getConvertFromImageOptions() {
        return convertFromImageOptions;
    }
    public void setConvertFromImageOptions(int value) {

        if (convertFromImageOptions != value)
        {
            Integer oldValue = convertFromImageOptions;
            convertFromImageOptions = value;
            super.onPropertyChanged(convertFromImageOptionsProperty, oldValue, value);

            // Kept in convertFromImageData, which setImageBitmap and updateImageFromBitmap both
            // pass to the converter.
            convertFromImageData.setOptions(convertFromImageOptions);
        }
    }

    //endregion

    //region Constructors
    public RasterImageViewer(Context context) {
        super(context);
        // Every constructor ends in initialize, so the listeners, listener list and conversion
        // settings exist before any image method is called.
        initialize();
    }

    public RasterImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RasterImageViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();

    }
    //endregion

    //region Methods
    /***
     * Sets a RasterImage instance to the viewer.
     * @param value Instance of raster image.
     */
    public void setImage(RasterImage value) {

        // Setting the same instance again does nothing, which also keeps releaseImage from
        // disposing the very image being set.
        if (image == value)
            return;

        // The old image is detached, and disposed when autoFreeImages is true, before the new
        // value is examined.
        releaseImage();

        if (value == null || value.isDisposed())
            applyImage(null);
        else if (value.isLoading()) {
            // kept so the load completed listener can apply it
            image = value;
            // The change listener is attached later by applyImage when the load completes, yet
            // onImageChanged below is raised right away.
            value.addLoadCompletedListener(loadCompletedListener);
        }
        else
            applyImage(value);

        // Raised for each actual change, including a change to null or to a disposed image.
        this.onImageChanged(LeadEvent.getEmpty(this));

    }

    public void onImageChanged(LeadEvent event) {

        // Listeners are called in the order they were added.
        Iterator<ImageChangedListener> it = imageChangedListeners.iterator();
        while (it.hasNext()) {
            it.next().onImageChanged(event);

        }

    }

    /***
     * Re-creates the RasterImage from the bitmap currently shown by the viewer.
     */
    public void updateImageFromBitmap()
    {
        Bitmap bitmap = super.getImageBitmap();
        // With no usable bitmap the held image is dropped and both DPI values return to the
        // default.
        if (bitmap == null || bitmap.isRecycled()) {
            releaseImage();
            super.setImageDpiX(defaultDpi);
            super.setImageDpiY(defaultDpi);
            return;
        }

        releaseImage();

        // Unlike setImageBitmap, this keeps the bitmap already shown and only rebuilds the
        // RasterImage and the DPI from it.
        image = RasterImageConverter.convertFromBitmap(bitmap, convertFromImageData);
        image.addChangedListener(changedListener);

        int dpiX = image.getXResolution();
        int dpiY = image.getYResolution();

        // Each axis falls back on its own, e.g. a 300 x 0 resolution gives 300 x 96.
        if (dpiX == 0)
            dpiX = fallbackDpi;

        if (dpiY == 0)
            dpiY = fallbackDpi;

        setImageDpiX(dpiX);
        setImageDpiY(dpiY);
    }

    /***
     * Adds an image change listener which will be invoked when the
     * image of the viewer is set.
     * @param listener Instance of listener.
     */
    public void addImageChangedListener(ImageChangedListener listener) {

        // Duplicates are ignored, so each listener is notified once per change.
        if (!imageChangedListeners.contains(listener)) {

            imageChangedListeners.add(listener);

        }

    }

    /***
     * Removes an image change listener.
     * @param listener Instance of listener.
     */
    public void removeImageChangedListener(ImageChangedListener listener) {

        if (imageChangedListeners.contains(listener)) {

            imageChangedListeners.remove(listener);

        }

    }
    //endregion

    //region Overridden Methods
    @Override
    public String toString() {
        return "RasterImageViewer";
    }
    @Override
    public void setImageBitmap(Bitmap bitmap) {

        // Released before anything else, so even a null bitmap clears the current image and may
        // dispose it.
        releaseImage();
        int dpiX = defaultDpi;
        int dpiY = defaultDpi;
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                super.setImageBitmap(null);
                return;
            }

            super.setImageBitmap(bitmap);

            // The base bitmap is set before the RasterImage is built from it; if the conversion
            // throws, the catch block clears both.
            image = RasterImageConverter.convertFromBitmap(bitmap, convertFromImageData);

            image.addChangedListener(changedListener);

            dpiX = image.getXResolution();
            dpiY = image.getYResolution();

            if (dpiX == 0)
                dpiX = fallbackDpi;

            if (dpiY == 0)
                dpiY = fallbackDpi;

        }
        catch (Exception ex)
        {
            image = null;
            super.setImageBitmap(null);

            // Rethrown unchecked; the finally block still applies whichever DPI values were
            // reached, 96 if the failure came before they were read.
            throw new RuntimeException(ex);
        }
        finally {
            setImageDpiX(dpiX);
            setImageDpiY(dpiY);
        }
    }
    //endregion

    //region Private Methods
    private void initialize()
    {
        autoFreeImages = true;

        imageChangedListeners = new ArrayList<>();

        // Forwards change notifications from the held image to handleImageChanged.
        changedListener = new RasterImageChangedListener() {
            @Override
            public void onImageChangedAlert(RasterImageChangedEvent e) {
                handleImageChanged(e);
            }
        };

        loadCompletedListener = new AsyncLoadCompletedListener() {

            @Override
            public void onAsyncLoadCompleted(AsyncCompletedEvent e) {
                // Detaches itself first so the loaded image is applied only once; applyImage then
                // attaches the change listener and displays it.
                image.removeLoadCompletedListener(loadCompletedListener);
                applyImage(image);
            }
        };

        convertFromImageOptions = ConvertFromImageOptions.NONE.getValue();
        convertToImageOptions = ConvertToImageOptions.NONE.getValue();

        convertFromImageData = new ConvertFromImageData();
        convertFromImageData.setOptions(convertFromImageOptions);

        convertToImageData = new ConvertToImageData();
        // Displayed bitmaps are capped at 1500 x 1500 pixels and fitted without resampling until
        // the properties change them.
        convertToImageData.setMaximumHeight(1500);
        convertToImageData.setMaximumWidth(1500);
        convertToImageData.setResample(false);
        convertToImageData.setSizeMode(RasterPaintSizeMode.FIT);
        convertToImageData.setOptions(convertToImageOptions);

        // Wraps any bitmap the base viewer already holds when construction finishes, so image
        // matches what is displayed.
        Bitmap bitmap = getImageBitmap();
        if (bitmap != null) {

            image = RasterImageConverter.convertFromBitmap(bitmap, convertFromImageData);
            image.addChangedListener(changedListener);
        }

    }

    private void handleImageChanged(RasterImageChangedEvent e) {

        int flags = e.getFlags();

        // A change with no flags needs no redraw.
        if (flags == RasterImageChangedFlags.NONE)
            return;

        int resetOptions = getNewImageResetOptions();
        try {

            // New-image reset options are turned off while the bitmap is replaced, so redrawing
            // after an image change does not apply them; the finally block restores them on every
            // exit, including the early return and exceptions.
            setNewImageResetOptions(ImageViewerNewImageResetOptions.NONE.getValue());
            Bitmap bitmap;

            if (image == null || image.isDisposed()) {
                super.setImageBitmap(null);
                setImageDpiX(fallbackDpi);
                setImageDpiY(fallbackDpi);
                return;
            }

            // The old bitmap is removed from the display before the new one is produced.
            super.setImageBitmap(null);

            // With LINK_IMAGE set, a change without the PAGE flag reuses the linked bitmap through
            // getLinkedImage, while a change that includes PAGE is converted again with
            // convertToBitmap.
            if ((convertToImageOptions & ConvertToImageOptions.LINK_IMAGE.getValue()) == ConvertToImageOptions.LINK_IMAGE.getValue())
            {
                if ((flags & RasterImageChangedFlags.PAGE) != RasterImageChangedFlags.PAGE)
                    bitmap = RasterImageConverter.getLinkedImage(image);
                else
                    bitmap = RasterImageConverter.convertToBitmap(image, convertToImageOptions);
            }
            else
                bitmap = RasterImageConverter.convertToBitmap(image, convertToImageData);

            // The RasterImage's own pixel dimensions are passed to the base viewer together with
            // the bitmap.
            LeadSizeF size = new LeadSizeF(image.getImageWidth(), image.getImageHeight());

            super.setImageBitmap(bitmap,size);

            int dpiX = image.getXResolution();
            int dpiY = image.getYResolution();

            if (dpiX == 0) {
                dpiX = fallbackDpi;
            }

            if (dpiY == 0) {
                dpiY = fallbackDpi;
            }

            setImageDpiX(dpiX);
            setImageDpiY(dpiY);
        } finally {
            setNewImageResetOptions(resetOptions);
        }
    }

    private void releaseImage() {

        // Listener removal and disposal apply only to a live image; the field is cleared in every
        // case.
        if (image != null && !image.isDisposed()) {

            image.removeChangedListener(changedListener);

            if (getAutoFreeImages()) {
                image.dispose();
            }

        }

        image = null;

    }
    private void applyImage(RasterImage value) {

        int dpiX = defaultDpi;
        int dpiY = defaultDpi;

        if (value != null && !value.isDisposed()) {

            // Attached before conversion so later changes to the image are redrawn through
            // handleImageChanged.
            value.addChangedListener(changedListener);

        }
        LeadSizeF size = null;
        try {

            image = value;
            Bitmap bitmap = null;

            if (image == null || image.isDisposed()) {
                bitmap = null;
            }
            else if ((convertToImageOptions & ConvertToImageOptions.LINK_IMAGE.getValue()) == ConvertToImageOptions.LINK_IMAGE.getValue())
                bitmap = RasterImageConverter.convertToBitmap(image, convertToImageOptions);
            else
                bitmap = RasterImageConverter.convertToBitmap(image, convertToImageData);


            // With no image the size stays null and both DPI values stay at the default 96.
            if (image != null && !image.isDisposed()) {
                size = new LeadSizeF(image.getImageWidth(), image.getImageHeight()) ;
                dpiX = image.getXResolution();
                dpiY = image.getYResolution();
            }

            if (dpiX == 0) {
                dpiX = fallbackDpi;
            }

            if (dpiY == 0) {
                dpiY = fallbackDpi;
            }
            super.setImageBitmap(bitmap, size);
            setImageDpiX(dpiX);
            setImageDpiY(dpiY);
        }
        catch (Exception ex) {
            // On failure the viewer is reset to an empty display with default DPI and the error is
            // rethrown unchecked.
            image = null;
            super.setImageBitmap(null);
            setImageDpiX(defaultDpi);
            setImageDpiY(defaultDpi);

            throw new RuntimeException(ex);
        }

    }
    //endregion

}

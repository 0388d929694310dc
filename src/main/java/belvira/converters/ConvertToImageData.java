package belvira.converters;

import belvira.RasterPaintSizeMode;

/**
 * The data used when a RasterImage is converted to a Bitmap.
 */
public class ConvertToImageData {
    private int options;
    private int maximumWidth;
    private int maximumHeight;
    private boolean resample;
    private RasterPaintSizeMode sizeMode;

    /***
     * Gets the ConvertToImageOptions values to use, combined.
     */
    public int getOptions() {
        return options;
    }

    public void setOptions(int value) {
        options = value;
    }

    /**
     * A maximum of 0 gives a result of 1 x 1, because each side is at least 1.
     */
    public int getMaximumWidth() {
        return maximumWidth;
    }

    public void setMaximumWidth(int value) {
        maximumWidth = value;
    }

    public int getMaximumHeight() {
        return maximumHeight;
    }

    public void setMaximumHeight(int value) {
        maximumHeight = value;
    }

    /***
     * Gets whether the pixels are filtered when the image is scaled down.
     */
    public boolean getResample() {
        return resample;
    }

    public void setResample(boolean value) {
        resample = value;
    }

    public void setSizeMode(RasterPaintSizeMode value) {
        sizeMode = value;
    }
}

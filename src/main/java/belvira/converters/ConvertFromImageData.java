package belvira.converters;

/**
 * The data used when a RasterImage is created from a Bitmap.
 */
public class ConvertFromImageData {
    private int options;

    /***
     * Gets the ConvertFromImageOptions values to use, combined.
     */
    public int getOptions() {
        // Only LINK_IMAGE is read; 0, the default, makes a copy.
        return options;
    }

    public void setOptions(int value) {
        options = value;
    }
}

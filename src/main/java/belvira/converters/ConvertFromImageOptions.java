package belvira.converters;

/**
 * Options used when creating a RasterImage from a Bitmap.
 */
public enum ConvertFromImageOptions {
    /**
     * The default: the image gets its own copy of the pixels.
     */
    NONE(0),
    /**
     * The image uses the bitmap itself instead of a copy.
     */
    LINK_IMAGE(1);

    private int value;

    ConvertFromImageOptions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

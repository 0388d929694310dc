package belvira.converters;

/**
 * Options used when converting a RasterImage to a Bitmap.
 */
public enum ConvertToImageOptions {
    /**
     * The default: the caller gets a copy and may change it freely.
     */
    NONE(0),
    /**
     * The bitmap is the image's own instead of a copy.
     */
    LINK_IMAGE(1);

    private int value;

    ConvertToImageOptions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

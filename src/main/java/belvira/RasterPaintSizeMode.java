package belvira;

/**
 * How an image is sized when it is painted or converted.
 */
public enum RasterPaintSizeMode {
    /**
     * Sized to fit the destination, keeping the aspect ratio.
     */
    FIT
}

package belvira;

/**
 * What has changed in a RasterImage.
 */
public final class RasterImageChangedFlags {
    /** Nothing has changed. */
    public static final int NONE = 0;
    /** The pixels have changed. */
    public static final int DATA = 0x0001;
    /** The page has changed. */
    public static final int PAGE = 0x0002;

    /**
     * Holds constants only; it is never instantiated.
     */
    private RasterImageChangedFlags() {
    }
}

package belvira.controls;

/**
 * The properties of the ImageViewer that a new image resets; the values are bits to be combined.
 */
public enum ImageViewerNewImageResetOptions {
    /**
     * The values are bits to OR together; NONE leaves every property as it was.
     */
    NONE(0),
    SCALE_FACTOR(0x0001),
    SIZE_MODE(0x0002),
    REVERSE(0x0004),
    FLIP(0x0008),
    COLOR_FILTER(0x0010),
    ROTATE_ANGLE(0x0020),
    ASPECT_RATIO_CORRECTION(0x0040),
    SCROLL_OFFSET(0x0080),
    /**
     * Equals the OR of the eight bits above, so it resets every listed property.
     */
    ALL(0x00FF);

    private int value;

    ImageViewerNewImageResetOptions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

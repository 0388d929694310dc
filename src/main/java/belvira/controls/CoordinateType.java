package belvira.controls;

/**
 * The coordinate systems between which the ImageViewer converts points and rectangles.
 */
public enum CoordinateType {
    /**
     * Coordinates of the control, in pixels of the screen.
     */
    CONTROL,
    /**
     * Coordinates of the image, in pixels of the image.
     */
    IMAGE
}

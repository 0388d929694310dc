package belvira;

/**
 * A width and a height in floating-point units.
 */
public class LeadSizeF {
    private float width;
    private float height;

    public LeadSizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /***
     * Gets a new empty size; each call returns a new instance.
     */
    public static LeadSizeF getEmpty() {
        return new LeadSizeF(0, 0);
    }

    /**
     * Exact comparison: both sides must be zero, so a size of 0 x 5 is not empty.
     */
    public boolean getIsEmpty() {
        return width == 0 && height == 0;
    }

    @Override
    public LeadSizeF clone() {
        // A new instance with the same width and height, so setters on the copy leave this size
        // untouched.
        return new LeadSizeF(width, height);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float value) {
        width = value;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float value) {
        height = value;
    }
}

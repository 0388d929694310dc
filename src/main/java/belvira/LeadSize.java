/*
 * Holds a fixed integer width and height with no setters; getEmpty builds a new zero-by-zero size
 * on every call.
 */
package belvira;

/**
 * A width and a height in whole units.
 */
public class LeadSize {
    private int width;
    private int height;

    public LeadSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static LeadSize getEmpty() {
        return new LeadSize(0, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

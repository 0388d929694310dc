package belvira.converters;

import android.graphics.Bitmap;

import belvira.RasterImage;

/**
 * Converts between RasterImage and Bitmap.
 */
public final class RasterImageConverter {

    private RasterImageConverter() {
    }

    /***
     * Creates a RasterImage from a bitmap; its resolution is the bitmap's density, or 0 when it has none.
     * @param bitmap The bitmap to convert.
     * @param data With LINK_IMAGE the image uses the bitmap itself, else its own copy.
     */
    public static RasterImage convertFromBitmap(Bitmap bitmap, ConvertFromImageData data) {
        // With LINK_IMAGE the image and the caller share one bitmap, so changes through either
        // show in both.
        Bitmap pixels = bitmap;
        if (!isLinked(data.getOptions(), ConvertFromImageOptions.LINK_IMAGE.getValue())) {
            // The copy is mutable ARGB_8888, whatever the source config is.
            pixels = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The bitmap density is used for both axes, since a Bitmap has only one.
        int resolution = bitmap.getDensity() == Bitmap.DENSITY_NONE ? 0 : bitmap.getDensity();
        return new RasterImage(pixels, resolution, resolution);
    }

    /***
     * Converts an image to a bitmap no larger than the maximum width and height of the data, keeping its aspect ratio.
     * With LINK_IMAGE in the options of the data, the result is the image's own bitmap.
     */
    public static Bitmap convertToBitmap(RasterImage image, ConvertToImageData data) {
        // Linking ignores the maximum size and returns the image's full-size bitmap.
        if (isLinked(data.getOptions(), ConvertToImageOptions.LINK_IMAGE.getValue())) {
            return getLinkedImage(image);
        }
        // Fits inside the maximum and never enlarges. For example, 400 x 200 with a maximum of 100
        // x 100 gives min(1, 0.25, 0.5) = 0.25.
        float scale = Math.min(1, Math.min((float) data.getMaximumWidth() / image.getImageWidth(), (float) data.getMaximumHeight() / image.getImageHeight()));
        // When the image already fits, the result is a full-size copy, not the linked bitmap.
        if (scale == 1) {
            return convertToBitmap(image, ConvertToImageOptions.NONE.getValue());
        }
        // Rounded and at least 1: with 400 x 200 at 0.25 the result is 100 x 50.
        int width = Math.max(1, Math.round(image.getImageWidth() * scale));
        int height = Math.max(1, Math.round(image.getImageHeight() * scale));
        return Bitmap.createScaledBitmap(image.getBitmap(), width, height, data.getResample());
    }

    /***
     * Converts an image to a bitmap of its full size: with LINK_IMAGE in the options the image's own bitmap, else a copy.
     */
    public static Bitmap convertToBitmap(RasterImage image, int options) {
        if (isLinked(options, ConvertToImageOptions.LINK_IMAGE.getValue())) {
            return getLinkedImage(image);
        }
        // The image must not be disposed: its bitmap is then null and the copy throws
        // NullPointerException.
        return image.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    }

    /***
     * Gets the bitmap that holds the pixels of the image.
     */
    public static Bitmap getLinkedImage(RasterImage image) {
        // The same instance the image holds, or null once it is disposed.
        return image.getBitmap();
    }

    private static boolean isLinked(int options, int linkImage) {
        // True only when every bit of linkImage is set in options.
        return (options & linkImage) == linkImage;
    }
}

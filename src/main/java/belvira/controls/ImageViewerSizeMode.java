package belvira.controls;

import java.util.HashMap;

/**
 * How the ImageViewer sizes the image to the control.
 */
public enum ImageViewerSizeMode {
    /**
     * The image is scaled by the scale factor only.
     */
    NONE(0),
    /**
     * The image is shown at its actual size.
     */
    ACTUAL_SIZE(1),
    /**
     * The image is scaled down to fit the control, keeping its aspect ratio; a smaller image is not scaled up.
     */
    FIT(2),
    /**
     * The image is scaled to fit the control, keeping its aspect ratio.
     */
    FIT_ALWAYS(3),
    /**
     * The image is scaled to the width of the control.
     */
    FIT_WIDTH(4),
    /**
     * The image is scaled to the height of the control.
     */
    FIT_HEIGHT(5),
    /**
     * The image is stretched to the size of the control.
     */
    STRETCH(6);

    /**
     * There is no initializer: enum constants are built before static initializers run, and an
     * initializer here would empty the map the constructors filled.
     */
    private static HashMap<Integer, ImageViewerSizeMode> valueMap;

    /**
     * Created lazily because the constructors below call it while the enum is still being
     * initialized.
     */
    private static HashMap<Integer, ImageViewerSizeMode> valueMap(){
        if(valueMap == null){
            synchronized (ImageViewerSizeMode.class){
                if(valueMap == null){
                    valueMap = new HashMap<Integer, ImageViewerSizeMode>();
                }
            }
        }
        return valueMap;
    }

    private int value;
    ImageViewerSizeMode(int value){
        this.value = value;
        // Registers each mode by its number for forValue.
        valueMap().put(value,this);
    }

    public static ImageViewerSizeMode forValue(int value){
        // Returns null for a number outside 0 to 6.
        return valueMap().get(value);
    }

    public int getValue(){
        return value;
    }
}

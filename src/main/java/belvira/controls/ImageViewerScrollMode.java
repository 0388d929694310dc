package belvira.controls;

import java.util.HashMap;

/**
 * How the ImageViewer scrolls.
 */
public enum ImageViewerScrollMode {
    /**
     * Scroll bars are shown when the image is larger than the control.
     */
    AUTO(0),
    /**
     * The image scrolls with no scroll bars.
     */
    HIDDEN(1),
    /**
     * The image does not scroll.
     */
    DISABLED(2);

    /**
     * There is no initializer: enum constants are built before static initializers run, so one
     * here would replace the filled map.
     */
    private static HashMap<Integer, ImageViewerScrollMode> valueMap;

    /**
     * Created on first use, since the constructors call this before static fields are set.
     */
    private static HashMap<Integer, ImageViewerScrollMode> valueMap(){
        if(valueMap == null){
            synchronized (ImageViewerScrollMode.class){
                if(valueMap == null){
                    valueMap = new HashMap<Integer, ImageViewerScrollMode>();
                }
            }
        }
        return valueMap;
    }

    private int value;
    ImageViewerScrollMode(int value){
        this.value = value;
        valueMap().put(value,this);
    }

    public static ImageViewerScrollMode forValue(int value){
        // Returns null for a number that belongs to no mode.
        return valueMap().get(value);
    }

    public int getValue(){
        return value;
    }
}

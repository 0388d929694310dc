package belvira.controls;

import java.util.HashMap;

/**
 * Possible shapes of the spy glass.
 */
public enum  SpyGlassShape {
    /**
     * Spy glass of the ImageViewer is never shown.
     */
    NONE(0),
    /**
     * Spy glass of the ImageViewer is shown as a rectangle.
     */
    RECTANGLE(1),
    /**
     * Spy glass of the ImageViewer is shown as rounded rectangle.
     */
    ROUND_RECTANGLE(2),
    /**
     * Spy glass of the ImageViewer is shown as ellipse.
     */
    ELLIPSE(3);

    private static HashMap<Integer, SpyGlassShape> valueMap;

    /**
     * Created on first use because the constructors fill the map before static initializers run.
     * An initializer on the field would replace the filled map with an empty one.
     */
    private static HashMap<Integer, SpyGlassShape> valueMap(){
        if(valueMap == null){
            synchronized (SpyGlassShape.class){
                if(valueMap == null){
                    valueMap = new HashMap<Integer, SpyGlassShape>();
                }
            }
        }
        return valueMap;
    }

    private int value;
    SpyGlassShape(int value){
        this.value = value;
        valueMap().put(value,this);
    }

    public static SpyGlassShape forValue(int value){
        // Returns null for a value that matches no shape.
        return valueMap().get(value);
    }

    public int getValue(){
        return value;
    }
}

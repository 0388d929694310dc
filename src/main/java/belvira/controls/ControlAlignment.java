package belvira.controls;

import java.util.HashMap;

/**
 * Alignment of an image smaller than the control.
 */
public enum ControlAlignment {
    /**
     * Aligned to the left or the top.
     */
    NEAR(0),
    /**
     * Centered.
     */
    CENTER(1),
    /**
     * Aligned to the right or the bottom.
     */
    FAR(2);

    /**
     * There is no initializer: enum constants are built before static initializers run, so an
     * initializer here would replace the map the constructors filled.
     */
    private static HashMap<Integer, ControlAlignment> valueMap;

    /**
     * Created on first use, because the constructors call this before the class's static fields
     * are set.
     */
    private static HashMap<Integer, ControlAlignment> valueMap(){
        if(valueMap == null){
            synchronized (ControlAlignment.class){
                if(valueMap == null){
                    valueMap = new HashMap<Integer, ControlAlignment>();
                }
            }
        }
        return valueMap;
    }

    private int value;
    ControlAlignment(int value){
        this.value = value;
        // Registers each constant under its number so that forValue can find it.
        valueMap().put(value,this);
    }

    public static ControlAlignment forValue(int value){
        // Returns null for a number that belongs to no constant.
        return valueMap().get(value);
    }

    public int getValue(){
        return value;
    }
}

/*
 * Crosshair styles with integer codes. Each constant's constructor registers it in a lazily
 * created map so forValue maps codes back, giving null for unknown codes.
 */
package belvira.controls;

import java.util.HashMap;

/**
 * Possible crosshair types used with the SpyGlass crosshairs.
 */
public enum SpyGlassCrosshair {
    /**
     * Draw no crosshairs
     */
    NONE(0),
    /**
     * Draw fine crosshairs.
     */
    FINE(1);

    private int value;

    private static HashMap<Integer, SpyGlassCrosshair> valueMap;
    SpyGlassCrosshair(int value){
        this.value = value;
        valueMap().put(value, this);
    }

    public int getValue() {
        return value;
    }

    public static SpyGlassCrosshair forValue(int value){
        return valueMap().get(value);
    }

    /**
     * The map is created on first use because constructors run before any static initializer
     * could.
     */
    private static HashMap<Integer, SpyGlassCrosshair> valueMap() {
        if (valueMap == null) {
            synchronized (SpyGlassCrosshair.class) {
                //Double check!
                if (valueMap == null) valueMap = new HashMap<Integer, SpyGlassCrosshair>();
            }
        }
        return valueMap;
    }
}

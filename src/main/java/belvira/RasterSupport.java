package belvira;

import java.util.EnumSet;
import java.util.Set;

/**
 * Tells which kinds of support are locked. Every kind is locked: nothing in the library unlocks one.
 */
public final class RasterSupport {
    /**
     * The test helper BasicUnlocked reaches this set by reflection under this field name, so
     * renaming it breaks the tests.
     */
    private static final Set<RasterSupportType> unlockedTypes = EnumSet.noneOf(RasterSupportType.class);

    private RasterSupport() {
    }

    public static boolean isLocked(RasterSupportType type) {
        // True for any type not in the set, so every type is locked until one is added.
        return !unlockedTypes.contains(type);
    }
}

package belvira;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.rules.ExternalResource;

/** Test helper: unlocks BASIC in RasterSupport's private set for one test and locks it again after. */
public class BasicUnlocked extends ExternalResource {

    @Override
    protected void before() {
        // The set is static, so this unlock holds for every test in the JVM until after() runs.
        unlockedTypes().add(RasterSupportType.BASIC);
    }

    @Override
    protected void after() {
        // Clears the whole set, so every type is locked again, not just BASIC.
        unlockedTypes().clear();
    }

    @SuppressWarnings("unchecked")
    private static Set<RasterSupportType> unlockedTypes() {
        try {
            // Looked up by name: it must match the private field in RasterSupport.
            Field field = RasterSupport.class.getDeclaredField("unlockedTypes");
            field.setAccessible(true);
            return (Set<RasterSupportType>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package belvira;

/**
 * The kinds of support that can be locked.
 */
public enum RasterSupportType {
    /**
     * The only support type checked through RasterSupport.isLocked.
     */
    BASIC
}

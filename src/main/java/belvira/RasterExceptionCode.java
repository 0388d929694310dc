package belvira;

/**
 * The error codes of RasterException.
 */
public enum RasterExceptionCode {
    /**
     * The call needs the BASIC support, which is locked.
     */
    BASIC_NOT_ENABLED
}

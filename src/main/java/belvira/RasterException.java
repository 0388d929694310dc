package belvira;

/**
 * The exception thrown by the library, with the code of the error.
 */
public class RasterException extends RuntimeException {
    private final RasterExceptionCode code;

    public RasterException(RasterExceptionCode code) {
        // The message names the code, as in "Raster error: BASIC_NOT_ENABLED".
        super("Raster error: " + code);
        this.code = code;
    }

    public RasterExceptionCode getCode() {
        return code;
    }
}

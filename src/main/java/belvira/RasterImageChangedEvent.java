package belvira;

/**
 * Data of the event raised when a RasterImage has changed.
 */
public class RasterImageChangedEvent extends LeadEvent {
    private final int flags;

    /***
     * @param source The image that has changed.
     * @param flags What has changed: a combination of the RasterImageChangedFlags values.
     */
    public RasterImageChangedEvent(RasterImage source, int flags) {
        // The source is typed as RasterImage so that listeners can cast getSource back to the
        // image.
        super(source);
        this.flags = flags;
    }

    /**
     * Test a bit with (getFlags() & RasterImageChangedFlags.DATA) != 0, since several bits can be
     * set.
     */
    public int getFlags() {
        return flags;
    }
}

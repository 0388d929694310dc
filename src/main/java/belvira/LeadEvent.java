package belvira;

import java.util.EventObject;

/**
 * The base class of the events raised by the library; it carries the object that raised it.
 */
public class LeadEvent extends EventObject {

    /**
     * The source is required: EventObject throws IllegalArgumentException on null.
     */
    public LeadEvent(Object source) {
        super(source);
    }

    /***
     * Gets an event that carries no data besides its source.
     * @param source The object that raises the event.
     */
    public static LeadEvent getEmpty(Object source) {
        // Each call builds a new event, so listeners never share one instance.
        return new LeadEvent(source);
    }
}

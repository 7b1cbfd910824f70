package smx.tracker.event;

import java.util.EventObject;

/**
 * Used to inform listeners when video data is available to be read.
 */
public class VideoDataEvent extends EventObject {
    private int numMeasurements;

    /**
     * The count field is never set and has no getter.
     */
    public VideoDataEvent(Object source) {
        super(source);
    }
}

package smx.tracker.event;

import java.util.EventObject;

/**
 * Used to inform listeners when data is available. The number
 * of measurements currently available is retrievable with the getNumMeasurements
 * method.
 */
public class MeasureDataEvent extends EventObject {
    private int numMeasurements;

    /**
     * The count is fixed when the event is built.
     */
    public MeasureDataEvent(Object source, int numMeasurements) {
        super(source);
        this.numMeasurements = numMeasurements;
    }

    public int getNumMeasurements() {
        return numMeasurements;
    }
}

package smx.tracker.event;

import java.util.EventObject;

/**
 * Reports when the Tracker goes from busy to not busy. Three busy variables
 * for the different situations are outlined in this event.
 * <P>
 * When commandState returned true the Tracker is currently busy with a user
 * initiated event such as take measurement, move, etc. When false the tracker is
 * no longer doing such commands.
 * <P>
 * When measureState returns true the tracker is currently busy taking a
 * measurement. When false the tracker is not currently taking a measurement.
 */
public class BusyEvent extends EventObject {
    private boolean commandState;
    private boolean measureState;
    /**
     * The third state, background measuring, is not covered by the class comment.
     */
    private boolean bkndMeasureState;

    /**
     * Each flag is a snapshot at event time.
     */
    public BusyEvent(Object source, boolean commandState, boolean measureState, boolean bkndMeasureState) {
        super(source);
        this.commandState = commandState;
        this.measureState = measureState;
        this.bkndMeasureState = bkndMeasureState;
    }

    public boolean getCommandState() {
        return commandState;
    }

    public boolean getMeasureState() {
        return measureState;
    }
    
    public boolean getBkndMeasureState() {
        return bkndMeasureState;
    }
}

package smx.tracker;

/**
 * Double value.
 */
public class DataTagDouble extends DataTag {
    /**
     * Only the name is kept; this class marks the tag as a double.
     */
    public DataTagDouble(String name) { super(name); }
}
//DataTagDouble

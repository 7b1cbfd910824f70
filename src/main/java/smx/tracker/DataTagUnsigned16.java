package smx.tracker;

/**
 * Unsigned 16-bit number.
 */
public class DataTagUnsigned16 extends DataTag {
    /**
     * Only the name is kept; this class marks the tag as unsigned 16-bit.
     */
    public DataTagUnsigned16(String name) { super(name); }
}
//DataTagUnsigned16

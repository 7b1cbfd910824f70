package smx.tracker;

/**
 * Unsigned 8-bit number.
 */
public class DataTagUnsigned8 extends DataTag {
    /**
     * Only the name is kept; this class marks the tag as unsigned 8-bit.
     */
    public DataTagUnsigned8(String name) { super(name); }
}
//DataTagUnsigned8

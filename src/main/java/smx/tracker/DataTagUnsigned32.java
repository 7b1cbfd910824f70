package smx.tracker;

/**
 * Unsigned 32-bit number.
 */
public class DataTagUnsigned32 extends DataTag {
    /**
     * Only the name is kept; this class marks the tag as unsigned 32-bit.
     */
    public DataTagUnsigned32(String name) { super(name); }
}
//DataTagUnsigned32

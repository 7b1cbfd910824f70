package smx.tracker;

/**
 * A named data tag. This object can either be "unsigned 8", "unsigned 16",
 * "unsigned 32", or "double".
 */
public abstract class DataTag {
    /**
     * The name is stored as given, null included, and there is no setter, so it never changes.
     */
    public DataTag(String name) {
        nameStr = name;
    }

    private String nameStr;

    public String getName() { return nameStr; }
}
//DataTag

package smx.tracker.event;

import java.util.EventObject;

/**
 * An interface to be implemented by all native listeners because all
 * of these listeners need these methods:
 */
public interface NativeListener 
{
    /**
     * The int carries a native pointer, so it limits pointer width to 32 bits.
     */
    public void  setPeerPtr(int ptr);
    public void  nativeEventHandler(int ptr, EventObject e);
}

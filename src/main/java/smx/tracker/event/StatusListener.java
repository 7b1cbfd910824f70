/*
 * Callback receiving a StatusEvent whenever the tracker's Status holder is replaced.
 */
package smx.tracker.event;

import java.util.EventListener;

public interface StatusListener extends EventListener {
    public void statusChanged(StatusEvent e);
}

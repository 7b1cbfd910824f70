/*
 * Callback invoked with an ApplicationEvent when an application's running state changes.
 */
package smx.tracker.event;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {
    public void stateChanged(ApplicationEvent e);
}

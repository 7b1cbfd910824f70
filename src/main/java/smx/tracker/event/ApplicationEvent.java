package smx.tracker.event;

import java.util.EventObject;

/**
 * Used to trigger an event when an application changes state. The name of the
 * application is given by the getAppName() method and whether the application
 * is currently active is given by the isAppRunning() method.
 */
public class ApplicationEvent extends EventObject {
    private String appName;
    private boolean running;

    /**
     * Name and state are stored as given; null names are not rejected.
     */
    public ApplicationEvent(Object source, String appName, boolean running) {
        super(source);
        this.appName = appName;
        this.running = running;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isAppRunning() {
        return running;
    }
}

package smx.tracker;

/** The stand-in and one initialized TrackerKeystone on it, a test class. */
abstract class KeystoneStandIn extends StandIn {

    /**
     * Every Keystone test class gets its tracker through this one driver name.
     */
    KeystoneStandIn() {
        super("TrackerKeystone", "");
    }
}

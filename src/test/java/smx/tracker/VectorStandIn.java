package smx.tracker;

/** The stand-in's newer instrument and one initialized TrackerVector on it, a test class. */
abstract class VectorStandIn extends StandIn {

    VectorStandIn() {
        super("TrackerVector", "vector");
    }
}

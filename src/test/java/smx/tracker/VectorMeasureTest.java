package smx.tracker;

/** Point measurements stream over UDP from the stand-in while the beam sits on the target in nest N1. */
class VectorMeasureTest extends VectorStandIn implements MeasureJobs {
}

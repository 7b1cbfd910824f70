package smx.tracker;

/** Connect, initialize and the motion commands through TrackerVector. */
class VectorCommandTest extends VectorStandIn implements CommandJobs, FactoryAndSlewJobs {
}

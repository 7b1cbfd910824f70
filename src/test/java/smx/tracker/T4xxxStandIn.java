package smx.tracker;

/** The stand-in's 4xxx profile and one initialized Tracker4xxx on it, a test class. */
abstract class T4xxxStandIn extends StandIn {
    /**
     * One arcsecond in radians, about 4.848e-6.
     */
    private static final double ARCSEC = Math.toRadians(1.0 / 3600);

    T4xxxStandIn() {
        super("Tracker4xxx", "4xxx");
    }

    /** The beam's azimuth and elevation (radians) and distance (m), from the 4xxx's units. */
    @Override
    public double[] beam() throws TrackerException {
        Object[] v = tracker.readOneTimeData(new DataTag[] {new DataTagDouble("az_corrected.output"),
            new DataTagDouble("el_corrected.output"), new DataTagDouble("dist_corrected.output")});
        // Angles arrive in arcseconds and the distance in micrometres. For example, 1.5 rad reads
        // about 309397 arcsec, and 3.0 m reads 3e6.
        return new double[] {(Double) v[0] * ARCSEC, (Double) v[1] * ARCSEC, (Double) v[2] / 1e6};
    }
}

package example;

import smx.tracker.DataTag;
import smx.tracker.DataTagDouble;
import smx.tracker.MeasureCfg;
import smx.tracker.MeasurePointData;
import smx.tracker.NullContinueTrigger;
import smx.tracker.NullFilter;
import smx.tracker.NullStartTrigger;
import smx.tracker.Tracker;

/**
 * Connects to a tracker, initializes it, moves the beam, measures a few points in the foreground,
 * reads one one-time data tag, prints what came back and disconnects.
 * <pre>
 * arguments: driver host [user [password [azimuth,zenith,distance [tag]]]]
 * </pre>
 * The defaults suit the simulator: user "user", empty password, the first nest of temp.dat and a
 * tag that the simulator knows.
 */
public class TrackerExample {

    /**
     * Exits with status 2 when driver or host is missing; every later argument falls back to its
     * default.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("arguments: driver host [user [password [azimuth,zenith,distance [tag]]]]");
            System.exit(2);
        }
        String driver = args[0];
        String host = args[1];
        String user = args.length > 2 ? args[2] : "user";
        String password = args.length > 3 ? args[3] : "";
        // The position must have three comma-separated numbers: fewer throws
        // ArrayIndexOutOfBoundsException below. The default gives azimuth 0.5, zenith 1.5 and
        // distance 3.0.
        String[] position = (args.length > 4 ? args[4] : "0.5,1.5,3.0").split(",");
        String tag = args.length > 5 ? args[5] : "Weather.Device.Air Pressure.Reading";
        double azimuth = Double.parseDouble(position[0]);
        double zenith = Double.parseDouble(position[1]);
        double distance = Double.parseDouble(position[2]);

        Tracker tracker = new Tracker(driver);
        tracker.setBlocking(true);          // every call below waits for its reply
        tracker.connect(host, user, password);
        System.out.println("connected to " + host + " with " + driver);

        tracker.initialize();
        System.out.println("initialized");

        tracker.move(azimuth, zenith, distance, false);
        System.out.println("moved to " + azimuth + " " + zenith + " " + distance
                + ", target present: " + tracker.targetPresent());

        MeasureCfg cfg = new MeasureCfg(1000, new NullFilter(), new NullStartTrigger(),
                new NullContinueTrigger());
        // Points can be read only between startMeasurePoint and stopMeasurePoint.
        tracker.startMeasurePoint(cfg);
        // With blocking on, this returns the next three points.
        MeasurePointData[] points = tracker.readMeasurePointData(3);
        tracker.stopMeasurePoint();
        for (MeasurePointData p : points) {
            System.out.printf("point: azimuth %.6f zenith %.6f distance %.6f status %d%n",
                    p.azimuth(), p.zenith(), p.distance(), p.status());
        }

        // values[0] belongs to the single tag, as the result order follows the tag order.
        Object[] values = tracker.readOneTimeData(new DataTag[] { new DataTagDouble(tag) });
        System.out.println(tag + " = " + values[0]);

        tracker.disconnect();
        System.out.println("disconnected");
    }
}

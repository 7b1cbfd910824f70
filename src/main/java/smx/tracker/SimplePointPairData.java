/*
 * Holds two points, each as azimuth, zenith and distance, in one six-slot array, with the first
 * point in slots 0 to 2 and the second in slots 3 to 5.
 */
package smx.tracker;

public class SimplePointPairData {
    /**
     * Fixed at six slots; the constructor fills every one.
     */
    private double pointPair[] = new double[6];


    public SimplePointPairData(double firstPointAzimuth, double firstPointZenith,
            double firstPointDistance, double secondPointAzimuth, double secondPointZenith,
                                    double secondPointDistance) {
        pointPair[0] = firstPointAzimuth;
        pointPair[1] = firstPointZenith;
        pointPair[2] = firstPointDistance;
        pointPair[3] = secondPointAzimuth;
        pointPair[4] = secondPointZenith;
        pointPair[5] = secondPointDistance;
    }


    public double getFirstPointAzimuth() {
        return pointPair[0];
    }

    public double getFirstPointZenith() {
        return pointPair[1];
    }

    public double getFirstPointDistance() {
        return pointPair[2];
    }

    public double getSecondPointAzimuth() {
        return pointPair[3];
    }

    public double getSecondPointZenith() {
        return pointPair[4];
    }

    public double getSecondPointDistance() {
        return pointPair[5];
    }

    /**
     * Builds a new three-element array on each call, so callers can change it without touching
     * this object.
     */
    double[] getFirstPoint() {
        return new double[] {pointPair[0], pointPair[1], pointPair[2]};
    }

    double[] getSecondPoint() {
        return new double[] {pointPair[3], pointPair[4], pointPair[5]};
    }
}

package smx.tracker;

/**
 * A deviation alarm, defined by a set point and a deviation that must be
 * greater than 0.
 */
public class DeviationAlarm extends AlarmType {
    private double setPoint;
    private double deviation;

    public DeviationAlarm(double setPoint, double deviation) {
        // Zero and negative deviations throw. NaN passes, because NaN <= 0.0 is false. The set
        // point is not checked.
        if (deviation <=0.0 )
            throw new IllegalArgumentException("Deviation must be greater than 0");
        else {
            this.setPoint = setPoint;
            this.deviation = deviation;
        }
    }

    public double getSetPoint() { return setPoint; }

    public double getDeviation() { return deviation; }

}
//DeviationAlarm

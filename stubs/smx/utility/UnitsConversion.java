/*
 * Stand-in for the outside utility class smx.utility.UnitsConversion, written from its caller
 * smx.tracker.TrackerApp: a named display unit, display = (base + preOffset) * factor + offset.
 */
package smx.utility;

public class UnitsConversion
{
    private final String name;
    private final double factor;
    private final double preOffset;
    private final double offset;
    private final int decimalPlaces;

    public UnitsConversion(String name, double factor, double preOffset, double offset,
            int decimalPlaces)
    {
        this.name = name;
        this.factor = factor;
        this.preOffset = preOffset;
        this.offset = offset;
        this.decimalPlaces = decimalPlaces;
    }

    /**
     * Decimal places a unit of newFactor needs to show the resolution that baseDecimals give in
     * the unit of baseFactor (m with 8 gives mm with 5).
     */
    public static int calculateDecimalPlaces(double baseFactor, int baseDecimals, double newFactor)
    {
        double places = baseDecimals - Math.log10(newFactor / baseFactor);
        return Math.max(0, (int) Math.ceil(places - 1e-9));
    }

    public String getName()
    {
        return name;
    }

    public int getDecimalPlaces()
    {
        return decimalPlaces;
    }
}

package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TrackerAppUnitsTest {

    @Test
    void lengthUnitsOptionAndBadEntries() {
        // Parsing units needs no params, tracker or frame, so all three are null here.
        TrackerApp app = new TrackerApp(null, null, null);
        app.modifyParameters("-uLength=mm,1000");
        assertEquals("mm", app.lengthUnits.getName());
        // Given no decimal count, "mm" with factor 1000 gets 5 decimal places.
        assertEquals(5, app.lengthUnits.getDecimalPlaces());
        // a factor that is not positive, too few decimals, a missing factor: no change
        for (String bad : new String[] { "-uLength=in,-1", "-uLength=in,39.37,0", "-uLength=in" }) {
            app.modifyParameters(bad);
            assertEquals("mm", app.lengthUnits.getName(), bad);
        }
        app.modifyParameters("-uLength=in,39.37 - ");   // a trailing dash names no option
        assertEquals("in", app.lengthUnits.getName());
    }
}

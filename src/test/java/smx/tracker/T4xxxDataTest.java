package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** One-time data, asynchronous messages over statconn, level, temperatures and alarms. */
class T4xxxDataTest extends T4xxxStandIn implements DataJobs {

    @Override
    public DataTag[] writableTags() {
        // Tags and values pair by index. Each value's boxed type follows its tag: a Double, then a
        // Long for the 32-bit tag, an Integer for the 16-bit tag and a Short for the 8-bit tag.
        return new DataTag[] {new DataTagDouble("temp_alarm_4.setpoint"), new DataTagUnsigned32("target.int_output"),
            new DataTagUnsigned16("temp_alarm_4.point"), new DataTagUnsigned8("temp_alarm_4.input_selector")};
    }

    @Override
    public Object[] writableValues() {
        return new Object[] {33.5, 3L, 31, (short) 1};
    }

    /** Sensor 3 feeds the material (20.6, 20.8) until it is changed to the air. */
    @Test
    void changeExternalTempType() throws Exception {
        // With sensor 3 on the air, one material sensor remains and it reads 20.6.
        tracker.changeExternalTempType(3, new AirExtTemp());
        assertInstanceOf(AirExtTemp.class, tracker.externalTempType(3));
        MaterialTemperatureData material = tracker.measureMaterialTemperature();
        assertEquals(20.6, material.temperature(), 1e-9);
        assertEquals(1, material.numSensors());
        // Sensor 3 is set back to material so later tests see both sensors again. This step is
        // skipped if an assertion fails.
        tracker.changeExternalTempType(3, new MaterialExtTemp());
    }

    /** The device closes the async connection (here with the session): the read ends with a tracker exception. */
    @Test
    void asyncReadOfAClosedConnection() throws Exception {
        // A separate driver is used so that closing its session leaves the class's tracker
        // connected.
        Tracker4xxx driver = new Tracker4xxx();
        driver.connect("127.0.0.1", "user", "");
        driver.startAsync();
        driver.disconnect();
        assertThrows(NoDataAvailableException.class, () -> {
            // The loop reads until the messages run out. The test passes only if the exception
            // that ends it is NoDataAvailableException.
            while (true)
                driver.readAsyncMsg();
        });
    }
}

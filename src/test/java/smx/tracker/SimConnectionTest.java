/*
 * Tests connection behaviour of the simulated tracker. This covers connect and disconnect, a
 * refused address, a settings file with a short line, video and measure threads at disconnect, and
 * stopping while the data channel is full. It also checks the fixed properties, exclusive access,
 * one-time data, temperatures and slew calls of a connected tracker. Tests that change connection
 * state make their own Tracker and disconnect it; the rest share t, connected once before all
 * tests.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static smx.tracker.ApplicationJobs.waitFor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs of the simulated tracker that need a connection but no initialize. */
class SimConnectionTest {

    /**
     * Shared tracker. Tests using it leave it connected and undo exclusive access in finally.
     */
    private static Tracker t;

    @BeforeAll
    static void connect() throws Exception {
        t = SimTracker.connected();
    }

    @Test
    void connectAndDisconnect() throws Exception {
        Tracker fresh = new Tracker("TrackerKeystoneSim");
        fresh.setBlocking(true);
        // A new Tracker must report unconnected before connect and again after disconnect.
        assertFalse(fresh.connected());
        fresh.connect("127.0.0.1", "user", "");
        assertTrue(fresh.connected());
        fresh.disconnect();
        assertFalse(fresh.connected());
    }

    @Test
    void anAddressThatTempDatDoesNotListFailsToConnect() throws Exception {
        Tracker fresh = new Tracker("TrackerKeystoneSim");
        fresh.setBlocking(true);
        // The failed connect must leave the Tracker unconnected rather than half open.
        assertThrows(ConnectFailedException.class, () -> fresh.connect("127.0.0.2", "user", ""));
        assertFalse(fresh.connected());
    }

    @Test
    void aSettingsLineWithTooFewFieldsIsSkipped(@TempDir Path dir) throws Exception {
        Path settings = dir.resolve("short.dat");
        Files.writeString(settings, "NEST \"N3\" 1.0\nTRACKER \"Sim2\" 127.0.0.5 0 0 0 0 0 0\n");
        // The driver is used directly so that loadData can read the temporary file.
        TrackerKeystoneSim sim = new TrackerKeystoneSim();
        sim.loadData(settings.toString());
        sim.connect("127.0.0.5", "user", "");   // the tracker of the line after the short one
        sim.disconnect();
    }

    @Test
    void disconnectEndsTheVideoThread() throws Exception {
        // Counts live threads named "Video Thread" before and after, so threads of other
        // connections, t among them, cancel out.
        long before = videoThreads();
        Tracker fresh = SimTracker.connected();
        assertEquals(before + 1, videoThreads());
        fresh.disconnect();
        // The thread may end shortly after disconnect returns, so the count is polled up to 100
        // times 10 ms apart, about 1 s in all.
        for (int i = 0; i < 100 && videoThreads() > before; i++)
            Thread.sleep(10);
        assertEquals(before, videoThreads());
    }

    /** The measure thread that disconnect shuts down reads no more points and fires no more events. */
    @Test
    void disconnectAfterAStoppedMeasurementFiresNoEvent() throws Exception {
        Tracker fresh = SimTracker.connected();
        AtomicInteger events = new AtomicInteger();
        fresh.addMeasureDataListener(e -> events.incrementAndGet());
        // With NullContinueTrigger the points keep coming until stopMeasurePoint, so the measure
        // thread is still active up to the stop.
        fresh.startMeasurePoint(new MeasureCfg(400, new NullFilter(), new NullStartTrigger(), new NullContinueTrigger()));
        fresh.readMeasurePointData(1);
        fresh.stopMeasurePoint();
        // Any event the measure thread fired after this point would raise the count past the
        // baseline.
        int seen = events.get();
        fresh.disconnect();
        assertEquals(seen, events.get());
    }

    /** A stop ends the measurement also when the channel is full and a read held a record back. */
    @Test
    void stopWhileTheDataChannelIsFullAndARecordIsHeld() throws Exception {
        Tracker fresh = SimTracker.connected();
        fresh.setMeasureEventRate(2);
        fresh.startMeasurePoint(new MeasureCfg(4, new NullFilter(), new NullStartTrigger(), new NullContinueTrigger()));
        fresh.readMeasurePointData(1);   // one of the two records of the first chunk is held
        // 101 is 50 chunks of two records plus the one held by the read, 50·2 + 1. At that point
        // the channel is full.
        waitFor(() -> fresh.availableMeasurements() >= 101);   // the 50 chunks that fill the channel
        // assertTimeoutPreemptively runs the stop on another thread and fails after 10 s, so a
        // stop blocked on the full channel fails instead of hanging the run.
        assertTimeoutPreemptively(Duration.ofSeconds(10), fresh::stopMeasurePoint);
        fresh.disconnect();
    }

    private static long videoThreads() {
        // Scans every thread in the JVM, so the count includes threads from all open connections.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(th -> th.isAlive() && th.getName().equals("Video Thread")).count();
    }

    @Test
    void privilegesSampleRateSerialNumberAndWeather() throws Exception {
        assertTrue(t.standardPrivilege());
        assertFalse(t.adminPrivilege());
        assertFalse(t.factoryPrivilege());
        // These are fixed values expected from the simulator, not readings that change between
        // tests.
        assertEquals(4000, t.sampleRate());
        assertEquals("Simulator", t.getSerialNumber());
        WeatherInformation w = t.getWeatherInfo();
        assertEquals(20.0, w.getAirTemperature());
        assertEquals(760.0, w.getAirPressure());
        assertEquals(0.5, w.getHumidity());
    }

    @Test
    void exclusiveAccessMakesTheTrackerBusyForOtherThreads() throws Exception {
        // Exclusive access belongs to the calling thread. busy() is true while
        // busyForCurrentThread() is false, and this thread may still call connected().
        t.setExclusiveAccess();
        try {
            assertTrue(t.busy());
            assertFalse(t.busyForCurrentThread());
            assertTrue(t.connected());
            AtomicReference<Throwable> refused = new AtomicReference<>();
            // The other thread's connected() is expected to throw InterfaceBusyException. The
            // catch stores it so the check runs after join.
            Thread other = new Thread(() -> {
                try {
                    t.connected();
                } catch (Throwable e) {
                    refused.set(e);
                }
            });
            other.start();
            other.join();
            // If the other thread got no exception, refused stays null and assertInstanceOf fails.
            assertInstanceOf(InterfaceBusyException.class, refused.get());
        } finally {
            // Cleared in finally so the shared tracker is never left exclusive for later tests.
            t.clearExclusiveAccess();
        }
        assertFalse(t.busy());
    }

    @Test
    void oneTimeDataWrittenIsReadBack() throws Exception {
        DataTag[] tags = { new DataTagDouble("FanCtrl.1.Set Point") };
        t.writeOneTimeData(tags, new Object[] { 2.5 });
        // The written value must come back as an equal Double. An unknown tag is then expected to
        // raise NoDataAvailableException.
        assertEquals(2.5, t.readOneTimeData(tags)[0]);
        assertThrows(NoDataAvailableException.class,
                () -> t.readOneTimeData(new DataTag[] { new DataTagDouble("No.Such.Tag") }));
    }

    @Test
    void materialTemperatureAndExternalSensorTypes() throws Exception {
        assertEquals(20.5, t.measureMaterialTemperature().temperature());
        assertEquals(8, t.numExternalTempSensors());
        // Sensor 1 is expected to report the MaterialExtTemp type, and the sensor types are
        // expected to be fixed.
        assertInstanceOf(MaterialExtTemp.class, t.externalTempType(1));
        assertFalse(t.externalTempTypeChangeable());
    }

    @Test
    void slewCallsReachTheDriver() {
        // The simulator refuses slewing; the refusal shows that the call got to it.
        assertThrows(UnsupportedFeatureException.class, () -> t.startSlew(0.1, 0.1, 0.1));
        // Both the three- and two-argument startSlew, and stopSlew, must each reach the driver and
        // be refused.
        assertThrows(UnsupportedFeatureException.class, () -> t.startSlew(0.1, 0.1));
        assertThrows(UnsupportedFeatureException.class, () -> t.stopSlew());
    }
}

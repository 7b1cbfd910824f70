/*
 * Checks data that a connected TrackerKeystone reports outside measurements. This covers status,
 * alarm and diagnostic histories built from asynchronous messages, weather readings together with
 * their sources, and accuracy checks that compare point pairs against limits read from
 * specification tags. DataJobs adds its default tests. The last test opens extra connections
 * because the static PerformanceParameters.performanceParameterState reflects the most recent
 * connect.
 */
package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** One-time data, asynchronous messages and their histories, weather, the accuracy checks. */
class KeystoneDataTest extends KeystoneStandIn implements DataJobs {

    @Test
    void historiesHoldPastMessages() throws Exception {
        // Turning the motors off and back on should leave a MOTORS_OFF entry with state true in
        // the status history.
        tracker.changeMotorState(false);
        tracker.changeMotorState(true);
        // 20.8 is below the 30.0 low limit, so sensor 3 alarms and an entry with state true enters
        // the alarm history. NullAlarm then clears the setting.
        tracker.changeAlarmCfg(3, new LowAlarm(30.0));   // sensor 3 reads 20.8
        tracker.changeAlarmCfg(3, new NullAlarm());
        // After the refused move, initialize runs before any history is read. A POSITION_FAILURE
        // diagnostic is expected to be recorded by then.
        assertThrows(MotorStateException.class, () -> tracker.move(0.0, -3.0, 2.0, false));
        tracker.initialize();
        // anyMatch searches the whole history, so entries left by earlier tests do not break these
        // checks.
        assertTrue(Arrays.stream(tracker.statusHistory()).anyMatch(s -> s.getCode() == Status.MOTORS_OFF && s.getState()));
        assertTrue(Arrays.stream(tracker.alarmHistory()).anyMatch(a -> a.getAlarmNumber() == 3 && a.getState()));
        assertTrue(Arrays.stream(tracker.diagnosticHistory()).anyMatch(d -> d.getCode() == Diagnostic.POSITION_FAILURE));
    }

    @Test
    void weatherFromManualValuesAndFromHardware() throws Exception {
        tracker.changeAirTemperatureToManual(25.0);
        tracker.changeAirPressureToManual(700.0);
        tracker.changeHumidityToManual(60.0);
        // Sources are compared as long values: 2 after the manual setters and 1 after the hardware
        // ones.
        assertEquals(List.of(25.0, 700.0, 60.0, 2L, 2L, 2L), weather());
        tracker.changeAirTemperatureToHardware();
        tracker.changeAirPressureToHardware();
        tracker.changeHumidityToHardware();
        assertEquals(List.of(20.4, 760.0, 45.0, 1L, 1L, 1L), weather());   // the stand-in's station
    }

    /**
     * Packs readings and sources into one list so a single assertEquals compares all six. The
     * sources must box to Long to equal the expected 2L and 1L.
     */
    private List<Object> weather() throws TrackerException {
        WeatherInformation w = tracker.getWeatherInfo();
        return List.of(w.getAirTemperature(), w.getAirPressure(), w.getHumidity(),
            w.getAirTemperatureSource(), w.getAirPressureSource(), w.getHumiditySource());
    }

    /** The limits are the ones connect read from the stand-in's system.spec.* tags. */
    @Test
    void accuracyChecksUseTheInstrumentsSpecs() throws Exception {
        // Reads the ADM offset and scale, then the transverse offset and scale, as spec[0] to
        // spec[3] in that order.
        Object[] spec = tracker.readOneTimeData(new DataTag[] {new DataTagDouble("system.spec.adm.offset.value"),
            new DataTagDouble("system.spec.adm.scale.value"), new DataTagDouble("system.spec.transverse.offset.value"),
            new DataTagDouble("system.spec.transverse.scale.value")});
        // The ADM limit is offset plus scale times the 5.0 distance used in the pair below.
        double admMpe = (Double) spec[0] + (Double) spec[1] * 5.0;
        // The second distance is 5.0 + mpe/2. The ADM-to-IFM error is therefore half the MPE, and
        // errorAsPercentageMPE is 0.5.
        MPEResultsData adm = tracker.checkADMAgainstIFM(new SimplePointPairData(0.5, 1.5, 5.0, 0.5, 1.5, 5.0 + admMpe / 2));
        assertEquals(admMpe, adm.mpe(), 1e-15);
        assertEquals(0.5, adm.errorAsPercentageMPE(), 1e-6);
        assertTrue(adm.meetsTrackerSpecification());
        // Azimuth differs by 1e-4 at zenith 1.5 and distance 3.0. The transverse error is
        // 3.0·sin(1.5)·1e-4, about 2.99e-4.
        MPEResultsData angular = tracker.checkAngularAccuracyError(new SimplePointPairData(0.5, 1.5, 3.0, 0.5 + 1e-4, 1.5, 3.0));
        // The angular MPE is twice the transverse offset plus scale times 3.0.
        assertEquals(2 * ((Double) spec[2] + (Double) spec[3] * 3.0), angular.mpe(), 1e-15);
        assertEquals(3.0 * Math.sin(1.5) * 1e-4, angular.error(), 1e-9);
        // The test expects the error of about 2.99e-4 to exceed that MPE, so the check fails the
        // specification.
        assertTrue(!angular.meetsTrackerSpecification());
        assertEquals(40e-6, PerformanceParameters.getV1PerformanceParameters()[PerformanceParameters.ADM_OFFSET]);   // the V1 table stays
    }

    /** A connect that reads agreeing statuses uses the specs, also after one that read a mismatch. */
    @Test
    void specsAreUsedAgainOnceTheStatusesAgree() throws Exception {
        // Writing 1 to this status tag makes the next connect see a mismatch, which should clear
        // the static performanceParameterState.
        DataTag[] status = {new DataTagUnsigned16("system.spec.adm.scale.status")};
        tracker.writeOneTimeData(status, new Object[] {1});
        // A separate connection is opened only so that connect reads the tags again. It is closed
        // at once.
        connected("user").disconnect();
        assertFalse(PerformanceParameters.performanceParameterState);
        // Writing 0 back and reconnecting should set the flag true again, and it leaves the tag at
        // 0 for later tests.
        tracker.writeOneTimeData(status, new Object[] {0});
        connected("user").disconnect();
        assertTrue(PerformanceParameters.performanceParameterState);
    }
}

package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** One-time data, asynchronous messages, level, temperatures, alarms, accuracy checks, capabilities. */
class VectorDataTest extends VectorStandIn implements DataJobs {

    @Test
    void accuracyChecksAgainstThePerformanceParameters() throws Exception {
        double admMpe = PerformanceParameters.admMPE(5.0);
        // The second ADM distance is off by half the MPE at 5 m, so errorAsPercentageMPE comes out
        // 0.5 and the check passes.
        MPEResultsData adm = tracker.checkADMAgainstIFM(new SimplePointPairData(0.5, 1.5, 5.0, 0.5, 1.5, 5.0 + admMpe / 2));
        assertEquals(admMpe, adm.mpe(), 1e-15);
        assertEquals(0.5, adm.errorAsPercentageMPE(), 1e-6);
        assertTrue(adm.meetsTrackerSpecification());
        MPEResultsData angular = tracker.checkAngularAccuracyError(new SimplePointPairData(0.5, 1.5, 3.0, 0.5 + 1e-4, 1.5, 3.0));
        assertEquals(PerformanceParameters.twoFaceMPE(3.0), angular.mpe(), 1e-15);
        // An azimuth difference of 1e-4 rad at 3 m and zenith 1.5 gives an error of 3 * sin(1.5) *
        // 1e-4, about 2.99e-4 m, which fails the two-face MPE.
        assertEquals(3.0 * Math.sin(1.5) * 1e-4, angular.error(), 1e-9);
        assertFalse(angular.meetsTrackerSpecification());
    }

    /** The stand-in has a camera and gesture control and is on a cable. */
    @Test
    void capabilities() throws Exception {
        assertEquals(List.of(false, true, true),
            List.of(tracker.wirelessCapable(), tracker.videoCapable(), tracker.gesturesCapable()));
    }
}

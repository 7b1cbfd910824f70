package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One-time data, temperatures, weather, alarms, level, files and the accuracy checks. */
class KeystoneDataTest extends KeystoneStandIn {

    @Test
    void oneTimeDataWriteThenRead() throws Exception {
        DataTag[] tags = {new DataTagDouble("weather.config.humidity.manual"), new DataTagUnsigned32("alarm.4.type"),
            new DataTagUnsigned16("system.serial_num.status")};
        tracker.writeOneTimeData(tags, new Object[] {33.5, 2L, 0});
        assertArrayEquals(new Object[] {33.5, 2L, 0}, tracker.readOneTimeData(tags));
        assertThrows(TrackerException.class,
            () -> tracker.readOneTimeData(new DataTag[] {new DataTagDouble("no.such.tag")}));
    }

    @Test
    void measureLevel() throws Exception {
        LevelData level = tracker.measureLevel();
        assertEquals(2.5e-5, level.rx(), 1e-12);   // the stand-in's tilt
        assertEquals(-1.5e-5, level.ry(), 1e-12);
    }

    /** The stand-in has sensor 1 on the air (20.3 C), 2 and 3 on material (20.6, 20.8), 4-8 empty. */
    @Test
    void materialAndExternalTemperatures() throws Exception {
        MaterialTemperatureData material = tracker.measureMaterialTemperature();
        assertEquals(20.7, material.temperature(), 1e-9);
        assertEquals(2, material.numSensors());
        assertInstanceOf(AirExtTemp.class, tracker.externalTempType(1));
        assertInstanceOf(MaterialExtTemp.class, tracker.externalTempType(2));
        assertInstanceOf(NullExtTemp.class, tracker.externalTempType(5));
        assertEquals(20.3, tracker.measureExternalTempSensor(1), 1e-9);
        assertThrows(InternalDeviceFailureException.class, () -> tracker.measureExternalTempSensor(5));
    }

    @Test
    void weatherFromManualValuesAndFromHardware() throws Exception {
        tracker.changeAirTemperatureToManual(25.0);
        tracker.changeAirPressureToManual(700.0);
        tracker.changeHumidityToManual(60.0);
        assertEquals(List.of(25.0, 700.0, 60.0, 2L, 2L, 2L), weather());
        tracker.changeAirTemperatureToHardware();
        tracker.changeAirPressureToHardware();
        tracker.changeHumidityToHardware();
        assertEquals(List.of(20.4, 760.0, 45.0, 1L, 1L, 1L), weather());   // the stand-in's station
    }

    private static List<Object> weather() throws TrackerException {
        WeatherInformation w = tracker.getWeatherInfo();
        return List.of(w.getAirTemperature(), w.getAirPressure(), w.getHumidity(),
            w.getAirTemperatureSource(), w.getAirPressureSource(), w.getHumiditySource());
    }

    @Test
    void alarmConfiguration() throws Exception {
        tracker.changeAlarmCfg(2, new HighAlarm(30.0));
        assertEquals(30.0, ((HighAlarm) tracker.alarmCfg(2)).getSetPoint());
        tracker.changeAlarmCfg(2, new DeviationAlarm(20.0, 1.5));
        DeviationAlarm deviation = (DeviationAlarm) tracker.alarmCfg(2);
        assertEquals(List.of(20.0, 1.5), List.of(deviation.getSetPoint(), deviation.getDeviation()));
        tracker.changeAlarmCfg(2, new NullAlarm());
        assertInstanceOf(NullAlarm.class, tracker.alarmCfg(2));
    }

    @Test
    void writeFileThenReadFile(@TempDir Path dir) throws Exception {
        byte[] bytes = new byte[3000];
        new Random(7).nextBytes(bytes);
        Path sent = dir.resolve("sent.bin"), back = dir.resolve("back.bin");
        Files.write(sent, bytes);
        tracker.writeFile(sent.toString(), "\\user\\test.bin");
        tracker.readFile("\\user\\test.bin", back.toString());
        assertArrayEquals(bytes, Files.readAllBytes(back));
    }

    /** The limits are the ones connect read from the stand-in's system.spec.* tags. */
    @Test
    void accuracyChecksUseTheInstrumentsSpecs() throws Exception {
        Object[] spec = tracker.readOneTimeData(new DataTag[] {new DataTagDouble("system.spec.adm.offset.value"),
            new DataTagDouble("system.spec.adm.scale.value"), new DataTagDouble("system.spec.transverse.offset.value"),
            new DataTagDouble("system.spec.transverse.scale.value")});
        double admMpe = (Double) spec[0] + (Double) spec[1] * 5.0;
        MPEResultsData adm = tracker.checkADMAgainstIFM(new SimplePointPairData(0.5, 1.5, 5.0, 0.5, 1.5, 5.0 + admMpe / 2));
        assertEquals(admMpe, adm.mpe(), 1e-15);
        assertEquals(0.5, adm.errorAsPercentageMPE(), 1e-6);
        assertTrue(adm.meetsTrackerSpecification());
        MPEResultsData angular = tracker.checkAngularAccuracyError(new SimplePointPairData(0.5, 1.5, 3.0, 0.5 + 1e-4, 1.5, 3.0));
        assertEquals(2 * ((Double) spec[2] + (Double) spec[3] * 3.0), angular.mpe(), 1e-15);
        assertEquals(3.0 * Math.sin(1.5) * 1e-4, angular.error(), 1e-9);
        assertTrue(!angular.meetsTrackerSpecification());
    }
}

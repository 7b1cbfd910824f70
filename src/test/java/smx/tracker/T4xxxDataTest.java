package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/** One-time data, level, temperatures and alarms. */
class T4xxxDataTest extends T4xxxStandIn {

    @Test
    void oneTimeDataWriteThenRead() throws Exception {
        DataTag[] tags = {new DataTagDouble("temp_alarm_4.setpoint"), new DataTagUnsigned32("target.int_output"),
            new DataTagUnsigned16("temp_alarm_4.point"), new DataTagUnsigned8("temp_alarm_4.input_selector")};
        Object[] values = {33.5, 3L, 31, (short) 1};
        tracker.writeOneTimeData(tags, values);
        assertArrayEquals(values, tracker.readOneTimeData(tags));
        assertThrows(TrackerException.class,
            () -> tracker.readOneTimeData(new DataTag[] {new DataTagDouble("no.such.tag")}));
    }

    /** The level's tilt comes in arc-seconds. */
    @Test
    void measureLevel() throws Exception {
        LevelData level = tracker.measureLevel();
        assertEquals(2.5e-5, level.rx(), 1e-12);   // the stand-in's tilt
        assertEquals(-1.5e-5, level.ry(), 1e-12);
    }

    /** Sensor 1 feeds the air (20.3 C), 2 and 3 the material (20.6, 20.8), 4-8 nothing. */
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
        tracker.changeExternalTempType(3, new AirExtTemp());
        assertInstanceOf(AirExtTemp.class, tracker.externalTempType(3));
        material = tracker.measureMaterialTemperature();
        assertEquals(20.6, material.temperature(), 1e-9);
        assertEquals(1, material.numSensors());
        tracker.changeExternalTempType(3, new MaterialExtTemp());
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
}

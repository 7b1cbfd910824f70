/*
 * Part of the stand-in instrument (see Instrument): the profile of the older instrument that
 * Tracker4xxx drives, chosen by "java standin.Instrument 21 4xxx" or new Instrument(21, "4xxx").
 * It is Device's instrument (the beam, the targets in their nests, the sensors, the alarms, the
 * level, the message histories) seen through the 4xxx's protocol:
 * - its own tag names, one-time data little-endian, angles in arc-seconds, distances in
 *   micrometres, 2 as a reading's error bit; the temperature and alarm selectors it keeps itself;
 * - its commands (calibrate startup, moveto, home, backsight, fr, sd ?, servo, level run, statconn),
 *   carried out by Device's;
 * - measurements streamed on the data connection of a RETR of \data\measure.dat (configured by
 *   \data\measure.arg) or \data\bkndmeas.dat (\data\bkndmeas.arg) until ABOR;
 * - asynchronous messages as CRLF lines on the TCP connection that "statconn a,b,c,d,p1,p2" opens:
 *   the status, event and alarm histories first, then each new message.
 */
package standin;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Device4xxx extends Device
{
    private static final double ARCSEC = 180 * 3600 / Math.PI, MICROMETRES = 1e6;
    /** A selector's "database point" input, and the database point of external sensor 1. */
    private static final int DATABASE_POINT = 3, EXT_TEMP_1 = 28;
    /** A 4xxx reading's error and disabled bits. */
    private static final int ERROR_BIT = 2, DISABLED = 16;
    /** Device's status ids that the 4xxx numbers otherwise: no target, searching. */
    private static final Map<String, String> STATUS_IDS = Map.of("c", "b", "d", "c");
    private static final Map<String, String> SERVO = Map.of("on", "motors on", "off", "motors off",
        "track", "tracking on", "notrack", "tracking off");

    /** Device's tags that 4xxx tags show, and for each 4xxx tag: the index there and the conversion. */
    private static final List<String> FROM = new ArrayList<>();
    private static final Map<String, int[]> SHOWN = new HashMap<>();

    static
    {
        String[] axes = {"az", "el", "dist"}, device = {"azimuth", "zenith", "distance"};
        for (int i = 0; i < 3; i++)
        {
            show(axes[i] + "_corrected.output", "target.corrected." + device[i] + ".value", i < 2 ? 'a' : 'u');
            show(axes[i] + "_corrected.status", "target.corrected." + device[i] + ".status", 's');
        }
        show("target_state.int_output", "target.state", '=');
        show("motor_state.int_output", "servo.motor_state.current", 'm');
        show("control_mode.int_output", "servo.tracking_mode", '=');
        show("fb_sight_mode.int_output", "system.orientation", '=');
        show("last_meas_level_rx.output", "fine_level.tilt.rx.value", 'a');
        show("last_meas_level_ry.output", "fine_level.tilt.ry.value", 'a');
        for (int n = 1; n <= 8; n++)
        {
            show("temp_input_" + n + ".output", "weather.device.temperature.ext" + n + ".reading.value", '=');
            show("temp_input_" + n + ".status", "weather.device.temperature.ext" + n + ".reading.status", 's');
            show("temp_alarm_" + n + ".alarm_type", "alarm." + n + ".type", '=');
            show("temp_alarm_" + n + ".setpoint", "alarm." + n + ".setpoint", '=');
            show("temp_alarm_" + n + ".tolerance", "alarm." + n + ".deviation", '=');
        }
    }

    private static void show(String name, String deviceTag, char conversion)
    {
        if (!FROM.contains(deviceTag))
            FROM.add(deviceTag);
        SHOWN.put(name, new int[] {FROM.indexOf(deviceTag), conversion});
    }

    /** What the 4xxx holds itself. */
    private final Map<String, Double> own = new HashMap<>();
    /** Each session's statconn connection. */
    private final Map<Session, Writer> statconn = new HashMap<>();

    Device4xxx()
    {
        super(false);
        own.put("firmware_rev.int_output", (double) 0x0902);   // 2.9: the major number in the low byte
        own.put("adm_state.int_output", 1.0);                  // an ADM,
        own.put("adm_auto_adjust.int_output", 1.0);            // which sets the distance
        own.put("lev_pos_cal.status", 0.0);                    // a calibrated level
        own.put("shutter_state.int_output", 1.0);              // open
        own.put("laser.int_output", 2.0);                      // locked
        own.put("target.int_output", 0.0);                     // an SMR of 1.5"
        // Each sensor feeds the air or the material temperature as Device's sensor type says.
        for (int n = 1; n <= 8; n++)
        {
            double type = super.sample(new String[] {"weather.device.temperature.ext" + n + ".type"}, 1)[0][0];
            own.put("air_temp_" + n + ".input_selector", type == 1 ? (double) DATABASE_POINT : 0);
            own.put("air_temp_" + n + ".point", type == 1 ? EXT_TEMP_1 + n - 1.0 : 0);
            own.put("mat_temp_" + n + ".input_selector", type == 2 ? (double) DATABASE_POINT : 0);
            own.put("mat_temp_" + n + ".point", type == 2 ? EXT_TEMP_1 + n - 1.0 : 0);
            own.put("temp_alarm_" + n + ".input_selector", 0.0);
            own.put("temp_alarm_" + n + ".point", 0.0);
        }
    }

    // ---- tags ----

    private static int type(String name)
    {
        if (name.endsWith(".int_output"))
            return U32;
        if (name.endsWith(".input_selector") || name.endsWith(".alarm_type"))
            return U8;
        return name.endsWith(".status") || name.endsWith(".point") ? U16 : DOUBLE;
    }

    private static boolean material(String name)
    {
        return name.matches("mat_temp_[1-8]\\.(output|status)");
    }

    @Override
    synchronized int typeOf(String name)
    {
        return own.containsKey(name) || SHOWN.containsKey(name) || material(name) ? type(name) : 0;
    }

    private void known(String[] names) throws Refused
    {
        for (String name : names)
            if (typeOf(name) == 0)
                throw new Refused("556 1A Unknown data item " + name);
    }

    /** Samples the 4xxx tags n times: Device's state, converted, and what the 4xxx holds. */
    @Override
    synchronized double[][] sample(String[] names, int n)
    {
        double[][] state = super.sample(FROM.toArray(new String[0]), n);
        double[][] rows = new double[n][names.length];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < names.length; j++)
                rows[i][j] = value(names[j], state[i]);
        return rows;
    }

    private double value(String name, double[] state)
    {
        int[] shown = SHOWN.get(name);
        if (shown != null)
        {
            double v = state[shown[0]];
            switch (shown[1])
            {
                case 'a': return v * ARCSEC;
                case 'u': return v * MICROMETRES;
                case 's': return ((int) v & ERROR) != 0 ? ERROR_BIT : 0;
                case 'm': return v == 0 || v == 1 ? v : 2;   // off, on; failed or never initialized
                default: return v;
            }
        }
        if (material(name))   // the sensor that the material input selects, if any
        {
            String input = name.substring(0, name.indexOf('.'));
            int sensor = (int) (own.get(input + ".point") - EXT_TEMP_1 + 1);
            if (own.get(input + ".input_selector") != DATABASE_POINT || sensor < 1 || sensor > 8)
                return name.endsWith(".status") ? DISABLED : 0;
            return value("temp_input_" + sensor + name.substring(name.indexOf('.')), state);
        }
        return own.get(name);
    }

    @Override
    synchronized byte[] readTags(String[] names) throws Refused
    {
        known(names);
        double[] v = sample(names, 1)[0];
        ByteBuffer b = ByteBuffer.allocate(8 * names.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < names.length; i++)
            slot(b, type(names[i]), v[i]);
        return b.array();
    }

    /** Writes what the 4xxx holds, and the alarms' settings through Device (which checks them). */
    @Override
    synchronized void writeTags(String[] names, byte[] data) throws Refused
    {
        known(names);
        for (String name : names)
            if (!own.containsKey(name) && (!SHOWN.containsKey(name) || SHOWN.get(name)[1] != '='))
                throw new Refused("556 1A Read-only data item " + name);
        if (data.length < 8 * names.length)
            throw new Refused("556 1B Data too short");
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(8 * names.length);
        List<String> to = new ArrayList<>();
        for (int i = 0; i < names.length; i++)
        {
            int at = 8 * i, type = type(names[i]);
            double v = type == U8 ? in.get(at) & 0xFF : type == U16 ? in.getShort(at) & 0xFFFF
                : type == U32 ? in.getInt(at) & 0xFFFFFFFFL : in.getDouble(at);
            if (own.containsKey(names[i]))
                own.put(names[i], v);
            else
            {
                to.add(FROM.get(SHOWN.get(names[i])[0]));
                slot(out, super.typeOf(to.get(to.size() - 1)), v);
            }
        }
        if (!to.isEmpty())
            super.writeTags(to.toArray(new String[0]), out.array());
    }

    // ---- commands ----

    @Override
    String command(Session s, String line) throws InterruptedException
    {
        // A '?' asks the ADM to set the distance (moveto, fr, sd): here the target's nest sets it.
        String[] w = line.replace("?", " ").trim().split("\\s+");
        try
        {
            switch (w[0])
            {
                case "calibrate":
                    return w[1].equals("startup") ? super.command(s, "init") : "501 Bad parameters: " + line;
                case "moveto":   // moveto az el dist r|a c3, or moveto az el dist r|a c4 b|f
                    // r (rush) and a both go to the position: Device's absolute move, "a".
                    return super.command(s, "move " + w[1] + " " + w[2] + " " + w[3] + " " + w[4].replace('r', 'a')
                        + (w[5].equals("c4") ? " " + w[6] : ""));
                case "home":
                case "backsight":
                case "fr":
                case "level":
                    return super.command(s, String.join(" ", w));
                case "servo":
                    return SERVO.containsKey(w[1]) ? super.command(s, SERVO.get(w[1])) : "501 Bad parameters: " + line;
                case "sd":
                    return sample(new String[] {"target_state.int_output"}, 1)[0][0] == 2 ? "200 Command ok"
                        : "556 0D No target to measure";
                case "statconn":
                    return statconn(s, w[1]);
                default:
                    return "500 Unknown command " + w[0];
            }
        }
        catch (Refused e)
        {
            return e.getMessage();
        }
        catch (RuntimeException e)   // missing or malformed parameters
        {
            return "501 Bad parameters: " + line;
        }
    }

    // ---- measurements ----

    @Override
    Measurement stream(Session s, String path) throws Refused
    {
        String config = path.equals("\\data\\measure.dat") ? "\\data\\measure.arg"
            : path.equals("\\data\\bkndmeas.dat") ? "\\data\\bkndmeas.arg" : null;
        if (config == null)
            return null;
        byte[] arg = s.scratch.get(config);
        if (arg == null)
            throw new Refused("556 1C No measurement configuration " + config);
        Measurement m = new Measurement(this, new String(arg, StandardCharsets.ISO_8859_1), null);
        m.order = ByteOrder.LITTLE_ENDIAN;
        return m;
    }

    // ---- asynchronous messages ----

    /** A message line as the 4xxx writes it: its own status ids and an extra field (0) after the type. */
    private static String to4xxx(String line)
    {
        String[] w = line.split(" ", 3);
        if (w[0].equals("S"))
            w[1] = STATUS_IDS.getOrDefault(w[1], w[1]);
        return w[0] + " 0 " + w[1] + " " + w[2];
    }

    private static List<String> lines(byte[] text)
    {
        List<String> lines = new ArrayList<>();
        for (String line : new String(text, StandardCharsets.ISO_8859_1).split("\r\n"))
            if (!line.isEmpty())
                lines.add(line);
        return lines;
    }

    @Override
    synchronized byte[] file(String path) throws Refused
    {
        byte[] content = super.file(path);
        if (!path.startsWith("\\message\\"))
            return content;
        StringBuilder text = new StringBuilder();
        for (String line : lines(content))
            text.append(to4xxx(line)).append("\r\n");
        return text.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** statconn a,b,c,d,p1,p2: connects there and sends the past messages in their order. */
    private synchronized String statconn(Session s, String address) throws Refused
    {
        String[] p = address.split(",");
        Writer w;
        try
        {
            Socket socket = new Socket(p[0] + "." + p[1] + "." + p[2] + "." + p[3],
                Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
            w = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1);
        }
        catch (IOException e)
        {
            return "425 Cannot open the status connection";
        }
        Session.quietly(statconn.put(s, w));
        List<String> past = new ArrayList<>();
        for (String history : new String[] {"stathst", "eventhst", "alarmhst"})
            past.addAll(lines(super.file("\\message\\" + history + ".dat")));
        past.sort(Comparator.comparingLong(line -> Long.parseLong(line.substring(line.lastIndexOf(' ') + 1), 16)));
        for (String line : past)
            write(s, to4xxx(line));
        return "228 Status connection open";
    }

    private void write(Session s, String line)
    {
        Writer w = statconn.get(s);
        try
        {
            w.write(line + "\r\n");
            w.flush();
        }
        catch (IOException e)   // the client closed it
        {
            statconn.remove(s);
            Session.quietly(w);
        }
    }

    @Override
    synchronized void emitted(String line)
    {
        for (Session s : new ArrayList<>(statconn.keySet()))
            write(s, to4xxx(line));
    }

    @Override
    synchronized void closed(Session s)
    {
        super.closed(s);
        Session.quietly(statconn.remove(s));
    }

    @Override
    synchronized void close()
    {
        super.close();
        statconn.values().forEach(Session::quietly);
        statconn.clear();
    }
}

/*
 * Part of the stand-in instrument (see Instrument): the instrument's state and what its commands
 * do. State: a tag table (name -> type and value) that one-time data reads and writes, the beam
 * (azimuth and zenith in radians, distance in metres), targets sitting in nests at fixed
 * positions, the files clients stored, and the message histories. Commands change the state;
 * the tags that mirror it are refreshed from it before every read; changes of motors, target,
 * tracking, orientation, distance mode, target type and alarms go out as asynchronous lines.
 * Errors are answered the instrument's way: "556 <hex reason> text".
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

class Device
{
    static final int U8 = 1, U16 = 2, U32 = 3, DOUBLE = 4;
    /** Status bits of a reading. */
    static final int ERROR = 1, NOT_INITIALIZED = 0x20, MANUAL = 0x40;

    /** A refused request; the message is the whole reply line. */
    static final class Refused extends Exception
    {
        Refused(String reply)
        {
            super(reply, null, false, false);
        }
    }

    private static final class Tag
    {
        final int type;
        double value;

        Tag(int type, double value)
        {
            this.type = type;
            this.value = value;
        }
    }

    private static final String OK = "200 Command ok";
    private static final double HOME_ZENITH = 0.75 * Math.PI, HOME_DISTANCE = 0.14;
    /** Nests: azimuth, zenith, distance, and 1 where a target sits in it (the home nest too). */
    private static final double[][] NESTS = {
        {0.0, HOME_ZENITH, HOME_DISTANCE, 1}, {0.5, 1.5, 3.0, 1}, {-1.2, 1.3, 4.5, 1}, {2.0, 1.1, 6.0, 0}};
    /** How close (rad) the beam must point at a target to lock on; how far the zenith can turn. */
    private static final double CAPTURE = 0.005, ZENITH_LIMIT = 2.6;
    private static final double SPEED = 3.0, MAX_SLEW = 2.0;
    private static final double ANGLE_NOISE = 2e-6, DISTANCE_NOISE = 5e-6;
    private static final long SEARCH_MS = 300;
    private static final String[] AXES = {"azimuth", "zenith", "distance"};
    private static final String[] WEATHER = {"air_temperature", "air_pressure", "humidity"};
    private static final String[] TARGETS = {"smr_1_1/2", "mirror", "smr_1/2", "smr_7/8", "smr_user",
        "smr_1_1/2_windowed", "smr_7/8_windowed"};

    /** Optional hardware, as capability.dat reports it: no interferometer, an ADM (and a level). */
    private final boolean ifm = false, adm = true;
    /** The instrument stand's tilt, which a level run measures. */
    private final double tiltRx = 2.5e-5, tiltRy = -1.5e-5;

    private final Map<String, Tag> tags = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Character, List<String>> histories = new HashMap<>();
    private final boolean[] alarmOn = new boolean[9];
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();
    private final DatagramSocket udp;
    private int messages;
    private Session lockOwner;
    /** The video streams by session. */
    private final Map<Session, Video> videos = new ConcurrentHashMap<>();

    private double az = 0.0, zen = HOME_ZENITH, dist = HOME_DISTANCE;
    /** Where a move goes (null when not moving); slew velocities (rad/s) and end (nanoTime). */
    private double[] goal;
    private double slewAz, slewZen;
    private long slewEnd, lastTime = System.nanoTime();

    /** newer: the newer instrument that TrackerVector drives (profile "vector"), with its camera. */
    Device(boolean newer)
    {
        try
        {
            udp = new DatagramSocket();
        }
        catch (SocketException e)
        {
            throw new IllegalStateException(e);
        }
        for (char kind : "SEDA".toCharArray())
            histories.put(kind, new ArrayList<>());
        seed(newer);
    }

    private void seed(boolean newer)
    {
        def("system.version.mcu_firmware.num.value", U32, newer ? NEWER_FIRMWARE : 0x05040000);
        def("system.serial_num.value", U32, 2143);
        def("system.serial_num.status", U16, 0);
        def("system.serial_type.value", U32, 0x42 | (newer ? VIDEO | GESTURES : 0));   // ADM, adaptive filter
        def("system.serial_type.status", U16, 0);
        def("system.adm_alignment.value", U32, 1);
        def("position_device.adm.velocity_comp_flag", U32, 1);
        String[] specs = {"adm.offset", "adm.scale", "adm.guard_band", "ifm.offset", "ifm.scale",
            "ifm.guard_band", "transverse.offset", "transverse.scale", "transverse.guard_band",
            "level.offset", "level.guard_band", "R0.comp_mpe", "R0.cal_mpe", "R0.guard_band",
            "axof.comp_mpe", "axof.guard_band", "ptg_it.before_retrace.comp_mpe"};
        double[] spec = {15e-6, 0.7e-6, 0.1, 3e-6, 0.5e-6, 0.1, 18e-6, 4e-6, 0.1, 8e-6, 0.0, 14e-6,
            14e-6, 0.1, 6e-6, 0.1, 45e-6};
        for (int i = 0; i < specs.length; i++)
        {
            def("system.spec." + specs[i] + ".value", DOUBLE, spec[i]);
            def("system.spec." + specs[i] + ".status", U16, 0);
        }
        def("servo.motor_state.current", U32, 5);   // never initialized
        def("servo.tracking_mode", U32, 0);
        def("system.distance_mode", U32, 3);        // ADM only
        def("target.type", U32, 0);
        def("system.orientation", U32, 0);
        def("target.state", U32, 0);
        for (String axis : AXES)
        {
            def("target.corrected." + axis + ".value", DOUBLE, 0);
            def("target.corrected." + axis + ".status", U16, ERROR);
        }
        def("position_device.psd.raw.a.status", U16, NOT_INITIALIZED);
        def("position_device.azimuth_encoder.reading.status", U16, NOT_INITIALIZED);
        def("position_device.zenith_encoder.reading.status", U16, NOT_INITIALIZED);
        def("system.zero_correct.time.status", U16, NOT_INITIALIZED);
        for (String r : new String[] {"rx", "ry", "rz"})
        {
            def("fine_level.tilt." + r + ".value", DOUBLE, 0);
            def("fine_level.tilt." + r + ".status", U16, ERROR);
        }
        // Sensors 1 (air), 2 and 3 (material) are plugged in; 4 to 8 are empty.
        double[] reading = {20.3, 20.6, 20.8};
        for (int n = 1; n <= 8; n++)
        {
            String ext = "weather.device.temperature.ext" + n;
            def(ext + ".type", U32, n == 1 ? 1 : n <= 3 ? 2 : 0);
            def(ext + ".reading.value", DOUBLE, n <= 3 ? reading[n - 1] : 0);
            def(ext + ".reading.status", U16, n <= 3 ? 0 : ERROR);
        }
        def("weather.current.ext_material.value", DOUBLE, 0);
        def("weather.current.ext_material.status", U16, 0);
        def("weather.current.ext_material.count", U32, 0);
        double[] station = {20.4, 760.0, 45.0};   // the weather station's readings
        for (int i = 0; i < WEATHER.length; i++)
        {
            def("weather.device." + WEATHER[i] + ".value", DOUBLE, station[i]);
            def("weather.config." + WEATHER[i] + ".source", U32, 1);
            def("weather.config." + WEATHER[i] + ".manual", DOUBLE, station[i]);
            def("weather.current." + WEATHER[i] + ".value", DOUBLE, 0);
            def("weather.current." + WEATHER[i] + ".status", U16, 0);
        }
        // The last results of the built-in checks: 0 pass, 1 fail, 2 recommendation; when (s).
        String[] checks = {"aim_it", "aa_check", "adm_check"};
        for (int i = 0; i < checks.length; i++)
        {
            def("system." + checks[i] + ".result.value", U32, i);
            def("system." + checks[i] + ".time.value", U32, 1700000000 + 3600 * i);
        }
        for (int n = 1; n <= 8; n++)
        {
            def("alarm." + n + ".type", U32, 0);
            def("alarm." + n + ".setpoint", DOUBLE, 20.0);
            def("alarm." + n + ".deviation", DOUBLE, 5.0);
        }
        // What the newer driver (TrackerVector) reads besides: the case temperature it checks on
        // connect, the payload LEDs, gesture control and what the camera sees.
        def(CASE_TEMPERATURE, DOUBLE, 24.5);
        def("led.triad.yellow.state", U32, 0);
        def("led.triad.blue.state", U32, 0);
        def("target_camera.gesture_mode", U32, 0);
        def("target_camera.diag.center_smr.x.value", DOUBLE, 0);
        def("target_camera.diag.center_smr.y.value", DOUBLE, 0);
        def("target_camera.diag.tgt_count.registered", U32, 0);
    }

    private void def(String name, int type, double value)
    {
        tags.put(name, new Tag(type, value));
    }

    private double value(String name)
    {
        return tags.get(name).value;
    }

    /** Sets a tag that mirrors state: no message. */
    private void put(String name, double value)
    {
        tags.get(name).value = value;
    }

    /** Sets a tag and reports the change as an asynchronous message where it has one. */
    private void set(String name, double value)
    {
        Tag tag = tags.get(name);
        if (tag.value == value)
            return;
        tag.value = value;
        long v = (long) value;
        switch (name)
        {
            case "servo.tracking_mode": emit('E', "1 " + v); break;
            case "system.orientation": emit('E', "2 " + v); break;
            case "target.type": emit('E', "3 " + v); break;
            case "system.distance_mode": emit('E', "4 " + v); break;
            case "servo.motor_state.current": emit('S', "7 " + onOff(v != 1)); break;   // motors off
            case "target.state": emit('S', "c " + onOff(v != 2)); break;                // no target
            default: break;
        }
    }

    private static String onOff(boolean on)
    {
        return on ? "on" : "off";
    }

    /** Adds a message to its history and sends it to every connection that asked for messages. */
    private void emit(char kind, String body)
    {
        String line = kind + " " + body + " "
            + String.format(Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000.0) + " "
            + Integer.toHexString(++messages);
        histories.get(kind).add(line);
        emitted(line);
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.ISO_8859_1);
        for (Session s : sessions)
            if (s.asyncTo != null)
                send(bytes, s.asyncTo);
    }

    /** Hook for a profile with its own message channel (Device4xxx): a line as emitted. */
    void emitted(String line)
    {
    }

    /** Hook for a profile that streams measurements on the data connection (Device4xxx). */
    Measurement stream(Session s, String path) throws Refused
    {
        return null;
    }

    void send(byte[] datagram, InetSocketAddress to)
    {
        try
        {
            udp.send(new DatagramPacket(datagram, datagram.length, to));
        }
        catch (IOException e)
        {
        }
    }

    void opened(Session s)
    {
        sessions.add(s);
    }

    synchronized void closed(Session s)
    {
        sessions.remove(s);
        for (Measurement m : s.streams.values())
            m.stop();
        s.streams.clear();
        s.asyncTo = null;
        if (lockOwner == s)
            lockOwner = null;
        Video video = videos.remove(s);
        if (video != null)
            video.stop();
    }

    void close()
    {
        udp.close();
    }

    // ---- the beam ----

    /** Brings the beam up to now: a move goes toward its goal, a slew turns at its velocity. */
    private void advance()
    {
        long now = System.nanoTime();
        double dt = (now - lastTime) / 1e9;
        if (slewEnd != 0)
        {
            double run = (Math.min(now, slewEnd) - Math.min(lastTime, slewEnd)) / 1e9;
            az += slewAz * run;
            zen = Math.max(-ZENITH_LIMIT, Math.min(ZENITH_LIMIT, zen + slewZen * run));
            if (now >= slewEnd)
            {
                slewEnd = 0;
                capture();
            }
        }
        else if (goal != null)
        {
            az = toward(az, goal[0], SPEED * dt);
            zen = toward(zen, goal[1], SPEED * dt);
            if (az == goal[0] && zen == goal[1])
            {
                dist = goal[2];
                goal = null;
            }
        }
        lastTime = now;
    }

    private static double toward(double from, double to, double step)
    {
        return Math.abs(to - from) <= step ? to : from + Math.signum(to - from) * step;
    }

    private static double[] direction(double a, double z)
    {
        return new double[] {Math.sin(z) * Math.cos(a), Math.sin(z) * Math.sin(a), Math.cos(z)};
    }

    private static double angle(double a1, double z1, double a2, double z2)
    {
        double[] u = direction(a1, z1), v = direction(a2, z2);
        return Math.acos(Math.max(-1, Math.min(1, u[0] * v[0] + u[1] * v[1] + u[2] * v[2])));
    }

    /** The nest with a target nearest the beam within the given angle, or null. */
    private double[] nestWithin(double limit)
    {
        double[] best = null;
        for (double[] nest : NESTS)
        {
            double a = angle(az, zen, nest[0], nest[1]);
            if (nest[3] == 1 && a <= limit && (best == null || a < angle(az, zen, best[0], best[1])))
                best = nest;
        }
        return best;
    }

    /** The nest's angles in the head's current orientation. */
    private double[] aim(double[] nest)
    {
        if (value("system.orientation") == 0)
            return new double[] {nest[0], nest[1], nest[2]};
        return new double[] {Math.IEEEremainder(nest[0] + Math.PI, 2 * Math.PI), -nest[1], nest[2]};
    }

    /** Locks on a target the beam points at, or loses it. */
    private void capture()
    {
        double[] nest = nestWithin(CAPTURE);
        if (nest != null)
        {
            double[] at = aim(nest);
            az = at[0];
            zen = at[1];
            dist = at[2];
        }
        set("target.state", nest != null ? 2 : 0);
    }

    /** The beam's point in x, y, z, as of the last sample. */
    synchronized double[] position()
    {
        double[] u = direction(az, zen);
        return new double[] {dist * u[0], dist * u[1], dist * u[2]};
    }

    /** Brings the tags that mirror state up to date (readings carry the sensors' noise). */
    private void refresh()
    {
        boolean locked = value("target.state") == 2;
        double[] beam = {az, zen, dist};
        for (int i = 0; i < 3; i++)
        {
            double noise = random.nextGaussian() * (i < 2 ? ANGLE_NOISE : DISTANCE_NOISE);
            put("target.corrected." + AXES[i] + ".value", beam[i] + noise);
            put("target.corrected." + AXES[i] + ".status", locked ? 0 : ERROR);
        }
        for (String w : WEATHER)
        {
            boolean manual = value("weather.config." + w + ".source") == 2;
            put("weather.current." + w + ".value",
                value(manual ? "weather.config." + w + ".manual" : "weather.device." + w + ".value"));
            put("weather.current." + w + ".status", manual ? MANUAL : 0);
        }
        int count = 0;
        double sum = 0;
        for (int n = 1; n <= 8; n++)
            if (value("weather.device.temperature.ext" + n + ".type") == 2)
            {
                count++;
                sum += value("weather.device.temperature.ext" + n + ".reading.value");
            }
        put("weather.current.ext_material.count", count);
        put("weather.current.ext_material.value", count == 0 ? 0 : sum / count);
        put("weather.current.ext_material.status", count == 0 ? ERROR : 0);
        camera();
    }

    /** Alarm n watches external temperature sensor n. */
    private void checkAlarms()
    {
        for (int n = 1; n <= 8; n++)
        {
            String ext = "weather.device.temperature.ext" + n;
            double t = value(ext + ".reading.value");
            double setpoint = value("alarm." + n + ".setpoint");
            int type = (int) value("alarm." + n + ".type");
            boolean on = value(ext + ".type") != 0
                && (type == 1 && Math.abs(t - setpoint) > value("alarm." + n + ".deviation")
                    || type == 2 && t > setpoint || type == 3 && t < setpoint);
            if (on != alarmOn[n])
            {
                alarmOn[n] = on;
                emit('A', n + " " + onOff(on));
            }
        }
    }

    // ---- one-time data and files ----

    synchronized int typeOf(String name)
    {
        Tag tag = tags.get(name);
        return tag == null ? 0 : tag.type;
    }

    private void known(String[] names) throws Refused
    {
        for (String name : names)
            if (!tags.containsKey(name))
                throw reason("1A", "Unknown data item " + name);
    }

    /** One 8-byte slot a tag, the value first (big-endian), then zero padding. */
    synchronized byte[] readTags(String[] names) throws Refused
    {
        known(names);
        advance();
        refresh();
        ByteBuffer b = ByteBuffer.allocate(8 * names.length);
        for (String name : names)
            slot(b, tags.get(name).type, value(name));
        return b.array();
    }

    synchronized void writeTags(String[] names, byte[] data) throws Refused
    {
        known(names);
        if (data.length < 8 * names.length)
            throw reason("1B", "Data too short");
        ByteBuffer b = ByteBuffer.wrap(data);
        for (int i = 0; i < names.length; i++)
        {
            int at = 8 * i;
            int type = tags.get(names[i]).type;
            double v = type == U8 ? b.get(at) & 0xFF : type == U16 ? b.getShort(at) & 0xFFFF
                : type == U32 ? b.getInt(at) & 0xFFFFFFFFL : b.getDouble(at);
            set(names[i], v);
        }
        checkAlarms();
    }

    static void slot(ByteBuffer b, int type, double v)
    {
        int start = b.position();
        if (type == U8)
            b.put((byte) Math.round(v));
        else if (type == U16)
            b.putShort((short) Math.round(v));
        else if (type == U32)
            b.putInt((int) Math.round(v));
        else
            b.putDouble(v);
        b.position(start + 8);
    }

    /** Samples the named tags n times at this moment (a sample a row). */
    synchronized double[][] sample(String[] names, int n)
    {
        advance();
        double[][] rows = new double[n][names.length];
        for (double[] row : rows)
        {
            refresh();
            for (int j = 0; j < names.length; j++)
                row[j] = value(names[j]);
        }
        return rows;
    }

    synchronized byte[] file(String path) throws Refused
    {
        switch (path)
        {
            case "\\signatur\\capability.dat":
                return ("[OPTIONAL HARDWARE]\r\nIFM = " + (ifm ? 1 : 0) + "\r\nADM = " + (adm ? 1 : 0)
                    + "\r\nLEVEL = 1" + apps()).getBytes(StandardCharsets.ISO_8859_1);
            case "\\message\\stathst.dat": return history('S');
            case "\\message\\eventhst.dat": return history('E');
            case "\\message\\diaghst.dat": return history('D');
            case "\\message\\alarmhst.dat": return history('A');
            default: break;
        }
        byte[] content = files.get(path);
        if (content == null)
            throw new Refused("550 " + path + ": no such file");
        return content;
    }

    /**
     * capability.dat's [APPS] section, after one blank line: a line per stored file ending in
     * ".jar" whose manifest names a Main-Class, "Name, the.Main.Class, "/dir/file.jar"", the
     * name being the class's simple name; nothing while no such jar is stored.
     */
    private String apps()
    {
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, byte[]> f : new TreeMap<>(files).entrySet())
        {
            String main = f.getKey().endsWith(".jar") ? mainClass(f.getValue()) : null;
            if (main != null)
                lines.append("\r\n").append(main.substring(main.lastIndexOf('.') + 1)).append(", ")
                    .append(main).append(", \"").append(f.getKey().replace('\\', '/')).append('"');
        }
        return lines.length() == 0 ? "" : "\r\n\r\n[APPS]" + lines;
    }

    private static String mainClass(byte[] jar)
    {
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar)))
        {
            Manifest m = in.getManifest();
            return m == null ? null : m.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private byte[] history(char kind)
    {
        StringBuilder text = new StringBuilder();
        for (String line : histories.get(kind))
            text.append(line).append("\r\n");
        return text.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    synchronized void putFile(String path, byte[] content)
    {
        files.put(path, content);
    }

    // ---- commands ----

    private static Refused reason(String hex, String text)
    {
        return new Refused("556 " + hex + " " + text);
    }

    /** Runs one instrument command line and returns the reply. */
    String command(Session s, String line) throws InterruptedException
    {
        String[] w = line.split("\\s+");
        try
        {
            switch (w[0])
            {
                case "init": return initialize(s);
                case "move": return move(s, w);
                case "home": return home(s, w.length > 1 && w[1].equals("b"));
                case "backsight": return backsight(s);
                case "fr": return search(s, w);
                case "motors": return motors(s, w[1]);
                case "tracking": return tracking(s, w[1]);
                case "dist_mode": return distanceMode(w[1]);
                case "target": return target(w[1]);
                case "level": return levelRun();
                case "release_lock": return releaseLock();
                case "slew": return slew(s, w);
                case "measure": return measure(s, "measure", "\\data\\measure.arg", w, 1);
                case "bkndmeasure":
                    if (!w[1].equals("1") && !w[1].equals("2"))
                        return "501 Unknown background measurement " + w[1];
                    return measure(s, "bknd" + w[1], "\\data\\bkndmeas" + w[1] + ".arg", w, 2);
                case "asyncmsg":
                    s.asyncTo = w.length > 1 ? address(w[1]) : null;
                    return w.length > 1 ? "228 Asynchronous messages on" : OK;
                case "video": return video(s, w);
                case "led": return led(w);
                case "gesture_ctrl": return gestures(w[1]);
                case "force_gesture": return forceGesture(s, w);
                default: return "500 Unknown command " + w[0];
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

    /** Motion and servo commands take the instrument's lock; another connection must release it. */
    private synchronized void lock(Session s) throws Refused
    {
        if (lockOwner != null && lockOwner != s)
            throw reason("01", "Locked by another connection");
        lockOwner = s;
    }

    private void motorsOn() throws Refused
    {
        if (value("servo.motor_state.current") != 1)
            throw reason("05", "Motors are not on");
    }

    private synchronized String releaseLock()
    {
        lockOwner = null;
        return OK;
    }

    private synchronized String initialize(Session s) throws Refused
    {
        lock(s);
        for (String name : new String[] {"position_device.psd.raw.a.status", "system.zero_correct.time.status",
            "position_device.azimuth_encoder.reading.status", "position_device.zenith_encoder.reading.status"})
            put(name, 0);
        goal = null;
        slewEnd = 0;
        az = zen = dist = 0.0;   // the encoders' zero, as the simulator leaves the beam
        set("servo.motor_state.current", 1);
        capture();
        return OK;
    }

    private String move(Session s, String[] w) throws Refused, InterruptedException
    {
        double a = Double.parseDouble(w[1]), z = Double.parseDouble(w[2]), d = Double.parseDouble(w[3]);
        if (!w[4].equals("r") && !w[4].equals("a"))
            throw new IllegalArgumentException();
        synchronized (this)
        {
            lock(s);
            motorsOn();
            advance();
            if (w[4].equals("r"))
            {
                a += az;
                z += zen;
                d += dist;
            }
            if (Math.abs(z) > ZENITH_LIMIT)
            {
                // The zenith axis runs into its stop: a position failure, and the motors fail.
                emit('D', "6 2 " + Math.round(Math.toDegrees(z)) + " servo");
                set("servo.motor_state.current", 4);
                throw reason("05", "Zenith beyond its limit");
            }
        }
        travel(s, a, z, d);
        if (w.length > 5)
            synchronized (this)
            {
                set("system.orientation", w[5].equals("b") ? 1 : 0);
            }
        return tracked();
    }

    /** Turns the beam to a point at the motors' speed; an ABOR stops it where it is. */
    private void travel(Session s, double a, double z, double d) throws InterruptedException
    {
        synchronized (this)
        {
            advance();
            slewEnd = 0;
            goal = new double[] {a, z, d};
            if (angle(az, zen, a, z) > CAPTURE)
                set("target.state", 0);
        }
        while (true)
        {
            synchronized (this)
            {
                advance();
                if (goal == null || s.aborted())
                {
                    goal = null;
                    capture();
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    private synchronized String tracked()
    {
        return value("target.state") == 2 ? OK : reason("0D", "No target at the position").getMessage();
    }

    private String home(Session s, boolean backsight) throws Refused, InterruptedException
    {
        synchronized (this)
        {
            lock(s);
            motorsOn();
            set("system.orientation", backsight ? 1 : 0);
        }
        double[] at = aim(NESTS[0]);
        travel(s, at[0], at[1], at[2]);
        return tracked();
    }

    private synchronized String backsight(Session s) throws Refused
    {
        lock(s);
        motorsOn();
        advance();
        goal = null;
        slewEnd = 0;
        az = Math.IEEEremainder(az + Math.PI, 2 * Math.PI);
        zen = -zen;
        set("system.orientation", 1 - value("system.orientation"));
        return OK;
    }

    /** fr a b: a window of a and b radians around the beam; fr d: a cone d metres wide there. */
    private String search(Session s, String[] w) throws Refused, InterruptedException
    {
        double[] nest;
        synchronized (this)
        {
            lock(s);
            motorsOn();
            advance();
            double limit = w.length > 2
                ? Math.max(Math.abs(Double.parseDouble(w[1])), Math.abs(Double.parseDouble(w[2])))
                : Math.atan2(Math.abs(Double.parseDouble(w[1])), dist);
            nest = nestWithin(Math.max(limit, CAPTURE));
            emit('S', "d on");   // searching for a target
        }
        if (nest != null)
        {
            double[] at;
            synchronized (this)
            {
                at = aim(nest);
            }
            travel(s, at[0], at[1], at[2]);
        }
        else
            for (long end = System.currentTimeMillis() + SEARCH_MS; System.currentTimeMillis() < end && !s.aborted(); )
                Thread.sleep(10);
        synchronized (this)
        {
            emit('S', "d off");
        }
        return tracked();
    }

    private synchronized String motors(Session s, String state) throws Refused
    {
        lock(s);
        if (state.equals("off"))
        {
            goal = null;
            slewEnd = 0;
            set("servo.motor_state.current", 0);
            return OK;
        }
        if (!state.equals("on"))
            throw new IllegalArgumentException();
        if (value("position_device.azimuth_encoder.reading.status") != 0)
            throw reason("05", "Not initialized");
        set("servo.motor_state.current", 1);
        return OK;
    }

    private synchronized String tracking(Session s, String state) throws Refused
    {
        lock(s);
        if (!state.equals("on") && !state.equals("off"))
            throw new IllegalArgumentException();
        set("servo.tracking_mode", state.equals("on") ? 0 : 1);
        return OK;
    }

    private synchronized String distanceMode(String mode) throws Refused
    {
        int m = List.of("user", "ifm", "ifm/adm", "adm").indexOf(mode);
        if (m < 0)
            throw new IllegalArgumentException();
        if ((m == 1 || m == 2) && !ifm || m >= 2 && !adm)
            throw reason("46", "Hardware not installed");
        set("system.distance_mode", m);
        return OK;
    }

    private synchronized String target(String name)
    {
        int t = List.of(TARGETS).indexOf(name);
        if (t < 0)
            throw new IllegalArgumentException();
        set("target.type", t);
        return OK;
    }

    private String levelRun() throws InterruptedException
    {
        Thread.sleep(100);
        synchronized (this)
        {
            double[] tilt = {tiltRx, tiltRy, 0.0};
            for (int i = 0; i < 3; i++)
            {
                String r = "fine_level.tilt." + "rxryrz".substring(2 * i, 2 * i + 2);
                put(r + ".value", tilt[i]);
                put(r + ".status", 0);
            }
        }
        return OK;
    }

    /** slew va vz [t]: turns at va, vz rad/s, for t seconds or until "slew 0 0". */
    private synchronized String slew(Session s, String[] w) throws Refused
    {
        double va = Double.parseDouble(w[1]), vz = Double.parseDouble(w[2]);
        double time = w.length > 3 ? Double.parseDouble(w[3]) : 0;
        if (Math.abs(va) > MAX_SLEW || Math.abs(vz) > MAX_SLEW || time < 0)
            throw new IllegalArgumentException();
        lock(s);
        motorsOn();
        advance();
        goal = null;
        if (va == 0 && vz == 0)
        {
            if (slewEnd != 0)
            {
                slewEnd = 0;
                capture();
            }
            return OK;
        }
        slewAz = va;
        slewZen = vz;
        slewEnd = time > 0 ? System.nanoTime() + (long) (time * 1e9) : Long.MAX_VALUE;
        set("target.state", 0);
        return OK;
    }

    /** measure a,b,c,d,p1,p2 starts a stream of datagrams to that address; bare "measure" stops. */
    private String measure(Session s, String kind, String config, String[] w, int at) throws Refused
    {
        synchronized (this)
        {
            Measurement old = s.streams.remove(kind);
            if (old != null)
                old.stop();
        }
        if (w.length <= at)
            return OK;
        byte[] arg = s.scratch.get(config);
        if (arg == null)
            throw reason("1C", "No measurement configuration " + config);
        Measurement m = new Measurement(this, new String(arg, StandardCharsets.ISO_8859_1), address(w[at]));
        synchronized (this)
        {
            s.streams.put(kind, m);
        }
        m.start();
        return OK;
    }

    /** "a,b,c,d,p1,p2": an IPv4 address and the port p1 * 256 + p2. */
    private static InetSocketAddress address(String arg)
    {
        String[] p = arg.split(",");
        return new InetSocketAddress(p[0] + "." + p[1] + "." + p[2] + "." + p[3],
            Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
    }

    // ---- what the newer driver (TrackerVector) uses besides ----

    static final String CASE_TEMPERATURE = "case_temperature.16.reading.value";
    /**
     * Serial type bits of the newer instrument: a camera for video, gesture control (no wireless);
     * the older driver reads these bits as other options.
     */
    private static final int VIDEO = 4, GESTURES = 8;
    /**
     * The newer instrument's firmware, 1.1.0.0: older than 1.2, so the driver's initialize runs
     * its encoder line-jump correction (which finds no compensation data here and leaves) and then
     * checks the motor and encoder states itself.
     */
    private static final int NEWER_FIRMWARE = 0x01010000;
    /** How near (rad) to a pointed-at pixel a target must be for force_gesture to find it. */
    private static final double GESTURE_RANGE = 3 / Video.PIXELS_PER_RADIAN;

    /** The targets the camera sees now, as pixels, the one nearest the image centre first. */
    synchronized List<double[]> inView()
    {
        advance();
        return seen();
    }

    private List<double[]> seen()
    {
        List<double[]> seen = new ArrayList<>();
        for (double[] nest : NESTS)
        {
            double[] at = aim(nest);
            double[] p = Video.pixel(at[0], at[1], az, zen);
            if (nest[3] == 1 && p != null)
                seen.add(p);
        }
        seen.sort(Comparator.comparingDouble(p -> Math.hypot(p[0] - Video.WIDTH / 2.0, p[1] - Video.HEIGHT / 2.0)));
        return seen;
    }

    /** The camera's tags: how many targets it sees and the pixel of the one nearest the centre. */
    private void camera()
    {
        List<double[]> seen = seen();
        put("target_camera.diag.tgt_count.registered", seen.size());
        put("target_camera.diag.center_smr.x.value", seen.isEmpty() ? 0 : seen.get(0)[0]);
        put("target_camera.diag.center_smr.y.value", seen.isEmpty() ? 0 : seen.get(0)[1]);
    }

    /** video a,b,c,d,p1,p2: a stream of frames to that TCP address (see Video); bare "video" stops. */
    private String video(Session s, String[] w)
    {
        Video old = videos.remove(s);
        if (old != null)
            old.stop();
        if (w.length == 1)
            return OK;
        Video video = new Video(this, address(w[1]));
        videos.put(s, video);
        video.start();
        return "222 Video on";
    }

    /** led triad yellow|blue ... n: those LEDs of the payload go off (0), on (1) or blink n times a second. */
    private synchronized String led(String[] w)
    {
        int state = Integer.parseInt(w[w.length - 1]);
        if (!w[1].equals("triad") || w.length < 4 || state < 0)
            throw new IllegalArgumentException();
        for (int i = 2; i < w.length - 1; i++)
            if (!w[i].equals("yellow") && !w[i].equals("blue"))
                throw new IllegalArgumentException();
        for (int i = 2; i < w.length - 1; i++)
            put("led.triad." + w[i] + ".state", state);
        return OK;
    }

    private synchronized String gestures(String state)
    {
        if (!state.equals("on") && !state.equals("off"))
            throw new IllegalArgumentException();
        set("target_camera.gesture_mode", state.equals("on") ? 1 : 0);
        return OK;
    }

    /** force_gesture x y: turns the beam to the target the camera sees at pixel (x, y). */
    private String forceGesture(Session s, String[] w) throws Refused, InterruptedException
    {
        double[] target = null;
        synchronized (this)
        {
            lock(s);
            motorsOn();
            advance();
            double[] to = Video.angles(Double.parseDouble(w[1]), Double.parseDouble(w[2]), az, zen);
            for (double[] nest : NESTS)
            {
                double[] at = aim(nest);
                if (nest[3] == 1 && angle(at[0], at[1], to[0], to[1]) <= GESTURE_RANGE)
                    target = at;
            }
        }
        if (target != null)
            travel(s, target[0], target[1], target[2]);
        return tracked();
    }
}

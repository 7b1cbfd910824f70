/*
 * Part of the stand-in instrument (see Instrument): one running measurement. Its configuration is
 * the text of a measure.arg / bkndmeas<n>.arg file (maxobs, nsamps, start_type, nth_type, obsrate,
 * distance, filter, tag lines). Every observation takes nsamps samples of the tags at the
 * instrument's 1024 samples a second, filters them, and goes out as one datagram: u32 seconds,
 * u32 microseconds, an 8-byte slot a tag, and with filter=stddev one deviation slot a tag.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

final class Measurement implements Runnable
{
    private static final double SAMPLES_PER_SECOND = 1024;

    private final Device device;
    private final InetSocketAddress to;
    private final String[] tags;
    private final int[] types;
    private int nsamps = 1;
    private long maxobs;
    private String start = "nopause", nth = "noseq", filter = "none";
    private double obsrate, distance;
    private final Thread thread = new Thread(this, "standin measurement");
    private volatile boolean running = true;
    /** Set for a stream on a data connection (Device4xxx): records go there, in this byte order. */
    OutputStream out;
    ByteOrder order = ByteOrder.BIG_ENDIAN;

    Measurement(Device device, String config, InetSocketAddress to) throws Device.Refused
    {
        this.device = device;
        this.to = to;
        List<String> names = new ArrayList<>();
        for (String line : config.split("\\r?\\n"))
        {
            String[] kv = line.trim().split("=", 2);
            if (kv.length < 2)
                continue;
            String v = kv[1].trim();
            switch (kv[0].trim())
            {
                case "maxobs": maxobs = Long.parseLong(v); break;
                case "nsamps": nsamps = Math.max(1, Integer.parseInt(v)); break;
                case "start_type": start = v; break;
                case "nth_type": nth = v; break;
                case "obsrate": obsrate = Double.parseDouble(v); break;
                case "distance": distance = Double.parseDouble(v); break;
                case "filter": filter = v; break;
                case "point":   // the 4xxx's name for a tag line
                case "tag": names.add(v); break;
                default: break;   // sdm, statusmask: the adaptive filter averages like firstorder
            }
        }
        tags = names.toArray(new String[0]);
        types = new int[tags.length];
        for (int i = 0; i < tags.length; i++)
            if ((types[i] = device.typeOf(tags[i])) == 0)
                throw new Device.Refused("556 1A Unknown data item " + tags[i]);
        thread.setDaemon(true);
    }

    void start()
    {
        thread.start();
    }

    void stop()
    {
        running = false;
        thread.interrupt();
    }

    @Override
    public void run()
    {
        // No digital input is wired to this instrument: a digio trigger never comes.
        if (start.equals("digio") || nth.equals("digio"))
            return;
        try
        {
            double[] last = null;
            long sent = 0;
            long next = System.nanoTime();
            while (running && (maxobs == 0 || sent < maxobs))
            {
                if (nth.equals("time"))
                {
                    long wait = next - System.nanoTime();
                    if (wait > 0)
                        Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                    next += (long) (obsrate * 1e9);
                }
                Thread.sleep(Math.max(1, Math.round(nsamps * 1000 / SAMPLES_PER_SECOND)));
                double[][] samples;
                double[] p;
                synchronized (device)
                {
                    samples = device.sample(tags, nsamps);
                    p = device.position();
                }
                if (nth.equals("distance"))
                {
                    if (last != null && Math.sqrt(Math.pow(p[0] - last[0], 2) + Math.pow(p[1] - last[1], 2)
                        + Math.pow(p[2] - last[2], 2)) < distance)
                        continue;
                    last = p;
                }
                if (running)
                    send(record(samples));
                sent++;
            }
        }
        catch (InterruptedException e)
        {
            // stopped
        }
    }

    private void send(byte[] record)
    {
        if (out == null)
            device.send(record, to);
        else
            try
            {
                out.write(record);
            }
            catch (IOException e)   // ABOR closed the data connection
            {
                running = false;
            }
    }

    private byte[] record(double[][] samples)
    {
        int n = tags.length;
        boolean deviations = filter.equals("stddev");
        ByteBuffer b = ByteBuffer.allocate(8 + 8 * n * (deviations ? 2 : 1)).order(order);
        long now = System.currentTimeMillis();
        b.putInt((int) (now / 1000)).putInt((int) (now % 1000 * 1000));
        double[] mean = new double[n];
        double[] deviation = new double[n];
        for (int j = 0; j < n; j++)
        {
            for (double[] s : samples)
                mean[j] += s[j] / samples.length;
            for (double[] s : samples)
                deviation[j] += (s[j] - mean[j]) * (s[j] - mean[j]) / samples.length;
            if (filter.equals("none"))
                mean[j] = samples[samples.length - 1][j];
            Device.slot(b, types[j], mean[j]);
        }
        if (deviations)
            for (int j = 0; j < n; j++)
                Device.slot(b, types[j], Math.sqrt(deviation[j]));
        return b.array();
    }
}

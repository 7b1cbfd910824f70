/*
 * Part of the stand-in instrument (see Instrument): the camera beside the beam and its video
 * stream, which the newer driver (TrackerVector) uses. The camera looks along the beam and sees
 * the targets within its field of view; a target's pixel is its angular offset from the beam
 * (azimuth across, zenith down) times PIXELS_PER_RADIAN from the image centre.
 *
 * "video a,b,c,d,p1,p2" (reply 222) makes the instrument connect to that TCP address and send a
 * frame every FRAME_MS: u32 magic 0x12345678, u32 size, u32 milliseconds since the start, then a
 * WIDTH x HEIGHT grey image (a byte a pixel, row by row): black, with a white 3 x 3 spot on every
 * target the camera sees at that moment. Bare "video", a write that fails, or the end of the
 * connection stops it.
 */
package standin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

final class Video implements Runnable
{
    static final int WIDTH = 80, HEIGHT = 60;
    static final double PIXELS_PER_RADIAN = 200;
    private static final int MAGIC = 0x12345678, FRAME_MS = 100;

    private final Device device;
    private final InetSocketAddress to;
    private final Socket socket = new Socket();
    private final Thread thread = new Thread(this, "standin video");
    private volatile boolean running = true;

    Video(Device device, InetSocketAddress to)
    {
        this.device = device;
        this.to = to;
        thread.setDaemon(true);
    }

    void start()
    {
        thread.start();
    }

    void stop()
    {
        running = false;
        Session.quietly(socket);
        thread.interrupt();
    }

    /** The pixel (x, y) where a target at angles (a, z) appears while the beam points at (az, zen), or null. */
    static double[] pixel(double a, double z, double az, double zen)
    {
        double x = WIDTH / 2.0 + Math.IEEEremainder(a - az, 2 * Math.PI) * PIXELS_PER_RADIAN;
        double y = HEIGHT / 2.0 + (z - zen) * PIXELS_PER_RADIAN;
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT ? new double[] {x, y} : null;
    }

    /** The angles the beam points at to aim at pixel (x, y) while it points at (az, zen). */
    static double[] angles(double x, double y, double az, double zen)
    {
        return new double[] {az + (x - WIDTH / 2.0) / PIXELS_PER_RADIAN, zen + (y - HEIGHT / 2.0) / PIXELS_PER_RADIAN};
    }

    /** The image: black, a white 3 x 3 spot on each target pixel. */
    static byte[] image(List<double[]> targets)
    {
        byte[] image = new byte[WIDTH * HEIGHT];
        for (double[] t : targets)
            for (int y = (int) t[1] - 1; y <= (int) t[1] + 1; y++)
                for (int x = (int) t[0] - 1; x <= (int) t[0] + 1; x++)
                    if (x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT)
                        image[y * WIDTH + x] = (byte) 255;
        return image;
    }

    @Override
    public void run()
    {
        try
        {
            socket.connect(to, 5000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            long start = System.nanoTime();
            while (running)
            {
                byte[] frame = image(device.inView());
                out.writeInt(MAGIC);
                out.writeInt(frame.length);
                out.writeInt((int) ((System.nanoTime() - start) / 1000000));
                out.write(frame);
                out.flush();
                Thread.sleep(FRAME_MS);
            }
        }
        catch (IOException | InterruptedException e)
        {
            // stopped, or the client went away
        }
        finally
        {
            Session.quietly(socket);
        }
    }
}

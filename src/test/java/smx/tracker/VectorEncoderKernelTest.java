package smx.tracker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The encoder line-jump arithmetic of TrackerVector's initialize on older firmware, on a traverse
 * of the index pulse that the test computes: encoder readings, the index latch, and three read
 * heads that see the axis angle with small errors that cancel in their mean.
 */
class VectorEncoderKernelTest {

    /**
     * The errors sum to zero, so the mean of the three heads equals the axis angle.
     */
    private static final double[] HEAD_ERRORS = {0.001, -0.0015, 0.0005};

    /** Fills sin/cos of each head for the axis angles. */
    private static double[][] heads(double[] angles) {
        // Rows 2n and 2n + 1 hold the sine and cosine of head n, which gives 6 rows for 3 heads.
        double[][] h = new double[6][angles.length];
        for (int j = 0; j < angles.length; j++)
            for (int n = 0; n < 3; n++) {
                h[2 * n][j] = Math.sin(angles[j] + HEAD_ERRORS[n]);
                h[2 * n + 1][j] = Math.cos(angles[j] + HEAD_ERRORS[n]);
            }
        return h;
    }

    /**
     * The latch is 1 on the samples from from to to - 1 and 0 everywhere else.
     */
    private static long[] latch(int length, int from, int to) {
        long[] latch = new long[length];
        for (int j = from; j < to; j++)
            latch[j] = 1;
        return latch;
    }

    /** The readings have slipped by a jump: the zero angle comes back moved by it. */
    @Test
    void encoderOffsetFromIndexTraverse() {
        double zero = 0.1, reference = 0.8, indexAngle = 1.3, jump = 0.0007;
        int leading = 150, fromLeading = 50, n = 400;
        double[] readings = new double[n], angles = new double[n];
        for (int j = 0; j < n; j++) {
            // Readings step 2e-5 per sample. Sample leading + fromLeading (200) reads exactly
            // reference + jump.
            readings[j] = reference + jump + (j - leading - fromLeading) * 2e-5;   // the index pulse reads reference + jump
            // Angles differ from readings by a constant, so sample 200 is at indexAngle.
            angles[j] = readings[j] + (indexAngle - reference - jump);
        }
        double[][] h = heads(angles);
        double newZero = EncoderInitializationKernel.EncoderOffsetFromIndexTraverse("azimuth", null, zero, reference,
            indexAngle, fromLeading, readings, latch(n, leading, 300), h[0], h[1], h[2], h[3], h[4], h[5]);
        // The expected new zero is 0.1 - 0.0007 = 0.0993.
        assertEquals(zero - jump, newZero, 1e-9);
    }

    /**
     * Front and back sight zenith readings that both carry the zero error come back as the new
     * zero; the datum is the middle of the latched samples after the heads wrap through pi.
     */
    @Test
    void encoderDatumParameters() {
        double zeta = 0.2, zeroError = 0.0004, zenith = 1.2;
        int n = 140, leading = 20, trailing = 120, wrap = 40;
        double[] readings = new double[n], angles = new double[n];
        for (int j = 0; j < n; j++) {
            readings[j] = 0.5 + j * 1e-3;
            // Sample 39 is at pi - 0.0025 and sample 40 is at pi + 0.0025.
            angles[j] = Math.PI - 0.0975 + 0.005 * (j - leading);   // through pi between samples 39 and 40
        }
        double[][] h = heads(angles);
        double[] p = EncoderInitializationKernel.EncoderDatumParameters(null, readings, latch(n, leading, trailing),
            h[0], h[1], h[2], h[3], h[4], h[5], zeta, zenith + zeroError, -zenith + zeroError, "zenith");
        // This is the middle of latched samples 40 to 119. Its angle is past pi, so the expected
        // angle is wrapped back by 2 * pi.
        int datum = wrap + (trailing - wrap) / 2 - 1;   // 79
        assertArrayEquals(new double[] {datum - leading, angles[datum] - 2 * Math.PI, readings[datum] - zeroError,
            zeta - zeroError}, p, 1e-9);
    }
}

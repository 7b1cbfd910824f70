/*
 * Holds tolerance tables and computes maximum permitted errors from them. Seventeen index
 * constants address the same slot in the three built-in tables, the working parameters array, and
 * the status and spec tag arrays. initPerformanceParameters() reads the status tags from a tracker
 * and, when they all agree and the first is zero, overwrites the working array with the tracker's
 * spec values; until then the working array holds the V1 values. Every MPE method reads the
 * working array, and those built on calculateMPE also read the factoryAccess flag set by that same
 * init call.
 */
package smx.tracker;

public class PerformanceParameters {

    /**
     * Set by initPerformanceParameters() from the tracker's factory privilege; when true,
     * calculateMPE shrinks results by the guard band, and the init status check also covers the
     * last status tag.
     */
    public static boolean factoryAccess = false;

    /**
     * Indexes shared by every parameter table and both tag arrays; each array lists its entries in
     * this order, so reordering one without the others pairs values with the wrong tags.
     */
    public static final int ADM_OFFSET = 0;
    public static final int ADM_SCALE = 1;
    public static final int ADM_GUARD_BAND = 2;
    public static final int IFM_OFFSET = 3;
    public static final int IFM_SCALE = 4;
    public static final int IFM_GUARD_BAND = 5;
    public static final int TRANSVERSE_OFFSET = 6;
    public static final int TRANSVERSE_SCALE = 7;
    public static final int TRANSVERSE_GUARD_BAND = 8;
    public static final int LEVEL_OFFSET = 9;
    public static final int LEVEL_GUARD_BAND = 10;
    public static final int R0_COMP_MPE = 11;
    public static final int R0_CAL_MPE = 12;
    public static final int R0_GUARD_BAND = 13;
    public static final int AXOF_MPE = 14;
    public static final int AXOF_GUARD_BAND = 15;
    public static final int PTGIT_BEFORE_RETRACE_MPE = 16;
    /**
     * A count, not an index; it bounds the spec copy in initPerformanceParameters().
     */
    public static final int TOTAL_SPECS = 17;
    /**
     * Built-in table with one value per index constant in order; guard bands are fractions,
     * applied as MPE * (1 - guardBand) under factory access.
     */
    static double[] V1_TRACKER_PARAMETERS = {40e-6,  // ADM_OFFSET
                                             2.2e-6, // ADM_SCALE
                                             0.150,  // ADM_GUARD_BAND
                                             20e-6,  // IFM_OFFSET
                                             1.6e-6, // IFM_SCALE
                                             0.150,  // IFM_GUARD_BAND
                                             35e-6,  // TRANSVERSE_OFFSET
                                             7e-6,   // TRANSVERSE_SCALE
                                             0.000,  // TRANSVERSE_GUARD_BAND
                                             9.7e-6, // LEVEL_OFFSET
                                             0.000,  // LEVEL_GUARD_BAND
                                             12.5e-6,// R0_COMP_MPE
                                             0.000,  // R0_CAL_MPE
                                             0.150,  // R0_GUARD_BAND
                                             7.5e-6, // AXOF_MPE
                                             0.150,  // AXOF_GUARD_BAND
                                             60e-6}; // PTGIT_BEFORE_RETRACE_MPE
    static double[] V2_TRACKER_PARAMETERS = {20e-6,  // ADM_OFFSET
                                             0.8e-6, // ADM_SCALE
                                             0.150,  // ADM_GUARD_BAND
                                             4.0e-6, // IFM_OFFSET
                                             0.8e-6, // IFM_SCALE
                                             0.150,  // IFM_GUARD_BAND
                                             36e-6,  // TRANSVERSE_OFFSET
                                             6e-6,   // TRANSVERSE_SCALE
                                             0.000,  // TRANSVERSE_GUARD_BAND
                                             9.7e-6, // LEVEL_OFFSET
                                             0.000,  // LEVEL_GUARD_BAND
                                             12.5e-6,// R0_COMP_MPE
                                             20e-6,  // R0_CAL_MPE
                                             0.150,  // R0_GUARD_BAND
                                             7.5e-6, // AXOF_MPE
                                             0.150,  // AXOF_GUARD_BAND
                                             60e-6}; // PTGIT_BEFORE_RETRACE_MPE
    static double[] V3_TRACKER_PARAMETERS = {1.6e-5,  // ADM_OFFSET 1.6e-5
                                             0.8e-6, // ADM_SCALE 8e-7
                                             0.200,  // ADM_GUARD_BAND
                                             4.0e-6, // IFM_OFFSET 4.0e-6
                                             0.8e-6, // IFM_SCALE 8e-7
                                             0.200,  // IFM_GUARD_BAND
                                             20e-6,  // TRANSVERSE_OFFSET
                                             5e-6,   // TRANSVERSE_SCALE
                                             0.200,  // TRANSVERSE_GUARD_BAND
                                             9.7e-6, // LEVEL_OFFSET
                                             0.000,  // LEVEL_GUARD_BAND
                                             16e-6,// R0_COMP_MPE
                                             16e-6,  // R0_CAL_MPE
                                             0.150,  // R0_GUARD_BAND
                                             7.5e-6, // AXOF_MPE
                                             0.150,  // AXOF_GUARD_BAND
                                             50e-6}; // PTGIT_BEFORE_RETRACE_MPE

    /**
     * Copy of statusState after the latest init call; true only when every compared status
     * matched.
     */
    public static boolean performanceParameterState = false;
    static PerformanceParameters pp = null;
    static boolean statusState = true;
    static int firstStatus = 0;

    /**
     * This starts as a copy of the V1 values, so loading tracker values in
     * initPerformanceParameters() leaves what getV1PerformanceParameters() returns unchanged.
     */
    static double[] parameters = V1_TRACKER_PARAMETERS.clone();

    /**
     * Status tags, one per index constant in the same order; init casts each value read to
     * Integer.
     */
    static DataTag[] performanceParameterStatusTags = {
        new DataTagUnsigned16("system.spec.adm.offset.status"),                         // ADM_OFFSET
        new DataTagUnsigned16("system.spec.adm.scale.status"),                          // ADM_SCALE
        new DataTagUnsigned16("system.spec.adm.guard_band.status"),                     // ADM_GUARD_BAND
        new DataTagUnsigned16("system.spec.ifm.offset.status"),                         // IFM_OFFSET
        new DataTagUnsigned16("system.spec.ifm.scale.status"),                          // IFM_SCALE
        new DataTagUnsigned16("system.spec.ifm.guard_band.status"),                     // IFM_GUARD_BAND
        new DataTagUnsigned16("system.spec.transverse.offset.status"),                  // TRANSVERSE_OFFSET
        new DataTagUnsigned16("system.spec.transverse.scale.status"),                   // TRANSVERSE_SCALE
        new DataTagUnsigned16("system.spec.transverse.guard_band.status"),              // TRANSVERSE_GUARD_BAND
        new DataTagUnsigned16("system.spec.level.offset.status"),                       // LEVEL_OFFSET
        new DataTagUnsigned16("system.spec.level.guard_band.status"),                   // LEVEL_GUARD_BAND
        new DataTagUnsigned16("system.spec.R0.comp_mpe.status"),                        // R0_COMP_MPE
        new DataTagUnsigned16("system.spec.R0.cal_mpe.status"),                         // R0_CAL_MPE
        new DataTagUnsigned16("system.spec.R0.guard_band.status"),                      // R0_GUARD_BAND
        new DataTagUnsigned16("system.spec.axof.comp_mpe.status"),                      // AXOF_MPE
        new DataTagUnsigned16("system.spec.axof.guard_band.status"),                    // AXOF_GUARD_BAND
        new DataTagUnsigned16("system.spec.ptg_it.before_retrace.comp_mpe.status")};    // PTGIT_BEFORE_RETRACE_MPE

    /**
     * Spec tags in the same order; init casts each value read to Double and stores it at the same
     * index of parameters.
     */
    static DataTag[] performanceParameterSpecTags = {
        new DataTagDouble("system.spec.adm.offset.value"),                              // ADM_OFFSET
        new DataTagDouble("system.spec.adm.scale.value"),                               // ADM_SCALE
        new DataTagDouble("system.spec.adm.guard_band.value"),                          // ADM_GUARD_BAND
        new DataTagDouble("system.spec.ifm.offset.value"),                              // IFM_OFFSET
        new DataTagDouble("system.spec.ifm.scale.value"),                               // IFM_SCALE
        new DataTagDouble("system.spec.ifm.guard_band.value"),                          // IFM_GUARD_BAND
        new DataTagDouble("system.spec.transverse.offset.value"),                       // TRANSVERSE_OFFSET
        new DataTagDouble("system.spec.transverse.scale.value"),                        // TRANSVERSE_SCALE
        new DataTagDouble("system.spec.transverse.guard_band.value"),                   // TRANSVERSE_GUARD_BAND
        new DataTagDouble("system.spec.level.offset.value"),                            // LEVEL_OFFSET
        new DataTagDouble("system.spec.level.guard_band.value"),                        // LEVEL_GUARD_BAND
        new DataTagDouble("system.spec.R0.comp_mpe.value"),                             // R0_COMP_MPE
        new DataTagDouble("system.spec.R0.cal_mpe.value"),                              // R0_CAL_MPE
        new DataTagDouble("system.spec.R0.guard_band.value"),                           // R0_GUARD_BAND
        new DataTagDouble("system.spec.axof.comp_mpe.value"),                           // AXOF_MPE
        new DataTagDouble("system.spec.axof.guard_band.value"),                         // AXOF_GUARD_BAND
        new DataTagDouble("system.spec.ptg_it.before_retrace.comp_mpe.value")};         // PTGIT_BEFORE_RETRACE_MPE

    static DataTag[] getPerformanceParametersStatusTags() {
        return performanceParameterStatusTags;
    }

    static DataTag[] getPerformanceParametersSpecTags() {
        return performanceParameterSpecTags;
    }

    /**
     * Copies the first 16 status tags into a new array, leaving out PTGIT_BEFORE_RETRACE_MPE, the
     * one index init checks only with factory access; the tag objects themselves are shared.
     */
    static DataTag[] getUserPerformanceParametersStatusTags() {
        DataTag [] subset = new DataTag[16];
        for (int i=0; i<subset.length; i++)
            subset[i] = performanceParameterStatusTags[i];
        return subset;
    }

    /**
     * Interleaves spec and status per index: 34 entries, tags[0] the ADM_OFFSET spec, tags[1] its
     * status, up to tags[33] the PTGIT_BEFORE_RETRACE_MPE status. The loop runs tags.length/2
     * times, so both arrays must be the same length.
     */
    static DataTag[] getPerformanceParametersAllTags() {
        DataTag[] performanceParametersStatusTags = getPerformanceParametersStatusTags();
        DataTag[] performanceParametersSpecTags   = getPerformanceParametersSpecTags();
        DataTag[] tags   = new DataTag[performanceParametersStatusTags.length+performanceParametersSpecTags.length];

        int i = 0;
        for (int m=0; m<tags.length/2; m++) {
            tags[i++] = performanceParametersSpecTags[m];
            tags[i++] = performanceParametersStatusTags[m];
        }
        return tags;
    }

    /**
     * Returns the built-in table itself, not a copy; loading tracker values never changes it
     * because parameters is a separate clone, but writing into the returned array does.
     */
    static double[] getV1PerformanceParameters() {
        return V1_TRACKER_PARAMETERS;
    }

    static double[] getV2PerformanceParameters() {
        return V2_TRACKER_PARAMETERS;
    }

    static double[] getV3PerformanceParameters() {
        return V3_TRACKER_PARAMETERS;
    }

    /**
     * One-argument MPE forms pass offsetOnly false, so the guard band applies under factory
     * access.
     */
    static double transverseMPE(double tgtRange) {
        return transverseMPE(tgtRange, false);
    }

    /**
     * With V1 values and a range of 10: 35e-6 + 7e-6*10 = 105e-6; the V1 transverse guard band is
     * 0, so factory access leaves it unchanged.
     */
    static double transverseMPE(double tgtRange, boolean offsetOnly) {
        return calculateMPE(parameters[TRANSVERSE_OFFSET],
                parameters[TRANSVERSE_SCALE],
                parameters[TRANSVERSE_GUARD_BAND],
                tgtRange, offsetOnly);
    }

    static double admMPE(double horizontalAngle) {
        return admMPE(horizontalAngle, false);
    }

    static double admMPE(double horizontalAngle, boolean offsetOnly) {
        return calculateMPE(parameters[ADM_OFFSET],
                parameters[ADM_SCALE],
                parameters[ADM_GUARD_BAND],
                horizontalAngle, offsetOnly);
    }

    static double ifmMPE(double verticalAngle) {
        return ifmMPE(verticalAngle, false);
    }

    static double ifmMPE(double verticalAngle, boolean offsetOnly) {
        return calculateMPE(parameters[IFM_OFFSET],
                parameters[IFM_SCALE],
                parameters[IFM_GUARD_BAND],
                verticalAngle, offsetOnly);
    }

    /**
     * Linear limit offset + scale*value, multiplied by (1 - guardBand) only when factory access is
     * on and offsetOnly is false; offsetOnly skips that reduction but still adds the scale term.
     * With V1 ADM values and value 2: 40e-6 + 2.2e-6*2 = 44.4e-6, and with factory access
     * 44.4e-6*0.85 = 37.74e-6.
     */
    private static double calculateMPE(double offset,
            double scale,
            double guardBand,
            double value, boolean offsetOnly) {
        double MPE = offset + (scale*value);

        if ((factoryAccess == true) && (offsetOnly == false))
            MPE = MPE * (1 - guardBand);

        return MPE;
    }

    /**
     * Twice AXOF_MPE with no guard band whatever the access level: 15e-6 with V1 values.
     */
    static double r0FsBsMPE() {
        return parameters[AXOF_MPE]*2.0;
    }

    /**
     * Zero scale makes the result twice R0_COMP_MPE, reduced by R0_GUARD_BAND under factory
     * access: 25e-6 with V1 values, or 21.25e-6 with factory access.
     */
    static double r0InOutMPE() {
        return calculateMPE(parameters[R0_COMP_MPE]*2, 0, parameters[R0_GUARD_BAND], 0, false);
    }

    /**
     * Returned raw with no guard band; the V1 table holds 0 here, so it stays 0 unless tracker
     * specs replace it.
     */
    static double r0CalMPE() {
        return parameters[R0_CAL_MPE];
    }

    /**
     * LEVEL_OFFSET alone; every built-in LEVEL_GUARD_BAND is 0, so the guard band changes the
     * result only once tracker specs set a nonzero one.
     */
    static double levelMPE() {
        return calculateMPE(parameters[LEVEL_OFFSET], 0, parameters[LEVEL_GUARD_BAND], 0, false);
    }

    static double twoFaceMPE(double tgtRange) {
        return twoFaceMPE(tgtRange, false);
    }

    /**
     * Double the transverse limit with the same offsetOnly choice: 210e-6 for the V1 range-10
     * example.
     */
    static double twoFaceMPE(double tgtRange, boolean offsetOnly) {
        return transverseMPE(tgtRange, offsetOnly)*2;
    }

    static double ptgItBeforeRetraceMPE() {
        return parameters[PTGIT_BEFORE_RETRACE_MPE];
    }

    /**
     * Sets factoryAccess first, then reads every status tag; index 0 becomes the reference and the
     * rest must equal it. When all compared statuses match and the reference is zero, the spec
     * tags are read and all 17 values overwrite parameters in place, so every later MPE call uses
     * them; a mismatch, a nonzero reference or a null spec result leaves parameters as they were.
     * A TrackerException from either read propagates, and the status result must hold at least one
     * element.
     */
    static void initPerformanceParameters(TrackerInterface trackerIntf)
        throws TrackerException {

        factoryAccess = trackerIntf.factoryPrivilege();

        Object[] status = trackerIntf.readOneTimeData(getPerformanceParametersStatusTags());
        int j = 0;
        // Each call judges the statuses it reads afresh.
        statusState = true;
        firstStatus = ((Integer)status[j++]).intValue();

        for (; j<status.length; j++) {
            if (factoryAccess == false) {
                // Without factory access only indexes 1 to 15 are compared, so the last status
                // cannot block loading.
                if (j>=16)
                    break;
            }

            if (((Integer)status[j]).intValue() != firstStatus) {
                // Only this call skips loading the specs; the next call starts from true again.
                statusState = false;
                break;
            }
        }

        performanceParameterState = statusState;

        if (statusState == true) {
            // Matching statuses are not enough on their own; the shared value must also be 0 for
            // the specs to load.
            if (firstStatus == 0) {
                Object [] spec = trackerIntf.readOneTimeData(getPerformanceParametersSpecTags());
                if (spec != null) {
                    // Relies on the spec result holding at least TOTAL_SPECS Double values in
                    // index order.
                    for (j=0; j<TOTAL_SPECS; j++) {
                        parameters[j] = ((Double)spec[j]).doubleValue();
                    }
                }
            }
        }
    }



}

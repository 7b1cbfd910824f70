/*
 * Derives encoder calibration values from sampled traverses, where every array is indexed by the
 * same sample number and the edge-trigger array marks a window from its first 1 to the next 0.
 * EncoderDatumParameters picks a datum sample inside that window, away from the points where any
 * of three sin/cos sensor pairs wraps past ±π. It returns the datum's offset from the leading
 * edge, the mean sensor angle there, a reference reading and a new zero angle.
 * EncoderOffsetFromIndexTraverse takes such values for a later traverse, fits a line through 200
 * samples around the same offset and derives a corrected zero angle. Both entry points first
 * replace the shared static logWriter, so calls running at the same time share one log.
 */
package smx.tracker;

import java.io.PrintWriter;
import java.util.Date;

/**
 *<p>
 * SUBSYSTEM:      Encoder
 * <br>
 *<p>
 * DESCRIPTION:<br>
 *
 * Classes for encoder initialization.
 * <br>
 */


public class EncoderInitializationKernel
{
  /**
   * Shared by every static method here; each public entry point overwrites it, and a null value
   * turns all logging off.
   */
  static PrintWriter logWriter;

  /**
   * Returns {pIP, pIV, pQREF, pZE0} or null when either edge is missing. The six sin/cos arrays
   * and rdgs must cover every index up to the trailing edge.
   */
  public static
  double[] EncoderDatumParameters(PrintWriter ipLogWriter,
                                  double       rdgs[],
                                  long         edgeTrig[],
                                  double       sin1[],
                                  double       cos1[],
                                  double       sin2[],
                                  double       cos2[],
                                  double       sin3[],
                                  double       cos3[],
                                  double       zeta,
                                  double       zeF,
                                  double       zeB,
                                  String       mode)
  {
        logWriter=ipLogWriter;
        Date logDate = new Date();
        log(logDate);
        log(",");
        log("Begin,EncoderDatumParameters,V01,");
        logln(mode);

        // Leading edge is the first sample with trigger 1, trailing edge the first 0 after it; the
        // search window is the samples between them.
        int leadingEdgeIndex=-1;
        int trailingEdgeIndex=-1;
        for (int j=0; j<edgeTrig.length; j++) {
            if (edgeTrig[j]==1) {
                leadingEdgeIndex=j;
                log("leading edge,");
                logln(leadingEdgeIndex);
                break;
            }
        }
        if (leadingEdgeIndex==-1) {
            logln("ERROR,leading edge not found.");
            log(logDate);
            log(",");
            logln("End,EncoderDatumParameters,");
            return null;
        }
        for (int j=leadingEdgeIndex+1; j<edgeTrig.length; j++) {
            if (edgeTrig[j]==0) {
                trailingEdgeIndex=j;
                log("trailing edge,");
                logln(trailingEdgeIndex);
                break;
            }
        }
        if (trailingEdgeIndex==-1) {
            logln("ERROR,trailing edge not found.");
            log(logDate);
            log(",");
            logln("End,EncoderDatumParameters,");
            return null;
        }

        // critical points: both edges plus the first wrap-around of each sensor angle
        int[] c=new int[5];
        // Counts filled slots; at most five, since each sensor loop below adds at most one index
        // between the two edges.
        int idxC=0;
        c[idxC++]=leadingEdgeIndex;

        int i;
        double x1;
        double y1;
        double x2;
        double y2;

        x1=sin1[leadingEdgeIndex];
        y1=cos1[leadingEdgeIndex];
        // atan2(sin, cos) lies in [-π, π], so a step larger than π between neighbouring samples
        // marks a wrap, e.g. 3.1 then -3.1 gives 6.2 and records j.
        double aPrev1=Math.atan2(x1,y1);
        double aCurr1=0;
        for (int j=leadingEdgeIndex+1; j<trailingEdgeIndex; j++) {
            x1=sin1[j];
            y1=cos1[j];
            aCurr1=Math.atan2(x1,y1);
            double da=Math.abs(aCurr1-aPrev1);
            if (da>Math.PI) {
                c[idxC++]=j;
                break;
            }
            aPrev1=aCurr1;
        }

        // Same wrap search for the second sensor pair, reusing the x2/y2 temporaries.
        x2=sin2[leadingEdgeIndex];
        y2=cos2[leadingEdgeIndex];
        double aPrev2=Math.atan2(x2,y2);
        double aCurr2=0;
        for (int j=leadingEdgeIndex+1; j<trailingEdgeIndex; j++) {
            x2=sin2[j];
            y2=cos2[j];
            aCurr2=Math.atan2(x2,y2);
            double da=Math.abs(aCurr2-aPrev2);
            if (da>Math.PI) {
                c[idxC++]=j;
                break;
            }
            aPrev2=aCurr2;
        }

        // Third sensor pair, again through x2/y2.
        x2=sin3[leadingEdgeIndex];
        y2=cos3[leadingEdgeIndex];
        double aPrev3=Math.atan2(x2,y2);
        double aCurr3=0;
        for (int j=leadingEdgeIndex+1; j<trailingEdgeIndex; j++) {
            x2=sin3[j];
            y2=cos3[j];
            aCurr3=Math.atan2(x2,y2);
            double da=Math.abs(aCurr3-aPrev3);
            if (da>Math.PI) {
                c[idxC++]=j;
                break;
            }
            aPrev3=aCurr3;
        }

        c[idxC++]=trailingEdgeIndex;

        // Trim to the indices actually found, between two and five entries.
        int[] c2=new int[idxC];
        System.arraycopy(c,0,c2,0,idxC);

        // Ascending order makes each neighbour difference the width of one interval.
        BubbleSort(c2);
        log("critical points,");
        PrintVector(c2,logWriter);

        // datum point: middle of the widest interval between critical points
        int dxMax=-1;
        int idx=-1;
        // Strict > keeps the earliest interval on ties. Example: c2={10,40,100} gives gaps 30 and
        // 60; the second wins, so idx=40+30-1=69.
        for (i=1; i<c2.length; i++) {
            int dx=c2[i]-c2[i-1];
            if (dx>dxMax) {
                dxMax=dx;
                idx=c2[i-1]+dx/2-1;
            }
        }
        log("datum point abs,");
        logln(idx);


        // pIV is the plain arithmetic mean of the three sensor angles at the datum.
        double aDat1 = Math.atan2(sin1[idx],cos1[idx]);
        double aDat2 = Math.atan2(sin2[idx],cos2[idx]);
        double aDat3 = Math.atan2(sin3[idx],cos3[idx]);
        double pIV=(aDat1+aDat2+aDat3)/3;
        log("pQIV new,");
        logln(pIV);

        // Stored relative to the leading edge so a later traverse can locate the same sample as
        // its own leading edge plus pIP.
        double pIP=idx-leadingEdgeIndex;
        log("pQIP new,");
        logln(pIP);

        double pZE0;

        // Zenith mode subtracts the mean of the two normalized angles, e.g. zeta 0.5, zeF 0.1, zeB
        // -0.05 gives 0.5-0.025=0.475. Any other mode uses zeF alone with a π/2 shift, and the
        // result is normalized. A null mode throws NullPointerException here.
        if (mode.equalsIgnoreCase("zenith")) {
          log("zeF,");
          logln(zeF);
          log("zeB,");
          logln(zeB);
          zeF=NormalizeAngle(zeF);
          zeB=NormalizeAngle(zeB);
          log("zeFN,");
          logln(zeF);
          log("zeBN,");
          logln(zeB);
          double dze2f=zeF+zeB;
          pZE0=zeta-dze2f/2;
          log("dze2f,");
          logln(dze2f);
          log("pZE0 old,");
          logln(zeta);
          log("pZE0 new,");
          logln(pZE0);
        } else {
          log("azF,");
          logln(zeF);
          zeF=NormalizeAngle(zeF);
          log("azFN,");
          logln(zeF);
          pZE0=NormalizeAngle(zeta-Math.PI/2-zeF);
          log("pAZ0 old,");
          logln(zeta);
          log("pAZ0 new,");
          logln(pZE0);
        }

        // Shifts the datum reading by the change in zero angle, then wraps it into [-π, π].
        double pQREF=rdgs[idx]+(pZE0-zeta);
        pQREF=NormalizeAngle(pQREF);
        log("pQREF new,");
        logln(pQREF);

        // Result order is fixed; callers read it by position.
        double[] ret=new double[4];
        ret[0]=pIP;
        ret[1]=pIV;
        ret[2]=pQREF;
        ret[3]=pZE0;

        // Print message to log stream to identify end of function.
        log(logDate);
        log(",");
        logln("End,EncoderDatumParameters,");
        return ret;
      }



  /**
   * Returns pQ0 unchanged when no leading edge is found or the fit fails. A missing trailing edge
   * is only logged. The 200-sample window must lie inside every array, or arraycopy and the loop
   * throw IndexOutOfBoundsException.
   */
  public static
  double EncoderOffsetFromIndexTraverse(

                         ///////////////////////////////////////////////////
                         //  function creates a data window around the
                         //  position of the index pulse of appropriate
                         //  size then fits a linear regression model
                         //  through the data relating reading to
                         //  angle.  then takes the pIV and calculates
                         //  a new zero angle
                         ///////////////////////////////////////////////////


                         String  mode,
                         PrintWriter ipLogWriter,

                         double  pQ0,  // current zero angle
                         double  pQREF,// reference angle (aka pRDG) stored at the index pulse
                                       // angles are relative to the meridian
                                       // using this angle is a trick to facilitate finding the
                                       // index pulse when the caller does not know the data reading
                                       // at the index pulse.
                         double  pIV,  // the absolute angle image of the index pulse based on the
                                       // new azimuth (unknown)
                         int     pIP,  // index pulse position relative to the leading edge
                         double[] rdgs,// j=0...nMeasured
                         long[]   et,    // edge trigger
                         double[] s1,
                         double[] c1,
                         double[] s2,
                         double[] c2,
                         double[] s3,
                         double[] c3)
  {
        logWriter=ipLogWriter;
        Date logDate = new Date();
        log(logDate);
        log(",");
        log("Begin,EncoderOffsetFromIndexTraverse,V01,");
        logln(mode);

        log("pQ0,");
        logln(pQ0);
        log("pQREF,");
        logln(pQREF);
        log("pIV,");
        logln(pIV);
        log("pIP,");
        logln(pIP);

        int leadingEdgeIndex=-1;
        int trailingEdgeIndex=-1;
        for (int j=0; j<et.length; j++) {
            if (et[j]==1) {
                leadingEdgeIndex=j;
                log("leading edge,");
                logln(leadingEdgeIndex);
                break;
            }
        }
        if (leadingEdgeIndex==-1) {
            logln("ERROR,leading edge not found.");
            return pQ0;
        }
        for (int j=leadingEdgeIndex+1; j<et.length; j++) {
            if (et[j]==0) {
                trailingEdgeIndex=j;
                log("trailing edge,");
                logln(trailingEdgeIndex);
                break;
            }
        }
        if (trailingEdgeIndex==-1) {
            logln("ERROR,trailing edge not found.");
        }

        int noDataPoints=200;
        // Centres the window on the index sample, e.g. leading edge 50 and pIP 300 give k=250, so
        // samples 250 to 449 are used.
        int k=leadingEdgeIndex+pIP-noDataPoints/2;
        double[] a=new double[noDataPoints];

        System.arraycopy(rdgs,k,a,0,noDataPoints);
        for (int i=0; i<a.length; i++)
          {
            // Wraps readings into [-π, π] so they share a range with the sensor angles.
            a[i]=Math.IEEEremainder(a[i],2*Math.PI);
          }

        double[] b=new double[noDataPoints];
        double aDat1;
        double aDat2;
        double aDat3;
        int i=0;
        // Each b entry is the same three-sensor mean that produced pIV, so pIV can be solved
        // against this fit.
        for (int j=k; j<k+noDataPoints; j++) {
            aDat1 = Math.atan2(s1[j],c1[j]);
            aDat2 = Math.atan2(s2[j],c2[j]);
            aDat3 = Math.atan2(s3[j],c3[j]);
            b[i++]=(aDat1+aDat2+aDat3)/3;
        }

        log("rdg,");
        PrintVector(a,logWriter);
        log("at,");
        PrintVector(b,logWriter);

        double[] fitParams=CalcRegressionParameters(logWriter,
                                a,   // x=encoder readings
                                b);  // y=input angles

        log("fit c0,");
        log(fitParams[0]);
        log(",fit c1,");
        logln(fitParams[1]);

        // CalcRegressionParameters returns {0,0} on failure, so any zero intercept is taken as a
        // failed fit, including a genuine one.
        if (fitParams[0]==0) {
            logln("ERROR,fit failed.");
            return pQ0;
        }

        // calc encoder reading at index pulse
        double rdgIP=(pIV-fitParams[0])/fitParams[1];
        log("indexReading,");
        logln(rdgIP);
        // The fitted line gives angle = c0 + c1·reading, and solving it for pIV gives the reading
        // at the index pulse. Example: pIV 0.2, c0 0.1, c1 1 gives rdgIP 0.1. With pQREF 0.05 and
        // pQ0 1.0, the new zero is 0.95.
        double pQ0New=pQ0-(rdgIP-pQREF);
        log("oldQ0,");
        logln(pQ0);
        log("newQ0,");
        logln(pQ0New);
        log(logDate);
        log(",");
        logln("End,EncoderOffsetFromIndexTraverse");

        return pQ0New;
    }


    /**
     * Ordinary least squares for y = c0 + c1·x, returned as {c0, c1}. Both arrays must have equal
     * length.
     */
    private static
    double[] CalcRegressionParameters(PrintWriter  logWriter,
                                      double[] x,
                                      double[] y)
    {
      double[] ret=new double[2];
      ret[0]=0;
      ret[1]=0;

      int n=x.length;
      double sx=0;
      double sxx=0;
      double sy=0;
      double sxy=0;

      for (int i=0; i<n; i++) {
        sx=sx+x[i];
        sy=sy+y[i];
        sxy=sxy+x[i]*y[i];
        sxx=sxx+x[i]*x[i];
      }
      // delt equals n² times the variance of x, so it is near zero when all readings are equal or
      // n is 0. The {0,0} result is then returned.
      double delt=n*sxx-sx*sx;
      if (Math.abs(delt)<1.e-20)
        {
          logln("ERROR,CalcRegressionParameters,zero denominator.");
          return ret;
        }

      ret[0]=(sxx*sy-sx*sxy)/delt;  // c0:       intercept
      ret[1]=(n*sxy-sx*sy)/delt;    // c1:       slope
      return ret;
    }

    /**
     * Writes one comma-terminated row through the shared static writer, followed by a line break.
     */
    static void PrintVector(int[] v,PrintWriter logWriter) {
        for (int i=0; i<v.length; i++) {
            log(v[i]);
            log(",");
        }
        logln("");
    }


    static void PrintVector(double[] v,PrintWriter logWriter) {
        for (int i=0; i<v.length; i++) {
            log(v[i]);
            log(",");
        }
        logln("");
    }

    /**
     * In-place ascending sort that repeats passes until a pass makes no swap. Fine for the at most
     * five entries it gets.
     */
    private static void BubbleSort(int[] a) {
        int i;
        boolean sorted;
        do {
            sorted=true;
            for (i=1; i<a.length; i++) {
                if (a[i-1]>a[i]) {
                    int temp=a[i-1];
                    a[i-1]=a[i];
                    a[i]=temp;
                    sorted=false;
                }
            }
        }
        while (!sorted);
    }


    /**
     * IEEEremainder already returns values in [-π, π], and the branches only catch rounding past
     * those bounds. Example: 3π/2 becomes -π/2.
     */
    private static double NormalizeAngle(double a)
    {
      a=Math.IEEEremainder(a,2*Math.PI);
      if      (a> Math.PI) a=a-2*Math.PI;
      else if (a<-Math.PI) a=a+2*Math.PI;
      return a;
    }

    /**
     * Every log helper does nothing while logWriter is null.
     */
    private static void log(Date s) {
        if (logWriter!=null) {
            logWriter.print(s);
        }
    }

    private static void log(String s) {
        if (logWriter!=null) {
            logWriter.print(s);
        }
    }

    private static void logln(String s) {
        if (logWriter!=null) {
            logWriter.println(s);
        }
    }

    private static void logln(int s) {
        if (logWriter!=null) {
            logWriter.println(s);
        }
    }

    private static void log(double s) {
        if (logWriter!=null) {
            logWriter.print(s);
        }
    }

    private static void logln(double s) {
        if (logWriter!=null) {
            logWriter.println(s);
        }
    }
}

package smx.tracker;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;

import smx.utility.UnitsConversion;

/** This is the base class for all Tracker Applications.
* Actual implementations depend on the smart application being run.
*/
public class TrackerApp extends JPanel
{

    /**
     * Subclass needs length to have at least 1 decimal place of precision.
     * Set subclass values accordingly.
     */
    private static final int MIN_DECIMAL_PLACES = 1;
    /**
     * Both references are cleared by stop(), so subclasses must allow for null after that.
     */
    protected Tracker trk = null;
    protected JFrame frame = null;

    // Default length units for applications/gui
    private static final String DEFAULT_LENGTH_NAME = "m";

    /**
     * The defaults below use a factor of 1.0 and an offset of 0.0, so values are shown in base
     * units until a units option replaces them.
     */
    private static final int DEFAULT_LENGTH_DECIMAL_PLACES = 8;

    // Default angular units for applications/gui
    private static final String DEFAULT_ANGULAR_NAME = "rad";

    private static final int DEFAULT_ANGULAR_DECIMAL_PLACES = 7;

    // Default pressure units for applications/gui
    private static final String DEFAULT_PRESSURE_NAME = "mmHg";

    private static final int DEFAULT_PRESSURE_DECIMAL_PLACES = 2;

    // Default temperature units for applications/gui
    private static final String DEFAULT_TEMPERATURE_NAME = "\u00b0C";

    private static final int DEFAULT_TEMPERATURE_DECIMAL_PLACES = 2;

    // Units for various physical quantities
    protected UnitsConversion lengthUnits = new UnitsConversion(
            DEFAULT_LENGTH_NAME, 1.0, 0.0, 0.0, DEFAULT_LENGTH_DECIMAL_PLACES);

    protected UnitsConversion angularUnits = new UnitsConversion(
            DEFAULT_ANGULAR_NAME, 1.0, 0.0, 0.0, DEFAULT_ANGULAR_DECIMAL_PLACES);

    protected UnitsConversion pressureUnits = new UnitsConversion(
            DEFAULT_PRESSURE_NAME, 1.0, 0.0, 0.0,
            DEFAULT_PRESSURE_DECIMAL_PLACES);

    protected UnitsConversion temperatureUnits = new UnitsConversion(
            DEFAULT_TEMPERATURE_NAME, 1.0, 0.0, 0.0,
            DEFAULT_TEMPERATURE_DECIMAL_PLACES);

    /* For internal use only */
    public TrackerApp()
    {
    }

    /**
     * Process length unit parameters.
     *
     * @param value length key value to parse
     */
    private void processLengthUnits(String value)
    {
        try
        {
            // Expected value format is "name,factor[,decimals]", for example "mm,1000,5".
            StringTokenizer fields = new StringTokenizer(value, ",");
            String name = fields.nextToken().trim();

            // An empty name leaves the current units as they are.
            if (0 == name.length())
            {
                return;
            }

            double factor = Double.parseDouble(fields.nextToken().trim());
            // Zero or negative factors are rejected without changing the units, since they cannot
            // scale a length.
            if (factor <= 0.0)
            {
                return;
            }

            int decimalPlaces;
            try
            {
                decimalPlaces = Integer.parseInt(fields.nextToken().trim());

                // An explicit count below MIN_DECIMAL_PLACES rejects the whole entry rather than
                // clamping it.
                if (decimalPlaces < MIN_DECIMAL_PLACES)
                {
                    return;
                }
            }
            catch (java.util.NoSuchElementException nsee)
            {
                // No decimal places given - derive them from the factor,
                // but not fewer than MIN_DECIMAL_PLACES (see above)
                decimalPlaces = Math.max(MIN_DECIMAL_PLACES, UnitsConversion
                        .calculateDecimalPlaces(1.0, DEFAULT_LENGTH_DECIMAL_PLACES,
                        factor));
            }

            // Replaced only after every check has passed, so a bad entry never leaves a
            // half-applied setting.
            lengthUnits = new UnitsConversion(name, factor, 0.0, 0.0,
                    decimalPlaces);
        }
        catch (java.util.NoSuchElementException nsee)
        {
            // Not enough tokens - skip ahead and do nothing
        }
        catch (NumberFormatException nfe)
        {
            // Not a number - skip ahead and do nothing
        }
    }

    /**
     * Process angular unit parameters.
     *
     * @param value angular key value to parse
     */
    private void processAngularUnits(String value)
    {
        try
        {
            // Same format and rules as length: "name,factor[,decimals]".
            StringTokenizer fields = new StringTokenizer(value, ",");
            String name = fields.nextToken().trim();

            if (0 == name.length())
            {
                return;
            }

            double factor = Double.parseDouble(fields.nextToken().trim());
            if (factor <= 0.0)
            {
                return;
            }

            int decimalPlaces;
            try
            {
                decimalPlaces = Integer.parseInt(fields.nextToken().trim());

                if (decimalPlaces < MIN_DECIMAL_PLACES)
                {
                    return;
                }
            }
            catch (java.util.NoSuchElementException nsee)
            {
                // No decimal places given - derive them from the factor,
                // but not fewer than MIN_DECIMAL_PLACES (see above)
                decimalPlaces = Math.max(MIN_DECIMAL_PLACES, UnitsConversion
                        .calculateDecimalPlaces(1.0,
                        DEFAULT_ANGULAR_DECIMAL_PLACES, factor));
            }

            angularUnits = new UnitsConversion(name, factor, 0.0, 0.0,
                    decimalPlaces);
        }
        catch (java.util.NoSuchElementException nsee)
        {
            // Not enough tokens - skip ahead and do nothing
        }
        catch (NumberFormatException nfe)
        {
            // Not a number - skip ahead and do nothing
        }
    }

    /**
     * Process pressure unit parameters.
     *
     * @param value pressure key value to parse
     */
    private void processPressureUnits(String value)
    {
        try
        {
            // Same format and rules as length: "name,factor[,decimals]".
            StringTokenizer fields = new StringTokenizer(value, ",");
            String name = fields.nextToken().trim();

            if (0 == name.length())
            {
                return;
            }

            double factor = Double.parseDouble(fields.nextToken().trim());
            if (factor <= 0.0)
            {
                return;
            }

            int decimalPlaces;
            try
            {
                decimalPlaces = Integer.parseInt(fields.nextToken().trim());

                if (decimalPlaces < MIN_DECIMAL_PLACES)
                {
                    return;
                }
            }
            catch (java.util.NoSuchElementException nsee)
            {
                // No decimal places given - derive them from the factor,
                // but not fewer than MIN_DECIMAL_PLACES (see above)
                decimalPlaces = Math.max(MIN_DECIMAL_PLACES, UnitsConversion
                        .calculateDecimalPlaces(1.0,
                        DEFAULT_PRESSURE_DECIMAL_PLACES, factor));
            }

            pressureUnits = new UnitsConversion(name, factor, 0.0, 0.0,
                    decimalPlaces);
        }
        catch (java.util.NoSuchElementException nsee)
        {
            // Not enough tokens - skip ahead and do nothing
        }
        catch (NumberFormatException nfe)
        {
            // Not a number - skip ahead and do nothing
        }
    }

    /**
     * Process temperature unit parameters.
     *
     * @param value temperature key value to parse
     */
    private void processTemperatureUnits(String value)
    {
        try
        {
            // Format is "name,factor,offset[,decimals]"; unlike the other quantities the offset is
            // required, so missing it throws NoSuchElementException and leaves the units
            // unchanged.
            StringTokenizer fields = new StringTokenizer(value, ",");
            String name = fields.nextToken().trim();

            if (0 == name.length())
            {
                return;
            }

            double factor = Double.parseDouble(fields.nextToken().trim());
            if (factor <= 0.0)
            {
                return;
            }

            // The offset allows non-proportional scales; a malformed number is caught below and
            // nothing changes.
            double offset = Double.parseDouble(fields.nextToken().trim());

            int decimalPlaces;
            try
            {
                decimalPlaces = Integer.parseInt(fields.nextToken().trim());
                if (decimalPlaces < MIN_DECIMAL_PLACES)
                {
                    return;
                }
            }
            catch (java.util.NoSuchElementException nsee)
            {
                // No decimal places given - derive them from the factor,
                // but not fewer than MIN_DECIMAL_PLACES (see above)
                decimalPlaces = Math.max(MIN_DECIMAL_PLACES, UnitsConversion
                        .calculateDecimalPlaces(1.0,
                        DEFAULT_TEMPERATURE_DECIMAL_PLACES, factor));
            }

            // The offset is passed as the fourth argument, which stays 0.0 for every other
            // quantity.
            temperatureUnits = new UnitsConversion(name, factor, 0.0, offset,
                    decimalPlaces);
        }
        catch (java.util.NoSuchElementException nsee)
        {
            // Not enough tokens - skip ahead and do nothing
        }
        catch (NumberFormatException nfe)
        {
            // Not a number - skip ahead and do nothing
        }
    }

    /**
     * Process the key/value parameters for a units keyword.
     *
     * @param param string of form Keyword=[NAME, VALUE, NUM]
     */
    private void processUnits(String param)
    {
        try
        {
            int equalPos = param.indexOf("=");
            if (-1 == equalPos)
            {
                return;
            }

            // Starts at index 1 to skip the 'u' option letter, so "uLength=mm,1000" yields the key
            // "Length".
            String key = param.substring(1, equalPos).trim();
            String value = param.substring(equalPos + 1).trim();

            // Different action according to key type
            if (key.startsWith("Length"))
            {
                processLengthUnits(value);
            }
            else if (key.startsWith("Angular"))
            {
                processAngularUnits(value);
            }
            else if (key.startsWith("Pressure"))
            {
                processPressureUnits(value);
            }
            else if (key.startsWith("Temperature"))
            {
                processTemperatureUnits(value);
            }
        }
        catch (IndexOutOfBoundsException ioobe)
        {
            // Something went wrong with parsing - return with no change
        }
    }

    private void processParam ( String param )
    {
        // A null parameter string leaves all settings unchanged.
        if ( null == param) return;
        try {
            // Returning the "-" delimiters as tokens lets the loop find where each option starts.
            StringTokenizer st = new StringTokenizer(param,"-",true);
            String token;
            // This loop never ends normally; it stops when nextToken throws NoSuchElementException
            // at the end of the string.
            do {
                if (st.nextToken().equals("-"))
                {
                    // Skips repeated dashes so "--u..." is read the same as "-u...".
                    do
                    {
                        token = st.nextToken();
                    }
                    while (token.equals("-"));

                    // Remove surrounding spaces
                    token = token.trim();

                    // A dash followed only by spaces names no option
                    if (0 == token.length())
                    {
                        continue;
                    }

                    // Dispatch on the option letter
                    switch (token.charAt(0))
                    {
                        case 'u':
                            processUnits(token);
                            break;
                    }
                }   // start processing after "-" character
            }
            while (true);
        }
        catch (NoSuchElementException nse) {
        }
    }

/** This class provides all the methods required for a smart application to be
* run on the tracker host.
* @param param string of parameters to setup the application with.
* @param trk pointer to tracker object controlling this application.
* @param frame pointer to frame seen by user on which application runs.
*/
  public TrackerApp(String param, Tracker trk, JFrame frame) {
  	this.trk = trk;
  	this.frame = frame;
  	// Trk and frame are set before the parameters are parsed, so subclasses find them set during
  	// that parsing.
  	processParam(param);
  }
/** Modifies the execution behavior for a running application. Changes take affect
* immediately.
* @param inputParameters string of input parameters for modifying application settings.
* @see TrackerInterface#startApplication
*/
 	public synchronized void modifyParameters(String inputParameters) {
 		// Synchronized so that two concurrent modifications cannot both rewrite the units fields
 		// at once.
 		processParam(inputParameters);
 	}
/** Wait until an application is bound/measuring. ie the User can take control of the interface */
  public void waitUntilStable() {
  	// This does nothing for now.
  	// Subclasses should decide what to do here.
  }
/** Called when closing/stopping this App window */
  public void stop() {
  	// Drops the references; any later call that uses trk or frame must handle null.
  	trk = null;
  	frame = null;
  }
/** To abort a running Application and exit. The method completes immediately. */
  public void abortApp() throws TrackerException {
  		// The base class always refuses; subclasses that support aborting must override this.
  		throw new UnsupportedFeatureException("Feature not supported");
  }
/** Returns the exit code for a stopped application. A call to the method only 
* makes sense after the application has been stopped.  The 
* exit code is application specific.
* @return exit code.
*/
 public int applicationExitCode() throws TrackerException {
  		// Fixed value in the base class; subclasses report their real exit code.
  		return TrackerKeystone.ApplicationExitCode.UNSUPPORTED;
  }
/** This functions the same as the applicationResults() method of the Tracker class, except it 
* is pertaining to the current smart application (i.e. there is no control
* over what application is returned).  A call to the method only 
* makes sense after the application has been stopped.
* @return results of the application.
* @see Tracker#applicationResults
* @see Tracker#stopApplication
 */
 public ApplicationResults applicationResults() throws TrackerException {
  		return new ApplicationResults("Unknown result", 0L);
  }
 
}

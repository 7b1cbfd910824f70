package smx.tracker;

/** Air external temperature type. */
public class AirExtTemp extends ExtTempType {}
//AirExtTemp

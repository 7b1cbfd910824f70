package smx.tracker;

/**
 * Provides a data structure for holding weather information.
 */
public class WeatherInformation {
    /**
     * Stored as given; no range or unit check here.
     */
    private double airTemp;
    private double airPressure;
    private double humidity;
    
    /**
     * Zero unless given by the six-argument constructor.
     */
    private long airTempSource = 0; //what the source of the measurement is
    private long airPressureSource = 0; //what the source of the measurement is
    private long humiditySource = 0; //what the source of the measurement is

    /**
     * Source fields stay zero with this constructor.
     */
    public WeatherInformation(double airTemp, double airPressure, double humidity) {
        this.airTemp = airTemp;
        this.airPressure = airPressure;
        this.humidity = humidity;
    }
    
    public WeatherInformation(double airTemp, double airPressure, double humidity,
    long airTempSource, long airPressureSource, long humiditySource) {
        this.airTemp = airTemp;
        this.airPressure = airPressure;
        this.humidity = humidity;
        
        this.airTempSource = airTempSource; 
        this.airPressureSource = airPressureSource;
        this.humiditySource = humiditySource;
    }

    public double getAirTemperature() {
        return airTemp;
    }
    
    public double getAirPressure() {
        return airPressure;
    }
    
    public double getHumidity() {
        return humidity;
    }
    
    public long getAirTemperatureSource() {
        return airTempSource;
    }
    
    public long getAirPressureSource() {
        return airPressureSource;
    }
    
    public long getHumiditySource() {
        return humiditySource;
    }
}

/*
 * Holds one temperature reading as two plain integers, Celsius and Fahrenheit, set independently
 * with no conversion between them; both start at 0, so an unset reading looks like zero.
 */
package com.zendavel.qdk.qtshttp.system;

public class SYSTemperatureEntry {
    private int TemperatureByCentigrade = 0;
    private int TemperatureByFahrenheit = 0;

    public int getTemperatureByCentigrade() {
        return TemperatureByCentigrade;
    }

    public void setTemperatureByCentigrade(int temperatureByCentigrade) {
        TemperatureByCentigrade = temperatureByCentigrade;
    }

    public int getTemperatureByFahrenheit() {
        return TemperatureByFahrenheit;
    }

    public void setTemperatureByFahrenheit(int temperatureByFahrenheit) {
        TemperatureByFahrenheit = temperatureByFahrenheit;
    }
}

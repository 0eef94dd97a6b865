package com.elsarel.android.sanfran.model.openweathermap;

import java.util.List;

/**
 * Current weather from OpenWeatherMap: weather holds the conditions, main the temperature.
 */
public class Weather {

    private List<Weather_> weather;
    private Main main;

    public List<Weather_> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    @Override
    public String toString() {
        return "Weather{weather=" + weather + ", main=" + main + '}';
    }
}

package com.elsarel.android.sanfran.model.openweathermap;

/**
 * One weather condition: main is its group ("Clouds"), icon its code ("03d").
 */
public class Weather_ {

    private String main;
    private String icon;

    public String getMain() {
        return main;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "Weather_{main=" + main + ", icon=" + icon + '}';
    }
}

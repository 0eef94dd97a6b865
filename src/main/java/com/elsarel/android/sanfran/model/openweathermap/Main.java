package com.elsarel.android.sanfran.model.openweathermap;

/**
 * The "main" block of the weather: temp in the units the request asks for.
 */
public class Main {

    private Double temp;

    public Double getTemp() {
        return temp;
    }

    @Override
    public String toString() {
        return "Main{temp=" + temp + '}';
    }
}

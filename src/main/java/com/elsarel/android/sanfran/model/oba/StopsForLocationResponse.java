package com.elsarel.android.sanfran.model.oba;

import java.util.List;

/**
 * Response of OBA's stops-for-location: data.list holds the stops found.
 */

public class StopsForLocationResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Stop> list;

        public List<Stop> getList() {
            return list;
        }
    }
}

package com.elsarel.android.sanfran.model.oba;

import java.util.List;

/**
 * Response of OBA's routes-for-agency: data.list holds the agency's routes.
 */

public class RoutesForAgencyResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Route> list;

        public List<Route> getList() {
            return list;
        }
    }
}

/*
 * Mirrors the nesting of OBA's schedule-for-stop JSON, field name for field name, so a parser that
 * fills fields by name can build it. The classes hold getters only. A parser that fills by name
 * leaves null any level whose key is absent, so readers check data, entry and references before
 * descending.
 */
package com.elsarel.android.sanfran.model.oba;

import java.util.List;

/**
 * Response of OBA's schedule-for-stop: data.entry holds the day's schedules by route, and
 * data.references.routes the routes they name.
 */

public class ScheduleForStopResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Entry entry;
        private References references;

        public Entry getEntry() {
            return entry;
        }

        public References getReferences() {
            return references;
        }
    }

    public static class Entry {
        private List<StopRouteSchedule> stopRouteSchedules;

        public List<StopRouteSchedule> getStopRouteSchedules() {
            return stopRouteSchedules;
        }
    }

    public static class References {
        private List<Route> routes;

        public List<Route> getRoutes() {
            return routes;
        }
    }
}

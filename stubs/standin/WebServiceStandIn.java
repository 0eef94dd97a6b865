/*
 * Stand-in for the web services the app calls, none of which can be reached here: NextBus
 * publicXMLFeed, BART etd.aspx, OneBusAway api/where, OpenWeatherMap and Street View images. One
 * small HTTP server on 127.0.0.1 that answers the requests the app makes, in the formats its
 * models read, computed from web-data.json beside it and the current time. Point the app at it
 * with the WEB_SERVICE_URL setting (see MyVolley); README says how to start it alone.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers every request on one loopback HttpServer. The JSON data is loaded once in the
 * constructor and only read afterwards. Each request is routed by path in answer to a builder,
 * which computes times from the current clock in the data's time zone.
 */
public final class WebServiceStandIn {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    /**
     * The whole parsed web-data.json; nothing writes to it after the constructor.
     */
    private final JsonObject data;
    /**
     * Zone taken from the data's timeZone. Service days, midnights and the BART clock are all
     * reckoned in it, not in the JVM's default zone.
     */
    private final ZoneId zone;
    /**
     * Stops, routes and BART stations in file order; the stop and route lookups below scan these
     * lists and take the first match in this order.
     */
    private final List<JsonObject> allStops;
    private final List<JsonObject> allRoutes;
    private final List<JsonObject> allStations;

    private WebServiceStandIn(int port) throws IOException {
        // web-data.json is read from the class path beside this class, and the reader is closed
        // before the server starts.
        try (InputStreamReader reader = new InputStreamReader(
                WebServiceStandIn.class.getResourceAsStream("web-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // A missing or malformed timeZone, stops, routes or bartStations member fails here, before
        // any port is bound.
        zone = ZoneId.of(data.get("timeZone").getAsString());
        allStops = objects(data.getAsJsonArray("stops"));
        allRoutes = objects(data.getAsJsonArray("routes"));
        allStations = objects(data.getAsJsonArray("bartStations"));
        // Bound to the loopback address only. Port 0 lets the system pick a free port, and a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for the root path receives every request, and answer does the routing. No
        // executor is set, so requests are served one at a time on the thread that start creates.
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on port, or on any free port for 0.
     */
    public static WebServiceStandIn start(int port) throws IOException {
        return new WebServiceStandIn(port);
    }

    /**
     * Reads the port actually bound, so after start(0) it gives the port the system chose.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 does not wait for exchanges in progress to finish.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // The port comes from the first argument, else 8080. A non-numeric argument throws
        // NumberFormatException before anything starts.
        WebServiceStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Web services stand-in at " + standIn.getBaseUrl());
    }

    /**
     * One reply: HTTP status, Content-Type header and the full body bytes, so the length is known
     * before the headers are sent.
     */
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /**
         * NextBus and BART replies use status 200 even when they carry an error element.
         */
        static Answer xml(String xml) {
            return new Answer(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Answer json(int status, JsonElement json) {
            return new Answer(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Any RuntimeException from a builder, such as a bad number, date or size in the query,
     * becomes a 500 whose body is the exception's text. An IOException while writing goes back to
     * HttpServer.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        // The length is sent up front. HttpServer takes 0 to mean a chunked body of any length,
        // but every Answer built here has at least one byte.
        exchange.sendResponseHeaders(answer.status, answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /**
     * Splits the raw query on & and decodes each side, so + and %20 both become spaces. A pair
     * with no = keeps the whole text as key with an empty value, and a repeated key keeps its last
     * value. Example: a=sf&stopId=1+2&x gives a to sf, stopId to 1 2, and x to empty.
     */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /**
     * Routes by exact path or by path prefix. An absent parameter arrives as null: the NextBus
     * builders answer it with their error element, and schedule-for-stop takes a null date as
     * today.
     */
    private Answer answer(String path, Map<String, String> q) {
        if (path.equals("/service/publicXMLFeed")) {
            // An absent command becomes an empty string, which falls to the error reply.
            String command = q.getOrDefault("command", "");
            switch (command) {
                case "predictions":
                    return nextBusPredictions(q.get("a"), q.get("stopId"));
                case "routeList":
                    return nextBusRouteList(q.get("a"));
                case "routeConfig":
                    return nextBusRouteConfig(q.get("a"), q.get("r"));
                default:
                    return nextBusError("Command not recognized: " + command);
            }
        }
        if (path.equals("/api/etd.aspx")) {
            return bartEtd(q.get("orig"));
        }
        if (path.equals("/api/where/stops-for-location.json")) {
            return obaStopsForLocation(q);
        }
        if (path.startsWith("/api/where/routes-for-agency/")) {
            // The id is the rest of the path after the prefix, with .json dropped.
            return obaRoutesForAgency(idIn(path, "/api/where/routes-for-agency/"));
        }
        if (path.startsWith("/api/where/schedule-for-stop/")) {
            return obaScheduleForStop(idIn(path, "/api/where/schedule-for-stop/"), q.get("date"));
        }
        if (path.startsWith("/api/where/stops-for-route/")) {
            return obaStopsForRoute(idIn(path, "/api/where/stops-for-route/"));
        }
        if (path.equals("/data/2.5/weather")) {
            // Units default to standard. weather gives kelvin for that and for any value other
            // than imperial or metric.
            return weather(q.getOrDefault("zip", ""), q.getOrDefault("units", "standard"));
        }
        if (path.equals("/maps/api/streetview")) {
            // The defaults give a 600 by 300 image when size is absent; location only picks the
            // colour.
            return streetView(q.getOrDefault("size", "600x300"), q.getOrDefault("location", "0,0"));
        }
        return new Answer(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Example: /api/where/stops-for-route/1_10.json with that prefix gives 1_10. An id without
     * .json is returned as it is.
     */
    private static String idIn(String path, String prefix) {
        String id = path.substring(prefix.length());
        return id.endsWith(".json") ? id.substring(0, id.length() - 5) : id;
    }

    // ---------------------------------------------------------------- the data

    private JsonObject agency(String tag) {
        // Null for a null or unknown tag, which callers answer with their not-found reply.
        JsonObject agencies = data.getAsJsonObject("agencies");
        return tag != null && agencies.has(tag) ? agencies.getAsJsonObject(tag) : null;
    }

    /**
     * Reverse lookup from an agency's oba id to its key in agencies, taking the first match in the
     * object's member order, or null when none matches. Every agency needs an oba member, or this
     * throws.
     */
    private String agencyOfOba(String obaAgency) {
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("agencies").entrySet()) {
            if (entry.getValue().getAsJsonObject().get("oba").getAsString().equals(obaAgency)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    /**
     * Fails when the member is absent or not a primitive, so every member read this way is
     * required in the data.
     */
    private static String str(JsonObject object, String member) {
        return object.get(member).getAsString();
    }

    /**
     * Agency and code must both match; the first such stop in file order wins.
     */
    private JsonObject stop(String agency, String code) {
        for (JsonObject stop : allStops) {
            if (str(stop, "agency").equals(agency) && str(stop, "code").equals(code)) {
                return stop;
            }
        }
        return null;
    }

    /** The stop with this OneBusAway id (agency_code), or with this code alone. */
    private JsonObject obaStop(String id) {
        // A bare code can match a stop of any agency. The first stop in file order that matches
        // either form wins.
        for (JsonObject stop : allStops) {
            if (obaId(stop).equals(id) || str(stop, "code").equals(id)) {
                return stop;
            }
        }
        return null;
    }

    private String obaId(JsonObject stop) {
        // Example: an agency whose oba is 1 and a stop code 500 give 1_500.
        return str(agency(str(stop, "agency")), "oba") + "_" + str(stop, "code");
    }

    private String nextBusStopId(JsonObject stop) {
        // The agency's nextBusPrefix goes straight before the code, with no separator.
        // nextBusPredictions strips the same prefix to find the stop again.
        return str(agency(str(stop, "agency")), "nextBusPrefix") + str(stop, "code");
    }

    private String obaRouteId(JsonObject route) {
        // Same agency_id form as obaId; obaStopsForRoute splits it again at the first underscore.
        return str(agency(str(route, "agency")), "oba") + "_" + str(route, "id");
    }

    /**
     * A null agency or id never matches, so a missing r or an unknown agency gives null.
     */
    private JsonObject route(String agency, String id) {
        for (JsonObject route : allRoutes) {
            if (str(route, "agency").equals(agency) && str(route, "id").equals(id)) {
                return route;
            }
        }
        return null;
    }

    private static List<JsonObject> directions(JsonObject route) {
        return objects(route.getAsJsonArray("directions"));
    }

    /** Minutes after the trip leaves its first stop at which the direction reaches code, or -1. */
    private static int offsetAt(JsonObject direction, String code) {
        // Each entry of a direction's stops is a [code, minutes] pair, and the first pair with the
        // code gives the offset.
        for (JsonElement element : direction.getAsJsonArray("stops")) {
            JsonArray pair = element.getAsJsonArray();
            if (pair.get(0).getAsString().equals(code)) {
                return pair.get(1).getAsInt();
            }
        }
        return -1;
    }

    /** Route stop codes in the order the directions first name them. */
    private static Set<String> stopCodes(JsonObject route) {
        // The LinkedHashSet drops codes repeated across directions and keeps first-seen order,
        // which sets the order of stops in routeConfig and stops-for-route.
        Set<String> codes = new LinkedHashSet<>();
        for (JsonObject direction : directions(route)) {
            for (JsonElement element : direction.getAsJsonArray("stops")) {
                codes.add(element.getAsJsonArray().get(0).getAsString());
            }
        }
        return codes;
    }

    /**
     * A route serves the stop when the agencies match and any of its directions lists the stop's
     * code. The routes keep file order.
     */
    private List<JsonObject> routesAt(JsonObject stop) {
        List<JsonObject> routes = new ArrayList<>();
        for (JsonObject route : allRoutes) {
            if (str(route, "agency").equals(str(stop, "agency")) && stopCodes(route).contains(str(stop, "code"))) {
                routes.add(route);
            }
        }
        return routes;
    }

    /** Epoch milliseconds of the direction's visits to the stop on that service day. */
    private List<Long> visits(JsonObject direction, int offset, LocalDate day) {
        // Trips leave their first stop every headway minutes, from first up to last, counted in
        // minutes after the day's start in zone; each visit adds the stop's offset. Example: first
        // 360, last 420, headway 30 and offset 5 give 06:05, 06:35 and 07:05. Minutes are added as
        // elapsed time, so on a day with a clock change the wall-clock times move by the change.
        List<Long> times = new ArrayList<>();
        long midnight = day.atStartOfDay(zone).toInstant().toEpochMilli();
        int headway = direction.get("headway").getAsInt();
        for (int trip = direction.get("first").getAsInt(); trip <= direction.get("last").getAsInt(); trip += headway) {
            times.add(midnight + (trip + offset) * 60_000L);
        }
        return times;
    }

    // ---------------------------------------------------------------- NextBus

    private static String esc(String text) {
        // & must be replaced first, or the & of the entities added after it would be escaped
        // again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Answer nextBusError(String message) {
        // Errors still go out with HTTP 200; the message sits in an Error element marked
        // shouldRetry false.
        return Answer.xml("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"stand-in\">\n<Error shouldRetry=\"false\">\n"
                + esc(message) + "\n</Error>\n</body>\n");
    }

    private Answer nextBusPredictions(String agencyTag, String stopId) {
        JsonObject agency = agency(agencyTag);
        if (agency == null) {
            return nextBusError("Agency parameter \"a=" + agencyTag + "\" is not valid.");
        }
        String prefix = str(agency, "nextBusPrefix");
        // stopId must start with the agency's prefix, and the rest is the stop code. Example:
        // prefix 1 and stopId 14020 look up code 4020.
        JsonObject stop = stopId != null && stopId.startsWith(prefix) ? stop(agencyTag, stopId.substring(prefix.length())) : null;
        if (stop == null) {
            return nextBusError("Could not get stop ID \"" + stopId + "\" for agency \"" + agencyTag + "\"");
        }
        // One clock reading serves every prediction in this reply, so seconds and minutes agree
        // across routes.
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(zone);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"stand-in\">\n");
        // One predictions element is written per route serving the stop, even when none of its
        // directions has a coming visit.
        for (JsonObject route : routesAt(stop)) {
            xml.append("<predictions agencyTitle=\"").append(esc(str(agency, "title")))
                    .append("\" routeTitle=\"").append(esc(str(route, "title")))
                    .append("\" routeTag=\"").append(esc(str(route, "id")))
                    .append("\" stopTitle=\"").append(esc(str(stop, "name")))
                    .append("\" stopTag=\"").append(esc(str(stop, "code"))).append("\">\n");
            for (JsonObject direction : directions(route)) {
                int offset = offsetAt(direction, str(stop, "code"));
                if (offset < 0) {
                    continue;
                }
                List<Long> coming = new ArrayList<>();
                // Yesterday is walked for trips whose minute counts run past midnight into today,
                // and tomorrow for when today's service has ended. At most five visits per
                // direction are kept, in the order that days and trips are walked.
                for (LocalDate day : new LocalDate[]{today.minusDays(1), today, today.plusDays(1)}) {
                    for (long time : visits(direction, offset, day)) {
                        if (time >= now && coming.size() < 5) {
                            coming.add(time);
                        }
                    }
                }
                // A direction with no visit still to come is left out rather than written empty.
                if (coming.isEmpty()) {
                    continue;
                }
                xml.append("  <direction title=\"").append(esc(str(direction, "title"))).append("\">\n");
                for (long time : coming) {
                    // Both values are truncated toward zero: a visit 299.5 s away gives seconds
                    // 299 and minutes 4.
                    long seconds = (time - now) / 1000;
                    xml.append("  <prediction epochTime=\"").append(time)
                            .append("\" seconds=\"").append(seconds)
                            .append("\" minutes=\"").append(seconds / 60)
                            .append("\" isDeparture=\"false\" dirTag=\"").append(esc(str(direction, "tag")))
                            .append("\" />\n");
                }
                xml.append("  </direction>\n");
            }
            xml.append("</predictions>\n");
        }
        return Answer.xml(xml.append("</body>\n").toString());
    }

    private Answer nextBusRouteList(String agencyTag) {
        // Lists the agency's routes in file order, with the route id as tag.
        if (agency(agencyTag) == null) {
            return nextBusError("Agency parameter \"a=" + agencyTag + "\" is not valid.");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"stand-in\">\n");
        for (JsonObject route : allRoutes) {
            if (str(route, "agency").equals(agencyTag)) {
                xml.append("<route tag=\"").append(esc(str(route, "id"))).append("\" title=\"")
                        .append(esc(str(route, "title"))).append("\"/>\n");
            }
        }
        return Answer.xml(xml.append("</body>\n").toString());
    }

    private Answer nextBusRouteConfig(String agencyTag, String routeTag) {
        JsonObject route = route(agencyTag, routeTag);
        if (route == null) {
            return nextBusError("Could not get route \"" + routeTag + "\" for agency \"" + agencyTag + "\"");
        }
        StringBuilder stops = new StringBuilder();
        // The bounds start at the opposite extremes so that the first stop sets all four; with no
        // stops they stay 90, -90, 180 and -180.
        double latMin = 90, latMax = -90, lonMin = 180, lonMax = -180;
        for (String code : stopCodes(route)) {
            JsonObject stop = stop(agencyTag, code);
            double lat = stop.get("lat").getAsDouble();
            double lon = stop.get("lon").getAsDouble();
            latMin = Math.min(latMin, lat);
            latMax = Math.max(latMax, lat);
            lonMin = Math.min(lonMin, lon);
            lonMax = Math.max(lonMax, lon);
            stops.append("<stop tag=\"").append(esc(code)).append("\" title=\"").append(esc(str(stop, "name")))
                    .append("\" lat=\"").append(lat).append("\" lon=\"").append(lon)
                    .append("\" stopId=\"").append(esc(nextBusStopId(stop))).append("\"/>\n");
        }
        // The stop list is written first. Each direction then names its stops by tag only, in its
        // own order with repeats kept.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body copyright=\"stand-in\">\n")
                .append("<route tag=\"").append(esc(routeTag)).append("\" title=\"").append(esc(str(route, "title")))
                .append("\" latMin=\"").append(latMin).append("\" latMax=\"").append(latMax)
                .append("\" lonMin=\"").append(lonMin).append("\" lonMax=\"").append(lonMax).append("\">\n")
                .append(stops);
        for (JsonObject direction : directions(route)) {
            xml.append("<direction tag=\"").append(esc(str(direction, "tag"))).append("\" title=\"")
                    .append(esc(str(direction, "title"))).append("\" useForUI=\"true\">\n");
            for (JsonElement element : direction.getAsJsonArray("stops")) {
                xml.append("  <stop tag=\"").append(esc(element.getAsJsonArray().get(0).getAsString())).append("\" />\n");
            }
            xml.append("</direction>\n");
        }
        return Answer.xml(xml.append("</route>\n</body>\n").toString());
    }

    // ---------------------------------------------------------------- BART

    private Answer bartEtd(String orig) {
        // orig is matched against abbr without regard to case. String.valueOf lets a null orig be
        // compared and echoed without a NullPointerException.
        JsonObject station = null;
        for (JsonObject candidate : allStations) {
            if (str(candidate, "abbr").equalsIgnoreCase(String.valueOf(orig))) {
                station = candidate;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<root>\n<uri><![CDATA[stand-in]]></uri>\n");
        if (station == null) {
            // For an unknown station the reply is still status 200, with an error message in place
            // of the station element.
            return Answer.xml(xml.append("<message><error><text>Invalid orig</text><details>The orig station parameter ")
                    .append(esc(String.valueOf(orig))).append(" is missing or invalid.</details></error></message>\n</root>\n").toString());
        }
        ZonedDateTime now = ZonedDateTime.now(zone);
        // Minutes since midnight by the wall clock in zone.
        int minuteOfDay = now.getHour() * 60 + now.getMinute();
        xml.append("<date>").append(now.toLocalDate()).append("</date>\n<time>").append(now.toLocalTime().withNano(0))
                .append("</time>\n<station>\n<name>").append(esc(str(station, "name"))).append("</name>\n<abbr>")
                .append(esc(str(station, "abbr"))).append("</abbr>\n");
        for (JsonElement element : station.getAsJsonArray("lines")) {
            JsonObject line = element.getAsJsonObject();
            int headway = line.get("headway").getAsInt();
            // Each line runs every headway minutes, at the minutes of the day whose remainder by
            // headway equals offset's. floorMod keeps the wait in 0 to headway-1 even when offset
            // minus minuteOfDay is negative. Example: offset 7, headway 15, at 10:00 (600) gives
            // floorMod(-593, 15) = 7, so the estimates are 7, 22, 37 and 52.
            int next = Math.floorMod(line.get("offset").getAsInt() - minuteOfDay, headway);
            xml.append("<etd>\n<destination>").append(esc(str(line, "destination"))).append("</destination>\n<abbreviation>")
                    .append(esc(str(line, "abbreviation"))).append("</abbreviation>\n<limited>0</limited>\n");
            // Estimates cover the coming hour only, and a wait of 0 is written as Leaving instead
            // of a number. Platform and length are fixed values.
            for (int minutes = next; minutes < 60; minutes += headway) {
                xml.append("<estimate>\n<minutes>").append(minutes == 0 ? "Leaving" : String.valueOf(minutes))
                        .append("</minutes>\n<platform>1</platform>\n<length>10</length>\n<color>")
                        .append(esc(str(line, "color"))).append("</color>\n</estimate>\n");
            }
            xml.append("</etd>\n");
        }
        return Answer.xml(xml.append("</station>\n</root>\n").toString());
    }

    // ---------------------------------------------------------------- OneBusAway

    private static Answer obaOk(JsonObject payload) {
        // The envelope every successful OneBusAway answer shares: code 200, the server time in
        // epoch milliseconds, text OK, version 2, and the payload under data.
        JsonObject response = new JsonObject();
        response.addProperty("code", 200);
        response.addProperty("currentTime", System.currentTimeMillis());
        response.addProperty("text", "OK");
        response.addProperty("version", 2);
        response.add("data", payload);
        return Answer.json(200, response);
    }

    /**
     * limitExceeded is always false because every match is listed.
     */
    private static Answer obaList(JsonArray list) {
        JsonObject payload = new JsonObject();
        payload.addProperty("limitExceeded", false);
        payload.add("list", list);
        return obaOk(payload);
    }

    /**
     * Single-object answers: the entry, plus references holding the stops and routes it names by
     * id.
     */
    private static Answer obaEntry(JsonObject entry, JsonObject references) {
        JsonObject payload = new JsonObject();
        payload.add("entry", entry);
        payload.add("references", references);
        return obaOk(payload);
    }

    /**
     * Both the HTTP status and the body code are 404, and no data member is sent.
     */
    private static Answer obaNotFound() {
        JsonObject response = new JsonObject();
        response.addProperty("code", 404);
        response.addProperty("text", "resource not found");
        response.addProperty("version", 2);
        return Answer.json(404, response);
    }

    /**
     * lat and lon are the data's own JSON values. routeIds lists every route serving the stop, in
     * obaRouteId form.
     */
    private JsonObject obaStopJson(JsonObject stop) {
        JsonObject json = new JsonObject();
        json.addProperty("id", obaId(stop));
        json.addProperty("code", str(stop, "code"));
        json.addProperty("name", str(stop, "name"));
        json.add("lat", stop.get("lat"));
        json.add("lon", stop.get("lon"));
        JsonArray routeIds = new JsonArray();
        for (JsonObject route : routesAt(stop)) {
            routeIds.add(obaRouteId(route));
        }
        json.add("routeIds", routeIds);
        return json;
    }

    /**
     * shortName is the plain route id and id is its agency-prefixed form; longName is a required
     * data member.
     */
    private JsonObject obaRouteJson(JsonObject route) {
        JsonObject json = new JsonObject();
        json.addProperty("id", obaRouteId(route));
        json.addProperty("shortName", str(route, "id"));
        json.addProperty("longName", str(route, "longName"));
        json.addProperty("agencyId", str(agency(str(route, "agency")), "oba"));
        return json;
    }

    /** With query, the stops whose code it is; else the stops within radius metres of lat, lon. */
    private Answer obaStopsForLocation(Map<String, String> q) {
        // A present query wins over location. lat and lon default to 0 and radius to 500 metres; a
        // value that is not a number throws, which handle turns into a 500.
        String query = q.get("query");
        double lat = Double.parseDouble(q.getOrDefault("lat", "0"));
        double lon = Double.parseDouble(q.getOrDefault("lon", "0"));
        double radius = Double.parseDouble(q.getOrDefault("radius", "500"));
        JsonArray list = new JsonArray();
        for (JsonObject stop : allStops) {
            // Code matching ignores case. Location matching keeps the stops at or within radius by
            // great-circle distance.
            boolean found = query != null
                    ? str(stop, "code").equalsIgnoreCase(query)
                    : metres(lat, lon, stop.get("lat").getAsDouble(), stop.get("lon").getAsDouble()) <= radius;
            if (found) {
                list.add(obaStopJson(stop));
            }
        }
        return obaList(list);
    }

    /**
     * Haversine distance on a sphere with the mean Earth radius in metres. Example: two points
     * 0.001 degrees of latitude apart come out about 111 m apart.
     */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Answer obaRoutesForAgency(String obaAgency) {
        // The path carries the oba agency id, which is mapped back to the data's own tag; an
        // unknown id gets 404.
        String agencyTag = agencyOfOba(obaAgency);
        if (agencyTag == null) {
            return obaNotFound();
        }
        JsonArray list = new JsonArray();
        for (JsonObject route : allRoutes) {
            if (str(route, "agency").equals(agencyTag)) {
                list.add(obaRouteJson(route));
            }
        }
        return obaList(list);
    }

    private Answer obaScheduleForStop(String stopId, String date) {
        JsonObject stop = obaStop(stopId);
        if (stop == null) {
            return obaNotFound();
        }
        // A given date must be an ISO yyyy-MM-dd date. Anything else throws
        // DateTimeParseException, a RuntimeException, so the reply is a 500.
        LocalDate day = date == null ? LocalDate.now(zone) : LocalDate.parse(date);
        JsonArray schedules = new JsonArray();
        JsonArray routes = new JsonArray();
        for (JsonObject route : routesAt(stop)) {
            JsonArray directionSchedules = new JsonArray();
            for (JsonObject direction : directions(route)) {
                int offset = offsetAt(direction, str(stop, "code"));
                if (offset < 0) {
                    continue;
                }
                JsonArray times = new JsonArray();
                // Arrival and departure are the same instant, because the data has one time per
                // stop visit.
                for (long time : visits(direction, offset, day)) {
                    JsonObject stopTime = new JsonObject();
                    stopTime.addProperty("arrivalTime", time);
                    stopTime.addProperty("departureTime", time);
                    // The trip id ends with the trip's start as minutes since the epoch, found by
                    // taking the offset back off the visit, so one trip has the same id at every
                    // stop. Example: a visit at epoch minute 28000005 with offset 5 ends in
                    // _28000000.
                    stopTime.addProperty("tripId", obaRouteId(route) + "_" + str(direction, "tag") + "_" + (time - offset * 60_000L) / 60_000);
                    times.add(stopTime);
                }
                JsonObject directionSchedule = new JsonObject();
                directionSchedule.addProperty("tripHeadsign", str(direction, "headsign"));
                directionSchedule.add("scheduleStopTimes", times);
                directionSchedules.add(directionSchedule);
            }
            JsonObject schedule = new JsonObject();
            schedule.addProperty("routeId", obaRouteId(route));
            schedule.add("stopRouteDirectionSchedules", directionSchedules);
            schedules.add(schedule);
            routes.add(obaRouteJson(route));
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("stopId", obaId(stop));
        // The epoch millisecond of the day's start in zone.
        entry.addProperty("date", day.atStartOfDay(zone).toInstant().toEpochMilli());
        entry.add("stopRouteSchedules", schedules);
        // references hold each route of the schedules and the stop itself, so the client can
        // resolve the ids in entry.
        JsonObject references = new JsonObject();
        references.add("routes", routes);
        JsonArray stops = new JsonArray();
        stops.add(obaStopJson(stop));
        references.add("stops", stops);
        return obaEntry(entry, references);
    }

    private Answer obaStopsForRoute(String routeId) {
        // The route id is split at its first underscore into oba agency and route id. No
        // underscore, an unknown agency or an unknown route all give 404, since route never
        // matches a null agency.
        int underscore = routeId.indexOf('_');
        JsonObject route = underscore < 0 ? null : route(agencyOfOba(routeId.substring(0, underscore)), routeId.substring(underscore + 1));
        if (route == null) {
            return obaNotFound();
        }
        JsonArray stopIds = new JsonArray();
        JsonArray stops = new JsonArray();
        // Stops follow stopCodes order, and each code is looked up within the route's own agency.
        for (String code : stopCodes(route)) {
            JsonObject stop = stop(str(route, "agency"), code);
            stopIds.add(obaId(stop));
            stops.add(obaStopJson(stop));
        }
        JsonObject entry = new JsonObject();
        // routeId is echoed as sent, with .json already removed by idIn.
        entry.addProperty("routeId", routeId);
        entry.add("stopIds", stopIds);
        JsonObject references = new JsonObject();
        references.add("stops", stops);
        JsonArray routes = new JsonArray();
        routes.add(obaRouteJson(route));
        references.add("routes", routes);
        return obaEntry(entry, references);
    }

    // ---------------------------------------------------------------- OpenWeatherMap

    private Answer weather(String zip, String units) {
        // Only the part before the first comma is the key into weather, so 12345,us and 12345 give
        // the same answer.
        String code = zip.split(",")[0];
        // getAsJsonObject gives null for a code the data lacks. That becomes a 404 whose cod is a
        // string.
        JsonObject weather = data.getAsJsonObject("weather").getAsJsonObject(code);
        if (weather == null) {
            JsonObject error = new JsonObject();
            error.addProperty("cod", "404");
            error.addProperty("message", "city not found");
            return Answer.json(404, error);
        }
        double celsius = weather.get("celsius").getAsDouble();
        // imperial gives Fahrenheit, metric gives Celsius, and anything else gives kelvin.
        // Example: 20 °C gives 68, 20 and 293.15 respectively.
        double temp = units.equals("imperial") ? celsius * 9 / 5 + 32 : units.equals("metric") ? celsius : celsius + 273.15;
        JsonObject condition = new JsonObject();
        condition.addProperty("main", str(weather, "main"));
        // description is main in lower case; icon passes through unchanged.
        condition.addProperty("description", str(weather, "main").toLowerCase(Locale.US));
        condition.addProperty("icon", str(weather, "icon"));
        JsonArray conditions = new JsonArray();
        conditions.add(condition);
        JsonObject main = new JsonObject();
        // Rounded to two decimals, so 68.456 becomes 68.46.
        main.addProperty("temp", Math.round(temp * 100) / 100.0);
        JsonObject response = new JsonObject();
        response.add("weather", conditions);
        response.add("main", main);
        response.addProperty("cod", 200);
        return Answer.json(200, response);
    }

    // ---------------------------------------------------------------- Street View

    /** A plain image of the asked size, in a colour that follows the location. */
    private static Answer streetView(String size, String location) {
        // size is WIDTHxHEIGHT. A part that is not a number, or a size without x, throws, and
        // handle answers 500. Each side is clamped to 1..2048, so 5000x0 gives 2048 by 1.
        String[] wh = size.split("x");
        int width = Math.max(1, Math.min(2048, Integer.parseInt(wh[0])));
        int height = Math.max(1, Math.min(2048, Integer.parseInt(wh[1])));
        int[] colours = {0x2E7D32, 0x1565C0, 0xC62828, 0xEF6C00, 0x6A1B9A, 0x00838F};
        // floorMod keeps the index non-negative for negative hash codes. String.hashCode is fixed
        // by the language, so the same location text always gets the same colour.
        int rgb = colours[Math.floorMod(location.hashCode(), colours.length)];
        return new Answer(200, "image/png", png(width, height, rgb));
    }

    private static byte[] png(int width, int height, int rgb) {
        // Raw scanlines: each row is one filter byte then three bytes per pixel, so 2 by 2 needs 2
        // * (1 + 6) = 14 bytes.
        byte[] rows = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            // Filter type 0 leaves the row's bytes as they are.
            rows[i++] = 0;
            for (int x = 0; x < width; x++) {
                // The colour's high, middle and low bytes in that order; each cast keeps the low 8
                // bits of its shift.
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        // A default Deflater writes the zlib-wrapped stream that IDAT holds. finish marks the
        // input complete, and deflate is called until finished so all output is drained through
        // the 8 KB buffer.
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The fixed PNG signature, then the chunks in the order the format requires: IHDR first,
        // then IDAT, then IEND last.
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR's 13 bytes are width and height as big-endian ints, then five format bytes that
        // must agree with the three-bytes-per-pixel rows and their filter bytes built above.
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Each chunk is its content length as a 4-byte big-endian int, then the type, the content, and
     * a CRC-32 over the type and content only. The int cast keeps the CRC's low 32 bits, which is
     * all of it.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt(content.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(content);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

/*
 * Robolectric tests that drive the app through MainActivity against local web services: realtime
 * predictions at a stop with the chosen route's first row highlighted, a stop's schedule by day, a
 * stop with no data, the spoken arrival sentence, and saving and removing a favourite. Each test
 * has the services' address in preferences before the app starts, either from the base class or
 * from its own local server. Answers come back on network threads, so the tests step the main
 * looper with waitUntil and settle before checking rows, menus, toasts or the speech shadow.
 */
package com.elsarel.android.sanfran;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.model.Favorite;
import com.elsarel.android.sanfran.model.Stop;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusStopTest extends AppTestSupport {

    /**
     * Reads a prediction such as "7 min" as 7; any other text throws NumberFormatException and
     * fails the test.
     */
    private static int minutes(View row) {
        return Integer.parseInt(text(row, R.id.itemPrediction).replace(" min", ""));
    }

    /**
     * A row counts as highlighted when its prediction block has the app's gray colour; the cast
     * expects a plain colour background.
     */
    private static boolean highlighted(View row) {
        int gray = RuntimeEnvironment.getApplication().getResources().getColor(R.color.gray);
        return ((ColorDrawable) row.findViewById(R.id.layoutPrediction).getBackground()).getColor() == gray;
    }

    /**
     * Registers US English with the speech shadow before each test, so a language check against it
     * finds the language available.
     */
    @Before
    public void speakUsEnglish() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    /** The speech engine of the last TextToSpeech made after before, once it is ready. */
    private static ShadowTextToSpeech readyEngine(final TextToSpeech before) throws Exception {
        // Waits for an engine object other than before, then reports a successful init through its
        // listener; null waits for the first engine made.
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != before);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    @Test
    public void realtimePredictionsSortedWithTheChosenRoutesFirstRowHighlighted() throws Exception {
        final MainActivity activity = startApp();
        openMuniRouteStop(activity, 0, 1); // route 14, Mission St & 16th St
        final RecyclerView list = recycler(activity);
        // 14 and 49 stop here, five predictions each; the ads never fill, so no row is lost
        waitUntil(() -> list.getAdapter().getItemCount() == 11);

        // Position 0 is the stop header, so the ten predictions sit at positions 1 to 10.
        View header = row(list, 0);
        assertEquals("Mission St & 16th St (15551)", text(header, R.id.stop_name));
        int previous = -1;
        int highlightedRows = 0;
        boolean routeSeen = false;
        // Checks ascending minutes, a clock time such as 9:05 PM, the route colour and the
        // headsign of each route.
        for (int i = 1; i < 11; i++) {
            View row = row(list, i);
            assertTrue(minutes(row) >= previous);
            previous = minutes(row);
            assertTrue(text(row, R.id.itemPredictionLocalTime).matches("\\d{1,2}:\\d{2} [AP]M"));
            String route = text(row, R.id.itemRouteId);
            assertEquals(color(R.color.muni), fill(row.findViewById(R.id.itemRouteId)));
            assertEquals(route.equals("14") ? "Outbound to Daly City\n14-Mission" : "Outbound to City College\n49-Van Ness-Mission",
                    text(row, R.id.itemHeadSign));
            // Only route 14's first row may be highlighted, so no earlier 14 row may have been
            // seen.
            if (highlighted(row)) {
                highlightedRows++;
                assertEquals("14", route);
                assertFalse(routeSeen);
            }
            // Set after the check, so the highlighted row itself still passes.
            routeSeen |= route.equals("14");
        }
        assertEquals(1, highlightedRows);

        // the street-view image loads, and the stop name takes a colour from it (the header row may
        // be bound again as answers arrive, so it is looked up each time)
        waitUntil(() -> ((ImageView) row(list, 0).findViewById(R.id.street_view_image)).getDrawable() != null
                && ((ColorDrawable) row(list, 0).findViewById(R.id.stop_name).getBackground()).getColor() != 0xCC000000);

        // a refresh asks again: with the services gone, the old rows go and the header stays
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(MyVolley.WEB_SERVICE_URL, "http://127.0.0.1:1").commit();
        // The service address now points at loopback port 1, where nothing is expected to answer,
        // so every request of the refresh ends in an error.
        pullToRefresh(activity);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The failure path must also turn the refresh indicator off.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals("Mission St & 16th St (15551)", text(row(list, 0), R.id.stop_name));
    }

    /**
     * Day and short month, e.g. "05 Mar", the form the schedule shows in the time column.
     */
    private static String dayOf(long millis) {
        return DateTimeFormat.forPattern("dd MMM").print(millis);
    }

    @Test
    public void anAcTransitStopsScheduleForTodayAndTomorrow() throws Exception {
        // Opened as a saved favourite of agency 2 with no route list, so its stop screen is the
        // first shown.
        MainActivity activity = openFavorite(
                favorite("3_55880", "SALESFORCE TRANSIT CENTER BAY 22", "BUS", 2, "55880", null));
        final RecyclerView list = recycler(activity);
        // The spinner sits in the action bar and is taken from the menu; entry 0 is realtime and
        // entries 1 and 2 are the days selected below.
        Spinner spinner = (Spinner) menu(activity).findItem(R.id.schedule_type_spinner).getActionView();
        assertEquals(3, spinner.getAdapter().getCount());
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        // Lets late realtime answers land first, so they cannot overwrite the schedule rows
        // counted next.
        settle();

        for (int day = 0; day < 2; day++) {
            // Day 0 is today and day 1 tomorrow, one entry past realtime.
            spinner.setSelection(day + 1);
            // the F leaves the stop at 0:06 and every 20 minutes after, 72 times a day
            String date = DateTimeFormat.forPattern("yyyy-MM-dd").print(new DateTime().plusDays(day));
            // Midnight of that date in the Pacific zone plus six minutes, as epoch millis, so the
            // expected text is formatted from the same instant.
            final long first = LocalDate.parse(date).atStartOfDay(ZoneId.of("America/Los_Angeles"))
                    .plusMinutes(6).toInstant().toEpochMilli();
            // The header plus 72 departures gives 73 rows; matching the first time as well tells
            // this day's answer from the other day's, which has the same count.
            waitUntil(() -> list.getAdapter().getItemCount() == 73 && text(row(list, 1), R.id.itemPrediction)
                    .equals(DateTimeFormat.forPattern("h:mm a").print(first)));
            View row = row(list, 1);
            assertEquals(dayOf(first), text(row, R.id.itemPredictionLocalTime));
            assertEquals("F", text(row, R.id.itemRouteId));
            assertEquals("Berkeley", text(row, R.id.itemHeadSign));
            // The second row is 20 minutes (1,200,000 ms) later, e.g. 12:26 AM after 12:06 AM.
            assertEquals(DateTimeFormat.forPattern("h:mm a").print(first + 20 * 60000), text(row(list, 2), R.id.itemPrediction));
        }
    }

    @Test
    public void anUnknownStopKeepsItsHeaderInRealtimeAndSchedule() throws Exception {
        // An id the services hold no data for.
        MainActivity activity = openFavorite(favorite("3_99999", "NOWHERE", "BUS", 2, "99999", null));
        final RecyclerView list = recycler(activity);
        waitUntil(() -> row(list, 0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // The header is named from the favourite as name and provider id, since no stop data
        // arrived.
        assertEquals("NOWHERE (3_99999)", text(row(list, 0), R.id.stop_name));

        ((Spinner) menu(activity).findItem(R.id.schedule_type_spinner).getActionView()).setSelection(1);
        // The refresh ending marks the schedule answer as handled; the list must still hold only
        // the header.
        waitUntil(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * The expected wording: 0 says arriving now, 1 uses the singular, any other count the plural.
     */
    private static String sentence(int minutes) {
        return minutes == 0 ? "Route 14 is arriving now"
                : minutes == 1 ? "Route 14 arrives in 1 minute" : "Route 14 arrives in " + minutes + " minutes";
    }

    @Test
    public void theChosenRoutesFirstArrivalIsSpokenOnceAndAgainOnRefresh() throws Exception {
        final MainActivity activity = startApp();
        openMuniRouteStop(activity, 0, 1);
        ShadowTextToSpeech engine = readyEngine(null);
        final RecyclerView list = recycler(activity);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);

        // Keeps the minutes of the highlighted row, or 0 if no row is highlighted.
        int arrival = 0;
        for (int i = 1; i < 11; i++) {
            if (highlighted(row(list, i))) {
                arrival = minutes(row(list, i));
            }
        }
        // spoken from the first answer; a later one may show the arrival a minute nearer
        assertEquals(1, engine.getSpokenTextList().size());
        String spoken = engine.getLastSpokenText();
        // Either passes, e.g. a highlight at 4 min may have been spoken as 5 minutes.
        assertTrue(spoken, spoken.equals(sentence(arrival)) || spoken.equals(sentence(arrival + 1)));
        // No second engine was made while the list loaded.
        assertEquals(engine, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()));

        // a refresh speaks again through a new engine, and the old one is released
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        pullToRefresh(activity);
        // Waiting past the first engine picks up the one the refresh made.
        assertEquals(1, readyEngine(first).getSpokenTextList().size());
        // The replaced engine must be shut down.
        assertTrue(engine.isShutdown());
    }

    /**
     * A NextBus feed whose one route 14 prediction is the given minutes away.
     */
    private static HttpServer feed(final AtomicInteger minutes) throws Exception {
        // Port 0 picks a free loopback port, and the single context answers every path with the
        // same XML.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // minutes is read on each request, so a test can change it between selections; seconds
            // is minutes times 60, e.g. 7 gives 420.
            byte[] body = ("<body><predictions agencyTitle=\"Muni\" routeTitle=\"14-Mission\" routeTag=\"14\" "
                    + "stopTitle=\"Stop\" stopTag=\"1\"><direction title=\"Outbound\"><prediction seconds=\""
                    + minutes.get() * 60 + "\" minutes=\"" + minutes.get() + "\"/></direction></predictions></body>")
                    .getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client gets a fixed-length 200 reply.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void theSpokenSentenceFollowsTheMinutes() throws Exception {
        AtomicInteger minutes = new AtomicInteger();
        HttpServer server = feed(minutes);
        // The app takes its service address from this preference, replacing the one the base class
        // set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MyVolley.WEB_SERVICE_URL, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        try {
            MainActivity activity = startApp();
            // Each pair is the minutes served and the sentence expected, one per wording case.
            String[][] cases = {{"0", "Route 14 is arriving now"}, {"1", "Route 14 arrives in 1 minute"},
                    {"7", "Route 14 arrives in 7 minutes"}};
            for (String[] spoken : cases) {
                minutes.set(Integer.parseInt(spoken[0]));
                Stop stop = new Stop();
                stop.setId("15551");
                stop.setName("Stop");
                // Selecting the stop with route 14 makes the app fetch and speak again, each time
                // through a new engine.
                activity.onStopSelected(stop, "1_14", 0, "14");
                // Passing the latest engine makes the wait skip it and take the one this selection
                // creates.
                ShadowTextToSpeech engine = readyEngine(ShadowTextToSpeech.getLastTextToSpeechInstance());
                assertEquals(spoken[1], engine.getLastSpokenText());
            }
        } finally {
            // Stopped even when an assertion fails, so its port and thread are freed.
            server.stop(0);
        }
    }

    @Test
    public void makeAndRemoveFavoriteSwapTheMenuAndChangeTheFavorites() throws Exception {
        MainActivity activity = startApp();
        openMuniRouteStop(activity, 0, 1);
        DatabaseHelper db = new DatabaseHelper(activity);

        // Saving stores stop 15551 as an agency 0 BUS favourite and swaps the menu to the remove
        // item.
        shadowOf(activity).clickMenuItem(R.id.action_make_favorite);
        idle();
        assertEquals("Stop saved to favorites", ShadowToast.getTextOfLatestToast());
        Favorite saved = db.getFavoriteByStopId("15551");
        assertEquals("15551", saved.getDisplayStopNumber());
        assertEquals(0, saved.getAgencyId());
        assertEquals("BUS", saved.getType());
        // menu() runs the looper for 100 ms first, so the rebuilt menu is read.
        Menu menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_make_favorite).isVisible());
        assertTrue(menu.findItem(R.id.action_remove_favorite).isVisible());

        // Drawer row 1 opens the favourites list, whose first row is the saved stop; tapping it
        // reopens that stop's screen.
        openDrawerRow(activity, 1);
        assertEquals("Mission St & 16th St", text(row(recycler(activity), 0), R.id.itemName));
        row(recycler(activity), 0).performClick();
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_remove_favorite);
        idle();
        assertEquals("Stop removed from favorites", ShadowToast.getTextOfLatestToast());
        // Removal deletes the database row, and the menu swaps back.
        assertNull(db.getFavoriteByStopId("15551"));
        menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_make_favorite).isVisible());
        assertFalse(menu.findItem(R.id.action_remove_favorite).isVisible());

        // Back returns to the favourites list, which is now empty.
        activity.onBackPressed();
        idle();
        assertEquals(0, recycler(activity).getAdapter().getItemCount());
    }
}

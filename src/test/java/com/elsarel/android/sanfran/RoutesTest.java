/*
 * Robolectric tests of the Routes screen, drawer position 3. An agency spinner in the options menu
 * picks whose routes load, a search box filters them, and the spinner's choice must survive
 * leaving the screen and coming back. A route leads to its stop list, and a stop opens predictions
 * carrying that route, the agency and the stop number. Muni routes are reached through
 * openMuniRouteStop; AC Transit routes are reached by setting the spinner to position 1 and
 * tapping a route.
 */
package com.elsarel.android.sanfran;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.elsarel.android.sanfran.fragments.BusRouteDirectionStopsListFragment;
import com.elsarel.android.sanfran.fragments.BusStopPredictionsRecyclerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest extends AppTestSupport {

    /**
     * Collects the route id badge of every row in adapter order.
     */
    private static List<String> badges(RecyclerView list) {
        List<String> badges = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            badges.add(text(row(list, i), R.id.itemRouteId));
        }
        return badges;
    }

    /**
     * Reads each row through getView(i, null, list) as name and '#' stop number, whether or not
     * the row has been laid out.
     */
    private static List<String> stopRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.itemName) + " " + text(row, R.id.itemSub));
        }
        return rows;
    }

    /**
     * The spinner is the action view of the bus_agency_spinner menu item.
     */
    private static Spinner agencySpinner(MainActivity activity) {
        return (Spinner) menu(activity).findItem(R.id.bus_agency_spinner).getActionView();
    }

    @Test
    public void eachAgencysRoutesFilteredByTheSearchBoxAndTheChoiceKept() throws Exception {
        MainActivity activity = startApp();
        openDrawerRow(activity, 3);
        assertEquals("Routes", activity.getTitle().toString());
        final RecyclerView list = recycler(activity);
        // The agency at spinner position 0 must list three routes.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("14", "22", "49"), badges(list));

        agencySpinner(activity).setSelection(1);
        waitUntil(() -> badges(list).equals(List.of("51A", "F")));
        assertEquals("Berkeley / San Francisco", text(row(list, 1), R.id.itemName));

        SearchView search = (SearchView) activity.findViewById(R.id.route_search);
        // "berk" matches only F, whose name is "Berkeley / San Francisco", so the filter checks
        // names regardless of case; "51" matches the id 51A; the empty query restores both.
        // Passing false filters as the text changes, without submitting.
        search.setQuery("berk", false);
        assertEquals(List.of("F"), badges(list));
        search.setQuery("51", false);
        assertEquals(List.of("51A"), badges(list));
        search.setQuery("", false);
        assertEquals(List.of("51A", "F"), badges(list));

        // Visiting Favorites and returning must bring back spinner position 1 and its two routes.
        openDrawerRow(activity, 1);
        openDrawerRow(activity, 3);
        final RecyclerView again = recycler(activity);
        waitUntil(() -> again.getAdapter().getItemCount() == 2);
        assertEquals(List.of("51A", "F"), badges(again));
        assertEquals(1, agencySpinner(activity).getSelectedItemPosition());
    }

    @Test
    public void aMuniRoutesStopsOpenPredictionsWithThatRouteChosen() throws Exception {
        final MainActivity activity = startApp();
        // The assertions below show that this opens stop 15551 on route 14.
        openMuniRouteStop(activity, 0, 1);

        waitUntil(() -> shown(activity) instanceof BusStopPredictionsRecyclerFragment);
        Bundle args = shown(activity).getArguments();
        assertEquals("14", args.getString(BusStopPredictionsRecyclerFragment.ROUTE_ID));
        assertEquals("15551", args.getString(BusStopPredictionsRecyclerFragment.STOP_NUMBER));
        assertEquals(0, args.getInt(BusStopPredictionsRecyclerFragment.AGENCY_ID));

        activity.onBackPressed();
        assertTrue(shown(activity) instanceof BusRouteDirectionStopsListFragment);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The stop list's adapter is set asynchronously, so the wait checks for null before
        // counting.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(List.of("Mission St & 1st St #15675", "Mission St & 16th St #15551", "Mission St & 18th St #15552",
                "Mission St & 20th St #15553", "Mission St & 20th St #15563", "Mission St & 18th St #15562",
                "Mission St & 16th St #15561", "Mission St & Fremont St #15677"), stopRows(list));
    }

    @Test
    public void anAcTransitRoutesStopsShowTheirStopNumbers() throws Exception {
        final MainActivity activity = startApp();
        openDrawerRow(activity, 3);
        final RecyclerView routes = recycler(activity);
        agencySpinner(activity).setSelection(1);
        waitUntil(() -> badges(routes).equals(List.of("51A", "F")));
        // Taps F, the second route badge.
        tap(routes, 1);

        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(List.of("Salesforce Transit Center Bay 22 #55880", "University Av & Shattuck Av #55881",
                "Shattuck Av & University Av #55882", "Salesforce Transit Center Bay 24 #55883"), stopRows(list));
        shadowOf(list).performItemClick(0);
        idle();
        Bundle args = shown(activity).getArguments();
        // STOP_ID carries the 3_ prefix seen in saved favorites, while STOP_NUMBER is the bare
        // 55880, and ROUTE_ID is the route tapped.
        assertEquals("3_55880", args.getString(BusStopPredictionsRecyclerFragment.STOP_ID));
        assertEquals("55880", args.getString(BusStopPredictionsRecyclerFragment.STOP_NUMBER));
        assertEquals("F", args.getString(BusStopPredictionsRecyclerFragment.ROUTE_ID));
    }
}

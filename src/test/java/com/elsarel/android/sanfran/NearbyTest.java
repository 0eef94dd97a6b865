/*
 * Robolectric tests of the Nearby screen, drawer position 2. With location permission and a
 * simulated fix, nearby stops must appear nearest first in the list and as map markers. A toggle
 * must hide and show the list, and a list tap or a marker's info window tap must open that stop's
 * predictions. Without the permission, opening the screen must request it and show no rows until
 * the grant reaches onRequestPermissionsResult and a new fix is reported. The tests call locate
 * only after the screen is open, and again after a grant.
 */
package com.elsarel.android.sanfran;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elsarel.android.sanfran.fragments.BusStopPredictionsRecyclerFragment;
import com.elsarel.android.sanfran.fragments.NearbyBusStopsListFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends AppTestSupport {

    /** The device reports a fix near the Salesforce Transit Center. */
    private static void locate() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix stamped with the current time, reported through Robolectric's location manager
        // shadow.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.788);
        location.setLongitude(-122.3935);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /**
     * Builds each row with getView(i, null, list) rather than reading the ListView's children, so
     * every position is read whether or not it has been laid out.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.itemName) + " " + text(row, R.id.itemStopId) + " " + text(row, R.id.itemDistance)
                    + " " + text(row, R.id.itemAgency));
        }
        return rows;
    }

    /**
     * getMapAsync hands over the map through a callback; the one-element array carries it out of
     * the lambda, and idle runs the pending callback so the result is not null.
     */
    private static GoogleMap map(NearbyBusStopsListFragment nearby) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) nearby.getChildFragmentManager().findFragmentById(R.id.nearby_map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    @Test
    public void nearbyStopsNearestFirstOnTheListAndTheMap() throws Exception {
        // The grant comes before startApp, so opening Nearby needs no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final MainActivity activity = startApp();
        openDrawerRow(activity, 2);
        NearbyBusStopsListFragment nearby = (NearbyBusStopsListFragment) shown(activity);
        locate();

        final ListView list = (ListView) activity.findViewById(R.id.nearby_list);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Rows in ascending distance, 0.2, 0.2, then 0.3 mi, each shown as name, stop number,
        // distance and agency.
        assertEquals(List.of("Salesforce Transit Center Bay 22 #55880 0.2 mi AC TRANSIT",
                "Salesforce Transit Center Bay 24 #55883 0.2 mi AC TRANSIT",
                "Mission St & Fremont St #15677 0.3 mi MUNI"), rows(list));
        View acTransit = list.getAdapter().getView(0, null, list);
        View muniRow = list.getAdapter().getView(2, null, list);
        assertEquals(color(R.color.actransit), fill(acTransit.findViewById(R.id.itemAgency)));
        assertEquals(color(R.color.muni), fill(muniRow.findViewById(R.id.itemAgency)));

        GoogleMap map = map(nearby);
        assertEquals(3, map.getMarkers().size());
        // Marker 2 is the third stop, the same one as the third list row; the 1e-9 delta requires
        // the exact latitude.
        assertEquals(37.7906, map.getMarkers().get(2).getPosition().latitude, 1e-9);

        Button toggle = (Button) activity.findViewById(R.id.map_expand_toggle);
        // The first tap hides the list and the second shows it again, and the button label follows
        // each state.
        toggle.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Show list", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Hide list", toggle.getText().toString());

        // Tapping row 0 opens predictions for 55880 under agency id 2.
        shadowOf(list).performItemClick(0);
        Bundle args = shown(activity).getArguments();
        assertEquals("55880", args.getString(BusStopPredictionsRecyclerFragment.STOP_NUMBER));
        assertEquals(2, args.getInt(BusStopPredictionsRecyclerFragment.AGENCY_ID));

        activity.onBackPressed();
        nearby = (NearbyBusStopsListFragment) shown(activity);
        // The map is fetched again from the fragment shown after Back rather than reusing the
        // earlier instance.
        map = map(nearby);
        Marker muni = map.getMarkers().get(2);
        // Tapping the third marker's info window must open the Muni stop 15677 under agency id 0.
        map.clickInfoWindow(muni);
        args = shown(activity).getArguments();
        assertEquals("15677", args.getString(BusStopPredictionsRecyclerFragment.STOP_NUMBER));
        assertEquals("Mission St & Fremont St", args.getString(BusStopPredictionsRecyclerFragment.STOP_NAME));
        assertEquals(0, args.getInt(BusStopPredictionsRecyclerFragment.AGENCY_ID));
    }

    @Test
    public void withoutThePermissionItIsAskedForAndAGrantStartsTheUpdates() throws Exception {
        MainActivity activity = startApp();
        openDrawerRow(activity, 2);
        // Opening Nearby without the permission must have requested only ACCESS_FINE_LOCATION.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // A fix reported before the grant must leave the list empty.
        locate();
        final ListView list = (ListView) activity.findViewById(R.id.nearby_list);
        idle();
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted to the application first and then delivered to the activity
        // with the request's own code and permissions, as the system does after the user accepts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A new fix after the grant must fill the list, and the screen must still be Nearby.
        locate();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(shown(activity) instanceof NearbyBusStopsListFragment);
    }
}

/*
 * Robolectric tests of MainActivity's navigation: the drawer's weather header and four screen
 * rows, the rail map screen, and the search box routing a stop code either to predictions or to a
 * no-stop dialog. They also check that tapping a bus favorite opens its predictions and that Back
 * returns to favorites. Results that arrive asynchronously are awaited with waitUntil and then
 * read from views or from the arguments Bundle of the fragment shown. The drawer's header is child
 * 0, so screen rows sit at i + 1 and drawer positions count the header.
 */
package com.elsarel.android.sanfran;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.fragments.BusStopPredictionsRecyclerFragment;
import com.elsarel.android.sanfran.fragments.RailMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /**
     * Also what README's "first screen" command prints: the drawer's rows and header, and the
     * favourites.
     */
    @Test
    public void drawerListsTheScreensUnderTheWeatherOfTheAppsZipCode() throws Exception {
        // A saved favorite gives the first screen a row, which is printed at the end of the test.
        new DatabaseHelper(RuntimeEnvironment.getApplication())
                .createFavorite(favorite("15551", "MISSION ST & 16TH ST", "BUS", 0, null, null));
        final MainActivity activity = startApp();
        assertEquals("Favorites", activity.getTitle().toString());

        final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Makes the drawer ListView create its child views, so that getChildAt returns rows
        // without a real layout pass.
        shadowOf(drawer).populateItems();
        // The weather is bound asynchronously; an empty temperature means it has not arrived yet.
        waitUntil(() -> !text(drawer.getChildAt(0), R.id.weather_temp).isEmpty());

        View header = drawer.getChildAt(0);
        System.out.println("Drawer header: " + text(header, R.id.weather_condition) + " " + text(header, R.id.weather_temp));
        assertEquals("Clouds", text(header, R.id.weather_condition));
        // 14.8 × 9/5 + 32 = 58.64, shown rounded as 59 followed by a degree sign.
        assertEquals("59\u00B0", text(header, R.id.weather_temp)); // 14.8 °C in the stand-in's data
        ImageView icon = (ImageView) header.findViewById(R.id.weather_icon);
        // getCreatedFromResId tells which drawable resource the icon was loaded from, so the icon
        // is checked by resource rather than by pixels.
        assertEquals(R.drawable.ic_26, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Expected drawer rows in order, each paired by index with its icon.
        String[] rows = {"Favorites", "Nearby", "Routes", "Rail Map"};
        int[] icons = {R.drawable.ic_nav_favorites, R.drawable.ic_nav_nearby, R.drawable.ic_nav_routes, R.drawable.ic_nav_rail_map};
        for (int i = 0; i < rows.length; i++) {
            View row = drawer.getChildAt(i + 1);
            System.out.println("Drawer row " + (i + 1) + ": " + text(row, R.id.text1));
            assertEquals(rows[i], text(row, R.id.text1));
            ImageView rowIcon = (ImageView) row.findViewById(R.id.icon);
            assertEquals(icons[i], shadowOf(rowIcon.getDrawable()).getCreatedFromResId());
        }
        View favorite = row((RecyclerView) activity.findViewById(R.id.recycler_view), 0);
        System.out.println("Favorite: " + text(favorite, R.id.itemName) + " " + text(favorite, R.id.itemSub)
                + " " + text(favorite, R.id.itemAgency));
    }

    @Test
    public void railMapRowShowsTheMapImage() throws Exception {
        MainActivity activity = startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Position 4 is Rail Map, the fourth screen row, because position 0 is the header.
        shadowOf(drawer).performItemClick(4);

        assertTrue(shown(activity) instanceof RailMapFragment);
        assertEquals("Rail Map", activity.getTitle().toString());
        final SubsamplingScaleImageView map = (SubsamplingScaleImageView) activity.findViewById(R.id.rail_map);
        // getSWidth stays 0 until the image source has been read, so the wait ends once its width
        // is known.
        waitUntil(() -> map.getSWidth() > 0);
        assertEquals(400, map.getSWidth());
    }

    /**
     * Submits query through the action bar's SearchView; true fires the submit listener as if the
     * user had pressed enter.
     */
    private static void search(MainActivity activity, String query) {
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(query, true);
    }

    @Test
    public void searchOpensTheStopOfAKnownCodeAndSaysNoStopForAnUnknownOne() throws Exception {
        final MainActivity activity = startApp();

        // An unknown code must show an AlertDialog with this message.
        search(activity, "99999");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No stop was found", shadowOf(dialog).getMessage().toString());

        search(activity, "55880");
        waitUntil(() -> shown(activity) instanceof BusStopPredictionsRecyclerFragment);
        Bundle args = shown(activity).getArguments();
        assertEquals("Salesforce Transit Center Bay 22", args.getString(BusStopPredictionsRecyclerFragment.STOP_NAME));
        assertEquals("55880", args.getString(BusStopPredictionsRecyclerFragment.STOP_NUMBER));
        // Stop 55880 is expected under agency id 2.
        assertEquals(2, args.getInt(BusStopPredictionsRecyclerFragment.AGENCY_ID));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitUntil(() -> row(list, 0) != null);
        assertEquals("Salesforce Transit Center Bay 22 (55880)", text(row(list, 0), R.id.stop_name));

        // Muni's codes are searched without the leading 1 its stop ids carry
        search(activity, "15551");
        // Waits on STOP_ID rather than on the fragment type, because a predictions fragment is
        // already shown from the previous search.
        waitUntil(() -> "15551".equals(shown(activity).getArguments().getString(BusStopPredictionsRecyclerFragment.STOP_ID)));
        assertEquals(0, shown(activity).getArguments().getInt(BusStopPredictionsRecyclerFragment.AGENCY_ID));
        assertEquals("Mission St & 16th St", shown(activity).getArguments().getString(BusStopPredictionsRecyclerFragment.STOP_NAME));
    }

    @Test
    public void tappingABusFavoriteOpensItsPredictionsForItsAgencyAndStopNumber() throws Exception {
        final MainActivity activity = openFavorite(
                favorite("3_55880", "SALESFORCE TRANSIT CENTER BAY 22", "BUS", 2, "55880", null));

        assertTrue(shown(activity) instanceof BusStopPredictionsRecyclerFragment);
        Bundle args = shown(activity).getArguments();
        assertEquals(2, args.getInt(BusStopPredictionsRecyclerFragment.AGENCY_ID));
        assertEquals("55880", args.getString(BusStopPredictionsRecyclerFragment.STOP_NUMBER));
        assertEquals("3_55880", args.getString(BusStopPredictionsRecyclerFragment.STOP_ID));
        // the AC Transit feed knows the stop by that number: the F's departures arrive
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Position 0 is the header, so a count above 1 means at least one departure has arrived;
        // position 1 is the first departure.
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        assertEquals("F", text(row(list, 1), R.id.itemRouteId));

        // Back must pop the predictions screen and show favorites again.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof com.elsarel.android.sanfran.fragments.FavoritesRecyclerViewFragment);
    }
}

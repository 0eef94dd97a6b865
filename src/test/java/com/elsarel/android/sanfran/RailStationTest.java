/*
 * Robolectric tests of the rail station predictions screen opened from a saved Embarcadero
 * favorite with lines R and Y. Departures must be sorted by minutes, and the header must show one
 * icon per line at the station. Tapping an icon filters the rows to that line and tapping it again
 * clears the filter. A refresh against an unreachable service must leave only the header. The
 * menu's remove and make-favorite actions must toggle the saved row and each other's visibility.
 * Position 0 of the list is the header and departures start at position 1.
 */
package com.elsarel.android.sanfran;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.fragments.TrainStationPredictionsRecyclerFragment;
import com.elsarel.android.sanfran.model.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RailStationTest extends AppTestSupport {

    private MainActivity openEmbarcadero() {
        MainActivity activity = openFavorite(favorite("EMBR", "EMBARCADERO", "RAIL", 1, null, "R,Y"));
        assertTrue(shown(activity) instanceof TrainStationPredictionsRecyclerFragment);
        return activity;
    }

    /** The lines of the rows shown, in order, checking each row's minutes order and dot colour. */
    private static Set<String> lines(RecyclerView list) throws Exception {
        // Repeated line and headsign pairs collapse into one entry; comparing with Set.of ignores
        // order.
        Set<String> lines = new LinkedHashSet<>();
        // Starting at -1 lets a first departure of 0 min pass the ordering check.
        int previous = -1;
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Text such as "7 min" becomes 7, so the minutes can be compared numerically.
            int minutes = Integer.parseInt(text(row, R.id.itemPrediction).replace(" min", ""));
            assertTrue(minutes >= previous);
            previous = minutes;
            int dot = fill(row.findViewById(R.id.itemColorButton));
            // Maps the dot's fill colour back to a line name; any other colour yields "?", which
            // fails the set comparison.
            String line = dot == color(R.color.red) ? "RED" : dot == color(R.color.yellow) ? "YELLOW"
                    : dot == color(R.color.blue) ? "BLUE" : dot == color(R.color.green) ? "GREEN" : "?";
            lines.add(line + " " + text(row, R.id.itemHeadSign));
        }
        return lines;
    }


    @Test
    public void departuresSortedAndFilteredByTheHeadersLineIcons() throws Exception {
        MainActivity activity = openEmbarcadero();
        final RecyclerView list = recycler(activity);
        // More than 10 items means departures have loaded, not only the header.
        waitUntil(() -> list.getAdapter().getItemCount() > 10);
        int all = list.getAdapter().getItemCount();
        assertEquals(Set.of("YELLOW Antioch", "RED Richmond", "BLUE Dublin/Pleasanton", "GREEN Berryessa"),
                lines(list));

        // one icon per line at the station
        View header = row(list, 0);
        assertEquals("EMBARCADERO", text(header, R.id.stop_name));
        waitUntil(() -> ((ImageView) row(list, 0).findViewById(R.id.street_view_image)).getDrawable() != null);
        // Five icon slots; with four lines at this station the first four must be visible and the
        // fifth gone.
        int[] icons = {R.id.line_icon_0, R.id.line_icon_1, R.id.line_icon_2, R.id.line_icon_3, R.id.line_icon_4};
        View redIcon = null;
        for (int i = 0; i < icons.length; i++) {
            View icon = header.findViewById(icons[i]);
            assertEquals(i < 4 ? View.VISIBLE : View.GONE, icon.getVisibility());
            // Header icons are the line colour at alpha 0xD9: the red colour's RGB bits, masked
            // with 0xFFFFFF and ORed with 0xD9000000. The red icon is found by colour, not by
            // slot.
            if (i < 4 && fill(icon) == (0xD9000000 | (color(R.color.red) & 0xFFFFFF))) {
                redIcon = icon;
            }
        }
        redIcon.performClick();
        // Filtering to red leaves three departures, which is the item count minus the header.
        assertEquals(Set.of("RED Richmond"), lines(list));
        assertEquals(3, list.getAdapter().getItemCount() - 1);

        // The header is looked up again rather than reusing the old view, and tapping the same
        // icon id clears the filter so every row returns.
        row(list, 0).findViewById(redIcon.getId()).performClick();
        assertEquals(all, list.getAdapter().getItemCount());

        // a refresh asks again: with the service gone, the old rows go and the header stays
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(MyVolley.WEB_SERVICE_URL, "http://127.0.0.1:1").commit();
        pullToRefresh(activity);
        // A single item means only the header is left.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void removeAndMakeFavoriteOnTheStation() throws Exception {
        MainActivity activity = openEmbarcadero();
        DatabaseHelper db = new DatabaseHelper(activity);
        Menu menu = menu(activity);
        // Opened from a saved favorite, the make-favorite action must be hidden.
        assertFalse(menu.findItem(R.id.action_make_favorite).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_remove_favorite);
        assertEquals("Stop removed from favorites", ShadowToast.getTextOfLatestToast());
        assertNull(db.getFavoriteByStopId("EMBR"));
        // The menu is read again after each action to see its updated visibility.
        menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_make_favorite).isVisible());
        assertFalse(menu.findItem(R.id.action_remove_favorite).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_make_favorite);
        assertEquals("Stop saved to favorites", ShadowToast.getTextOfLatestToast());
        // Saving again from the station must store type RAIL and route list R,Y.
        Favorite saved = db.getFavoriteByStopId("EMBR");
        assertEquals("RAIL", saved.getType());
        assertEquals("R,Y", saved.getRouteList());
        assertFalse(menu(activity).findItem(R.id.action_make_favorite).isVisible());
    }
}

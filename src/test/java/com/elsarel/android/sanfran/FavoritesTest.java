package com.elsarel.android.sanfran;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.fragments.FavoritesRecyclerViewFragment;
import com.elsarel.android.sanfran.model.Favorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestSupport {

    static Favorite favorite(String id, String name, String type, int agencyId, String stopNumber, String routes) {
        Favorite favorite = new Favorite();
        favorite.setProviderId(id);
        favorite.setProviderName(name);
        favorite.setType(type);
        favorite.setAgencyId(agencyId);
        favorite.setDisplayStopNumber(stopNumber);
        favorite.setRouteList(routes);
        favorite.setLatitude(37.8);
        favorite.setLongitude(-122.3);
        return favorite;
    }

    @Test
    public void startShowsTheSavedFavorites() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.createFavorite(favorite("3_55880", "SALESFORCE TRANSIT CENTER BAY 22", "BUS", 2, "55880", null));
        db.createFavorite(favorite("EMBR", "EMBARCADERO", "RAIL", 1, null, "R,Y"));

        MainActivity activity = startApp();

        assertTrue(shown(activity) instanceof FavoritesRecyclerViewFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        View bus = row(list, 0);
        assertEquals("Salesforce Transit Center Bay 22", text(bus, R.id.itemName));
        assertEquals("#55880", text(bus, R.id.itemSub));
        assertEquals("AC TRANSIT", text(bus, R.id.itemAgency));
        View rail = row(list, 1);
        assertEquals("Embarcadero", text(rail, R.id.itemName));
        assertEquals(View.VISIBLE, rail.findViewById(R.id.line_color_0).getVisibility());
        assertEquals(View.VISIBLE, rail.findViewById(R.id.line_color_1).getVisibility());
        assertEquals(View.GONE, rail.findViewById(R.id.line_color_2).getVisibility());
    }
}

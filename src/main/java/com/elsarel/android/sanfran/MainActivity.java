/*
 * Hosts all navigation between the app's screens. On create it copies legacy favorites into the
 * current database, builds the drawer from two string arrays, preloads an interstitial ad unless
 * the ad-free flag is set, and shows Favorites on a fresh start. Drawer rows swap the top-level
 * fragment after emptying the back stack. Selections that come back through the fragments'
 * listener interfaces push a predictions or route-stops fragment onto the back stack, with its
 * arguments in a Bundle. A selected route's stops fragment is shown at once and filled later by a
 * Volley request that is tagged with that fragment.
 */
package com.elsarel.android.sanfran;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elsarel.android.sanfran.adapters.DrawerMenuWithIconsAdapter;
import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.data.MigrationDatabaseHelper;
import com.elsarel.android.sanfran.fragments.BusRouteDirectionStopsListFragment;
import com.elsarel.android.sanfran.fragments.BusRoutesRecyclerFragment;
import com.elsarel.android.sanfran.fragments.BusStopPredictionsRecyclerFragment;
import com.elsarel.android.sanfran.fragments.FavoritesRecyclerViewFragment;
import com.elsarel.android.sanfran.fragments.NearbyBusStopsListFragment;
import com.elsarel.android.sanfran.fragments.RailMapFragment;
import com.elsarel.android.sanfran.fragments.SearchProcessingFragment;
import com.elsarel.android.sanfran.fragments.TrainStationPredictionsRecyclerFragment;
import com.elsarel.android.sanfran.interfaces.AdInterface;
import com.elsarel.android.sanfran.model.Favorite;
import com.elsarel.android.sanfran.model.Stop;
import com.elsarel.android.sanfran.model.nextbus.NextBusRouteBody;
import com.elsarel.android.sanfran.model.nextbus.NextBusStop;
import com.elsarel.android.sanfran.model.oba.StopsForRouteData;
import com.elsarel.android.sanfran.networkutil.xml.GsonRequest;
import com.elsarel.android.sanfran.networkutil.xml.HttpHeaderParser;
import com.elsarel.android.sanfran.networkutil.xml.SimpleXmlRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts every screen: a navigation drawer (weather header, then one row per screen), a stop search
 * in the action bar, and the paths from each list into a stop's or station's predictions.
 */
public class MainActivity extends AppCompatActivity implements
        FavoritesRecyclerViewFragment.OnStopSelectedListener,
        NearbyBusStopsListFragment.OnStopSelectedListener,
        SearchProcessingFragment.OnStopSelectedListener,
        BusRoutesRecyclerFragment.OnRouteSelectedListener,
        BusRouteDirectionStopsListFragment.OnStopSelectedListener,
        AdInterface {

    private static final String TAG = "MainActivity";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mScreenTitles;
    private InterstitialAd mInterstitialAd;
    /**
     * One instance lasts for the activity's life. onQueryTextSubmit hands it every submitted query
     * together with this activity, which implements its OnStopSelectedListener.
     */
    private final SearchProcessingFragment mSearchProcessingFragment = new SearchProcessingFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This runs before selectScreen(0) below, so imported favorites are already in the
        // database when the Favorites screen first loads. It also runs on every recreation, such
        // as a rotation.
        importLegacyFavorites();

        // Title i belongs to drawer row i + 1, because row 0 is the weather header. Tapping row 3,
        // for example, calls selectScreen(2), which shows Routes with title mScreenTitles[2].
        mScreenTitles = getResources().getStringArray(R.array.drawer_items);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Titles and icon names come from two resource arrays read in the same order. Each is
        // handed to the adapter as a new ArrayList.
        mDrawerList.setAdapter(new DrawerMenuWithIconsAdapter(this,
                new ArrayList<>(Arrays.asList(mScreenTitles)),
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.drawer_icons)))));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the weather header
                if (position > 0) {
                    selectScreen(position - 1);
                }
            }
        });
        // The toggle only stays in step with the drawer because it is fed from three places:
        // syncState in onPostCreate, configuration changes, and options-item taps.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The ad object is always created, so showInterstitialAd can call isLoaded without a null
        // check. An ad is only requested while the ad-free flag is unset.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
        if (!isAdFreePurchased()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // On recreation the fragment manager restores the shown fragment and its back stack.
        // Calling selectScreen here would replace that fragment and clear the stack.
        if (savedInstanceState == null) {
            selectScreen(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after restoring state, so the indicator matches whether the drawer was left open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Favorites of the older app's database, saved once: provider_id is unique, so a second start
     * adds none.
     */
    private void importLegacyFavorites() {
        List<Favorite> legacyFavorites = new MigrationDatabaseHelper(this).getLegacyData();
        // A null result means there is nothing to import.
        if (legacyFavorites != null) {
            DatabaseHelper db = new DatabaseHelper(this);
            for (Favorite favorite : legacyFavorites) {
                db.createFavorite(favorite);
            }
        }
    }

    /**
     * Shows the screen of drawer row index (0 Favorites, 1 Nearby, 2 Routes, 3 Rail Map) in place
     * of whatever was shown, and closes the drawer.
     */
    private void selectScreen(int index) {
        Fragment fragment;
        // Every index other than 1, 2 or 3, including 0, falls back to Favorites.
        switch (index) {
            case 1:
                fragment = new NearbyBusStopsListFragment();
                break;
            case 2:
                fragment = new BusRoutesRecyclerFragment();
                break;
            case 3:
                fragment = new RailMapFragment();
                break;
            default:
                fragment = new FavoritesRecyclerViewFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every pushed detail screen. Without this, Back on a new top-level screen would
        // return to a detail of the previous one.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // There is no addToBackStack, so top-level screens replace each other and never stack.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        setTitle(mScreenTitles[index]);
        // The + 1 skips the header row: index 0 checks row 1.
        mDrawerList.setItemChecked(index + 1, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Arguments must be set before the fragment is added, so this step precedes the transaction.
     * addToBackStack lets Back return to the list that opened the screen.
     */
    private void showOnBackStack(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapsing the search view first gives the action bar back its normal items.
                searchItem.collapseActionView();
                mSearchProcessingFragment.setQuery(query, MainActivity.this);
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; only a submit starts a search.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first look, so taps on the home icon open or close the drawer. Any
        // other item goes to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Opens a bus stop's predictions. The realtime feed asks for stopNumber, the schedule for
     * stopId; a stop without a separate number is asked for by its id. routeId, when given, is
     * the route the user came through, as the realtime feed tags it.
     */
    private void showBusStop(String stopId, String stopNumber, String stopName, double latitude, double longitude,
                             int agencyId, String routeId, String routeDisplay) {
        Bundle args = new Bundle();
        args.putString(BusStopPredictionsRecyclerFragment.STOP_ID, stopId);
        // For example, a stop given as id "15551" with a null number is sent with STOP_NUMBER
        // "15551".
        args.putString(BusStopPredictionsRecyclerFragment.STOP_NUMBER, stopNumber == null ? stopId : stopNumber);
        args.putString(BusStopPredictionsRecyclerFragment.STOP_NAME, stopName);
        args.putDouble(BusStopPredictionsRecyclerFragment.LATITUDE, latitude);
        args.putDouble(BusStopPredictionsRecyclerFragment.LONGITUDE, longitude);
        args.putInt(BusStopPredictionsRecyclerFragment.AGENCY_ID, agencyId);
        args.putString(BusStopPredictionsRecyclerFragment.ROUTE_ID, routeId);
        args.putString(BusStopPredictionsRecyclerFragment.ROUTE_DISPLAY, routeDisplay);
        showOnBackStack(new BusStopPredictionsRecyclerFragment(), args);
    }

    /**
     * From the favorites.
     */
    @Override
    public void onStopSelected(Stop stop, String placeholder, Integer agencyIndex) {
        // A null agencyIndex becomes 0. With no route given, the predictions screen gets null for
        // both route arguments.
        showBusStop(stop.getId(), stop.getStopNumber(), stop.getName(), stop.getLatitude(), stop.getLongitude(),
                agencyIndex == null ? 0 : agencyIndex, null, null);
    }

    /**
     * From the nearby stops and the search.
     */
    @Override
    public void onStopSelected(String stopId, String stopName, double lat, double lon, String displayString,
                               int agencyId) {
        // These callers supply no stop number, so showBusStop falls back to stopId. displayString
        // is not passed on.
        showBusStop(stopId, null, stopName, lat, lon, agencyId, null, null);
    }

    /**
     * From a route's stops: the realtime feed tags routes by their display id (OBA's route ids
     * carry an agency prefix), so that is the route the predictions screen looks for.
     */
    @Override
    public void onStopSelected(Stop stop, String routeID, int agencyID, String displayRouteId) {
        // routeID is not passed on. displayRouteId fills both ROUTE_ID and ROUTE_DISPLAY.
        showBusStop(stop.getId(), stop.getStopNumber(), stop.getName(), stop.getLatitude(), stop.getLongitude(),
                agencyID, displayRouteId, displayRouteId);
    }

    @Override
    public void onStationSelected(String id, String name, double latitude, double longitude, String imageUrl,
                                  String routeList) {
        // Rail stations get their own predictions screen. imageUrl is dropped, and the route list
        // travels as a single string.
        Bundle args = new Bundle();
        args.putString(TrainStationPredictionsRecyclerFragment.STOP_ID, id);
        args.putString(TrainStationPredictionsRecyclerFragment.STOP_NAME, name);
        args.putDouble(TrainStationPredictionsRecyclerFragment.LATITUDE, latitude);
        args.putDouble(TrainStationPredictionsRecyclerFragment.LONGITUDE, longitude);
        args.putString(TrainStationPredictionsRecyclerFragment.ROUTE_LIST, routeList);
        showOnBackStack(new TrainStationPredictionsRecyclerFragment(), args);
    }

    /**
     * Shows the route's stops, in the feed's order: Muni's from NextBus routeConfig, AC Transit's
     * from OneBusAway stops-for-route.
     */
    @Override
    public void onRouteSelected(final int agencyId, String routeId, String displayRouteId) {
        Bundle args = new Bundle();
        args.putString(BusRouteDirectionStopsListFragment.ROUTE_ID, routeId);
        args.putInt(BusRouteDirectionStopsListFragment.AGENCY_ID, agencyId);
        args.putString(BusRouteDirectionStopsListFragment.ROUTE_DISPLAY, displayRouteId);
        final BusRouteDirectionStopsListFragment fragment = new BusRouteDirectionStopsListFragment();
        // The fragment is shown before its stops arrive. Both listeners below hold this same
        // instance and call setStops on it once the reply or error comes.
        showOnBackStack(fragment, args);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, error.toString());
                // On any failure the list receives an empty list, so it does not stay waiting for
                // data.
                fragment.setStops(new ArrayList<Stop>());
            }
        };
        Request<?> request;
        // Agency 2 takes the OneBusAway JSON path. Every other id, including 0, takes the NextBus
        // XML path.
        if (agencyId == 2) {
            request = new GsonRequest<StopsForRouteData>(
                    "https://oba.transitapi.example/api/where/stops-for-route/" + routeId + ".json?key=YOUR_OBA_API_KEY",
                    StopsForRouteData.class, null, new Response.Listener<StopsForRouteData>() {
                @Override
                public void onResponse(StopsForRouteData data) {
                    // The entry lists stops only by id, so the stops' details are first indexed
                    // from references.
                    Map<String, com.elsarel.android.sanfran.model.oba.Stop> stopsById = new HashMap<>();
                    for (com.elsarel.android.sanfran.model.oba.Stop obaStop : data.getReferences().getStops()) {
                        stopsById.put(obaStop.getId(), obaStop);
                    }
                    List<Stop> stops = new ArrayList<>();
                    // The walk follows the entry's order and skips ids that have no reference. For
                    // example, ids [A, B, C] with references for A and C only give the list A, C.
                    for (String stopId : data.getEntry().getStopIds()) {
                        com.elsarel.android.sanfran.model.oba.Stop obaStop = stopsById.get(stopId);
                        if (obaStop != null) {
                            // The OBA code goes into stopNumber, for the realtime feed, while the
                            // OBA id stays as the stop's id.
                            stops.add(newStop(obaStop.getId(), obaStop.getCode(), obaStop.getName(),
                                    obaStop.getLat(), obaStop.getLon(), agencyId));
                        }
                    }
                    fragment.setStops(stops);
                }
            }, errorListener) {
                @Override
                protected Response<StopsForRouteData> parseNetworkResponse(NetworkResponse response) {
                    // Only the body's top-level "data" member is parsed into StopsForRouteData, so
                    // the listener receives the inner object directly.
                    String json = new String(response.data);
                    return Response.success(gson.fromJson(JsonParser.parseString(json).getAsJsonObject().get("data"),
                            StopsForRouteData.class), HttpHeaderParser.parseIgnoreCacheHeaders(response, 10080, 1209600));
                }
            };
        } else {
            request = new SimpleXmlRequest<NextBusRouteBody>(Request.Method.GET,
                    "http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a=sf-muni&r=" + routeId,
                    NextBusRouteBody.class, new Response.Listener<NextBusRouteBody>() {
                @Override
                public void onResponse(NextBusRouteBody body) {
                    List<Stop> stops = new ArrayList<>();
                    // A route whose config has no stops gives null here, which ends as an empty
                    // list.
                    if (body.getRoute().getStops() != null) {
                        for (NextBusStop nextBusStop : body.getRoute().getStops()) {
                            // The public stopId serves as both id and stop number. The stop's tag
                            // is not used.
                            stops.add(newStop(nextBusStop.getStopId(), nextBusStop.getStopId(), nextBusStop.getTitle(),
                                    nextBusStop.getLat(), nextBusStop.getLon(), agencyId));
                        }
                    }
                    fragment.setStops(stops);
                }
            }, errorListener);
        }
        // the list cancels the requests tagged with it when it stops
        request.setTag(fragment);
        // getRequestQueue throws IllegalStateException until MyVolley.init has run.
        // SanFranApplication.onCreate runs it before any activity starts.
        MyVolley.getRequestQueue().add(request);
    }

    /**
     * Fields not set here, namely type, routeList and distanceFromLocation, stay null.
     */
    private static Stop newStop(String id, String stopNumber, String name, double latitude, double longitude,
                                int agencyId) {
        Stop stop = new Stop();
        stop.setId(id);
        stop.setStopNumber(stopNumber);
        stop.setName(name);
        stop.setLatitude(latitude);
        stop.setLongitude(longitude);
        stop.setAgencyId(agencyId);
        return stop;
    }

    /**
     * Asked for on a pull to refresh; never for a user who bought the ad-free version.
     */
    @Override
    public void showInterstitialAd() {
        // Both checks happen at show time. A purchase made after the ad loaded still hides it, and
        // an ad not yet loaded is skipped rather than awaited.
        if (!isAdFreePurchased() && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private boolean isAdFreePurchased() {
        // The flag is read fresh on every call. A missing key counts as false, so ads are allowed.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AD_FREE_PURCHASED", false);
    }
}

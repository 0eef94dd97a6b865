/*
 * Shows transit stops near the device as a distance-sorted list and as markers on an embedded map,
 * and passes the stop the user picks to the host activity. Location updates arrive in
 * onLocationChanged, which stores the location and sends a stops-for-location request through the
 * shared Volley queue. The response rebuilds the stops list and the marker-to-stop map, sorts the
 * list, redraws the markers and refreshes the adapter. The adapter and the map both read the same
 * stops list, and Volley delivers the response on the main thread, where the adapter reads it.
 * Tapping a list row or a marker's info window calls mCallback, which onAttach takes from the host
 * activity.
 */
package com.elsarel.android.sanfran.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elsarel.android.sanfran.R;
import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.model.Stop;
import com.elsarel.android.sanfran.model.oba.StopsForLocationResponse;
import com.elsarel.android.sanfran.networkutil.xml.GsonRequest;
import com.elsarel.android.sanfran.util.Display;
import com.elsarel.android.sanfran.util.GeoUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class NearbyBusStopsListFragment extends BaseLocationAwareFragment implements OnMapReadyCallback {
    /**
     * Set in onAttach from the host activity; both the list click path and the info-window click
     * path call it.
     */
    OnStopSelectedListener mCallback;
    private VolleyAdapter adapter;
    /**
     * Holds the stops from the latest response, sorted nearest first. The adapter indexes straight
     * into this list, so a list position is also an index here.
     */
    private List<Stop> stops = new ArrayList<>();
    // Store the list of all known map markers
    private Map<Marker, Stop> allMarkersMap = new HashMap<>();
    private ListView nearbyStopsListView;
    private SupportMapFragment mapFragment;
    /**
     * Holds the last location a request was sent for. It is null until the first qualifying update
     * or a restore, and makeObaWebRequest does nothing while it is null.
     */
    protected Location currentLocation;
    /**
     * Set only in onMapReady. While it is null, marker drawing and camera moves are skipped.
     */
    private GoogleMap googleMap;
    private Button mapExpandButton;

    /**
     * Sorts stops by ascending distance using BigDecimal.compareTo, so a stop at 0.2 comes before
     * one at 0.4.
     */
    public class StopComparator implements Comparator<Stop> {
        public int compare(Stop left, Stop right) {
            return left.getDistanceFromLocation().compareTo(right.getDistanceFromLocation());
        }
    }

    /**
     * Container Activity must implement this interface
     */
    public interface OnStopSelectedListener {
        /**
         * Interface to activity
         * @param stopId stop id
         * @param stopName stop name
         * @param lat latitude
         * @param lon longitude
         * @param displayString display string
         * @param agencyId agency id
         */
        void onStopSelected(String stopId, String stopName,
                            double lat, double lon,
                            String displayString, int agencyId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_nearby, container, false);

        nearbyStopsListView = (ListView) rootview.findViewById(R.id.nearby_list);

        // The adapter reads the stops field directly. Because the fragment is retained, a
        // recreated view shows the stops that are already loaded.
        adapter = new VolleyAdapter();
        nearbyStopsListView.setAdapter(adapter);

        // items click listener
        nearbyStopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps one-to-one onto stops because getCount and getItem read the
                // same list. No display string is passed.
                mCallback.onStopSelected(stops.get(position).getId(),
                        stops.get(position).getName(),
                        stops.get(position).getLatitude(),
                        stops.get(position).getLongitude(),
                        null, stops.get(position).getAgencyId());
            }
        });

        // These options apply only when a new SupportMapFragment is created below.
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(true)
                .tiltGesturesEnabled(false);

        // The fragment is retained, so mapFragment survives view recreation and is reused instead
        // of building a second map.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance(options);
        }

        // Checks whether the child fragment manager already holds a map in the container, for
        // example after the view is recreated, so the map is added only once.
        SupportMapFragment frag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_map);

        if (frag == null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.nearby_map, mapFragment);
            fragmentTransaction.commit();
        }

        mapExpandButton = (Button) rootview.findViewById(R.id.map_expand_toggle);
        mapExpandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the list between VISIBLE and GONE on each press.
                nearbyStopsListView.setVisibility(nearbyStopsListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                // The label follows the new state, showing the "show list" label while the list is
                // hidden.
                mapExpandButton.setText(nearbyStopsListView.getVisibility() == View.GONE ? getResources().getString(R.string.show_list_button_label) : getResources().getString(R.string.hide_list_button_label));
            }
        });

        return rootview;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stores the map so later responses and location updates can draw on it.
        NearbyBusStopsListFragment.this.googleMap = googleMap;
        if (googleMap != null) {
            // Draws markers for any stops that arrived before the map was ready.
            addAllMapMarkers(stops);
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Stop stop = null;
                    // Finds the stop by comparing marker positions rather than marker objects. If
                    // two entries share a position, the one the HashMap yields first wins, and
                    // that order is unspecified.
                    for (Map.Entry<Marker, Stop> entry : allMarkersMap.entrySet()) {
                        if (marker.getPosition().equals(entry.getKey().getPosition())) {
                            stop = entry.getValue();
                            break;
                        }
                    }
                    // When no entry matches the marker's position, the click is logged and
                    // ignored.
                    if (stop == null) {
                        Log.i("Nearby", "stop is null:" + allMarkersMap.size());
                        return;
                    }
                    mCallback.onStopSelected(stop.getId(),
                            stop.getName(),
                            stop.getLatitude(), stop.getLongitude(),
                            null, stop.getAgencyId());
                }
            });
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    marker.showInfoWindow();
                    // Returning true consumes the click, so the map's default marker behaviour
                    // does not run and only the info window opens.
                    return true;
                }
            });
        } else {
            Log.i("Nearby", "map is null");
        }
    }

    // This method is needed to know where to send the user
    // when a stop selection is made
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails at attach time with a clear message if the host does not implement the
            // interface, rather than failing later on a click.
            mCallback = (OnStopSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStopSelectedListener");
        }
    }

    /**
     * Location has been found; kick off the volley request to find the nearby stops
     * @param location location
     */
    private void setCurrentLocation(final Location location) {
        // The field is stored before the request because makeObaWebRequest reads it.
        currentLocation = location;
        makeObaWebRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both calls ask for the map asynchronously, so onMapReady can run more than once. Each
        // run re-registers the listeners and redraws the markers.
        setUpMapIfNeeded();
        mapFragment.getMapAsync(this);
        // On resume, stops are refreshed for a saved or restored location without waiting for a
        // new update.
        if (currentLocation != null) {
            Log.i("Nearby", "currentLocation is null");
            makeObaWebRequest();
        }
    }

    @Override
    public void onPause() {
        // Click listeners are removed while the fragment is paused. onResume requests the map
        // again, so onMapReady installs them afresh.
        mapFragment.getMapAsync(this);
        if (googleMap != null) {
            googleMap.setOnInfoWindowClickListener(null);
            googleMap.setOnMarkerClickListener(null);
        }
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cancels pending stop requests tagged with this fragment, so no response updates the list
        // after the fragment stops.
        MyVolley.getRequestQueue().cancelAll(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the location saved under "current_location". onResume then requests stops
            // for it.
            currentLocation =  savedInstanceState.getParcelable("current_location");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Save the current location
        if (currentLocation != null)
            bundle.putParcelable("current_location", currentLocation);
    }

    private void makeObaWebRequest() {
        if (currentLocation == null)
            return;

        // Builds the query from the current coordinates and a fixed radius of 500.
        String url = "https://oba.example/api/where/stops-for-location.json?key=OBA_API_KEY&radius=500&lat=" + currentLocation.getLatitude() + "&lon=" + currentLocation.getLongitude() ;
        RequestQueue queue = MyVolley.getRequestQueue();
        Log.i("Nearby",url);
        GsonRequest<StopsForLocationResponse> myReq = new GsonRequest<>(
                url,
                StopsForLocationResponse.class,
                null,
                new Response.Listener<StopsForLocationResponse>() {
                    @Override
                    public void onResponse(StopsForLocationResponse response) {
                            // Both collections are cleared first, so each response replaces the
                            // previous results instead of adding to them. An empty result leaves
                            // no stops and no markers.
                            stops.clear();
                            allMarkersMap.clear();
                            com.elsarel.android.sanfran.model.oba.Stop nearbyStop;
                            Stop stop;
                            for (Iterator<com.elsarel.android.sanfran.model.oba.Stop> iter = response.getData().getList().iterator(); iter.hasNext();) {
                                nearbyStop = iter.next();
                                // create the complete stop object
                                stop = new Stop();

                                // muni stop ids are prefixed with 1
                                if (agencyIdFromObaStop(nearbyStop) == 0) {
                                    // For agency 0, a code "1234" becomes the id "11234". For
                                    // agency 2, the id stays "1234". SearchProcessingFragment
                                    // strips this leading 1 before searching.
                                    stop.setId("1" + nearbyStop.getCode());
                                } else {
                                    stop.setId(nearbyStop.getCode());
                                }
                                stop.setName(nearbyStop.getName());
                                stop.setLatitude(nearbyStop.getLat());
                                stop.setLongitude(nearbyStop.getLon());
                                stop.setAgencyId(agencyIdFromObaStop(nearbyStop));
                                // add distance from current location. the user will have to select a stop
                                // to view route information.
                                Location tmpLoc = new Location("dummyprovider");
                                tmpLoc.setLatitude(stop.getLatitude());
                                tmpLoc.setLongitude(stop.getLongitude());
                                // String.valueOf turns the double into its shortest decimal text
                                // before rounding to one place, half up. So 0.25 becomes 0.3 and
                                // 0.24 becomes 0.2.
                                stop.setDistanceFromLocation(new BigDecimal(String.valueOf(GeoUtil.calcDistance(tmpLoc, currentLocation))).setScale(1, BigDecimal.ROUND_HALF_UP));
                                // add to the list of nearby stops
                                stops.add(stop);
                            }
                            // sort by distance from current location
                            Collections.sort(stops, new StopComparator());
                            // Markers are redrawn from the sorted list. If the map is not ready
                            // yet, onMapReady draws them later.
                            addAllMapMarkers(stops);

                            // The adapter is notified only once the list is fully rebuilt and
                            // sorted.
                            adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored. Since clearing happens only in onResponse, the previous
                    // stops and markers stay in place.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // The tag lets onStop cancel this request.
        myReq.setTag(this);
        queue.add(myReq);
    }

    // Derives the agency from the first route id of the stop
    private int agencyIdFromObaStop(com.elsarel.android.sanfran.model.oba.Stop stop) {
            // A stop with no route ids counts as agency 0. Otherwise the first character of the
            // first route id decides: "3" gives agency 2, and any other digit gives 0.
            if (stop.getRouteIds() == null || stop.getRouteIds().isEmpty() )
                return 0;
            // route id starting with 3 is AC Transit
            if (Integer.parseInt(stop.getRouteIds().get(0).substring(0, 1)) == 3)
                return 2;
            return 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        String msg = "Updated Location: " +
                Double.toString(location.getLatitude()) + "," +
                Double.toString(location.getLongitude());
        Log.i(getClass().getSimpleName(),msg);
        // to prevent duplicate network calls, ignore updates within 25 meters of the current location
        if (location != null) {
            // A new request is sent only when there is no location yet or the device has moved at
            // least 25 metres (distanceTo returns metres). A 10 m move is ignored; a 30 m move
            // triggers a request.
            if (currentLocation == null || currentLocation.distanceTo(location) >= 25) {
                setCurrentLocation(location);
                // Asks for the map again so onMapReady can set googleMap if it has not arrived
                // yet.
                mapFragment.getMapAsync(this);
                if (googleMap != null) {
                    // Fine location permission is required for the my-location layer. Without it,
                    // the camera is not moved and the interval is not changed, although the stops
                    // request has already been sent.
                    if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // permission check
                        promptUserForPermission();
                        return;
                    }
                    googleMap.setMyLocationEnabled(true);
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                                    location.getLongitude()));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

                    // Centres the map first, then animates the zoom to level 15.
                    googleMap.moveCamera(center);
                    googleMap.animateCamera(zoom);
                }
                // Sets the interval on the base class's location request to 30,000 ms after each
                // qualifying update.
                mLocationRequest.setInterval(30 * 1000);
            }
        }
    }



    /**
     * Stops with agency 2 get their own label and a hue of 140 degrees; all others get the red hue
     * and the default label. Each marker is recorded in allMarkersMap so info-window clicks can
     * find its stop.
     */
    private void addMapMarker(GoogleMap map, Stop stop) {
        if (map != null) {
            Log.d("Nearby", "map is okay. adding a marker");

            String snippet = "Muni";
            float  color = BitmapDescriptorFactory.HUE_RED;
            if (stop.getAgencyId() == 2) {
                snippet = "AC Transit";
                color = 140.0F;
            }
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                    .title(snippet + "-" + stop.getName() + "(" + stop.getId() + ")")
                    .icon(BitmapDescriptorFactory.defaultMarker(color)));
            allMarkersMap.put(marker, stop);
        } else {
            Log.w("Nearby","map is null");
        }
    }

    private void addAllMapMarkers(List<Stop> stops) {

        // These null checks only log. Drawing still depends solely on the map being present.
        if (googleMap == null) {
            Log.d("Nearby","addAllMapMarkers: googlemap is null");
        }
        if (stops == null) {
            Log.d("Nearby","addAllMapMarkers: stops is null");
        }

        // The map is cleared and redrawn on every answer, so an empty list leaves no markers.
        if (googleMap != null) {
            // clear() removes every overlay on the map, not only stop markers.
            googleMap.clear();
            for (Stop stop : stops) {
                addMapMarker(googleMap, stop);
            }
        }
    }

    /**
     * Acts only while the map has not yet been delivered, looking up the child map fragment by its
     * container id.
     */
    private void setUpMapIfNeeded() {
        if (googleMap == null) {
            SupportMapFragment spMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_map);
            spMapFragment.getMapAsync(this);
        }
    }

    /**
     * List view adapter class
     */
    private class VolleyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stops.size();
        }

        @Override
        public Stop getItem(int i) {
            return stops.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the stop's hashCode as the row id.
            return stops.get(i).hashCode();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // inflate layout
            if (convertView == null) {
                // Inflates a row only when there is no recycled view. The holder caches the view
                // lookups in the row's tag.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_nearby_stop, parent, false);

                holder = new ViewHolder();

                holder.textViewItem = (TextView) convertView.findViewById(R.id.itemName);
                holder.textViewStopId = (TextView) convertView.findViewById(R.id.itemStopId);
                holder.textViewDistance = (TextView) convertView.findViewById(R.id.itemDistance);
                holder.agencyTag = (TextView) convertView.findViewById(R.id.itemAgency);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Normalises the name: "MARKET ST-4TH ST" becomes "MARKET ST - 4TH ST", then is
            // lower-cased, and capitalizeFully turns it into "Market St - 4th St".
            String stopName = WordUtils.capitalizeFully(stops.get(i).getName().replaceAll("-", " - ").toLowerCase());
            holder.textViewItem.setText(stopName);
            holder.textViewStopId.setText(String.format(getResources().getString(R.string.bus_stop_with_hash_sign), getItem(i).getId()));
            // The distance prints with its single decimal, for example "0.3".
            holder.textViewDistance.setText(String.format(getResources().getString(R.string.distance_in_miles), getItem(i).getDistanceFromLocation().toString()));

            // Agency ids other than 0 and 2 leave the tag text empty.
            String agencyName = "";
            // no title for agency
            if (stops.get(i).getAgencyId() == 0) {
                agencyName = "MUNI";
                holder.textViewStopId.setVisibility(View.VISIBLE);
            } else if (stops.get(i).getAgencyId() == 2) {
                agencyName = "AC TRANSIT";
                holder.textViewStopId.setVisibility(View.VISIBLE);
            }
            holder.agencyTag.setText(agencyName);
            // set text and background colors of the agency tag
            holder.agencyTag.setTextColor(getResources().getColor(Display.getTextColorForBusAgency(getContext(), stops.get(i).getAgencyId())));
            // mutate() gives this row its own drawable state, so setting its colour does not
            // change other rows that share the same background resource.
            GradientDrawable drawable = (GradientDrawable) holder.agencyTag.getBackground().mutate();
            drawable.setColor(getResources().getColor(Display.getColorForBusAgency(getContext(), stops.get(i).getAgencyId())));
            return convertView;
        }
    }


    /**
     * Holds the four text views found once per inflated row, stored as that row's tag.
     */
    static class ViewHolder {
        TextView textViewItem;
        TextView textViewStopId;
        TextView textViewDistance;
        TextView agencyTag;
    }
}

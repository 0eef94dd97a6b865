/*
 * Shows the user's saved favorite stops as cards, each with a street-level photo of the stop's
 * location, its name, and the next arrival times for the soonest route. onCreateView copies the
 * favorites from the database into the static stops list and hands that same list object to
 * FavoritesAdapter. Binding a card starts a Picasso image load into the holder's Target and a
 * Volley request for NextBus predictions, and each writes back into that holder when it finishes.
 * Tapping a card reports the stop or station to the host activity through OnStopSelectedListener,
 * which onAttach must have captured first.
 */
package com.elsarel.android.sanfran.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elsarel.android.sanfran.networkutil.xml.HttpHeaderParser;
import com.elsarel.android.sanfran.R;
import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.model.BusStopPrediction;
import com.elsarel.android.sanfran.model.Favorite;
import com.elsarel.android.sanfran.model.Stop;
import com.elsarel.android.sanfran.model.nextbus.NextBusDirection;
import com.elsarel.android.sanfran.model.nextbus.NextBusPrediction;
import com.elsarel.android.sanfran.model.nextbus.NextBusPredictions;
import com.elsarel.android.sanfran.model.nextbus.NextBusPredictionsBody;
import com.elsarel.android.sanfran.networkutil.xml.SimpleXmlRequest;
import com.elsarel.android.sanfran.util.Display;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FavoritesCardListFragment extends Fragment {
    /**
     * RecyclerView reference
     */
    private RecyclerView recyclerView;
    /**
     * RecyclerView.Adapter
     */
    private RecyclerView.Adapter adapter;
    /**
     * RecyclerView layout manager
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * the stops to be listed
     */
    private static List<Stop> stops = new ArrayList<>();
    /**
     * database holding the user's favorite stops
     */
    private DatabaseHelper db;
    /**
     * callback interface reference
     */
    static OnStopSelectedListener mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favorites_card_list_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.favorites_recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        db = new DatabaseHelper(getActivity());

        // The list is rebuilt each time the view is created. Clearing it first keeps a recreated
        // view from adding every favorite a second time. Because the list is static, every
        // instance of this fragment shares it, and ViewHolder.onClick reads it directly.
        List<Favorite> favorites = db.getAllFavorites();
        // clear out list
        stops.clear();
        for (Favorite favorite : favorites) {
            // Each Favorite becomes a Stop holding the provider id as the stop id, plus its name,
            // coordinates, type and route list, which are the fields the cards and the click
            // handling read.
            Stop stop = new Stop();
            stop.setId(favorite.getProviderId());
            stop.setName(favorite.getProviderName());
            stop.setLatitude(favorite.getLatitude());
            stop.setLongitude(favorite.getLongitude());
            stop.setType(favorite.getType());
            stop.setRouteList(favorite.getRouteList());
            stops.add(stop);
        }

        // specify an adapter backed by the list of stops
        adapter = new FavoritesAdapter(stops);
        // The adapter keeps a reference to this same list, so any later change to stops shows once
        // notifyDataSetChanged is called.
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Redrawing on resume rebinds each visible card, which reloads its photo and starts a
        // fresh predictions request so the arrival times are current. adapter is null only if the
        // view was never created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity is stored in a static field so the static ViewHolder can reach it, and
            // the most recently attached instance's activity receives every card's clicks. A host
            // that doesn't implement the interface fails here with a ClassCastException naming it.
            mCallback = (OnStopSelectedListener) activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnStopSelectedListener");
        }
    }

    /** ViewHolder implements onClickListener */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView stopNameTextView;
        public TextView nextArrivalsTextView;
        public ImageView streetViewImage;
        /** The predictions request of the stop this holder shows. */
        public Request<NextBusPredictionsBody> request;

        /**
         * Looks up the three card views once and makes the whole card the click target.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.stopNameTextView = (TextView) itemView.findViewById(R.id.stop_name);
            this.streetViewImage = (ImageView) itemView.findViewById(R.id.street_view_image);
            this.nextArrivalsTextView = (TextView) itemView.findViewById(R.id.favorite_card_prediction_textview);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes straight into the shared static stops list, which the adapter
            // also renders, so rows and entries line up.
            int position = getPosition();
            Log.i("FavoritesCardListFragment", "position: " + position);
            // A null type counts as a bus stop and goes to onStopSelected with no headsign. RAIL
            // goes to onStationSelected with the stop's route list and no route tag. Any other
            // type does nothing.
            if (stops.get(position).getType() == null || stops.get(position).getType().equalsIgnoreCase("BUS")) {
                mCallback.onStopSelected(stops.get(position).getId(),
                        stops.get(position).getName(),
                        stops.get(position).getLatitude(),
                        stops.get(position).getLongitude(),
                        null);
            } else if (stops.get(position).getType().equalsIgnoreCase("RAIL")) {
                mCallback.onStationSelected(stops.get(position).getId(),
                        stops.get(position).getName(),
                        stops.get(position).getLatitude(),
                        stops.get(position).getLongitude(),
                        null,
                        stops.get(position).getRouteList());
            }
        }

        /**
         * Picasso holds only a weak reference to a Target, so keeping it in a holder field keeps
         * it alive until the bitmap arrives. The failed and prepare callbacks leave the card as
         * onBindViewHolder reset it.
         */
        public Target target = new Target() {

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                streetViewImage.setImageBitmap(bitmap);

                // tint the stop name bar with a color taken from the image
                Palette.generateAsync(bitmap,
                        new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // The vibrant swatch is preferred, with the light muted one as
                                // fallback. If the image yields neither, the bar keeps the dark
                                // translucent background set at bind time. The text takes the
                                // swatch's title text color so it stays readable on the swatch
                                // background.
                                Palette.Swatch swatch = palette.getVibrantSwatch();
                                if (swatch != null) {
                                    stopNameTextView.setBackgroundColor(
                                            Display.changeAlpha(swatch.getRgb(), 0.8f));
                                    stopNameTextView.setTextColor(
                                            swatch.getTitleTextColor());
                                } else {
                                    swatch = palette.getLightMutedSwatch();
                                    if (swatch != null) {
                                        stopNameTextView.setBackgroundColor(
                                                Display.changeAlpha(swatch.getRgb(), 0.8f));
                                        stopNameTextView.setTextColor(
                                                swatch.getTitleTextColor());
                                    }
                                }
                            }
                        }
                );
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    /** Adapter for the RecyclerView */
    private class FavoritesAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * The constructor replaces this with the fragment's static list, so this initial empty
         * list is never displayed.
         */
        private List<Stop> stops = new ArrayList<>();
        private int screenWidth;

        public FavoritesAdapter(List<Stop> s) {
            stops = s;
            // getActivity() is needed here, so the adapter can only be built while the fragment is
            // attached. The screen width in pixels becomes the width requested for the Street View
            // image.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
        }

        @Override
        public int getItemCount() {
            return stops.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Stop stop = stops.get(position);
            final List<BusStopPrediction> busStopPredictions = new ArrayList<>();
            // A recycled holder still shows the previous stop's photo, bar colors and arrivals, so
            // all three are reset before the new loads begin. The bar stays semi-transparent black
            // with white text until Palette recolors it.
            holder.streetViewImage.setImageBitmap(null);
            holder.stopNameTextView.setBackgroundColor(Color.parseColor("#77000000"));
            holder.stopNameTextView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.nextArrivalsTextView.setText("loading...");

            // image height of 108dp in pixels
            int imageHeight = (int) Display.convertDpToPixel(108.0f, getActivity());

            // The Street View image is requested at screenWidth by 108dp in pixels, at the stop's
            // coordinates, with a 110 degree field of view and a level camera.
            String streetViewUrl = "http://maps.googleapis.com/maps/api/streetview"
                    + "?size=" + screenWidth + "x" + imageHeight
                    + "&location=" + stop.getLatitude() + "," + stop.getLongitude()
                    + "&fov=110&pitch=0&sensor=false";
            Picasso.with(getActivity().getApplicationContext())
                    .load(streetViewUrl)
                    .into(holder.target);

            // display stop name markers
            String display = stop.getName();
            // Every type except RAIL, including a null type, gets the id appended. For example,
            // name Main St with id 1234 shows as Main St (1234), while a station shows its name
            // alone.
            if (!"RAIL".equalsIgnoreCase(stop.getType())) {
                display += " (" + stops.get(position).getId() + ")";
            }
            holder.stopNameTextView.setText(display);

            // get next San Francisco Municipal Railway predictions
            RequestQueue queue = MyVolley.getRequestQueue();
            // The stop id is sent as the stopId of a NextBus predictions command for the sf-muni
            // agency.
            String url = "http://webservices.nextbus.com/service/publicXMLFeed?" + "command=predictions&a=sf-muni&stopId=" + stop.getId();
            SimpleXmlRequest<NextBusPredictionsBody> request
                    = new SimpleXmlRequest<NextBusPredictionsBody>(Request.Method.GET, url, NextBusPredictionsBody.class,
                    new Response.Listener<NextBusPredictionsBody>() {
                        @Override
                        public void onResponse(NextBusPredictionsBody response) {
                            // The list is made fresh for each bind and cleared again here. It is
                            // then filled with one BusStopPrediction per predicted vehicle,
                            // flattening route, direction and vehicle. A route entry without
                            // directions adds nothing.
                            busStopPredictions.clear();
                            Log.i("BusStopPredictionsListFragment", response.toString());
                            for (NextBusPredictions prediction : response.getPredictions()) {
                                if (prediction.getDirections() != null) {
                                    for (NextBusDirection dir : prediction.getDirections()) {
                                        for (NextBusPrediction nbPrediction : dir.getPredictions()) {
                                            BusStopPrediction p = new BusStopPrediction();
                                            p.setBlockId(nbPrediction.getBlock());
                                            p.setIsDeparting(nbPrediction.isDeparture());
                                            p.setPredictionMins((double) nbPrediction.getMinutes());
                                            p.setRunId(null);
                                            p.setRouteId(prediction.getRouteTag());
                                            p.setSeconds((double) nbPrediction.getSeconds());
                                            p.setHeadSign(dir.getTitle());

                                            busStopPredictions.add(p);
                                        }
                                    }
                                }
                            }
                            // After sorting, the first entry is the soonest vehicle, and only
                            // predictions whose route matches it are listed, each as the current
                            // time plus its predicted seconds. For example, at 10:00:00 with route
                            // 38 due in 120 and 600 seconds and route 1 in 300 seconds, the text
                            // becomes 38 - 10:02 AM, 10:10 AM.
                            Collections.sort(busStopPredictions, new BusPredictionComparator());
                            String displayString = "";
                            DateTimeFormatter dtf = DateTimeFormat.forPattern("h:mm a");
                            for (BusStopPrediction p : busStopPredictions) {
                                if (p.getRouteId().equalsIgnoreCase(busStopPredictions.get(0).getRouteId())) {
                                    displayString += ", " + dtf.print(new LocalDateTime().plusSeconds(p.getSeconds().intValue()));
                                }
                            }
                            try {
                                if (displayString != "") {
                                    // Every time is prefixed with a comma and a space, so cutting
                                    // the first two characters drops the leading separator.
                                    displayString = displayString.substring(2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // An empty result, from no predictions or only direction-less entries,
                            // shows No upcoming arrivals. The matching loop above only calls
                            // get(0) when the list has entries.
                            if (busStopPredictions != null && !busStopPredictions.isEmpty()) {
                                holder.nextArrivalsTextView.setText(busStopPredictions.get(0).getRouteId() + " - " + displayString);
                            } else {
                                holder.nextArrivalsTextView.setText("No upcoming arrivals");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Both network failures and the parse errors returned by
                            // parseNetworkResponse end up here.
                            holder.nextArrivalsTextView.setText("Could not load");
                        }
                    }) {
                @Override
                protected Response<NextBusPredictionsBody> parseNetworkResponse(NetworkResponse response) {
                    // The body is decoded with the charset named in the response headers, then
                    // read into a NextBusPredictionsBody by the request's serializer. An
                    // unsupported charset becomes a ParseError, and any other failure becomes a
                    // VolleyError carrying only the exception message, so both reach
                    // onErrorResponse.
                    try {
                        String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(
                                serializer.read(new NextBusPredictionsBody(), xml),
                                HttpHeaderParser.parseIgnoreCacheHeadersInSecs(response, 30, 30));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (Exception e) {
                        // convert any other error into a VolleyError
                        return Response.error(new VolleyError(e.getMessage()));
                    }
                }
            };

            // set a tag for this request in case we need to cancel it
            request.setTag(this);
            // A recycled holder drops the request of the stop it showed before, so a late answer
            // can't write that stop's arrivals onto this row.
            if (holder.request != null) {
                holder.request.cancel();
            }
            holder.request = request;
            // queue our request
            queue.add(request);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_favorite, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }
    }

    /**
     * Inner class that implements Comparator interface for sorting
     * BusStopPredictions
     */
    public class BusPredictionComparator implements Comparator<BusStopPrediction> {
        @Override
        public int compare(BusStopPrediction a, BusStopPrediction b) {
            // Orders predictions by predicted minutes, ascending, so the soonest arrival sorts
            // first in onResponse.
            return a.getPredictionMins().compareTo(b.getPredictionMins());
        }
    }

    public interface OnStopSelectedListener {
        /**
         * Bus stops use onStopSelected and rail stations use onStationSelected. This fragment
         * passes null for the headsign and the route tag.
         */
        void onStopSelected(String stopId, String stopTag, double lat, double lon, String headsign);

        void onStationSelected(String stationId, String stationName, double lat, double lon, String routeTag, String routeList);
    }

}

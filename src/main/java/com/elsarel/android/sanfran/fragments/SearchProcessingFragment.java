/*
 * Looks up a stop by the code the user enters and hands the first match to the host activity.
 * setQuery must be called with an activity context that implements OnStopSelectedListener; it
 * stores the context, casts it, upper-cases the query and sends a search request through the
 * shared Volley queue. The response turns the first result into a stop using the same id and
 * agency rules as the nearby list. When there are no results or the request fails, it shows a "No
 * stop was found" dialog instead.
 */
package com.elsarel.android.sanfran.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.model.oba.Stop;
import com.elsarel.android.sanfran.model.oba.StopsForLocationResponse;
import com.elsarel.android.sanfran.networkutil.xml.GsonRequest;

public class SearchProcessingFragment extends Fragment {

    /**
     * Set in setQuery rather than onAttach. The request is only sent from setQuery, so it is set
     * before any response arrives.
     */
    OnStopSelectedListener mCallback;

    /**
     * Used to build dialogs and cast to Activity, so it must be an Activity.
     */
    private Context context;

    /**
     * Container Activity must implement this interface
     */
    public interface OnStopSelectedListener {
        /**
         * Interface to activity
         *
         * @param stopId        stop id
         * @param stopName      stop name
         * @param lat           stop latitude
         * @param lon           stop longitude
         * @param displayString display string for preview
         * @param agencyId      muni or acttransit
         */
        void onStopSelected(final String stopId, final String stopName,
                            final double lat, final double lon,
                            final String displayString, int agencyId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setQuery(String query, Context context) {
        this.context = context;
        // Throws ClassCastException if the context does not implement the interface.
        mCallback = (OnStopSelectedListener) context;
        // A null query sends no request.
        if (query != null) {
            makeObaWebRequest(query.toUpperCase());
        }
    }

    private void makeObaWebRequest(final String stopCode) {
        // strip to be just the stop code
        String tmpStopCode = stopCode.substring(0, 1).equalsIgnoreCase("1") ? stopCode.substring(1, stopCode.length()) : stopCode;
        // Sends a fixed centre and a large radius, with the stripped code URL-encoded as the
        // query.
        String url = "https://oba.example/api/where/stops-for-location.json?key=OBA_API_KEY&lat=37.798933&lon=-122.371902&radius=921869&query=" + Uri.encode(tmpStopCode);
        RequestQueue queue = MyVolley.getRequestQueue();

        Log.i("SearchFragment",url);

        GsonRequest<StopsForLocationResponse> myReq = new GsonRequest<>(
                url,
                StopsForLocationResponse.class,
                null,
                new Response.Listener<StopsForLocationResponse>() {
                    @Override
                    public void onResponse(StopsForLocationResponse response) {
                        com.elsarel.android.sanfran.model.oba.Stop nearbyStop;
                        com.elsarel.android.sanfran.model.Stop stop;
                        // Only the first result is used; any others are ignored.
                        if (!response.getData().getList().isEmpty()) {
                            nearbyStop = response.getData().getList().get(0);
                            // create the complete stop object
                            stop = new com.elsarel.android.sanfran.model.Stop();

                            // muni stop ids are prefixed with 1
                            if (agencyIdFromObaStop(nearbyStop) == 0) {
                                // Applies the same prefix rule again, so a search for "11234" that
                                // returns an agency-0 stop gives back the id "11234".
                                stop.setId("1" + nearbyStop.getCode());
                            } else {
                                stop.setId(nearbyStop.getCode());
                            }
                            stop.setName(nearbyStop.getName());
                            stop.setLatitude(nearbyStop.getLat());
                            stop.setLongitude(nearbyStop.getLon());
                            stop.setAgencyId(agencyIdFromObaStop(nearbyStop));

                            Log.i(getClass().getSimpleName(), stop.toString());
                            mCallback.onStopSelected(stop.getId(),
                                    stop.getName(),
                                    stop.getLatitude(), stop.getLongitude(),
                                    null,
                                    stop.getAgencyId());
                        } else {
                            Log.i(getClass().getSimpleName(), "no results found");
                            // The dialog's OK button has an empty handler, so pressing it just
                            // dismisses the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("No stop was found").setTitle("Search");
                            builder.setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            // only show the dialog while the activity is still alive
                            if (!((Activity)context).isFinishing())
                            {
                                //show dialog
                                dialog.show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide indeterminate progress bar
                        ((Activity)context).setProgressBarIndeterminateVisibility(Boolean.FALSE);

                        Log.i(getClass().getSimpleName(), error.toString());
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("No stop was found").setTitle("Search");
                        builder.setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        // only show the dialog while the activity is still alive
                        if (!((Activity)context).isFinishing())
                                {
                                    //show dialog
                                    dialog.show();
                                }
                    }
                }
        );
        // Tags the request with this fragment so it can be cancelled by tag.
        myReq.setTag(this);
        queue.add(myReq);
    }

    // Derives the agency from the first route id of the stop
    private int agencyIdFromObaStop(com.elsarel.android.sanfran.model.oba.Stop stop) {
        // Uses the same agency rule as the nearby list: no route ids, or a first route id starting
        // with a digit other than 3, gives 0; a first route id starting with "3" gives 2.
        if (stop.getRouteIds() == null || stop.getRouteIds().isEmpty() )
            return 0;
        // route id starting with 3 is AC Transit
        if (Integer.parseInt(stop.getRouteIds().get(0).substring(0, 1)) == 3)
            return 2;
        return 0;
    }
}

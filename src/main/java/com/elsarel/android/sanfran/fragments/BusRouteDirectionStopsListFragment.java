/*
 * Shows the stops of one route direction as a simple list. The route id, run id, agency id and
 * display name come from the fragment's arguments, and the stop data is handed in from outside
 * through setStops. A tap on a row passes the chosen Stop and the route details to the host
 * activity, which must implement OnStopSelectedListener or attaching fails. onStop cancels any
 * Volley requests tagged with this fragment.
 */
package com.elsarel.android.sanfran.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elsarel.android.sanfran.R;
import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.model.Stop;

import java.util.ArrayList;
import java.util.List;

public class BusRouteDirectionStopsListFragment extends ListFragment {
    /**
     * Starts empty rather than null, so the adapter's getCount returns 0 before any stops arrive,
     * and onResume can tell whether there is data to show again.
     */
    private List<Stop> stops = new ArrayList<>();
    private VolleyAdapter adapter;
    public String routeId;
    public String runId;
    public int agencyId;
    public String routeDisplay;

    /**
     * Bundle keys the caller must fill; onCreate reads all four of them.
     */
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String RUN_ID = "RUN_ID";
    public static final String AGENCY_ID = "AGENCY_ID";
    public static final String ROUTE_DISPLAY = "ROUTE_DISPLAY";
    OnStopSelectedListener mCallback;

    private static final CharSequence LOADING_MESSAGE = "Loading...";
    private static final CharSequence NO_DATA_FOUND = "No data found";
    private static final CharSequence ERROR_MESSAGE = "There was an error retrieving data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been created with an arguments Bundle. A missing string
        // key yields null, and a missing AGENCY_ID yields 0.
        Bundle args = getArguments();
        routeId = args.getString(ROUTE_ID);
        runId = args.getString(RUN_ID);
        agencyId = args.getInt(AGENCY_ID);
        routeDisplay = args.getString(ROUTE_DISPLAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host that lacks the listener fail at attach time instead of on
            // the first tap.
            mCallback = (OnStopSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStopSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the view is recreated, a new adapter is installed over the stops that were already
        // loaded, so the list reappears without another fetch.
        if (stops != null && !stops.isEmpty()) {
            setStops(stops);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        requestQueue.cancelAll(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes the same stops list that the adapter reads, so row N always maps to
        // stops.get(N).
        mCallback.onStopSelected(stops.get(position), routeId, agencyId, routeDisplay);
    }

    public interface OnStopSelectedListener {
        void onStopSelected(Stop stop, String routeID, int agencyID, String displayRouteId);
    }

    public void setStops(List<Stop> stops) {
        // A new adapter is built on every call. It holds no list of its own, so assigning
        // this.stops after setListAdapter still works, because notifyDataSetChanged makes the list
        // re-read the field.
        adapter = new VolleyAdapter();
        this.setListAdapter(adapter);
        this.stops = stops;
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the enclosing fragment's stops field directly, so it always shows whatever list
     * setStops last stored.
     */
    private class VolleyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stops.size();
        }

        @Override
        public Stop getItem(int position) {
            return stops.get(position);
        }

        @Override
        public long getItemId(int position) {
            //arbitrary id from the stop's hash code
            return stops.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when there is nothing to recycle; recycled rows reuse the
            // TextViews cached in their tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_stop, parent, false);

                holder = new ViewHolder();
                holder.textViewItem = (TextView) convertView.findViewById(R.id.itemName);
                holder.textViewStopId = (TextView) convertView.findViewById(R.id.itemSub);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textViewItem.setText(getItem(position).getName());
            // Agency 2 labels each row with the stop number and every other agency uses the stop
            // id, both prefixed with "#", for example "#1234".
            if (agencyId == 2) {
                holder.textViewStopId.setText("#" + getItem(position).getStopNumber());
            } else {
                holder.textViewStopId.setText("#" + getItem(position).getId());
            }
            return convertView;
        }
    }

    /**
     * Holds a row's two TextViews so getView can skip findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView textViewItem;
        TextView textViewStopId;
    }

}

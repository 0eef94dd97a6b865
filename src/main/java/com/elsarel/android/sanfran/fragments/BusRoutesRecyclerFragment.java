/*
 * Lists bus routes for one of two agencies chosen in an action-bar spinner. Agency 0 loads from an
 * XML route feed and agency 2 from a JSON API, both through Volley. The list can be narrowed with
 * search text, and a tap on a route is reported to the host activity. Several pieces of state are
 * shared: activeAgency (0 or 2), the full routes list, filteredModelList (the rows on screen,
 * which tap positions index) and the agency choice saved in SharedPreferences. onViewCreated must
 * create the adapter before onResume starts a load. Every request is tagged with the fragment and
 * cancelled before each new load and in onStop.
 */
package com.elsarel.android.sanfran.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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
import com.elsarel.android.sanfran.listener.RecyclerItemClickListener;
import com.elsarel.android.sanfran.model.Route;
import com.elsarel.android.sanfran.model.nextbus.NextBusRoute;
import com.elsarel.android.sanfran.model.nextbus.NextBusRoutesListBody;
import com.elsarel.android.sanfran.model.oba.RoutesForAgencyResponse;
import com.elsarel.android.sanfran.networkutil.xml.GsonRequest;
import com.elsarel.android.sanfran.networkutil.xml.SimpleXmlRequest;
import com.elsarel.android.sanfran.util.Display;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BusRoutesRecyclerFragment extends Fragment implements
        SearchView.OnQueryTextListener,
        RecyclerItemClickListener.OnItemClickListener {
    /**
     * The preference stores the agency id (0 or 2), not the spinner position (0 or 1).
     */
    private static final String CURRENT_AGENCY_SELECTION = "CURRENT_AGENCY_SELECTION";
    private static final String SHARED_PREF_KEY = "DEFAULT_SHARED_PREF_KEY";
    private RecyclerView recyclerView;
    private Spinner spinner;
    /**
     * Agency id, either 0 or 2. Spinner position 0 maps to 0, position 1 maps to 2, and any other
     * position falls back to 0.
     */
    private int activeAgency;
    /**
     * Matches the order of the rows currently shown, so onItemClick can index it by position. It
     * stays null until the first load finishes or a query is typed.
     */
    private List<Route> filteredModelList;
    private SearchView searchView;
    /**
     * The spinner sends one selection callback when its adapter is set. This flag makes that first
     * callback restore the saved agency instead of saving over it.
     */
    private boolean spinnerInitialized = false;
    /**
     * The unfiltered route list. The response listeners clear and refill it in place, and
     * onViewCreated replaces it.
     */
    private List<Route> routes = new ArrayList<>();
    private BusRouteAdapter adapter;
    OnRouteSelectedListener mCallback;

    public interface OnRouteSelectedListener {
        public void onRouteSelected(int agencyId, String routeId, String displayRouteId);
    }

    @Override
    public void onItemClick(View view, int position) {

        // Hides the soft keyboard before handing control to the activity, which would otherwise
        // leave it open over the next screen.
        if (searchView != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }

        // The position refers to the filtered rows. setModels or animateTo keeps filteredModelList
        // in the adapter's order, so the same index picks the tapped route.
        mCallback.onRouteSelected(activeAgency, filteredModelList.get(position).getRouteID(),
                filteredModelList.get(position).getRouteDisplayId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeAgency = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_route_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        //add onitemclicklistener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));

        searchView = (SearchView) view.findViewById(R.id.route_search);
        searchView.setOnQueryTextListener(this);
        // Clearing focus keeps the keyboard from opening as soon as the screen appears.
        searchView.clearFocus();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnRouteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRouteSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bus_routes_menu, menu);
        MenuItem item = menu.findItem(R.id.bus_agency_spinner);
        // The spinner exists only after this menu is inflated, which is why onResume checks it for
        // null.
        spinner = (Spinner) MenuItemCompat.getActionView(item);


        List<CharSequence> agencyOptions = new ArrayList<>();
        // The string array is copied into a mutable list that the adapter can hold.
        for (CharSequence i : Arrays.asList(getResources().getStringArray(R.array.bus_agency_spinner_options)))
            agencyOptions.add(i);

        AgencySpinnerArrayAdapter arrayAdapter = new AgencySpinnerArrayAdapter(getContext(), R.layout.app_spinner_item, agencyOptions);

        arrayAdapter.setDropDownViewResource(R.layout.app_spinner_dropdown);
        spinner.setAdapter(arrayAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spinner.setPopupBackgroundResource(R.drawable.spinner_dropdown);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long l) {
                // The first callback only restores the saved choice. Loading and saving are left
                // to later callbacks.
                if (!spinnerInitialized) {
                    spinnerInitialized = true;
                    Log.i("BusRoutes Spinner", "spinnerInitialized");

                    int choice;
                    try {
                        SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
                        choice = prefs.getInt(CURRENT_AGENCY_SELECTION, 0);
                        activeAgency = choice;
                    } catch (Exception e) {
                        e.printStackTrace();
                        activeAgency = 0;
                    }
                    if (spinner != null) {
                        // Posting delays setSelection until the current callback returns. When the
                        // restored position differs, the spinner reports a new selection, which
                        // takes the else branch and loads that agency.
                        spinner.post(new Runnable() {
                            @Override
                            public void run() {
                                // Converts the agency id back to a spinner position: 2 gives
                                // position 1, and anything else gives position 0.
                                int spinnerChoice = 0;
                                switch (activeAgency) {
                                    case 0:
                                        spinnerChoice = 0;
                                        break;
                                    case 2:
                                        spinnerChoice = 1;
                                        break;
                                    default:
                                        spinnerChoice = 0;
                                }
                                spinner.setSelection(spinnerChoice);
                            }
                        });
                    }
                } else {
                    // Converts the spinner position to an agency id, for example position 1 gives
                    // 2, before it is saved.
                    final int choice;
                    switch (position) {
                        case 0:
                            choice = 0;
                            break;
                        case 1:
                            choice = 2;
                            break;
                        default:
                            choice = 0;
                    }
                    try {
                        // apply() writes in the background. The exception is caught so a missing
                        // context does not stop the load below.
                        getContext().getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE)
                                .edit()
                                .putInt(CURRENT_AGENCY_SELECTION, choice)
                                .apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.i("BusRoutes Spinner", "Oncreate: Setting choice to " + position);
                    // Each case sets activeAgency before loading, so the rows bound later are
                    // colored for the new agency. A position other than 0 or 1 loads nothing.
                    switch (position) {
                        case 0:
                            activeAgency = 0;
                            getNextBusRoutes(0);
                            break;
                        case 1:
                            activeAgency = 2;
                            getOBARoutes(2);
                            break;
                        default:
                    }
                }
                }

                @Override
                public void onNothingSelected (AdapterView < ? > parent){

                }
            }

        );
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextChange(String query) {
    // Always filters from the full routes list, not from the previous result, so deleting
    // characters brings rows back. animateTo then changes the on-screen rows step by step rather
    // than replacing them.
    filteredModelList = filter(routes, query);
    adapter.animateTo(filteredModelList);
    // Scrolls back to the top so the first match is visible after the list shrinks.
    recyclerView.scrollToPosition(0);
    return true;
}

    @Override
    public void onResume() {
        super.onResume();
        if (searchView != null){
            searchView.clearFocus();
        }
        // Reloads the saved agency on every resume, so returning to this screen refreshes the
        // routes for the last choice.
        SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        int choice = prefs.getInt(CURRENT_AGENCY_SELECTION, 0);
        activeAgency = choice;
        Log.i("BusRoutes Spinner", "Seeing choice set at " + prefs.getInt(CURRENT_AGENCY_SELECTION, -1));
        if (spinner != null) {
            // Brings the spinner display in line with the saved agency when the menu already
            // exists.
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    int spinnerChoice = 0;
                    switch (activeAgency) {
                        case 0:
                            spinnerChoice = 0;
                            break;
                        case 2:
                            spinnerChoice = 1;
                            break;
                        default:
                            spinnerChoice = 0;
                    }
                    spinner.setSelection(spinnerChoice);
                }
            });
        }
        int savedAgency = prefs.getInt(CURRENT_AGENCY_SELECTION, 0);
        // An unrecognised saved value falls back to loading agency 0's routes.
        switch (savedAgency) {
            case 0:
                activeAgency = 0;
                getNextBusRoutes(0);
                break;
            case 2:
                activeAgency = 2;
                getOBARoutes(2);
                break;
            default:
                getNextBusRoutes(0);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers the options menu so onCreateOptionsMenu runs and creates the agency spinner.
        setHasOptionsMenu(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //create list and adapter
        routes = new ArrayList<>();
        // The adapter keeps its own copy of the list, so later data reaches it only through
        // setModels or animateTo.
        adapter = new BusRouteAdapter(getActivity(), routes);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every keystroke, so submitting does nothing extra and
        // returns false.
        return false;
    }

    private void getOBARoutes(int agencyId) {
        if (searchView != null) {
            // Clears the old search text so the new agency's list starts unfiltered.
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        GsonRequest<RoutesForAgencyResponse> gsonRequest = new GsonRequest<RoutesForAgencyResponse>(
                "https://oba.transitapi.example/api/where/routes-for-agency/3.json?key=YOUR_OBA_API_KEY&cache=20180301",
                RoutesForAgencyResponse.class,
                null,
                new Response.Listener<RoutesForAgencyResponse>() {
                    @Override
                    public void onResponse(RoutesForAgencyResponse response) {
                        // The list is cleared in place because filteredModelList may point to the
                        // same object.
                        routes.clear();
                        // An empty or missing payload still takes the else branch, which pushes
                        // the cleared list so the previous agency's routes disappear.
                        if (response != null && response.getData() != null && response.getData().getList() != null && !response.getData().getList().isEmpty()) {

                            Log.i("BusRoutes", "Routelist has " + response.getData().getList().size());
                            for (com.elsarel.android.sanfran.model.oba.Route obaRoute : response.getData().getList()) {
                                // Long name, id and short name are copied into the common Route
                                // model used by both feeds.
                                Route r = new Route();
                                r.setName(obaRoute.getLongName());
                                r.setRouteID(obaRoute.getId());
                                r.setRouteDisplayId(obaRoute.getShortName());
                                routes.add(r);
                            }
                            // Sorts by route id as a string, so the order is lexical: "10" comes
                            // before "9".
                            Collections.sort(routes, new BusRouteComparator());

                            // Without a filter the on-screen rows are the full list, so taps index
                            // routes directly.
                            filteredModelList = routes;
                            adapter.setModels(routes);
                            adapter.notifyDataSetChanged();
                                if(searchView != null){
                                    searchView.clearFocus();
                                }

                        } else {
                            Log.i("BusRoutes", "Routelist is empty");
                            filteredModelList = routes;
                            adapter.setModels(routes);
                            adapter.notifyDataSetChanged();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(this.getClass().getSimpleName(), error.toString());
                    }
                }) {
            @Override
            protected Response<RoutesForAgencyResponse> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body with the platform default charset before Gson parses it.
                String json = new String(response.data);
                return Response.success(gson.fromJson(json, RoutesForAgencyResponse.class), HttpHeaderParser.parseIgnoreCacheHeaders(response, 10080, 1209600));

            }
        };
        // The fragment is the tag, so onStop's cancelAll(this) also drops this request, and so
        // does the other agency's request, lest its late answer fill this agency's list.
        gsonRequest.setTag(this);
        requestQueue.cancelAll(this);
        requestQueue.add(gsonRequest);


    }

    private void getNextBusRoutes(int agencyId) {
        String agency = "";
        if (searchView != null) {
            searchView.setQuery("", false);
        }

        // Converts the agency id into the feed's agency query parameter. Ids other than 0 and 2
        // leave it as an empty string.
        switch (agencyId) {
            case 0:
                agency = "sf-muni";
                break;
            case 2:
                agency = "actransit";
                break;
        }
        RequestQueue requestQueue = MyVolley.getRequestQueue();

        String getRouteListUrl = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeList&a=" + agency;

        SimpleXmlRequest<NextBusRoutesListBody> routeListRequest = new SimpleXmlRequest<NextBusRoutesListBody>(Request.Method.GET, getRouteListUrl,
                NextBusRoutesListBody.class, new Response.Listener<NextBusRoutesListBody>() {
            @Override
            public void onResponse(NextBusRoutesListBody response) {

                // The whole list is rebuilt from the response. Unlike the JSON path, the routes
                // keep the feed's order and are not sorted.
                routes.clear();
                // The route's tag serves as both its id and its display id, and its title becomes
                // the name.
                for (NextBusRoute xmlRoute : response.getRoutes()) {
                    Route r = new Route();
                    r.setName(xmlRoute.getTitle());
                    r.setRouteID(xmlRoute.getTag());
                    r.setRouteDisplayId(xmlRoute.getTag());
                    routes.add(r);
                }

                filteredModelList = routes;
                adapter.setModels(routes);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(this.getClass().getSimpleName(), error.toString());
            }
        }) {
            @Override
            protected Response<NextBusRoutesListBody> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the body with the charset named in the response headers before the
                    // XML serializer reads it.
                    String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(serializer.read(new NextBusRoutesListBody(), xml), HttpHeaderParser.parseIgnoreCacheHeaders(response, 10080, 1209600));
                } catch (UnsupportedEncodingException e) {
                    // Parse failures become Volley errors, so they reach the error listener, which
                    // only logs them.
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new VolleyError(e.getMessage()));
                }
            }
        };
        routeListRequest.setTag(this);
        requestQueue.cancelAll(this);
        requestQueue.add(routeListRequest);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any route request still pending once the fragment is no longer visible.
        MyVolley.getRequestQueue().cancelAll(this);
    }

    /**
     * Keeps routes whose name or route id contains the query, ignoring case. An empty query
     * matches every route, and each route is added at most once. For example, "12" keeps a route
     * with id "12X" even when its name has no "12".
     */
    private List<Route> filter(List<Route> models, String query) {
        query = query.toLowerCase();
        final List<Route> filteredModelList = new ArrayList<>();
        for (Route model : models) {
            final String nameText = model.getName().toLowerCase();
            String routeIdText = model.getRouteID().toLowerCase();
            if (nameText.contains(query)) {
                filteredModelList.add(model);
            } else if (routeIdText.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Keeps a private copy of the route list. animateTo edits that copy one item at a time and
     * sends matching notifications, which lets RecyclerView animate each change.
     */
    public class BusRouteAdapter extends RecyclerView.Adapter<BusRouteViewHolder> {
        private List<Route> routes;
        private final LayoutInflater mInflater;

        public BusRouteAdapter(Context context, List<Route> routes) {
            this.mInflater = LayoutInflater.from(context);
            this.routes = new ArrayList<>(routes);
        }

        @Override
        public BusRouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_item_route, parent, false);
            return new BusRouteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BusRouteViewHolder holder, int position) {
            holder.bind(routes.get(position));
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        public void setModels(List<Route> models) {
            // Does not notify the RecyclerView itself, so callers must follow it with
            // notifyDataSetChanged.
            this.routes = new ArrayList<>(models);
        }

        public Route removeItem(int position) {
            final Route model = routes.remove(position);
            notifyItemRemoved(position);
            return model;
        }

        public void addItem(int position, Route model) {
            routes.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final Route model = routes.remove(fromPosition);
            routes.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * The order matters: removals, then additions, then moves. For example, going from [A,B,C]
         * to [C,A] removes B to give [A,C], adds nothing, then moves A from 0 to 1 to give [C,A].
         */
        public void animateTo(List<Route> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<Route> newModels) {
            // Walks backwards so each removal does not shift the indices still to be visited.
            for (int i = routes.size() - 1; i >= 0; i--) {
                final Route model = routes.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<Route> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final Route model = newModels.get(i);
                // Membership is checked with Route's equals. A new model is inserted at its target
                // index, which is valid because removals have already left only shared items ahead
                // of it.
                if (!routes.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<Route> newModels) {
            // Compares each target position with the model's current index and moves it only when
            // they differ.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final Route model = newModels.get(toPosition);
                final int fromPosition = routes.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }
    }

    public class BusRouteViewHolder extends RecyclerView.ViewHolder {
        TextView textViewItem;
        TextView textViewRouteId;

        public BusRouteViewHolder(View itemView) {
            super(itemView);
            textViewRouteId = (TextView) itemView.findViewById(R.id.itemRouteId);
            textViewItem = (TextView) itemView.findViewById(R.id.itemName);
        }

        public void bind(Route route) {
            // Shows the part of the name after the first '-'. For "5-Main" the row shows "Main". A
            // name without '-' gives indexOf -1, so the whole name is shown.
            String routeDisp = route.getName().substring(route.getName().indexOf("-") + 1);
            textViewItem.setText(routeDisp);
            textViewRouteId.setText(route.getRouteDisplayId());
            try {
                // mutate() keeps the color change from reaching other views that share the
                // drawable. The catch covers a background that is not a GradientDrawable.
                GradientDrawable background = (GradientDrawable) textViewRouteId.getBackground().mutate();
                background.setColor(getResources().getColor(Display.getColorForBusAgency(getContext(), activeAgency)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public class BusRouteComparator implements Comparator<Route> {
        @Override
        public int compare(Route o1, Route o2) {
            // Plain String comparison of route ids, case-sensitive and lexical.
            return o1.getRouteID().compareTo(o2.getRouteID());
        }
    }

    /**
     * Draws the spinner's selected item and each drop-down row with the same agency-colored
     * layout.
     */
    private class AgencySpinnerArrayAdapter extends ArrayAdapter<CharSequence> {
        private Context context;
        private List<CharSequence> objects;

        public AgencySpinnerArrayAdapter(Context context, int textViewResourceId, List<CharSequence> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.objects = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        // Builds a row for both the selected view and the drop-down list
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            int agencyId;

            // Uses the same position-to-agency mapping as the selection listener, so each row is
            // colored for the agency that selecting it would load.
            switch (position) {
                case 0:
                    agencyId = 0;
                    break;
                case 1:
                    agencyId = 2;
                    break;
                default:
                    agencyId = 0;
            }

            // Inflating the layout for the custom Spinner
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on every call, so every row is built with the drop-down
            // layout.
            View layout = inflater.inflate(R.layout.app_spinner_dropdown, parent, false);

            // Declaring and Typecasting the textview in the inflated layout
            TextView tvAgencyName = (TextView) layout.findViewById(R.id.ageny_name);


            tvAgencyName.setText(objects.get(position));

            // Mutating first gives each row its own copy of the drawable before it is tinted with
            // the agency's color.
            GradientDrawable background = (GradientDrawable) tvAgencyName.getBackground().mutate();
            background.setColor(getResources().getColor(Display.getColorForBusAgency(getContext(), agencyId)));

            tvAgencyName.setTextColor(getResources().getColor(Display.getTextColorForBusAgency(getContext(), agencyId)));

            return layout;
        }
    }
}

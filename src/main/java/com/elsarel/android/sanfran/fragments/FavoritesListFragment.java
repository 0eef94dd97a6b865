/*
 * Lists the user's favorite stops in a plain list, showing bus stops with their id and rail
 * stations with a row of colored line dots. onCreateView copies the favorites from the database
 * into the fragment's own stops list, which FavoritesAdapter reads by position, and a tap reports
 * the stop or station to the host through OnStopSelectedListener. A long press records the row and
 * opens a contextual action mode whose discard item deletes that favorite from the database and
 * the list. Deletion therefore acts on the position saved at long-press time.
 */
package com.elsarel.android.sanfran.fragments;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elsarel.android.sanfran.MainActivity;
import com.elsarel.android.sanfran.R;
import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.model.Favorite;
import com.elsarel.android.sanfran.model.Stop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesListFragment extends ListFragment {
    /**
     * The list of stops
     */
    private List<Stop> stops = new ArrayList<>();
    /**
     * database holding the user's favorite stops
     */
    private DatabaseHelper db;
    /**
     * Adapter reference to the adapter that will provide the stops list
     */
    private FavoritesAdapter adapter;
    /**
     * string to display if the list is empty
     */
    private static final CharSequence NO_DATA_FOUND = "No favorites found";

    /**
     * Set in onAttach and used by onListItemClick to report the chosen stop or station.
     */
    OnStopSelectedListener mCallback;
    /**
     * Row position saved on long press, read by deleteFavorite when discard is chosen.
     */
    private int itemLongClicked;
    // ContextualMenu reference
    private ActionMode mActionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        db = new DatabaseHelper(getActivity());

        // Reloaded each time the view is created. Clearing first keeps a recreated view from
        // listing every favorite twice.
        List<Favorite> favorites = db.getAllFavorites();
        // clear out list
        stops.clear();
        for (Favorite favorite : favorites) {
            // Each Favorite becomes a Stop holding the provider id as the stop id, plus its name,
            // coordinates, type and route list.
            Stop stop = new Stop();
            stop.setId(favorite.getProviderId());
            stop.setName(favorite.getProviderName());
            stop.setLatitude(favorite.getLatitude());
            stop.setLongitude(favorite.getLongitude());
            stop.setType(favorite.getType());
            stop.setRouteList(favorite.getRouteList());
            stops.add(stop);
        }

        adapter = new FavoritesAdapter();
        setListAdapter(adapter);
        // The list view itself is ListFragment's default one; only the adapter is supplied here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after super.onResume, when the list view exists. The text shows when the
        // database holds no favorites.
        setEmptyText(NO_DATA_FOUND);
        // The listener is set again on every resume, replacing the previous one.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // While an action mode is open, a further long press is not consumed, so only one
                // row at a time is chosen for deletion.
                if (mActionMode != null) {
                    return false;
                }
                // record line item in list
                itemLongClicked = position;
                // Start the CAB using the ActionMode.Callback defined below
                MainActivity mainActivity = (MainActivity) getActivity();
                // The cast requires the host to be MainActivity, whose support action mode shows
                // the contextual menu built by mActionModeCallback.
                mActionMode = mainActivity.startSupportActionMode(mActionModeCallback);
                view.setSelected(true);

                return true;
            }
        });
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu item
            MenuInflater inflater = mode.getMenuInflater();
            // The menu comes from favorites_context_menu, and only its action_discard item is
            // handled below.
            inflater.inflate(R.menu.favorites_context_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_discard:
                    deleteFavorite();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference lets the next long press start a new action mode.
            mActionMode = null;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that doesn't implement the interface fails here with a ClassCastException
            // naming it.
            mCallback = (OnStopSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStopSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Method called when an item in the list is clicked.  Notifies the
     * activity of the selected bus stop or train station.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Call the container Activity through the interface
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

    /* Remove the selected item from the ListView */
    private void deleteFavorite() {
        // The id is read before the row is removed, because removal shifts later rows down. The
        // database delete uses that id, and then the adapter is told to redraw without the row.
        Log.i("Favorites", stops.get(itemLongClicked).getId());
        db.deleteFavoriteByStopId(stops.get(itemLongClicked).getId());
        stops.remove(itemLongClicked);
        adapter.notifyDataSetChanged();
    }

    private class FavoritesAdapter extends BaseAdapter {
        /**
         * Returns the number of {@link com.elsarel.android.sanfran.model.Stop}s from the array list
         *
         * @return number of stops in the array list
         */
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
            return stops.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout depends on the type: null or BUS gets the stop layout with the id
            // shown as #id, and RAIL gets the station layout with line dots. A new row is inflated
            // on each call, and its holder is stored as the view's tag.
            if (getItem(position).getType() == null || getItem(position).getType().equalsIgnoreCase("BUS")) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_stop, parent, false);

                BusStopViewHolder viewHolder = new BusStopViewHolder();
                viewHolder.textViewItem = (TextView) convertView.findViewById(R.id.itemName);
                viewHolder.textViewStopId = (TextView) convertView.findViewById(R.id.itemSub);
                convertView.setTag(viewHolder);

                viewHolder.textViewItem.setText(getItem(position).getName());
                viewHolder.textViewStopId.setText("#" + getItem(position).getId());

            } else if (getItem(position).getType().equalsIgnoreCase("RAIL")) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_train_station, parent, false);

                TrainStationViewHolder viewHolder = new TrainStationViewHolder();
                viewHolder.textViewItem = (TextView) convertView.findViewById(R.id.itemName);
                viewHolder.line_color_0 = convertView.findViewById(R.id.line_color_0);
                viewHolder.line_color_1 = convertView.findViewById(R.id.line_color_1);
                viewHolder.line_color_2 = convertView.findViewById(R.id.line_color_2);
                viewHolder.line_color_3 = convertView.findViewById(R.id.line_color_3);
                viewHolder.line_color_4 = convertView.findViewById(R.id.line_color_4);
                viewHolder.line_color_5 = convertView.findViewById(R.id.line_color_5);

                convertView.setTag(viewHolder);

                // split the route list into single-letter line codes
                List<String> routes = new ArrayList<>();
                // The route list is read as one character per line and sorted alphabetically. A
                // null list leaves no dots. For example, RGY and YRG both give G, R, Y.
                if (getItem(position).getRouteList() != null) {
                    int i = 0;
                    while (i < getItem(position).getRouteList().length()) {
                        routes.add(String.valueOf(getItem(position).getRouteList().charAt(i)));
                        i++;
                    }
                    Collections.sort(routes);
                }

                viewHolder.textViewItem.setText(getItem(position).getName());
                // All six dots start hidden, so only dots for recognized lines appear.
                viewHolder.line_color_0.setVisibility(View.GONE);
                viewHolder.line_color_1.setVisibility(View.GONE);
                viewHolder.line_color_2.setVisibility(View.GONE);
                viewHolder.line_color_3.setVisibility(View.GONE);
                viewHolder.line_color_4.setVisibility(View.GONE);
                viewHolder.line_color_5.setVisibility(View.GONE);

                // i advances for every character, recognized or not, so a letter without a color
                // still uses a slot and leaves it hidden. For example, B, X, Y colors slot 0 blue,
                // leaves slot 1 hidden and colors slot 2 yellow. Characters past the sixth are
                // ignored.
                int i = 0;
                for (String route : routes) {
                    Integer color = null;
                    if (route.equalsIgnoreCase("R")) {
                        color = R.color.red;
                    } else if (route.equalsIgnoreCase("B")) {
                        color = R.color.blue;
                    } else if (route.equalsIgnoreCase("G")) {
                        color = R.color.green;
                    } else if (route.equalsIgnoreCase("N")) {
                        color = R.color.brown;
                    } else if (route.equalsIgnoreCase("O")) {
                        color = R.color.orange;
                    } else if (route.equalsIgnoreCase("Y")) {
                        color = R.color.yellow;
                    }
                    if (color != null) {
                        if (i == 0) {
                            viewHolder.line_color_0.setVisibility(View.VISIBLE);
                            // mutate gives this view its own drawable state, so setting its color
                            // does not change other views that share the same background drawable.
                            GradientDrawable bgShape = (GradientDrawable) viewHolder.line_color_0.getBackground().mutate();
                            bgShape.setColor(getResources().getColor(color));
                        } else if (i == 1) {
                            viewHolder.line_color_1.setVisibility(View.VISIBLE);
                            GradientDrawable bgShape = (GradientDrawable) viewHolder.line_color_1.getBackground().mutate();
                            bgShape.setColor(getResources().getColor(color));
                        } else if (i == 2) {
                            viewHolder.line_color_2.setVisibility(View.VISIBLE);
                            GradientDrawable bgShape = (GradientDrawable) viewHolder.line_color_2.getBackground().mutate();
                            bgShape.setColor(getResources().getColor(color));
                        } else if (i == 3) {
                            viewHolder.line_color_3.setVisibility(View.VISIBLE);
                            GradientDrawable bgShape = (GradientDrawable) viewHolder.line_color_3.getBackground().mutate();
                            bgShape.setColor(getResources().getColor(color));
                        } else if (i == 4) {
                            viewHolder.line_color_4.setVisibility(View.VISIBLE);
                            GradientDrawable bgShape = (GradientDrawable) viewHolder.line_color_4.getBackground().mutate();
                            bgShape.setColor(getResources().getColor(color));
                        } else if (i == 5) {
                            viewHolder.line_color_5.setVisibility(View.VISIBLE);
                            GradientDrawable bgShape = (GradientDrawable) viewHolder.line_color_5.getBackground().mutate();
                            bgShape.setColor(getResources().getColor(color));
                        }
                    }
                    i++;
                }
            }

            return convertView;
        }
    }

    // View lookup cache
    static class BusStopViewHolder {
        TextView textViewItem;
        TextView textViewStopId;
    }

    // View lookup cache
    static class TrainStationViewHolder {
        TextView textViewItem;
        View line_color_0;
        View line_color_1;
        View line_color_2;
        View line_color_3;
        View line_color_4;
        View line_color_5;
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

/*
 * Shows the saved favorites as a reorderable list of bus stops and rail stations, stored through
 * DatabaseHelper. onCreateView loads the favorites, copies each into a Stop in the shared static
 * stops list, renumbers and saves their sort orders, then wires the adapter and an
 * ItemTouchHelper. Dragging a row's handle swaps two positions in both stops and favorites and
 * rewrites the sort orders. A long click opens a contextual action mode whose discard item deletes
 * that row from the database and both lists. Row taps go to the host activity through the static
 * OnStopSelectedListener set in onAttach.
 */
package com.elsarel.android.sanfran.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsarel.android.sanfran.MainActivity;
import com.elsarel.android.sanfran.R;
import com.elsarel.android.sanfran.adapters.ItemTouchHelperAdapter;
import com.elsarel.android.sanfran.adapters.ItemTouchHelperViewHolder;
import com.elsarel.android.sanfran.adapters.OnStartDragListener;
import com.elsarel.android.sanfran.adapters.SimpleItemTouchHelperCallback;
import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.model.Favorite;
import com.elsarel.android.sanfran.model.Stop;
import com.elsarel.android.sanfran.util.Display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Implements OnStartDragListener so the adapter can hand a touched row to this fragment's
 * ItemTouchHelper.
 */
public class FavoritesRecyclerViewFragment extends android.support.v4.app.Fragment implements OnStartDragListener {
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView.Adapter adapter;
	/**
	 * Static, so the static view holders can read rows in onClick. The adapter is given this same
	 * list instance, so clearing and refilling it in onCreateView changes what the adapter shows.
	 * It is shared by every instance of this fragment.
	 */
	private static List<Stop> stops = new ArrayList<Stop>(); 
	/**
	 * Must stay in the same order as stops: index i of both lists describes the same favorite,
	 * because reordering and deleting act on positions in both lists.
	 */
	List<Favorite> favorites;
	private DatabaseHelper db;
	private ActionMode mActionMode;
	/**
	 * Adapter position of the row whose long click opened the action mode; deleteFavorite reads
	 * it.
	 */
	private int itemLongClicked;
	/**
	 * View type values returned by getItemViewType and switched on in onCreateViewHolder.
	 */
	private final int TYPE_BUS_STOP = 0;
	private final int TYPE_RAIL_STATION = 1;
	private ItemTouchHelper mItemTouchHelper;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
 
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_view_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        
        // Kept in db so later reorders and deletes write through the same helper.
        db = new DatabaseHelper(getActivity());
        favorites = db.getAllFavorites();
        int index = 0;
        
        // Cleared first because the static list outlives the previous view; without this, a second
        // onCreateView would append every favorite again.
        stops.clear();
        for (Favorite favorite : favorites) {
        	Stop s = new Stop();
        	s.setId(favorite.getProviderId());
        	s.setStopNumber(favorite.getDisplayStopNumber());
        	s.setName(favorite.getProviderName());
        	s.setLatitude(favorite.getLatitude());
        	s.setLongitude(favorite.getLongitude());
        	s.setType(favorite.getType());
        	s.setRouteList(favorite.getRouteList());
        	s.setAgencyId(favorite.getAgencyId());
        	
        	stops.add(s);
        	// Sort orders are rewritten as 1..n in the loaded order, so three favorites become 1,
        	// 2, 3 and any gaps are closed.
        	index += 1;
        	favorite.setSortOrder(index);
        	db.updateFavorite(favorite);
        }
        
        adapter = new FavoritesAdapter(stops, this);
        recyclerView.setAdapter(adapter);
        
        // The callback receives the adapter as an ItemTouchHelperAdapter, whose onItemMove
        // performs the swap and the save.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter)adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        return rootView;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	// adapter is null until onCreateView has run; otherwise every row is rebound from the
    	// current stops list.
    	if(adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    	super.onResume();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The host must implement OnStopSelectedListener. It is kept in the static mCallback that
    	// both view holders' onClick methods use.
    	try {
            mCallback = (OnStopSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStopSelectedListener");
        }
    }
    
    public static class BusStopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
    	public View v;
    	public TextView textViewItem;
    	public TextView textViewStopId;
    	public TextView agencyTag;
    	public ImageView handleView;

        public BusStopViewHolder(View v) {
            super(v);
            this.v = v;
            textViewItem = (TextView) v.findViewById(R.id.itemName);
            textViewStopId = (TextView) v.findViewById(R.id.itemSub);
            agencyTag = (TextView) v.findViewById(R.id.itemAgency);
            handleView = (ImageView) v.findViewById(R.id.drag_handle);
            v.setOnClickListener(this);
        }
        
		@Override
		public void onClick(View v) {
			// Position of this holder in the adapter, used to find the same row in the static
			// stops list.
			int position = getPosition();
			
			// The second argument is always passed as null, and the agency id is passed as the
			// third.
			mCallback.onStopSelected(stops.get(position), null, stops.get(position).getAgencyId());
		}
		
		@Override
		public void onItemSelected() {
		}
		
		@Override
		public void onItemClear() {
		}
    }
    
    public static class RailStationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
    	public View v;
    	public TextView textViewItem;
    	public TextView agencyTag;
    	public View line_color_0;
    	public View line_color_1;
    	public View line_color_2;
    	public View line_color_3;
    	public View line_color_4;
    	public ImageView handleView;
    	
    	public RailStationViewHolder(View v) {
            super(v);
            this.v = v;
            textViewItem = (TextView) v.findViewById(R.id.itemName);
            agencyTag = (TextView) v.findViewById(R.id.itemAgency);
            line_color_0 = v.findViewById(R.id.line_color_0);
            line_color_1 = v.findViewById(R.id.line_color_1);
            line_color_2 = v.findViewById(R.id.line_color_2);
            line_color_3 = v.findViewById(R.id.line_color_3);
            line_color_4 = v.findViewById(R.id.line_color_4);
            handleView = (ImageView) v.findViewById(R.id.drag_handle);
            v.setOnClickListener(this);
        }
        
		@Override
		public void onClick(View v) {
			int position = getPosition();
			
			// Passes the station's id, name and coordinates, null for the image URL, and the raw
			// comma-separated route list.
			mCallback.onStationSelected(stops.get(position).getId(), stops.get(position).getName(),
					stops.get(position).getLatitude(), stops.get(position).getLongitude(), 
					null, stops.get(position).getRouteList());
		}
		
		@Override
		public void onItemSelected() {
		}
		
		@Override
		public void onItemClear() {
		}
    }
 
    public interface OnStopSelectedListener {
        public void onStopSelected(Stop stop, String placeholder, Integer agencyIndex);
        public void onStationSelected(String id, String name, double latitude, double longitude, String imageUrl, String routeList);
    }
    
    /**
     * Static so the static holder classes can reach it; onAttach assigns it.
     */
    static OnStopSelectedListener mCallback;
    
    private class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    	/**
    	 * Replaced in the constructor by the fragment's static list, so both names refer to one
    	 * list.
    	 */
    	private List<Stop> stops = new ArrayList<Stop>();
    	private OnStartDragListener mDragStartListener;
    	
    	public FavoritesAdapter(List<Stop> stops, OnStartDragListener dragStartListener) {
    		this.stops = stops;
    		mDragStartListener = dragStartListener;
    	}

		@Override
		public int getItemCount() {
			return stops.size();
		}

		@Override
		public int getItemViewType(int position) {
			// A null type and any type other than RAIL map to the bus layout.
			if(stops.get(position).getType() == null || stops.get(position).getType().equalsIgnoreCase("BUS")) {
				return TYPE_BUS_STOP;
			} else if(stops.get(position).getType().equalsIgnoreCase("RAIL")){
				return TYPE_RAIL_STATION; 
			} else  { return TYPE_BUS_STOP; }
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
			View v;
            switch (viewType) {
            case TYPE_BUS_STOP:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_stop, parent, false);
                return new BusStopViewHolder(v);
            case TYPE_RAIL_STATION:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_favorite_train_station, parent, false);
                return new RailStationViewHolder(v);
            default:
            	v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_stop, parent, false);
            	return new BusStopViewHolder(v);
            }
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder,
				final int position) {
			// Uses the same rule as getItemViewType, since "RAIL".equalsIgnoreCase treats a null
			// type as bus. The cast below therefore matches the holder that onCreateViewHolder
			// created for this view type.
			if (!"RAIL".equalsIgnoreCase(stops.get(position).getType())) {
				final BusStopViewHolder h = (BusStopViewHolder) holder;
				
				// Pads hyphens, lowercases, then capitalizes each word, so "CASTRO-MARKET" is
				// shown as "Castro - Market".
				h.textViewItem.setText(WordUtils.capitalizeFully(stops.get(position).getName().replaceAll("-", " - ").toLowerCase()));
				// Falls back to the stop id when the stop has no display stop number.
				h.textViewStopId.setText(String.format(getResources().getString(R.string.bus_stop_with_hash_sign), 
						stops.get(position).getStopNumber() == null ? stops.get(position).getId() : stops.get(position).getStopNumber()));
				h.agencyTag.setVisibility(View.VISIBLE);
				((GradientDrawable)h.agencyTag.getBackground().mutate()).setColor(
						                                        getResources().getColor(Display.getColorForBusAgency(getContext(), 
						                                        		stops.get(position).getAgencyId())));
				
				String agencyName = "";
				// Only agency ids 0 and 2 get a label and make the stop number visible. Any other
				// id shows an empty tag, and the stop number keeps its layout or recycled
				// visibility.
				if(stops.get(position).getAgencyId() == 0) {
					agencyName = "MUNI";
					h.textViewStopId.setVisibility(View.VISIBLE);
				} else if(stops.get(position).getAgencyId() == 2) {
					agencyName = "AC TRANSIT";
					h.textViewStopId.setVisibility(View.VISIBLE);
				}
				h.agencyTag.setText(agencyName);
				h.agencyTag.setTextColor(getResources().getColor(Display.getTextColorForBusAgency(getContext(), stops.get(position).getAgencyId())));

				h.handleView.setVisibility(View.VISIBLE);
				// mutate() gives this row its own drawable state, so the color filter does not
				// spread to other rows that share the drawable.
				h.handleView.getDrawable().mutate().setColorFilter(
						getResources().getColor(R.color.secondaryText),
						PorterDuff.Mode.MULTIPLY);
				
				h.handleView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The drag starts as soon as a finger touches the handle. Returning false
						// leaves the touch event unconsumed.
						if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
							mDragStartListener.onStartDrag(holder);
						}
						return false;
					}
				});
				
				
				// position is read when the long click happens, since a drag moves rows without
				// binding them again.
				h.v.setOnLongClickListener(new View.OnLongClickListener() {
				
					@Override
					public boolean onLongClick(View v) {
						startActionMode(holder.getAdapterPosition());
						return true;
					}
				});
				
			} else if(stops.get(position).getType().equalsIgnoreCase("RAIL")) {
				RailStationViewHolder h = (RailStationViewHolder) holder;
				
				List<String> routes = new ArrayList<String>();
				
				if(stops.get(position).getRouteList() != null) {
					// The regex also trims spaces around commas, so "R, B ,Y" becomes ["R", "B",
					// "Y"]. With a null route list, routes stays empty and no color bars appear.
					routes = Arrays.asList(stops.get(position).getRouteList().split("\\s*,\\s*"));
				}
				
				h.textViewItem.setText(WordUtils.capitalizeFully(stops.get(position).getName().replaceAll("-", " - ").toLowerCase()));

				h.handleView.getDrawable().mutate().setColorFilter(
						getResources().getColor(R.color.secondaryText),
						PorterDuff.Mode.MULTIPLY);
				
				h.handleView.setVisibility(View.VISIBLE);
				h.handleView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
							mDragStartListener.onStartDrag(holder);
						}
						return false;
					}
				});
				
				((GradientDrawable)h.agencyTag.getBackground().mutate()).setColor(
						                                        getResources().getColor(Display.getColorForBusAgency(getContext(), 
						                                        		1)));
				// i counts every route code, recognised or not, and picks which of the five color
				// bars the code fills.
				int i = 0;
				// All bars are hidden first because holders are recycled and may still show a
				// previous station's colors.
				h.line_color_0.setVisibility(View.GONE);
				h.line_color_1.setVisibility(View.GONE);
				h.line_color_2.setVisibility(View.GONE);
				h.line_color_3.setVisibility(View.GONE);
				h.line_color_4.setVisibility(View.GONE);
				for(String color : routes) {
					Integer colorId = null;
					
					if(color.equalsIgnoreCase("R")) {
						colorId = R.color.red;
					} else if(color.equalsIgnoreCase("B")) {
						colorId = R.color.blue;
					} else if(color.equalsIgnoreCase("G")) {
						colorId = R.color.green;
					} else if(color.equalsIgnoreCase("N")) {
						colorId = R.color.brown;
					} else if(color.equalsIgnoreCase("O")) {
						colorId = R.color.orange;
					} else if(color.equalsIgnoreCase("Y")) {
						colorId = R.color.yellow;
					}
					
					if(colorId != null) {
						if(i == 0) {
							h.line_color_0.setVisibility(View.VISIBLE);
							((GradientDrawable)h.line_color_0.getBackground().mutate()).setColor(getResources().getColor(colorId));
						} else if(i == 1) {
							h.line_color_1.setVisibility(View.VISIBLE);
							((GradientDrawable)h.line_color_1.getBackground().mutate()).setColor(getResources().getColor(colorId));
						} else if(i == 2) {
							h.line_color_2.setVisibility(View.VISIBLE);
							((GradientDrawable)h.line_color_2.getBackground().mutate()).setColor(getResources().getColor(colorId));
						} else if(i == 3) {
							h.line_color_3.setVisibility(View.VISIBLE);
							((GradientDrawable)h.line_color_3.getBackground().mutate()).setColor(getResources().getColor(colorId));
						} else if(i == 4) {
							h.line_color_4.setVisibility(View.VISIBLE);
							((GradientDrawable)h.line_color_4.getBackground().mutate()).setColor(getResources().getColor(colorId));
				        }
					}
					// i advances even for an unknown code, so "R,X,G" shows red in bar 0, leaves
					// bar 1 hidden, and shows green in bar 2. Codes after the fifth match no bar.
					i = i + 1;
				}
				
				h.v.setOnLongClickListener(new View.OnLongClickListener() {
				
					@Override
					public boolean onLongClick(View v) {
						startActionMode(holder.getAdapterPosition());
						return true;
					}
				});
			}
		}
		
		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			// Swaps the two rows in stops, the list both the adapter and the fragment hold.
			// reorderAndSaveFavorites then swaps the same positions in favorites so the two lists
			// stay aligned.
			Collections.swap(stops, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            reorderAndSaveFavorites(fromPosition, toPosition);
            return true;
		}
		
		@Override
		public void onItemDismiss(int position) {
		}
    }
    
    /**
     * Swaps the two positions in favorites and renumbers every favorite from 1. For [A, B, C],
     * moving 0 to 1 gives [B, A, C] with sort orders B=1, A=2, C=3.
     */
    public void reorderAndSaveFavorites(final int fromPosition, final int toPosition) {
    	//update the source list
    	Collections.swap(favorites, fromPosition, toPosition);
    	
    	//update the db
    	int index = 0;
    	for (Favorite favorite : favorites) {
    		index += 1;
    		favorite.setSortOrder(index);
    		// Every favorite is written on each move, not only the two that were swapped.
    		db.updateFavorite(favorite);
        }
    	
    }
    
    /**
     * Context menu for a long-clicked row. Its only handled action is discard, which deletes the
     * row at itemLongClicked.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.favorites_context_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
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
            // Clearing the field lets the next long click start a new action mode.
            mActionMode = null;
        }
    };
    
    private void startActionMode(int position) {
        // Only one action mode at a time: a long click while a mode is open is ignored and keeps
        // the first row's position.
        if (mActionMode != null) {
            return;
        }

        itemLongClicked = position;

        // The cast requires the host activity to be MainActivity.
        mActionMode = ((MainActivity)getActivity()).startSupportActionMode(mActionModeCallback);
    }
    
    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
    	mItemTouchHelper.startDrag(holder);
    }
    
    private void deleteFavorite() {
    	// Logs the id of the stop being deleted.
    	Log.i("Favorites", stops.get(itemLongClicked).getId());
    	// The database row is deleted by stop id, then the same index is removed from stops and
    	// favorites.
    	db.deleteFavoriteByStopId(stops.get(itemLongClicked).getId());
		stops.remove(itemLongClicked);
		// keep the favorites list aligned with the displayed stops
		if (favorites != null && itemLongClicked < favorites.size()) {
			favorites.remove(itemLongClicked);
		}
		// Rebinds all rows, so the remaining positions and long-click targets reflect the removal.
		adapter.notifyDataSetChanged();
    }	
}

/*
 * Shows live departure estimates for one rail station in a pull-to-refresh list, with an optional
 * native ad and a header of route color chips. On resume or swipe, makeWebRequest fetches the
 * station's estimate XML through Volley, the response listener flattens it into railPredictions,
 * and setFilteredRailPredictions keeps the chip the user picked, sorts by minutes, tries to splice
 * in the cached ad and hands a copy to RecyclerAdapter. The adapter puts a header row at position
 * 0, so list index i shows at position i + 1. Separately, onAttach starts a Remote Config fetch
 * whose result, together with the ad-free purchase flag, decides whether an ad is loaded. The
 * options menu adds or deletes this stop in the favorites database and then rebuilds itself.
 */
package com.elsarel.android.sanfran.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.elsarel.android.sanfran.listener.RecyclerItemClickListener;
import com.elsarel.android.sanfran.model.Favorite;
import com.elsarel.android.sanfran.model.RailPrediction;
import com.elsarel.android.sanfran.model.bart.BartETD;
import com.elsarel.android.sanfran.model.bart.BartEstimate;
import com.elsarel.android.sanfran.model.bart.BartPredictionsRoot;
import com.elsarel.android.sanfran.networkutil.xml.SimpleXmlRequest;
import com.elsarel.android.sanfran.util.CropImageView;
import com.elsarel.android.sanfran.util.Display;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TrainStationPredictionsRecyclerFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener, TextToSpeech.OnInitListener {

	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String STOP_ID = "STOP_ID";
	public static final String STOP_NAME = "STOP_NAME";
	public static final String ROUTE_ID = "ROUTE_ID";
	public static final String ROUTE_LIST = "ROUTE_LIST";
	/**
	 * Filled from string resources in every onCreate; being static, they hold whatever the most
	 * recently created instance of this fragment loaded.
	 */
	private static CharSequence FAVORITE_MADE_MESSAGE, FAVORITE_REMOVED_MESSAGE, LOADING_MESSAGE, NO_DATA_FOUND, ERROR_MESSAGE;
	public static final String EXTRA_STOP_ID = "EXTRA_STOP_ID";


	/**
	 * Every parsed estimate from the last response, typed Object so an ad object can sit among the
	 * predictions; cleared at the start of each response or error.
	 */
	private List<Object> railPredictions = new ArrayList<>();
	/**
	 * What the adapter is given: either the same list object as railPredictions when no route is
	 * selected, or a new list holding only the selected route's predictions.
	 */
	private List<Object> filteredRailPredictions = new ArrayList<>();

	private RecyclerAdapter adapter;
	public double latitude, longitude;
	/**
	 * Read from the arguments bundle in onCreate; stopId is sent as the origin station in the
	 * request and is also the key for the favorites lookup.
	 */
	public String stopId, stopName, routeList, extraStopId;
	private String routeId;
	private int screenWidth;
	private RecyclerView recyclerView;
	private DatabaseHelper db;
	private Favorite favorite;
	private MenuItem menuItemMakeFavorite;
	private MenuItem menuItemRemoveFavorite;
	/**
	 * Route color chosen by tapping a header chip; null means every route is shown. Compared
	 * case-insensitively with each prediction's route id.
	 */
	private String selectedRoute;
	/**
	 * Text waiting to be spoken; kept across recreation through onSaveInstanceState and dropped by
	 * initiateRefresh.
	 */
	private String queuedSpeech;
	private TextToSpeech tts;
	private boolean prefTTSEnabled = false;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set only by refreshNativeAdSetting; it stays false until the Remote Config fetch completes,
	 * so earlier calls to loadNativeAd do nothing.
	 */
	private boolean nativeAdsEnabled = false;
	/**
	 * The loaded ad is kept here and reinserted after each refresh instead of requesting a new
	 * one.
	 */
	private NativeAd nativeAd;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private FirebaseAnalytics mFirebaseAnalytics;
	private String TAG = "RailStopPredictions";
	

	/*
     * Called when the Fragment is created.  
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FAVORITE_MADE_MESSAGE = getResources().getString(R.string.stop_saved_to_favorites);
		FAVORITE_REMOVED_MESSAGE = getResources().getString(R.string.stop_removed_from_favorites);
		LOADING_MESSAGE = getResources().getString(R.string.loading);
		NO_DATA_FOUND = getResources().getString(R.string.no_data_found);
		ERROR_MESSAGE = getResources().getString(R.string.error_retrieving_data);

		//Get bundle data
		Bundle args = getArguments();
		// Arguments must be supplied when the fragment is created; a null bundle throws
		// NullPointerException on this line. A missing latitude or longitude reads as 0.0.
		stopId = args.getString(STOP_ID);
		stopName = args.getString(STOP_NAME);
		latitude = args.getDouble(LATITUDE);
		longitude = args.getDouble(LONGITUDE);
		routeList = args.getString(ROUTE_LIST);
		try {
			extraStopId = args.getString(EXTRA_STOP_ID);
			Log.i("TrainPrediction", "extraStopId: " + extraStopId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try {
            routeId = args.getString(ROUTE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
		try {
			routeId = args.getString(ROUTE_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Opened here so it exists before onCreateOptionsMenu looks up the favorite for this stop.
		db = new DatabaseHelper(getActivity());

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	}

	/**
	 * Ads are turned on only when the remote native_ads_enabled flag is true and the ad-free
	 * purchase flag is false. If the preference cannot be read, the code treats the user as
	 * ad-free, so a read failure turns ads off. loadNativeAd is called either way and does nothing
	 * when the result is false.
	 */
	private void refreshNativeAdSetting() {
        boolean adFree;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            adFree = sharedPreferences.getBoolean("AD_FREE_PURCHASED", false);
        } catch (Exception e) {
            e.printStackTrace();
            adFree = true;
        }

        // if ad free or ad enabled is off, don't download ads
        if (mFirebaseRemoteConfig.getBoolean("native_ads_enabled") && !adFree) {
            nativeAdsEnabled = true;
        } else {
            nativeAdsEnabled = false;
        }
        loadNativeAd();
    }

    /**
     * Runs from onAttach. Values from R.xml.remote_config_defaults apply until a fetched set is
     * activated, and fetch(3600) lets a cached result up to an hour old answer the call instead of
     * reaching the server.
     */
    private void checkNativeAdSettings() {
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Create default Remote Config settings
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);

        // Set default Remote Config parameters
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Fetch Remote Config data from server
        mFirebaseRemoteConfig.fetch(3600)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The listener is registered with the activity, so it is removed if the
                        // activity stops before the task finishes and then no ad decision is made
                        // for that attach.
                        if (task.isSuccessful()) {
                            Log.i("BusStopPredictions", "Remote Configure Fetch Successful ");
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        } else {
                            Log.i("BusStopPredictions", "Remote Configure Fetch Failed: " + task.getException().toString());
                        }
                        // Called on success and failure alike; after a failure the ad decision
                        // uses the defaults or any values activated earlier.
                        refreshNativeAdSetting();
                    }
                });

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.bus_predictions_fragment, container, false);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		// Row touches are passed to onItemClick, which has an empty body, so the only interactive
		// parts of the list are the header chips and the ad views.
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));

		//Instantiate item separator
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
				DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(
				ContextCompat.getDrawable(getContext(), R.drawable.divider_line));
		recyclerView.addItemDecoration(dividerItemDecoration);

		//Get screen width for header image
		DisplayMetrics metrics = new DisplayMetrics();
		// The full display width in pixels becomes the width of the street view image requested
		// for the header.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		setHasOptionsMenu(true);

		// Setup refresh listener which triggers new data loading
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		// A swipe clears queued speech and refetches; the spinner is stopped by the response or
		// error listener, not here.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initiateRefresh();
			}
		});

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//menu
		setHasOptionsMenu(true);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		//Setup list adapter
		railPredictions = new ArrayList<>();
		// Built over the still-empty filtered list, so only the header row shows until the first
		// response arrives; the line above also replaces railPredictions, discarding any list from
		// an earlier view.
		adapter = new RecyclerAdapter(getActivity(), filteredRailPredictions);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(View view, int position) {
	}

	/**
	 * Pending speech is cleared first so text queued for the old data is not spoken after new data
	 * arrives.
	 */
	private void initiateRefresh() {
		//Disable any current queued speech
		queuedSpeech = null;

		makeWebRequest();
	}

	private void makeWebRequest() {
		RequestQueue queue = MyVolley.getRequestQueue();

		// The request carries stopId as the orig parameter, so the response covers departures from
		// that one station.
		String url = "http://api.bart.gov/api/etd.aspx?cmd=etd&orig=" + stopId + "&key=YOUR_BART_API_KEY";
		Log.d(getClass().getSimpleName(), url);

        // Volley delivers both listeners on the main thread, which is why they can update the
        // adapter and the swipe layout directly.
        SimpleXmlRequest<BartPredictionsRoot> request = new SimpleXmlRequest<BartPredictionsRoot>(Request.Method.GET, url,
                BartPredictionsRoot.class, new Response.Listener<BartPredictionsRoot>() {

            @Override
            public void onResponse(BartPredictionsRoot response) {
                //Set the feed data
                railPredictions.clear();
                Log.i("TrainStationPredictions", response.toString());
                // A response with no station or no ETD list leaves railPredictions empty, which
                // shows just the header row.
                if (response.getStation() != null && response.getStation().getEtds() != null) {
                    for (BartETD etd : response.getStation().getEtds()) {
                        // Each destination can carry several estimates and each becomes its own
                        // row, so a destination with three estimates yields three RailPrediction
                        // entries with the same head sign.
                        for (BartEstimate estimate : etd.getEstimates()) {
                            RailPrediction model = new RailPrediction();
                            // The estimate's color becomes the route id, which both the header
                            // chips and the row color dot map to a color resource.
                            model.setRouteId(estimate.getColor());
                            // Values that do not parse as a number become 0 minutes, so those rows
                            // sort to the top of the list.
                            try {
                                model.setPredictionMins(Double.valueOf(estimate.getMinutes()));
                            } catch (NumberFormatException e) {
                                model.setPredictionMins(0d);
                            }
                            model.setHeadSign(etd.getDestination());
                            railPredictions.add(model);
                        }
                    }
                }
                // Filtering, sorting, ad insertion and the adapter update all happen inside this
                // call; the spinner stops only after the list is rebuilt.
                setFilteredRailPredictions();
                swipeRefreshLayout.setRefreshing(false);
                Collections.sort(new LinkedList());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Set the feed data
                railPredictions.clear();
                // An error empties the list instead of keeping old estimates, so predictions from
                // an earlier fetch are not left on screen after a failed one.
                setFilteredRailPredictions();
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            // Parse the XML body, ignoring the response's cache headers
            @Override
            protected Response<BartPredictionsRoot> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body bytes are decoded with the charset named in the response headers
                    // before the XML text is read.
                    String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // The request's serializer fills a fresh BartPredictionsRoot from the decoded
                    // text; that object is what the response listener receives.
                    return Response.success(serializer.read(new BartPredictionsRoot(), xml),
                            HttpHeaderParser.parseIgnoreCacheHeaders(response, 0L, 0L));
                } catch (UnsupportedEncodingException e) {
                    // Both failure branches return an error response, which Volley routes to the
                    // error listener above, clearing the list.
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    // Any other exception, including XML that does not match the model classes,
                    // becomes a VolleyError carrying only the message text.
                    return Response.error(new VolleyError(e.getMessage()));
                }
            }
        };
        // Tagging with the fragment lets the queue cancel all of this fragment's requests together
        // with cancelAll(this).
        request.setTag(this);
		queue.add(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		//Load settings
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The audio cue preference defaults to on; it is reread on every resume so a change made
		// in settings applies when the user returns.
		prefTTSEnabled = sharedPreferences.getBoolean("audio_cues", true);

		//Fetch data
		makeWebRequest();
	}

	@Override
	public void onDestroy() {
		// The engine is stopped and then shut down to release its service connection; the null
		// check covers a fragment where no engine was assigned.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the pending speech text is saved; predictions are fetched again in onResume rather
		// than restored.
		outState.putString("queuedSpeech", queuedSpeech);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Get back data from saved instance
		if (savedInstanceState != null) {
			// Restores text saved by onSaveInstanceState; a fresh start leaves queuedSpeech null,
			// so nothing is spoken until new text is queued.
			queuedSpeech = savedInstanceState.getString("queuedSpeech");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreate, so the Remote Config fetch is already under way while the
		// view is being built.
		checkNativeAdSettings();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		Log.i("Predictions", "onCreateOptionsMenu");
		inflater.inflate(R.menu.stop_menu, menu);
		// Relies on the order of R.menu.stop_menu: the first item adds the favorite and the second
		// removes it, and the branch below shows exactly one of them.
		menuItemMakeFavorite = menu.getItem(0);
		menuItemRemoveFavorite = menu.getItem(1);

		// The favorite is looked up by stopId each time the menu is built, so after
		// invalidateOptionsMenu the visible item matches the database again.
		favorite = db.getFavoriteByStopId(stopId);
		if (favorite != null) {
			Log.i("Predictions", "onCreateOptionsMenu:is favorite");
			menuItemMakeFavorite.setVisible(false);
			menuItemRemoveFavorite.setVisible(true);
		} else {
			Log.i("Predictions", "onCreateOptionsMenu:is not favorite");
			menuItemMakeFavorite.setVisible(true);
			menuItemRemoveFavorite.setVisible(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_make_favorite) {
			Favorite favorite = new Favorite();
			//Latitude, longitude, stopId, stopName, routeList
			favorite.setLatitude(latitude);
			favorite.setLongitude(longitude);
			favorite.setProviderId(stopId);
			favorite.setProviderName(stopName);
			favorite.setRouteList(routeList);
			favorite.setType("RAIL");

			// The new favorite takes the current count as its sort order, so with four favorites
			// already saved it gets 4 and lands after them.
			int sortOrder = db.getAllFavorites().size();
			favorite.setSortOrder(sortOrder);

			db.createFavorite(favorite);
			try {
				Toast.makeText(getActivity(), FAVORITE_MADE_MESSAGE, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (routeId == null && railPredictions != null && railPredictions.size() > 0) {
					RailPrediction model = (RailPrediction) railPredictions.get(0);
					String routeId = model.getRouteId();
				} else {
					String routeId = this.routeId;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (id == R.id.action_remove_favorite) {
			// The row is fetched again by stopId so the delete uses its stored id; if none exists
			// nothing is deleted and no toast is shown.
			favorite = db.getFavoriteByStopId(stopId);
			if (favorite != null) {
				db.deleteFavorite(favorite.getId());
				try {
					Toast.makeText(getActivity(), FAVORITE_REMOVED_MESSAGE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Rebuilding the menu reruns onCreateOptionsMenu, which swaps the visible add and remove
		// items after either action.
		getActivity().invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

    /**
     * Orders predictions by minutes ascending, so 12, 3 and 7 become 3, 7, 12; equal minutes keep
     * their parsed order because Collections.sort is stable.
     */
    public class RailPredictionComparator implements java.util.Comparator<RailPrediction> {

        @Override
        public int compare(RailPrediction lhs, RailPrediction rhs) {
            return lhs.getPredictionMins().compareTo(rhs.getPredictionMins());
        }
    }

	/**
	 * Called by the speech engine once it has started; speech is attempted only if the US English
	 * voice is available, otherwise the failure is only logged.
	 */
	@Override
	public void onInit(int status) {
		Log.i("TTS", "onInit");
		if (status == TextToSpeech.SUCCESS) {

			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			} else {
				speakPrediction();
			}

		} else {
			Log.e("TTS", "Initilization Failed!");
		}

	}

	private void speakPrediction() {
		Log.i("TTS", "speakPrediction()");
		// All three conditions must hold: the audio cue setting is on, text is queued and the
		// fragment is still attached to its activity.
		if (prefTTSEnabled && (queuedSpeech != null) && isAdded()) {
			// QUEUE_FLUSH drops anything still being spoken so only the latest text is heard.
			tts.speak(queuedSpeech, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * A cached ad is reinserted without another request. Otherwise a loader is built only while
	 * the fragment is attached, since getContext and getString need a host; whichever ad format
	 * arrives is stored in nativeAd and placed into the list at once.
	 */
	private void loadNativeAd() {
        if (nativeAdsEnabled) {
            if (nativeAd != null) {
                insertNativeAdIntoPredictions();
                return;
            }
            if (isAdded()) {
                AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.admob_native_unit_id_rail_predictions));

                AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        nativeAd = appInstallAd;
                        insertNativeAdIntoPredictions();
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        nativeAd = contentAd;
                        insertNativeAdIntoPredictions();
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure is only logged; no retry is scheduled here, so the list stays
                        // without an ad until loadNativeAd runs again on the next rebuild.
                        Log.e(TAG, "The previous native ad failed to load. Attempting to"
                                + " load another.");
                    }
                }).build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

    }

	/**
	 * Rebuilds the adapter's list from railPredictions: keeps only the selected route, sorts by
	 * minutes, tries to add the ad and passes a copy to the adapter.
	 */
	private void setFilteredRailPredictions() {
		//Filter by selected
		if (selectedRoute == null) {
			// With no selection both fields name the same list, so the clear and refill below also
			// sort railPredictions in place and drop any ad that had been added to it.
			filteredRailPredictions = railPredictions;
		} else {
			// A fresh list is used here so filtering leaves railPredictions untouched, which keeps
			// every route's chip in the header.
			filteredRailPredictions = new ArrayList<>();
			for (Object object : railPredictions) {
				if (object instanceof RailPrediction) {
					RailPrediction model = (RailPrediction) object;
					if (selectedRoute.equalsIgnoreCase(model.getRouteId())) {
						filteredRailPredictions.add(object);
					}
				}

			}
		}

		//sort filtered bus predictions
		List<RailPrediction> modelsToSort = new ArrayList<>();
		// Only RailPrediction entries survive this pass, so an ad inserted on an earlier rebuild
		// is removed here and put back by loadNativeAd below.
		for (Object object : filteredRailPredictions) {
			if (object instanceof RailPrediction) {
				modelsToSort.add((RailPrediction) object);
			}
		}
		Collections.sort(modelsToSort, new RailPredictionComparator());
		filteredRailPredictions.clear();
		for (RailPrediction model : modelsToSort) {
			filteredRailPredictions.add(model);
		}

		// The ad is spliced in before the adapter update below, so the copy taken there already
		// contains it.
		loadNativeAd();
		// setModels copies the list, so later changes to filteredRailPredictions reach the screen
		// only through another setModels and notifyDataSetChanged pair.
		adapter.setModels(filteredRailPredictions);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Puts the cached ad at index 2 so it shows as the third entry below the header; with
	 * predictions A, B, C, D the list becomes A, B, ad, C, D.
	 */
	private void insertNativeAdIntoPredictions() {
		if (nativeAd != null || filteredRailPredictions != null || filteredRailPredictions.size() > 1) {
			try {
				// The ad goes in only when index 2 holds a prediction, so a repeat call with the
				// ad already there adds nothing. A list of fewer than three entries throws
				// IndexOutOfBoundsException here, which is caught and leaves the list without an
				// ad.
				if (filteredRailPredictions.get(2) instanceof RailPrediction) {
					filteredRailPredictions.add(2, nativeAd);
					adapter.setModels(filteredRailPredictions);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Registers the app install layout's child views with the ad view so the ads SDK knows which
     * view shows each asset; populateAppInstallAdView later fills them through these getters.
     */
    public class NativeAppInstallAdViewHolder extends RecyclerView.ViewHolder {
        NativeAppInstallAdViewHolder(View view) {
            super(view);
            NativeAppInstallAdView adView = (NativeAppInstallAdView) view;
            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        }
    }

    /**
     * Same registration for the content ad layout, which has an image and advertiser view instead
     * of price, store and rating.
     */
    public class NativeContentAdViewHolder extends RecyclerView.ViewHolder {
        NativeContentAdViewHolder(View view) {
            super(view);
            NativeContentAdView adView = (NativeContentAdView) view;
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            adView.setLogoView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        }
    }

    /**
     * Holds its own copy of the item list and adds one header row at position 0; every other
     * position p shows item p - 1.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_PREDICTION = 1;
        private static final int NATIVE_APP_INSTALL_AD_VIEW_TYPE = 2;
        private static final int NATIVE_CONTENT_AD_VIEW_TYPE = 3;

        //List of data
        private List<Object> mRecyclerViewItems;
        //Layout Inflater
        private final LayoutInflater mInflater;

        public RecyclerAdapter(Context context, List<Object> models) {
            mInflater = LayoutInflater.from(context);
            setModels(models);
        }

        /**
         * Copies into a new list, so the rows stay as they were until the next setModels followed
         * by notifyDataSetChanged.
         */
        public void setModels(List<Object> models) {
            mRecyclerViewItems = new ArrayList<>();
            for (Object object : models) {
                mRecyclerViewItems.add(object);
            }
        }

        @Override
        public int getItemViewType(int position) {
            //headerview at top
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else {
                // The view type comes from the item's class: for items A, B, ad, C, positions 1, 2
                // and 4 are predictions and position 3 is the ad.
                if (mRecyclerViewItems.size() > 0 && mRecyclerViewItems.get(position - 1) instanceof NativeAppInstallAd)
                {
                    return NATIVE_APP_INSTALL_AD_VIEW_TYPE;
                } else if (mRecyclerViewItems.size() > 0 && mRecyclerViewItems.get(position - 1) instanceof NativeContentAd)
                {
                    return NATIVE_CONTENT_AD_VIEW_TYPE;
                } else {
                    return VIEW_TYPE_PREDICTION;
                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    View headerView = mInflater.inflate(R.layout.list_item_image_header_rail, parent, false);
                    return new HeaderViewHolder(headerView);

                case VIEW_TYPE_PREDICTION:
                    View routeView = mInflater.inflate(R.layout.list_item_rail_prediction, parent, false);
                    return new PredictionsViewHolder(routeView);

                case NATIVE_APP_INSTALL_AD_VIEW_TYPE:
                    View nativeView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ad_app_install, parent, false);
                    return new NativeAppInstallAdViewHolder(nativeView);

                case NATIVE_CONTENT_AD_VIEW_TYPE:
                    View nativeContentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_content, parent, false);

                    return new NativeContentAdViewHolder(nativeContentView);

                // Not reached, since getItemViewType returns only the four types handled above.
                default:
                    return null;
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (getItemViewType(position)) {
                case VIEW_TYPE_HEADER:
                    // Header image height: 120 dp passed through Display.convertDpToPixel for the
                    // current activity.
                    int height = (int) Display.convertDpToPixel(120, getActivity());
                    // The image request combines the screen width, that height and the stop's
                    // latitude and longitude, so a 1080-pixel-wide screen asks for an image 1080
                    // pixels wide.
                    String streetViewImageUrl = "http://maps.googleapis.com/maps/api/streetview?size=" + screenWidth + "x" + height + "&location=" + latitude + "," + longitude + "&fov=110&pitch=20&sensor=false";

                    HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                    headerHolder.bind(stopName, stopId, streetViewImageUrl);
                    break;
                case VIEW_TYPE_PREDICTION:
                    try {
                        // Any failure here, such as a null entry reaching bind, is swallowed and
                        // leaves the recycled holder showing whatever it displayed before.
                        RailPrediction prediction = (RailPrediction) mRecyclerViewItems.get(position - 1);
                        if (prediction == null) {
                            Log.i(TAG, "Position " + (position - 1) + " is null");
                        }
                        PredictionsViewHolder predictionsViewHolder = (PredictionsViewHolder) holder;
                        predictionsViewHolder.bind(prediction);
                    } catch (Exception e) {
                    }
                    break;
                case NATIVE_APP_INSTALL_AD_VIEW_TYPE:
                    // The casts hold because getItemViewType chose this type from the same item's
                    // class.
                    NativeAppInstallAd appInstallAd = (NativeAppInstallAd) mRecyclerViewItems.get(position - 1);
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) holder.itemView;
                    populateAppInstallAdView(appInstallAd, appInstallAdView);
                    break;
                case NATIVE_CONTENT_AD_VIEW_TYPE:

                    NativeContentAd contentAd = (NativeContentAd) mRecyclerViewItems.get(position - 1);
                    NativeContentAdView contentAdView = (NativeContentAdView) holder.itemView;
                    populateContentAdView(contentAd, contentAdView);
                    break;
                default:
                    break;
            }

        }

        /**
         * Populates a {@link NativeAppInstallAdView} object with data from a given
         * {@link NativeAppInstallAd}.
         *
         * @param nativeAppInstallAd the object containing the ad's assets
         * @param adView             the view to be populated
         */
        private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                              NativeAppInstallAdView adView) {
            // Some assets are guaranteed to be in every NativeAppInstallAd.
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAppInstallAd.getIcon().getDrawable());
            ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

            // Some aren't guaranteed, however, and should be checked.
            if (nativeAppInstallAd.getPrice() == null) {
                // INVISIBLE rather than GONE keeps the space reserved, so the layout does not
                // shift between ads with and without a price; the store and rating views below
                // follow the same rule.
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
            }

            if (nativeAppInstallAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
            }

            if (nativeAppInstallAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAppInstallAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAppInstallAd);
        }

        /**
         * Populates a {@link NativeContentAdView} object with data from a given
         * {@link NativeContentAd}.
         *
         * @param nativeContentAd the object containing the ad's assets
         * @param adView          the view to be populated
         */
        private void populateContentAdView(NativeContentAd nativeContentAd,
                                           NativeContentAdView adView) {

            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
            ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
            ((TextView) adView.getAdvertiserView())
                    .setText(nativeContentAd.getAdvertiser());

            // With no images, the image view is left as it was.
            List<NativeAd.Image> images = nativeContentAd.getImages();

            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }

            // Some aren't guaranteed, however, and should be checked.
            NativeAd.Image logoImage = nativeContentAd.getLogo();

            // A missing logo hides the logo view but keeps its space, matching the price and store
            // handling above.
            if (logoImage == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeContentAd);
        }


        @Override
        public int getItemCount() {
            // One more than the item count for the header, so an empty list still shows the header
            // row.
            return mRecyclerViewItems.size() + 1;
        }
    }


	/**
	 * Shows the stop name over a street view image and up to 16 route chips, one per distinct
	 * route in the latest data; tapping a chip filters the list to that route.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder {
		/**
		 * The 16 chip views by index, filled in bind from left to right.
		 */
		TextView[] routeIconArray = new TextView[16];
		CropImageView streetViewImage;
		TextView routeIcon0;
		TextView routeIcon1;
		TextView routeIcon2;
		TextView routeIcon3;
		TextView routeIcon4;
		TextView routeIcon5;
		TextView routeIcon6;
		TextView routeIcon7;
		TextView routeIcon8;
		TextView routeIcon9;
		TextView routeIcon10;
		TextView routeIcon11;
		TextView routeIcon12;
		TextView routeIcon13;
		TextView routeIcon14;
		TextView routeIcon15;
		TextView stopNameTextView;

		//Shows the loaded street view image and tints the stop name with its palette
		public Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				// Called on the main thread once Picasso delivers the image; the stop name is then
				// tinted from a palette computed off the main thread.
				streetViewImage.setScaleType(ImageView.ScaleType.MATRIX);
				streetViewImage.setOffset(0.0f, 1.0f);
				streetViewImage.setImageBitmap(bitmap);
				try {
					Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
						@Override
						public void onGenerated(Palette palette) {
							// Prefers the vibrant swatch and falls back to the light muted one; if
							// both are missing the stop name keeps its layout colors. The
							// background gets the swatch color at 0.8 alpha and the text gets the
							// swatch's title color for contrast.
							Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
							if (vibrantSwatch != null) {
								stopNameTextView.setBackgroundColor(Display.changeAlpha(vibrantSwatch.getRgb(), 0.8f));
								stopNameTextView.setTextColor(vibrantSwatch.getTitleTextColor());
							} else {
								Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
								if (lightMutedSwatch != null) {
									stopNameTextView.setBackgroundColor(Display.changeAlpha(lightMutedSwatch.getRgb(), 0.8f));
									stopNameTextView.setTextColor(lightMutedSwatch.getTitleTextColor());
								}
							}
						}
					});
				} catch (Exception e) {
				}
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};

		public HeaderViewHolder(View headerView) {
			super(headerView);

			streetViewImage = (CropImageView) headerView.findViewById(R.id.street_view_image);
			stopNameTextView = (TextView) headerView.findViewById(R.id.stop_name);
			routeIcon0 = (TextView) headerView.findViewById(R.id.line_icon_0);
			routeIcon1 = (TextView) headerView.findViewById(R.id.line_icon_1);
			routeIcon2 = (TextView) headerView.findViewById(R.id.line_icon_2);
			routeIcon3 = (TextView) headerView.findViewById(R.id.line_icon_3);
			routeIcon4 = (TextView) headerView.findViewById(R.id.line_icon_4);
			routeIcon5 = (TextView) headerView.findViewById(R.id.line_icon_5);
			routeIcon6 = (TextView) headerView.findViewById(R.id.line_icon_6);
			routeIcon7 = (TextView) headerView.findViewById(R.id.line_icon_7);
			routeIcon8 = (TextView) headerView.findViewById(R.id.line_icon_8);
			routeIcon9 = (TextView) headerView.findViewById(R.id.line_icon_9);
			routeIcon10 = (TextView) headerView.findViewById(R.id.line_icon_10);
			routeIcon11 = (TextView) headerView.findViewById(R.id.line_icon_11);
			routeIcon12 = (TextView) headerView.findViewById(R.id.line_icon_12);
			routeIcon13 = (TextView) headerView.findViewById(R.id.line_icon_13);
			routeIcon14 = (TextView) headerView.findViewById(R.id.line_icon_14);
			routeIcon15 = (TextView) headerView.findViewById(R.id.line_icon_15);

			routeIconArray[0] = routeIcon0;
			routeIconArray[1] = routeIcon1;
			routeIconArray[2] = routeIcon2;
			routeIconArray[3] = routeIcon3;
			routeIconArray[4] = routeIcon4;
			routeIconArray[5] = routeIcon5;
			routeIconArray[6] = routeIcon6;
			routeIconArray[7] = routeIcon7;
			routeIconArray[8] = routeIcon8;
			routeIconArray[9] = routeIcon9;
			routeIconArray[10] = routeIcon10;
			routeIconArray[11] = routeIcon11;
			routeIconArray[12] = routeIcon12;
			routeIconArray[13] = routeIcon13;
			routeIconArray[14] = routeIcon14;
			routeIconArray[15] = routeIcon15;

		}

		public void bind(String stopTitle, String stopTag, String imageUrl) {
            stopNameTextView.setText(stopTitle);
            // Picasso keeps only a weak reference to a Target, so the holder's target field keeps
            // it alive until the image arrives.
            Picasso.with(getActivity()).load(imageUrl).into(target);

            //Images for circle icons
            routeIcon0.setVisibility(View.GONE);
            // Every chip is hidden first because the holder is reused and the number of routes can
            // shrink between refreshes.
            routeIcon1.setVisibility(View.GONE);
            routeIcon2.setVisibility(View.GONE);
            routeIcon3.setVisibility(View.GONE);
            routeIcon4.setVisibility(View.GONE);
            routeIcon5.setVisibility(View.GONE);
            routeIcon6.setVisibility(View.GONE);
            routeIcon7.setVisibility(View.GONE);
            routeIcon8.setVisibility(View.GONE);
            routeIcon9.setVisibility(View.GONE);
            routeIcon10.setVisibility(View.GONE);
            routeIcon11.setVisibility(View.GONE);
            routeIcon12.setVisibility(View.GONE);
            routeIcon13.setVisibility(View.GONE);
            routeIcon14.setVisibility(View.GONE);
            routeIcon15.setVisibility(View.GONE);

            // Distinct route ids in order of first appearance, taken from the unfiltered list so
            // every route keeps a chip while one is selected; entries that are not predictions are
            // skipped.
            List<String> routesAtStopList = new ArrayList<>();
            for (Object object : railPredictions) {
                if (object instanceof RailPrediction) {
                    RailPrediction prediction = (RailPrediction) object;
                    if (!routesAtStopList.contains(prediction.getRouteId())) {
                        routesAtStopList.add(prediction.getRouteId());
                    }
                }
            }

            int i = 0;

            for (final String route : routesAtStopList) {
                // Only the first 16 routes get a chip; any further ones are left out.
                if (routeIconArray.length > i) {
                    // mutate gives this chip its own drawable state, so recoloring it does not
                    // recolor other views sharing the same background resource.
                    GradientDrawable drawable = (GradientDrawable) routeIconArray[i].getBackground().mutate();

                    routeIconArray[i].setVisibility(View.VISIBLE);

                    // Colors not named below stay white.
                    Integer colorUsed = R.color.white;
                    if (route.equalsIgnoreCase("RED")) {
                        colorUsed = R.color.red;
                    } else if (route.equalsIgnoreCase("ORANGE")) {
                        colorUsed = R.color.orange;
                    } else if (route.equalsIgnoreCase("BLUE")) {
                        colorUsed = R.color.blue;
                    } else if (route.equalsIgnoreCase("GREEN")) {
                        colorUsed = R.color.green;
                    } else if (route.equalsIgnoreCase("YELLOW")) {
                        colorUsed = R.color.yellow;
                    } else if (route.equalsIgnoreCase("BROWN")) {
                        colorUsed = R.color.brown;
                    }


                    // For an opaque color such as 0xFFFF0000, toHexString gives ffff0000 and
                    // substring(2) removes the alpha byte, leaving ff0000.
                    String lineColor = Integer.toHexString(getResources().getColor(colorUsed)).substring(2);
                    Log.d("TrainPredictionsColor", route + " " + lineColor);

                    // The selected route is drawn fully opaque; the others get alpha 0xD9, which
                    // is 217 of 255, so they look slightly faded.
                    if (selectedRoute != null && selectedRoute.equalsIgnoreCase(route)) {
                        drawable.setColor(Color.parseColor("#" + lineColor));
                    } else {
                        drawable.setColor(Color.parseColor("#D9" + lineColor));
                    }

                    routeIconArray[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the selected chip again clears the filter; tapping any other
                            // chip switches to that route.
                            if (selectedRoute != null && selectedRoute.equalsIgnoreCase(route)) {
                                selectedRoute = null;
                            } else {
                                selectedRoute = route;
                            }
                            // The refilter ends in notifyDataSetChanged, which rebinds this header
                            // and so redraws the chip opacity.
                            setFilteredRailPredictions();

                        }
                    });

                    // i advances only when a chip is filled, so chips are used left to right
                    // without gaps.
                    i++;
                }
            }
        }
	}


	/**
	 * Binds one estimate row: minutes, the clock time they point to, the destination and a color
	 * dot for the route.
	 */
	private class PredictionsViewHolder extends RecyclerView.ViewHolder {

		LinearLayout layoutPrediction;
		TextView textViewPrediction;
		TextView textViewPredictionLocalTime;
		View itemColorButton;
		TextView textHeadSign;


		public PredictionsViewHolder(View predictionView) {
			super(predictionView);
			layoutPrediction = (LinearLayout) predictionView.findViewById(R.id.layoutPrediction);
			textViewPrediction = (TextView) predictionView.findViewById(R.id.itemPrediction);
			textViewPredictionLocalTime = (TextView) predictionView.findViewById(R.id.itemPredictionLocalTime);
			itemColorButton = predictionView.findViewById(R.id.itemColorButton);
			textHeadSign = (TextView) predictionView.findViewById(R.id.itemHeadSign);
		}

		public void bind(RailPrediction model) {
			// Minutes are truncated to a whole number, so 7.9 shows as 7.
			textViewPrediction.setText(getResources().getString(R.string.predictions_in_mins, model.getPredictionMins().intValue()));
			LocalDateTime initialDate = new LocalDateTime();
			// The arrival time is the device's local time now plus the whole minutes, so 2:55 PM
			// plus 7 shows 3:02 PM.
			LocalDateTime modifiedDate = initialDate.plusMinutes(model.getPredictionMins().intValue());
			DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mm a");
			textViewPredictionLocalTime.setText(timeFormatter.print(modifiedDate));
			textHeadSign.setText(model.getHeadSign());

			//Get color name
			String routeTag = model.getRouteId();
			// Same color mapping as the header chips; an unknown route gives a white dot.
			Integer colorUsed = R.color.white;
			if (routeTag.equalsIgnoreCase("RED")) {
				colorUsed = R.color.red;
			} else if (routeTag.equalsIgnoreCase("ORANGE")) {
				colorUsed = R.color.orange;
			} else if (routeTag.equalsIgnoreCase("BLUE")) {
				colorUsed = R.color.blue;
			} else if (routeTag.equalsIgnoreCase("GREEN")) {
				colorUsed = R.color.green;
			} else if (routeTag.equalsIgnoreCase("YELLOW")) {
				colorUsed = R.color.yellow;
			} else if (routeTag.equalsIgnoreCase("BROWN")) {
				colorUsed = R.color.brown;
			}

			// mutate keeps the recolor on this row's drawable only, so recycled rows with other
			// routes keep their own colors.
			GradientDrawable drawableColor = (GradientDrawable) itemColorButton.getBackground().mutate();
			drawableColor.setColor(getResources().getColor(colorUsed));
		}
	}

}

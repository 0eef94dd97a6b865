/*
 * Shows arrival times for one bus stop in a list under a street image header, with a toolbar
 * spinner that switches between live predictions and the timetable for today or tomorrow. Each
 * load sends a Volley request, clears the shared busStopPredictions list, refills and sorts it,
 * then notifies BusPredictionsAdapter, which reads that same list with a header counted as
 * position 0. A native ad, once loaded and allowed by remote config and the ad-free preference, is
 * slotted into the list at index 2. When a live prediction matches the route passed in, its
 * arrival is queued as speech and spoken once the TextToSpeech engine reports ready. Toolbar
 * actions add the stop to, or remove it from, the favorites kept through DatabaseHelper.
 */
package com.elsarel.android.sanfran.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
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
import com.elsarel.android.sanfran.data.StopInfoLookup;
import com.elsarel.android.sanfran.interfaces.AdInterface;
import com.elsarel.android.sanfran.listener.RecyclerItemClickListener;
import com.elsarel.android.sanfran.model.BusStopPrediction;
import com.elsarel.android.sanfran.model.Favorite;
import com.elsarel.android.sanfran.model.nextbus.NextBusDirection;
import com.elsarel.android.sanfran.model.nextbus.NextBusPrediction;
import com.elsarel.android.sanfran.model.nextbus.NextBusPredictions;
import com.elsarel.android.sanfran.model.nextbus.NextBusPredictionsBody;
import com.elsarel.android.sanfran.model.oba.Route;
import com.elsarel.android.sanfran.model.oba.ScheduleForStopResponse;
import com.elsarel.android.sanfran.model.oba.ScheduleStopTime;
import com.elsarel.android.sanfran.model.oba.StopRouteDirectionSchedule;
import com.elsarel.android.sanfran.model.oba.StopRouteSchedule;
import com.elsarel.android.sanfran.networkutil.xml.GsonRequest;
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
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Lifecycle order matters here: onAttach starts the remote config fetch, onCreate reads the
 * arguments and creates the database helper, onCreateView and onViewCreated build the list and
 * adapter, onCreateOptionsMenu creates the spinner, and onResume starts the first live load.
 * initiateRefresh uses the spinner, so a swipe relies on the menu having been built.
 */
public class BusStopPredictionsRecyclerFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener,
    TextToSpeech.OnInitListener {

  /**
   * Argument keys read in onCreate; a caller fills a Bundle under these names before the fragment
   * is created.
   */
  public static final String STOP_ID = "STOP_ID";
  public static final String AGENCY_ID = "AGENCY_ID";
  public static final String LATITUDE = "LATITUDE";
  public static final String LONGITUDE = "LONGITUDE";
  public static final String ROUTE_ID = "ROUTE_ID";
  public static final String ROUTE_DISPLAY = "ROUTE_DISPLAY";
  public static final String STOP_NUMBER = "STOP_NUMBER";
  public static final String STOP_NAME = "STOP_NAME";
  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * One list shared with the adapter: the fragment clears and refills it in place. It holds
   * BusStopPrediction entries plus at most one native ad object, which is why the element type is
   * Object.
   */
  private List<Object> busStopPredictions = new ArrayList<>();
  private BusPredictionsAdapter adapter;
  public String stopId;
  public double latitude;
  public double longitude;
  public String stopName;
  private RecyclerView recyclerView;
  private DatabaseHelper db;
  private Favorite favorite;
  private MenuItem menuItemMakeFavorite;
  private MenuItem menuItemRemoveFavorite;
  private Integer agencyId;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Filled from resources in onCreate and read by the favorite actions when showing their toasts.
   */
  private static CharSequence FAVORITE_MADE_MESSAGE;
  private static CharSequence FAVORITE_REMOVED_MESSAGE;
  private static CharSequence LOADING_MESSAGE;
  private static CharSequence NO_DATA_FOUND;
  private static CharSequence ERROR_MESSAGE;
  private Spinner spinner;
  /**
   * Route to highlight and announce, taken from the ROUTE_ID argument; when it is null, nothing is
   * highlighted or spoken.
   */
  private String routeId;
  private String displayRoute;
  private int screenWidth;
  private TextToSpeech tts;
  /**
   * Text of the pending announcement. It stays set after speaking, and the response handler only
   * queues new speech while it is null, so each announcement is made once until a swipe refresh
   * clears it. It is also saved and restored across recreation.
   */
  private String queuedSpeech;
  private boolean prefTTSEnabled = false;
  /**
   * The loaded ad is kept across reloads, so a later list load reinserts the same ad without
   * another request.
   */
  private NativeAd nativeAd;
  private boolean nativeAdsEnabled = false;
  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  private AdInterface adInterface;
  private String TAG = "BusStopPredictions";
  private String stopNumber;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FAVORITE_MADE_MESSAGE = getResources().getString(R.string.stop_saved_to_favorites);
    FAVORITE_REMOVED_MESSAGE = getResources().getString(R.string.stop_removed_from_favorites);
    LOADING_MESSAGE = getResources().getString(R.string.loading);
    NO_DATA_FOUND = getResources().getString(R.string.no_data_found);
    ERROR_MESSAGE = getResources().getString(R.string.error_retrieving_data);

    // Arguments must be set before onCreate; a null Bundle throws on the next line.
    Bundle arguments = getArguments();
    stopId = arguments.getString(STOP_ID);
    stopName = arguments.getString(STOP_NAME);
    latitude = arguments.getDouble(LATITUDE);
    longitude = arguments.getDouble(LONGITUDE);
    // getInt yields 0 when the key is absent, so agencyId is never null after this point, and a
    // missing agency is treated as agency 0.
    agencyId = arguments.getInt(AGENCY_ID);
    displayRoute = arguments.getString(ROUTE_DISPLAY);
    stopNumber = arguments.getString(STOP_NUMBER);
    try {
      routeId = arguments.getString(ROUTE_ID);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Created once and used by the menu code to look up, add and remove the favorite for stopId.
    db = new DatabaseHelper(getActivity());
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
  }

  /**
   * Combines the remote flag with the purchase preference, then tries to load or insert the ad. It
   * runs from the config fetch callback after both success and failure.
   */
  private void refreshNativeAdSetting() {
    boolean adFreePurchased =
        true; // default this to true ... if for some reason an error is generated do not show ads

    try {
      adFreePurchased = PreferenceManager.getDefaultSharedPreferences(getContext())
          .getBoolean("AD_FREE_PURCHASED", false);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Ads are shown only when the remote flag is on and no ad-free purchase is recorded. For
    // example, flag true with the preference false gives nativeAdsEnabled true; any other pair
    // gives false.
    if (mFirebaseRemoteConfig.getBoolean("native_ads_enabled") && !adFreePurchased) {
      nativeAdsEnabled = true;
    } else {
      nativeAdsEnabled = false;
    }
    loadNativeAd();
  }

  /**
   * Called from onAttach, so the fetch starts before any views exist. Its result arrives later
   * through the listener bound to the activity, and only then is it decided whether ads are shown.
   */
  private void checkNativeAdSettings() {
    FirebaseRemoteConfigSettings configSettings =
        new FirebaseRemoteConfigSettings.Builder().build();
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    mFirebaseRemoteConfig.setConfigSettings(configSettings);
    // The XML defaults apply until fetched values are activated, so native_ads_enabled still has a
    // value after a failed fetch.
    mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

    // Fetched values younger than this many seconds are reused instead of asking the server again.
    long cacheExpiration = 3600; // 1 hour in seconds.
    mFirebaseRemoteConfig.fetch(cacheExpiration)
        .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
          @Override public void onComplete(@NonNull Task<Void> task) {
            if (task.isSuccessful()) {
              Log.i(TAG, "Remote Configure Fetch Successful ");
              // After config data is successfully fetched, it must be activated before newly fetched
              // values are returned.
              mFirebaseRemoteConfig.activateFetched();
            } else {
              Log.i(TAG, "Remote Configure Fetch Failed: " + task.getException().toString());
            }
            // Runs on both outcomes, so the ad decision is always made, using either the freshly
            // activated values or the earlier or default ones.
            refreshNativeAdSetting();
          }
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.bus_predictions_fragment, container, false);

    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    // Sends taps on rows to onItemClick of this fragment.
    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
            DividerItemDecoration.VERTICAL);
    dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(getContext(), R.drawable.divider_line));
    recyclerView.addItemDecoration(dividerItemDecoration);
    // The screen width in pixels is stored for the header, where it becomes the width of the
    // requested street image.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    screenWidth = displayMetrics.widthPixels;

    // Required so that onCreateOptionsMenu runs, which creates the favorite actions and the
    // schedule spinner.
    setHasOptionsMenu(true);

    swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
    // A pull-down reload goes through initiateRefresh rather than loading directly, so speech is
    // re-armed and the spinner is reset.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        initiateRefresh();
      }
    });

    return rootView;
  }

  /**
   * Sets the layout manager, then gives the adapter a fresh list that the fragment and adapter
   * share from here on.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setHasOptionsMenu(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    // INITIALIZE BUS STOP PREDICTIONS ARRAY
    busStopPredictions = new ArrayList<Object>();
    // The adapter is handed the same list instance that the response handlers clear and refill, so
    // later changes need only a notifyDataSetChanged call. Assigning a new list to the field
    // without calling setModels would leave the adapter reading the old one.
    adapter = new BusPredictionsAdapter(getActivity(), busStopPredictions);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Clearing queuedSpeech lets the next live response announce the route again. Setting the
   * spinner to position 0 returns it to live mode before the live load starts.
   */
  private void initiateRefresh() {
    queuedSpeech = null;
    spinner.setSelection(0);
    getRealtimePredictionsForAgency(agencyId);

    // The activity is asked to show an interstitial on every manual refresh; onAttach guarantees
    // that adInterface is set.
    adInterface.showInterstitialAd();
  }

  /**
   * Re-reads the audio preference, which defaults to on, so a change made in settings takes effect
   * when the user returns. Each resume also starts a live load.
   */
  @Override public void onResume() {
    super.onResume();
    prefTTSEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity())
        .getBoolean("audio_cues", true);
    getRealtimePredictionsForAgency(agencyId);
  }

  @Override public void onPause() {
    super.onPause();
  }

  /**
   * Stops and releases the speech engine before the fragment is destroyed.
   */
  @Override public void onDestroy() {
    if (tts != null) {
      tts.stop();
      tts.shutdown();
    }
    super.onDestroy();
  }

  /**
   * Saving queuedSpeech keeps a recreated fragment from announcing the same arrival again, because
   * the restored non-null value blocks new speech until a swipe refresh.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("queuedSpeech", queuedSpeech);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      queuedSpeech = savedInstanceState.getString("queuedSpeech");
    }
  }

  /**
   * The host activity must implement AdInterface; otherwise attachment fails with a
   * ClassCastException that names the context.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);

    try {
      adInterface = (AdInterface) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement AdInterface");
    }

    // check to see if native ads are enabled
    checkNativeAdSettings();
  }

  /**
   * Runs again each time supportInvalidateOptionsMenu is called, so the favorite actions always
   * reflect the database.
   */
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    Log.i("Predictions", "onCreateOptionsMenu");
    inflater.inflate(R.menu.stop_menu, menu);
    // Items are taken by position, so the first two entries of the stop menu must stay the add and
    // remove favorite actions, in that order.
    menuItemMakeFavorite = menu.getItem(0);
    menuItemRemoveFavorite = menu.getItem(1);
    // A non-null result means the stop is saved, so only the remove action is shown; otherwise
    // only the add action is shown.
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

    spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.schedule_type_spinner));
    ArrayAdapter<CharSequence> spinnerOptions = null;
    // Only agency 2 gets the options list named for schedule types; other agencies get the list
    // named for live data only.
    if (agencyId == 2) {
      spinnerOptions = ArrayAdapter.createFromResource(getContext(),
          R.array.schedule_type_spinner_options, R.layout.app_spinner_item);
    } else {
      spinnerOptions = ArrayAdapter.createFromResource(getContext(),
          R.array.schedule_type_spinner_options_realtime_only, R.layout.app_spinner_item);
    }

    spinnerOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(spinnerOptions);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Position 0 or any other unlisted value reloads live data. Position 1 asks for today's
      // timetable and 2 for the same moment one day later, both through getScheduleForAgency.
      @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (i) {
          case 0:
            getRealtimePredictionsForAgency(agencyId);
            break;
          case 1:
            getScheduleForAgency(agencyId, new DateTime());
            break;
          case 2:
            getScheduleForAgency(agencyId, new DateTime().plusDays(1));
            break;
          default:
            getRealtimePredictionsForAgency(agencyId);
        }
      }

      @Override public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.action_make_favorite:
        // Builds a favorite from the stop data the fragment received as arguments.
        Favorite mFavorite = new Favorite();
        mFavorite.setLatitude(latitude);
        mFavorite.setLongitude(longitude);
        mFavorite.setProviderId(stopId);
        mFavorite.setDisplayStopNumber(stopNumber);
        mFavorite.setProviderName(stopName);
        mFavorite.setType("BUS");
        // The new favorite's sort order is the current count, which places it after the existing
        // ones; with three saved favorites it gets 3.
        mFavorite.setSortOrder(db.getAllFavorites().size());
        mFavorite.setAgencyId((agencyId == null) ? 0 : agencyId);
        db.createFavorite(mFavorite);
        try {
          Context context = getActivity();
          CharSequence text = FAVORITE_MADE_MESSAGE;
          int duration = Toast.LENGTH_SHORT;

          Toast toast = Toast.makeText(context, text, duration);
          toast.show();
        } catch (Exception e) {
          e.printStackTrace();
        }

        String routeId = null;
        try {
          if (this.routeId == null
              && busStopPredictions != null
              && busStopPredictions.size() > 0) {
            routeId = ((BusStopPrediction) busStopPredictions.get(0)).getRouteId();
          } else {
            routeId = this.routeId;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        StopInfoLookup.getArtStopInfo(getContext(), stopId);
        break;
      case R.id.action_remove_favorite:
        // The favorite is looked up again so that removal uses its current database id; nothing
        // happens if the stop is not saved.
        favorite = db.getFavoriteByStopId(stopId);

        if (favorite != null) {
          db.deleteFavorite(favorite.getId());
          try {
            Context context = getActivity();
            CharSequence text = FAVORITE_REMOVED_MESSAGE;
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      default:
        break;
    }

    // Invalidating the menu makes onCreateOptionsMenu run again, which swaps the visible favorite
    // action.
    getActivity().supportInvalidateOptionsMenu();

    return super.onOptionsItemSelected(item);
  }

  @Override public void onItemClick(View view, int position) {
  }

  private void getRealtimePredictionsForAgency(Integer agencyId) {
    if (agencyId == null) {
      getRealtimePredictionsNextBus(0);
    }
    // agency 2 uses its own feed, every other agency falls back to agency 0
    switch (agencyId) {
      case 2:
        getRealtimePredictionsNextBus(2);
        break;
      case 0:
        getRealtimePredictionsNextBus(0);
        break;
      default:
        getRealtimePredictionsNextBus(0);
    }
  }

  /**
   * Requests the live prediction feed for the stop and rebuilds the list from it. The query uses
   * stopNumber, not stopId, plus the agency tag chosen here; a value other than 0 or 2 leaves the
   * tag empty.
   */
  private void getRealtimePredictionsNextBus(final int busAgency) {
    RequestQueue queue = MyVolley.getRequestQueue();

    String agencyTag = "";
    switch (busAgency) {
      case 0:
        agencyTag = "sf-muni";
        break;
      case 2:
        agencyTag = "actransit";
    }

    String url =
        "http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=" + agencyTag
            + "&stopId=" + stopNumber;

    Log.i("Predictions", url);

    // The XML body is parsed into NextBusPredictionsBody by the overridden parseNetworkResponse
    // below. Volley then calls the listeners on the main thread.
    SimpleXmlRequest<NextBusPredictionsBody> stopsRequest =
        new SimpleXmlRequest<NextBusPredictionsBody>(Request.Method.GET, url,
            NextBusPredictionsBody.class, new Response.Listener<NextBusPredictionsBody>() {
          @Override public void onResponse(NextBusPredictionsBody response) {
            // The old rows, including any inserted ad, are dropped before the refill; loadNativeAd
            // puts the ad back afterwards.
            busStopPredictions.clear();

            Log.i("BusStopPredictionsList", response.toString());
            String speech = null;

            // Only one row is highlighted: the first in feed order whose route tag equals routeId.
            // It is chosen before sorting, so it need not be the soonest arrival for that route.
            boolean shouldHighlightFirst = true;

            // The response nests route predictions, then directions, then single predictions. A
            // route entry without directions adds nothing.
            for (NextBusPredictions predictions : response.getPredictions()) {
              if (predictions.getDirections() != null) {
                for (NextBusDirection direction : predictions.getDirections()) {

                  // Each inner prediction produces exactly one row, so three upcoming vehicles in
                  // one direction yield three rows.
                  for (NextBusPrediction prediction : direction.getPredictions()) {
                    BusStopPrediction busPrediction = new BusStopPrediction();

                    busPrediction.setBlockId(prediction.getBlock());
                    busPrediction.setIsDeparting(prediction.isDeparture());
                    busPrediction.setPredictionMins((double) prediction.getMinutes());
                    busPrediction.setRunId(null);
                    busPrediction.setRouteId(predictions.getRouteTag());
                    busPrediction.setSeconds((double) prediction.getSeconds());
                    busPrediction.setHeadSign(direction.getTitle() + "\n" + predictions.getRouteTitle());

                    if (routeId != null
                        && routeId.contentEquals(predictions.getRouteTag())
                        && shouldHighlightFirst) {
                      busPrediction.setUIHighlighted(true);
                      shouldHighlightFirst = false;
                    }

                    busStopPredictions.add(busPrediction);

                    // Speech is prepared only for the first matching prediction in the response
                    // (speech is still null), only while nothing is queued, and only when audio
                    // cues are on and the fragment is attached.
                    if (routeId != null
                        && queuedSpeech == null
                        && prefTTSEnabled
                        && getContext() != null
                        && routeId.contentEquals(predictions.getRouteTag())
                        && speech == null) {
                      // The phrase depends on whole minutes. A value of 1 uses the one-minute
                      // string and any other value the multi-minute string; a value of 0 is then
                      // overwritten with the immediate-arrival string. For example, 4.0 minutes
                      // gives the multi-minute text filled with routeId and 4.
                      if (busPrediction.getPredictionMins().intValue() == 1) {
                        try {
                          speech =
                              String.format(getString(R.string.spoken_arrival_time_one_minute),
                                  routeId, busPrediction.getPredictionMins().intValue());
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      } else {
                        try {
                          speech =
                              String.format(
                                  getString(R.string.spoken_arrival_time_multiple_minutes),
                                  routeId, busPrediction.getPredictionMins().intValue());
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }
                      if (busPrediction.getPredictionMins().intValue() == 0) {
                        try {
                          speech =
                              String.format(getString(R.string.spoken_arrival_time_immediate),
                                  routeId);
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }

                      // Set before the engine is created, because onInit speaks queuedSpeech, not
                      // the local speech variable.
                      queuedSpeech = speech;
                      // The text is spoken from onInit once the engine is ready, not here. The
                      // engine of an earlier refresh is released first.
                      if (tts != null) {
                        tts.shutdown();
                      }
                      tts = new TextToSpeech(getActivity(), BusStopPredictionsRecyclerFragment
                          .this);
                    }
                  }
                }
              }
            }

            // Rows are sorted by minutes, ascending. At this point the list holds only
            // predictions, each with its minutes set, so the comparator's casts hold.
            try {
              Collections.sort(busStopPredictions, new BusStopPredictionsRecyclerFragment
                  .BusPredictionObjectComparator());
            } catch (Exception e) {
              e.printStackTrace();
            }

            // Passes the same list instance the adapter already holds.
            adapter.setModels(busStopPredictions);

            // The ad is inserted before the notify call below, so a single refresh shows both the
            // rows and the ad.
            loadNativeAd();

            adapter.notifyDataSetChanged();

            // Stops the refresh indicator whether or not the load came from a swipe.
            swipeRefreshLayout.setRefreshing(false);

            String routeId = null;
            try {
              if (BusStopPredictionsRecyclerFragment.this.routeId == null
                  && busStopPredictions.size() > 0) {
                routeId = ((BusStopPrediction) busStopPredictions.get(0)).getRouteId();
              } else {
                routeId = BusStopPredictionsRecyclerFragment.this.routeId;
              }
              // Logs stopId without leading zeros. The regex keeps a final zero, so "00123" prints
              // "123" and "000" prints "0". A null stopId throws here and is caught below.
              Log.i("BusStopPrediction", stopId.replaceFirst("^0+(?!$)", ""));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
          // On failure the list is emptied, leaving only the header row, and the refresh indicator
          // stops.
          @Override public void onErrorResponse(VolleyError error) {
            busStopPredictions.clear();
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
          }
        }) {
          // Decodes the body with the charset named in the response headers, then parses it with
          // the serializer inherited from SimpleXmlRequest. An unsupported charset becomes a
          // ParseError. Any other failure, including bad XML, becomes a VolleyError that carries
          // only the message. Both go to the error listener above.
          @Override protected Response<NextBusPredictionsBody> parseNetworkResponse(
              NetworkResponse response) {
            try {
              String xmlString = new String(response.data,
                  HttpHeaderParser.parseCharset(response.headers));
              return Response.success(serializer.read(new NextBusPredictionsBody(), xmlString),
                  HttpHeaderParser.parseIgnoreCacheHeaders(response, 0, 0));
            } catch (UnsupportedEncodingException e) {
              return Response.error(new ParseError(e));
            } catch (Exception e) {
              return Response.error(new VolleyError(e.getMessage()));
            }
          }
        };
    // Tagging the request with the fragment lets requests from this screen be matched by tag in
    // the shared queue.
    stopsRequest.setTag(this);
    queue.add(stopsRequest);
  }

  /**
   * Chooses the timetable source the same way the live path does: 2 stays 2 and anything else
   * becomes 0. Unboxing agencyId needs a non-null value, which holds once onCreate has run.
   */
  private void getScheduleForAgency(Integer agencyId, DateTime date) {
    switch (agencyId) {
      case 2:
        getScheduleForDateForAgencyOba(2, date);
        break;
      case 0:
        getScheduleForDateForAgencyOba(0, date);
        break;
      default:
        getScheduleForDateForAgencyOba(0, date);
    }
  }

  /**
   * Fetches the JSON timetable for stopId on the given date and rebuilds the list from the
   * scheduled times.
   */
  private void getScheduleForDateForAgencyOba(int busAgency, DateTime date) {
    // Only the calendar date of the given DateTime is sent, as a four-digit year, two-digit month
    // and two-digit day joined by hyphens; the time of day is dropped.
    DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
    String url;

    // every agency currently uses the same schedule endpoint and key
    switch (busAgency) {
      case 0:
        url =
            "https://oba-api.example/api/where/schedule-for-stop/" + stopId + ".json?key="
                + "OBA_API_KEY_PLACEHOLDER" + "&date=" + fmt.print(date);
        break;
      case 2:
        url =
            "https://oba-api.example/api/where/schedule-for-stop/" + stopId + ".json?key="
                + "OBA_API_KEY_PLACEHOLDER" + "&date=" + fmt.print(date);
        break;
      default:
        url =
            "https://oba-api.example/api/where/schedule-for-stop/" + stopId + ".json?key="
                + "OBA_API_KEY_PLACEHOLDER" + "&date=" + fmt.print(date);
        break;
    }

    // Unlike the live path, this path turns the refresh indicator on itself, because it is started
    // from the spinner rather than by a swipe.
    swipeRefreshLayout.setRefreshing(true);

    Log.i("ScheduleForStop", url);

    RequestQueue queue = MyVolley.getRequestQueue();
    GsonRequest<ScheduleForStopResponse> stopsRequest =
        new GsonRequest<ScheduleForStopResponse>(url, ScheduleForStopResponse.class, null,
            new Response.Listener<ScheduleForStopResponse>() {
              @Override public void onResponse(ScheduleForStopResponse response) {
                // A null at any level of the response leaves the list empty, so only the header
                // shows.
                busStopPredictions.clear();
                if (response != null) {
                  if (response.getData() != null) {
                    if (response.getData().getEntry() != null) {
                      // The response nests route schedules, then directions, then stop times, and
                      // each stop time becomes one row.
                      for (StopRouteSchedule stopRouteSchedule : response.getData()
                          .getEntry()
                          .getStopRouteSchedules()) {
                        for (StopRouteDirectionSchedule stopScheduleDirection : stopRouteSchedule
                            .getStopRouteDirectionSchedules()) {

                          for (ScheduleStopTime scheduleStopTime : stopScheduleDirection
                              .getScheduleStopTimes()) {
                            BusStopPrediction busPrediction = new BusStopPrediction();

                            // Scheduled rows have no minutes or seconds and are marked not
                            // realtime. The view holder therefore shows a clock time and a day
                            // instead of a countdown, and these rows must be sorted by arrival
                            // time.
                            busPrediction.setBlockId(null);
                            busPrediction.setIsDeparting(false);
                            busPrediction.setRealtime(false);
                            busPrediction.setArrivalTime(new DateTime(scheduleStopTime.getArrivalTime()));
                            busPrediction.setPredictionMins(null);
                            busPrediction.setRunId(scheduleStopTime.getTripId());
                            busPrediction.setSeconds(null);

                            // The route's short name and headsign come from the references list,
                            // matched on route id without regard to case. If no route matches, the
                            // row has no route id or headsign.
                            for (Route route : response.getData()
                                .getReferences()
                                .getRoutes()) {
                              if (route.getId().equalsIgnoreCase(stopRouteSchedule.getRouteId
                                  ())) {
                                busPrediction.setRouteId(route.getShortName());
                                // The headsign is lowercased and then each word is capitalized, so
                                // "MAIN ST STATION" becomes "Main St Station".
                                busPrediction.setHeadSign(WordUtils.capitalizeFully(stopScheduleDirection.getTripHeadsign()
                                        .toLowerCase()));
                              }
                            }

                            busStopPredictions.add(busPrediction);
                          }
                        }
                      }
                    }
                  }
                }

                try {
                  // Sorted by arrival time, because these rows have null minutes and cannot be
                  // compared by minutes.
                  Collections.sort(busStopPredictions, new BusStopPredictionsRecyclerFragment
                      .BusScheduledArrivalObjectComparator());
                } catch (Exception e) {
                  e.printStackTrace();
                }

                adapter.setModels(busStopPredictions);

                loadNativeAd();

                adapter.notifyDataSetChanged();

                swipeRefreshLayout.setRefreshing(false);
              }
            }, new Response.ErrorListener() {
          // Gives the same empty-list result as the live path, and also logs the error.
          @Override public void onErrorResponse(VolleyError error) {
            Log.i(this.getClass().getSimpleName(), error.toString());
            busStopPredictions.clear();
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
          }
        });
    stopsRequest.setTag(this);
    queue.add(stopsRequest);
  }

  /**
   * Called by the engine created in the live response handler. Speech is attempted only when the
   * engine started and US English is usable; in every other case the outcome is logged and nothing
   * is spoken.
   */
  @Override public void onInit(int status) {
    Log.i("TTS", "onInit");
    if (status == TextToSpeech.SUCCESS) {
      int result = tts.setLanguage(Locale.US);

      if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
        Log.e("TTS", "This Language is not supported");
      } else {
        speakPrediction();
      }
    } else {
      Log.e("TTS", "Initilization Failed!");
    }
  }

  /**
   * Checks the preference, attachment and queued text again, because onInit can arrive after the
   * fragment has left its activity. QUEUE_FLUSH drops anything the engine still had pending.
   */
  private void speakPrediction() {
    Log.i("TTS", "speakPrediction()");
    if (prefTTSEnabled && isAdded() && queuedSpeech != null) {
      tts.speak(queuedSpeech, TextToSpeech.QUEUE_FLUSH, null, null);
    }
  }

  /**
   * Populates a {@link NativeAppInstallAdView} object with data from a given
   * {@link NativeAppInstallAd}.
   *
   * @param nativeAppInstallAd the object containing the ad's assets
   * @param adView the view to be populated
   */
  private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
      NativeAppInstallAdView adView) {

    NativeAd.Image icon = nativeAppInstallAd.getIcon();
    ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
    ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

    ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
    ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

    // Optional assets are hidden with INVISIBLE rather than GONE, which keeps their space so the
    // layout does not shift from one ad to the next.
    if (nativeAppInstallAd.getPrice() == null) {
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

    // This method tells the Google Mobile Ads SDK that you have finished populating your
    // native ad view with this native ad.
    adView.setNativeAd(nativeAppInstallAd);
  }

  /**
   * Populates a {@link NativeContentAdView} object with data from a given
   * {@link NativeContentAd}.
   *
   * @param nativeContentAd the object containing the ad's assets
   * @param adView the view to be populated
   */
  private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
    ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
    ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
    ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
    ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

    // Only the first image is shown; when the ad has no images, the image view is left untouched.
    List<NativeAd.Image> images = nativeContentAd.getImages();

    if (images.size() > 0) {
      ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
    }

    // Hide the logo view when the ad has no logo.
    NativeAd.Image logoImage = nativeContentAd.getLogo();
    if (logoImage == null) {
      adView.getLogoView().setVisibility(View.INVISIBLE);
    } else {
      ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
      adView.getLogoView().setVisibility(View.VISIBLE);
    }

    // This method tells the Google Mobile Ads SDK that you have finished populating your
    // native ad view with this native ad.
    adView.setNativeAd(nativeContentAd);
  }

  /**
   * Inserts the cached ad if there is one. Otherwise, when ads are enabled and the fragment is
   * attached, it requests an ad in either the app-install or the content format. It is called
   * after each list load and after the remote config decision.
   */
  private void loadNativeAd() {
    if (nativeAdsEnabled) {
      if (nativeAd != null) {
        insertNativeAdIntoPredictions();
      } else { // are we attached to an activity?
        if (isAdded()) {
          // Both loaded callbacks store the ad and end up in insertNativeAdIntoPredictions. The
          // app-install path gets there by calling loadNativeAd again, which now finds nativeAd
          // set.
          AdLoader adLoader =
              new AdLoader.Builder(getContext(), getString(R.string.admob_native_unit_id))
                  .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                      nativeAd = ad;
                      loadNativeAd();
                    }
                  })
                  .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override public void onContentAdLoaded(NativeContentAd ad) {
                      nativeAd = ad;
                      insertNativeAdIntoPredictions();
                    }
                  })
                  .withAdListener(new AdListener() {
                    // On failure nativeAd stays null, so the insert call makes no change, and the
                    // next list load requests an ad again.
                    @Override public void onAdFailedToLoad(int errorCode) {
                      Log.e(TAG, "The previous native ad failed to load. Attempting to"
                          + " load another.");
                      insertNativeAdIntoPredictions();
                    }
                  })
                  .build();

          adLoader.loadAd(new AdRequest.Builder().build());
        }
      }
    }
  }

  /**
   * Puts the ad at list index 2, which is adapter position 3 after the header and two predictions.
   * Insertion happens only when the list has a prediction at index 2, that is, at least three
   * entries. An ad already at that index blocks a second insert.
   */
  private void insertNativeAdIntoPredictions() {
    if (nativeAd != null && busStopPredictions != null && busStopPredictions.size() > 1) {
      try {
        if (busStopPredictions.size() >= 2 && busStopPredictions.get(2)
            instanceof BusStopPrediction) {
          // For example, five predictions become the header, two predictions, the ad, and then
          // three predictions.
          busStopPredictions.add(2, nativeAd);
          adapter.setModels(busStopPredictions);
          adapter.notifyDataSetChanged();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reads the fragment's shared list and puts a header row in front, so adapter position p shows
   * list item p - 1. The view type comes from the item's class: ad objects get their ad layouts
   * and everything else gets the prediction layout.
   */
  public class BusPredictionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private List<Object> mRecyclerViewItems;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_PREDICTION = 1;
    private static final int NATIVE_APP_INSTALL_AD_VIEW_TYPE = 2;
    private static final int NATIVE_CONTENT_AD_VIEW_TYPE = 3;
    private static final int NATIVE_COMMUTE_STREAM_AD_VIEW_TYPE = 4;

    public BusPredictionsAdapter(Context context, List<Object> models) {
      mInflater = LayoutInflater.from(context);
      setModels(models);
    }

    public void setModels(List<Object> models) {
      mRecyclerViewItems = models;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      switch (viewType) {
        case VIEW_TYPE_HEADER:
          View headerView = mInflater.inflate(R.layout.list_item_image_header, parent, false);
          HeaderViewHolder holderImage = new HeaderViewHolder(headerView);
          return holderImage;
        case VIEW_TYPE_PREDICTION:
          View view = mInflater.inflate(R.layout.list_item_prediction, parent, false);
          PredictionsViewHolder holder = new PredictionsViewHolder(view);
          return holder;
        case NATIVE_APP_INSTALL_AD_VIEW_TYPE:
          View nativeAppInstallLayoutView =
              LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_app_install, parent,
                  false);
          return new NativeAppInstallAdViewHolder(nativeAppInstallLayoutView);
        case NATIVE_CONTENT_AD_VIEW_TYPE:
          View nativeContentLayoutView =
              LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_content, parent, false);
          return new NativeContentAdViewHolder(nativeContentLayoutView);
        default:
          return null;
      }
    }

    /**
     * Every position other than the header reads list index position - 1, matching
     * getItemViewType.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      switch (getItemViewType(position)) {
        case VIEW_TYPE_HEADER:

          // The header height is what Display.convertDpToPixel returns for 120 dp, and the width
          // is the screen width in pixels stored in onCreateView. For instance, 1080 and 360 give
          // size=1080x360 in the image URL.
          int height = (int) Display.convertDpToPixel(120.0f,
              BusStopPredictionsRecyclerFragment.this.getActivity());

          String streetViewUrl = "http://maps.googleapis.com/maps/api/streetview?size="
              + screenWidth
              + "x"
              + height
              + "&"
              + "location="
              + latitude
              + ","
              + longitude
              + "&fov=110&pitch=20&sensor=false";

          HeaderViewHolder headerHolder = ((HeaderViewHolder) holder);
          headerHolder.bind(stopName, stopId, streetViewUrl);
          break;
        case VIEW_TYPE_PREDICTION:

          try {
            // A failed lookup or cast is logged, and the row keeps whatever the holder showed
            // last.
            BusStopPrediction prediction = (BusStopPrediction) mRecyclerViewItems.get(position - 1);
            PredictionsViewHolder item = ((PredictionsViewHolder) holder);
            item.bind(prediction);
          } catch (Exception e) {
            Log.i("BusPredictionsRecycler", e.getMessage());
          }
          break;
        case NATIVE_APP_INSTALL_AD_VIEW_TYPE:
          NativeAppInstallAd appInstallAd = (NativeAppInstallAd) mRecyclerViewItems.get(position - 1);
          NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) holder.itemView;
          populateAppInstallAdView(appInstallAd, appInstallAdView);
          break;
        case NATIVE_CONTENT_AD_VIEW_TYPE:
          NativeContentAd contentAd = (NativeContentAd) mRecyclerViewItems.get(position - 1);
          NativeContentAdView contentAdView = (NativeContentAdView) holder.itemView;
          populateContentAdView(contentAd, contentAdView);
          break;
      }
    }

    @Override public int getItemCount() {
      // The + 1 is the header, so an empty list still shows it.
      return mRecyclerViewItems.size() + 1;
    }

    /**
     * Position 0 is always the header. With an empty list only that position exists, so the size
     * check only guards the lookup.
     */
    @Override public int getItemViewType(int position) {

      if (position == 0) {
        return VIEW_TYPE_HEADER;
      }

      if (mRecyclerViewItems.size() > 0) {
        Object recyclerViewItem = mRecyclerViewItems.get(position - 1);
        if (recyclerViewItem instanceof NativeAppInstallAd) {
          return NATIVE_APP_INSTALL_AD_VIEW_TYPE;
        } else if (recyclerViewItem instanceof NativeContentAd) {
          return NATIVE_CONTENT_AD_VIEW_TYPE;
        }
      }

      return VIEW_TYPE_PREDICTION;
    }

    /**
     * Shows the stop name with its id and the street image, and colors the name bar from the image
     * once it has loaded.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

      TextView stopNameTextView;
      CropImageView streetViewImage;

      public HeaderViewHolder(View itemView) {
        super(itemView);
        streetViewImage = (CropImageView) itemView.findViewById(R.id.street_view_image);
        stopNameTextView = (TextView) itemView.findViewById(R.id.stop_name);
      }

      public void bind(String name, String id, String streetViewUrl) {
        // The string resource receives the stop name and the id as its format arguments.
        stopNameTextView.setText(
            BusStopPredictionsRecyclerFragment.this.getResources().getString(R.string.bus_stop_name_with_number_in_paren, name, id));
        // The image is loaded into the target field rather than straight into the view, so the
        // bitmap can be placed and its palette read.
        Picasso.with(getActivity()).load(streetViewUrl).into(target);
      }

      /**
       * Kept as a field of the holder so the target stays referenced while the load runs.
       */
      public Target target = new Target() {

        @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

          streetViewImage.setScaleType(ImageView.ScaleType.MATRIX);
          streetViewImage.setOffset(0, 1);
          streetViewImage.setImageBitmap(bitmap);

          try {
            // Colors are computed asynchronously. The vibrant swatch is used first, then the light
            // muted one; each sets a background through Display.changeAlpha with factor 0.8 and
            // uses its own title text color. With neither swatch, the bar keeps its layout colors.
            Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
              public void onGenerated(Palette pt) {
                Palette.Swatch swatch = pt.getVibrantSwatch();
                if (swatch != null) {
                  stopNameTextView.setBackgroundColor(
                      Display.changeAlpha(swatch.getRgb(), 0.8f));
                  stopNameTextView.setTextColor(swatch.getTitleTextColor());
                } else {
                  swatch = pt.getLightMutedSwatch();
                  if (swatch != null) {
                    stopNameTextView.setBackgroundColor(
                        Display.changeAlpha(swatch.getRgb(), 0.8f));
                    stopNameTextView.setTextColor(swatch.getTitleTextColor());
                  }
                }
              }
            });
          } catch (Exception e) {

          }
        }

        @Override public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
      };
    }

    /**
     * Binds one prediction row: the time texts, a route badge colored by agency, and a gray
     * background for the highlighted row.
     */
    private class PredictionsViewHolder extends RecyclerView.ViewHolder {
      TextView textViewPrediction;
      TextView textViewPredictionLocalTime;
      TextView textViewRouteId;
      TextView textHeadSign;
      LinearLayout layoutPrediction;
      LinearLayout layoutRouteBadge;

      public PredictionsViewHolder(View itemView) {
        super(itemView);
        layoutPrediction = (LinearLayout) itemView.findViewById(R.id.layoutPrediction);
        textViewPrediction = (TextView) itemView.findViewById(R.id.itemPrediction);
        textViewPredictionLocalTime = (TextView) itemView.findViewById(R.id.itemPredictionLocalTime);
        layoutRouteBadge = (LinearLayout) itemView.findViewById(R.id.route_badge_layout);
        textViewRouteId = (TextView) itemView.findViewById(R.id.itemRouteId);
        textHeadSign = (TextView) itemView.findViewById(R.id.itemHeadSign);
      }

      public void bind(BusStopPrediction prediction) {
        // Live rows show whole minutes and the clock time that many minutes from now; for example,
        // 7 minutes at 3:05 PM shows 3:12 PM. Scheduled rows show the arrival's clock time and its
        // day and month.
        if (prediction.isRealtime()) {
          textViewPrediction.setText(
              BusStopPredictionsRecyclerFragment.this.getResources().getString(R.string.predictions_in_mins, prediction.getPredictionMins().intValue()));
          LocalDateTime localDateTime =
              new LocalDateTime().plusMinutes(prediction.getPredictionMins().intValue());
          DateTimeFormatter dtf = DateTimeFormat.forPattern("h:mm a");
          textViewPredictionLocalTime.setText(dtf.print(localDateTime));
        } else {
          DateTimeFormatter dtf = DateTimeFormat.forPattern("h:mm a");
          DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("dd MMM");
          DateTime localDateTime = prediction.getArrivalTime();
          textViewPrediction.setText(dtf.print(localDateTime));
          textViewPredictionLocalTime.setText(dayFormatter.print(localDateTime));
        }
        // The badge is made visible on every bind, so it shows even if the layout starts with it
        // hidden.
        layoutRouteBadge.setVisibility(View.VISIBLE);
        textViewRouteId.setText(prediction.getRouteId());
        textHeadSign.setText(prediction.getHeadSign());
        // mutate gives this row its own drawable state, so coloring one badge does not recolor the
        // badges of other rows that share the same background.
        GradientDrawable gradientDrawable =
            (GradientDrawable) textViewRouteId.getBackground().mutate();
        gradientDrawable.setColor(getResources().getColor(Display.getColorForBusAgency(getContext(), agencyId)));
        textViewRouteId.setTextColor(getResources().getColor(Display.getTextColorForBusAgency(getContext(), agencyId)));
        // Both branches set a color because holders are reused; without the white branch, a
        // recycled row would stay gray.
        if (prediction.isUIHighlighted()) {
          layoutPrediction.setBackgroundColor(getResources().getColor(R.color.gray));
        } else {
          layoutPrediction.setBackgroundColor(getResources().getColor(R.color.white));
        }
      }
    }
  }

  /**
   * Registers each asset view with the ad view once, when the holder is created;
   * populateAppInstallAdView fills them on each bind.
   */
  public class NativeAppInstallAdViewHolder extends RecyclerView.ViewHolder {
    NativeAppInstallAdViewHolder(View view) {
      super(view);

      NativeAppInstallAdView adView = (NativeAppInstallAdView) view;

      // The MediaView will display a video asset if one is present in the ad, and the
      // first image asset otherwise.
      adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

      // Register the view used for each individual asset.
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
   * Registers the content ad's asset views once per holder; populateContentAdView fills them on
   * each bind.
   */
  public class NativeContentAdViewHolder extends RecyclerView.ViewHolder {

    NativeContentAdViewHolder(View view) {
      super(view);

      NativeContentAdView adView = (NativeContentAdView) view;

      // Register the view used for each individual asset.
      adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
      adView.setImageView(adView.findViewById(R.id.contentad_image));
      adView.setBodyView(adView.findViewById(R.id.contentad_body));
      adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
      adView.setLogoView(adView.findViewById(R.id.contentad_logo));
      adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
    }
  }

  /**
   * Orders rows by minutes, ascending. Both values must be non-null, so scheduled rows cannot be
   * sorted with it.
   */
  public class BusPredictionComparator implements Comparator<BusStopPrediction> {
    @Override public int compare(BusStopPrediction lhs, BusStopPrediction rhs) {
      return lhs.getPredictionMins().compareTo(rhs.getPredictionMins());
    }
  }

  /**
   * Object form for the shared list, used after a live load. Every element must be a
   * BusStopPrediction with its minutes set.
   */
  public class BusPredictionObjectComparator implements Comparator<Object> {
    @Override public int compare(Object lhs, Object rhs) {
      return ((BusStopPrediction) lhs).getPredictionMins()
          .compareTo(((BusStopPrediction) rhs).getPredictionMins());
    }
  }

  /**
   * Orders rows by arrival time, ascending; both times must be non-null.
   */
  public class BusScheduledArrivalComparator implements Comparator<BusStopPrediction> {
    @Override public int compare(BusStopPrediction lhs, BusStopPrediction rhs) {
      return lhs.getArrivalTime().compareTo(rhs.getArrivalTime());
    }
  }

  /**
   * Object form used after a timetable load. Every element must be a BusStopPrediction with an
   * arrival time.
   */
  public class BusScheduledArrivalObjectComparator implements Comparator<Object> {
    @Override public int compare(Object lhs, Object rhs) {
      return ((BusStopPrediction) lhs).getArrivalTime()
          .compareTo(((BusStopPrediction) rhs).getArrivalTime());
    }
  }
}

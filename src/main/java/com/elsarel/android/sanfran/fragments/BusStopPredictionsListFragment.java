/*
 * Shows arrival predictions for one bus stop as a list whose first row is a street image header
 * with the stop name. onCreate reads the stop and agency from the fragment arguments, and onResume
 * picks a loader by agency. The loader fetches predictions over Volley, refills the shared
 * busStopPredictions list, sorts it by minutes and binds VolleyAdapter. When a route was passed
 * in, audio cues are on and no sentence is queued yet, the first prediction for that route becomes
 * a sentence in queuedSpeech and a TextToSpeech engine is created, and its onInit callback speaks
 * it. The options menu adds or removes the stop as a favorite through DatabaseHelper, and onStop
 * cancels every request tagged with this fragment.
 */
package com.elsarel.android.sanfran.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ListFragment;
import android.support.v7.graphics.Palette;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elsarel.android.sanfran.model.BusStopPrediction;
import com.elsarel.android.sanfran.model.Favorite;
import com.elsarel.android.sanfran.model.nextbus.NextBusDirection;
import com.elsarel.android.sanfran.model.nextbus.NextBusPrediction;
import com.elsarel.android.sanfran.model.nextbus.NextBusPredictions;
import com.elsarel.android.sanfran.model.nextbus.NextBusPredictionsBody;
import com.elsarel.android.sanfran.model.siri.MonitoredStopVisit;
import com.elsarel.android.sanfran.model.siri.SiriWrapper;
import com.elsarel.android.sanfran.networkutil.xml.GsonRequest;
import com.elsarel.android.sanfran.networkutil.xml.SimpleXmlRequest;
import com.elsarel.android.sanfran.util.CropImageView;
import com.elsarel.android.sanfran.util.Display;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BusStopPredictionsListFragment extends ListFragment implements TextToSpeech.OnInitListener {
	/**
	 * User-facing texts for the favorite toasts and the list's empty text; the loaders show
	 * LOADING_MESSAGE until an adapter is bound.
	 */
	private static final CharSequence FAVORITE_MADE_MESSAGE = "Stop saved to favorites";
	private static final CharSequence FAVORITE_REMOVED_MESSAGE = "Stop removed from favorites";
	private static final CharSequence LOADING_MESSAGE = "Loading...";
	private static final CharSequence NO_DATA_FOUND = "No data found";
	private static final CharSequence ERROR_MESSAGE = "There was an error retrieving data";

	/**
	 * Argument keys that onCreate reads from getArguments(); callers must store the stop, agency
	 * and optional route under exactly these keys.
	 */
	public static final String STOP_ID = "STOP_ID";
	public static final String STOP_NAME = "STOP_NAME";
	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String AGENCY_ID = "AGENCY_ID";
	public static final String ROUTE_DISPLAY = "ROUTE_DISPLAY";
	public static final String STOP_NUMBER = "STOP_NUMBER";
	public static final String ROUTE_ID = "ROUTE_ID";

	/**
	 * Result of the favorite lookup by stopId, null when the stop is not saved; it is refreshed
	 * each time the menu is built and when a favorite is removed.
	 */
	private Favorite favorite;

	public String stopId;
	public String stopName;

	private String stopNumber;
	public double latitude;
	public double longitude;
	/**
	 * Width in pixels measured in onCreateView, used as the width of the header image request.
	 */
	private int screenWidth;
	private MenuItem menuItemMakeFavorite;
	private MenuItem menuItemRemoveFavorite;
	private String displayRoute;
	/**
	 * Comes from Bundle.getInt, so a missing AGENCY_ID key yields 0 and sends the fragment down
	 * the Muni path.
	 */
	private Integer agencyId;
	private DatabaseHelper db;

	private String routeId;

	/**
	 * Backing store shared by both loaders and VolleyAdapter; each response clears and refills it,
	 * and the adapter reads it shifted by one row for the header.
	 */
	private List<BusStopPrediction> busStopPredictions = new ArrayList<BusStopPrediction>();
	private VolleyAdapter adapter;

	private TextToSpeech tts;
	/**
	 * Sentence waiting for the TTS engine to finish initialising; while it is non-null no new
	 * sentence is built, and it survives recreation through the saved instance state.
	 */
	private String queuedSpeech;

	/**
	 * Read again on every resume from the "audio_cues" preference, which defaults to true.
	 */
	private boolean prefTTSEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		// Assumes the fragment was created with arguments; every key is read here once, before any
		// view or request exists.
		stopId = bundle.getString(STOP_ID);
		stopName = bundle.getString(STOP_NAME);
		latitude = bundle.getDouble(LATITUDE);
		longitude = bundle.getDouble(LONGITUDE);
		agencyId = bundle.getInt(AGENCY_ID);
		displayRoute = bundle.getString(ROUTE_DISPLAY);
		stopNumber = bundle.getString(STOP_NUMBER);

		// ROUTE_ID is optional; when it is null no row is highlighted and nothing is spoken.
		try {
			routeId = bundle.getString(ROUTE_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("Bundle", bundle.toString());

		// The helper is created here because onCreateOptionsMenu and onOptionsItemSelected both
		// query it.
		db = new DatabaseHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The width must be known before the header row binds, since it becomes part of the image
		// URL.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		// Without this call onCreateOptionsMenu is never invoked and the favorite items never
		// appear.
		setHasOptionsMenu(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Read here instead of in onCreate so a change made in settings applies on return to the
		// fragment.
		prefTTSEnabled = sharedPrefs.getBoolean("audio_cues", true);

		setEmptyText(LOADING_MESSAGE);

		// Predictions are reloaded on every resume; agency 3 goes to the schedule method and every
		// other agency to the realtime loader.
		if (agencyId == 3) {
			DateTime today = new DateTime();
			getScheduleForDateForAgencyOba(agencyId, today);
		} else {
			getRealtimePredictionsForAgency(agencyId);
		}
	}

	@Override
	public void onDestroy() {
		// The engine exists only if a response queued a sentence, so it may still be null here.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the queued sentence stops a recreated fragment from announcing the same arrival
		// twice, because a non-null queuedSpeech blocks new speech.
		outState.putString("queuedSpeech", queuedSpeech);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			queuedSpeech = savedInstanceState.getString("queuedSpeech");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i("Predictions", "onCreateOptionsMenu");
		inflater.inflate(R.menu.stop_menu, menu);

		// Depends on stop_menu listing the make-favorite item first and the remove-favorite item
		// second.
		menuItemMakeFavorite = menu.getItem(0);
		menuItemRemoveFavorite = menu.getItem(1);

		// Exactly one of the two items is shown, chosen by whether the stop is already stored as a
		// favorite.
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
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_make_favorite:

			// This local favorite shadows the field; it is only written to the database, and the
			// field is refreshed when the menu is rebuilt.
			Favorite favorite = new Favorite();
			favorite.setLatitude(latitude);
			favorite.setLongitude(longitude);
			favorite.setProviderId(stopId);
			favorite.setDisplayStopNumber(stopNumber);
			favorite.setProviderName(stopName);
			favorite.setType("BUS");
			// Using the current count appends the new favorite at the end, e.g. with 3 favorites
			// stored it gets sort order 3.
			favorite.setSortOrder(db.getAllFavorites().size());
			favorite.setAgencyId(agencyId ==  null ? 0 : agencyId);
			db.createFavorite(favorite);

			try {
				Toast.makeText(getActivity(), FAVORITE_MADE_MESSAGE,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.action_remove_favorite:
			// Looked up again rather than trusting the cached field, so deletion uses the row id
			// currently in the database.
			this.favorite = db.getFavoriteByStopId(stopId);

			if (this.favorite != null) {
				db.deleteFavorite(this.favorite.getId());

				try {
					Toast.makeText(getActivity(), FAVORITE_REMOVED_MESSAGE,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		}

		// Invalidating the menu makes onCreateOptionsMenu run again, which swaps which favorite
		// item is visible.
		getActivity().supportInvalidateOptionsMenu();

		return super.onOptionsItemSelected(item);
	}

	private void getRealtimePredictionsForAgency(Integer agencyId) {
		if (agencyId == null) {
			getRealtimePredictionsNextBus(0);
		}

		// Agency 2 maps to AC Transit and every other value to Muni (0), so unknown agencies still
		// load Muni predictions.
		switch (agencyId) {
		case 0:
			// San Francisco Muni
			getRealtimePredictionsNextBus(0);
			break;
		case 2:
			// AC Transit
			getRealtimePredictionsNextBus(2);
			break;
		default:
			// default to San Francisco Muni
			getRealtimePredictionsNextBus(0);
			break;
		}
	}

	private void getRealtimePredictionsNextBus(int agencyId) {
		setEmptyText(LOADING_MESSAGE);

		RequestQueue queue = MyVolley.getRequestQueue();
		// Stays empty for any agency other than 0 or 2.
		String agencyIdString = "";
		switch (agencyId) {
		case 0:
			// San Francisco Muni (NextBus agency ID)
			agencyIdString = "sf-muni";
			break;
		case 2:
			// AC Transit (NextBus agency ID)
			agencyIdString = "actransit";
			break;
		default:
			break;
		}

		// stopId is appended as given, so leading zeros are sent as they appear in the arguments.
		String url = "http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a="
				+ agencyIdString + "&stopId=" + stopId;

		Log.i("Predictions", url);

		// A fresh adapter is made per load, and the list is detached so the loading empty text
		// shows until the response binds the adapter.
		adapter = new VolleyAdapter();
		setListAdapter(null);

		// Request the predictions XML from the provided URL.
		SimpleXmlRequest<NextBusPredictionsBody> request = new SimpleXmlRequest<NextBusPredictionsBody>(
				Request.Method.GET, url, NextBusPredictionsBody.class,
				new Response.Listener<NextBusPredictionsBody>() {
					@Override
					public void onResponse(NextBusPredictionsBody response) {
						// Cleared first so a reload never appends to the previous rows.
						busStopPredictions.clear();

						Log.i("BusStopPredictionsList", response.toString());
						
						// Ensures that only one row, the first match for routeId in feed order, is
						// highlighted across all directions; because this happens before sorting,
						// that row need not be the soonest.
						boolean isFirstScheduledRoute = false;
						String speechString = null;
						for (NextBusPredictions nextBusPredictions : response.getPredictions()) {
							// A route entry can come back without directions and is then skipped
							// entirely.
							if (nextBusPredictions.getDirections() != null) {
								for (NextBusDirection direction : nextBusPredictions
										.getDirections()) {
									for (NextBusPrediction prediction : direction.getPredictions()) {

										BusStopPrediction busStopPrediction = new BusStopPrediction();
										busStopPrediction.setBlockId(prediction.getBlock());
										busStopPrediction.setIsDeparting(prediction.isDeparture());
										busStopPrediction.setPredictionMins((double) prediction.getMinutes());
										busStopPrediction.setRunId(null);
										busStopPrediction.setRouteId(nextBusPredictions.getRouteTag());
										busStopPrediction.setSeconds((double) prediction.getSeconds());
										// The head sign is two lines: direction title, then route
										// title.
										busStopPrediction.setHeadSign(direction.getTitle() + "\n" + nextBusPredictions.getRouteTitle());

										// flag the first route
										if (routeId != null
												&& routeId.contentEquals(nextBusPredictions.getRouteTag())
												&& !isFirstScheduledRoute) {
											busStopPrediction.setUIHighlighted(true);
											isFirstScheduledRoute = true;
										}


										busStopPredictions.add(busStopPrediction);

										// there's a route and a schedule
										if (routeId != null
												&& queuedSpeech == null
												&& prefTTSEnabled
												&& routeId
												.contentEquals(nextBusPredictions
														.getRouteTag())
														&& speechString == null) {

											// Picks the singular format for exactly 1 minute and
											// the plural one otherwise, e.g. 7 gives the
											// multiple-minutes sentence.
											if (busStopPrediction.getPredictionMins()
													.intValue() == 1) {
												speechString = String
														.format(getString(R.string.spoken_arrival_time_one_minute),
																routeId,
																busStopPrediction
																.getPredictionMins()
																.intValue());
											} else {
												speechString = String
														.format(getString(R.string.spoken_arrival_time_multiple_minutes),
																routeId,
																busStopPrediction
																.getPredictionMins()
																.intValue());
											}

											// A 0-minute prediction replaces the plural sentence
											// just built with the immediate-arrival one.
											if (busStopPrediction.getPredictionMins()
													.intValue() == 0) {
												speechString = String
														.format(getString(R.string.spoken_arrival_time_immediate),
																routeId);
											}

											// delay speech until TTS is ready
											queuedSpeech = speechString;

											tts = new TextToSpeech(
													getActivity(),
													BusStopPredictionsListFragment.this);
										}
									}
								}
							}
						}

						// Sort prediction times
						Collections.sort(busStopPredictions,
								new BusPredictionComparator());

						// Bound only after sorting, so the first draw already shows sorted rows.
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();

						try {
							// Log Trip
							String tripRouteId;
							// Without a route argument the route of the soonest prediction is
							// used.
							if (routeId == null && busStopPredictions.size() > 0) {
								tripRouteId = busStopPredictions.get(0).getRouteId();
							} else {
								tripRouteId = routeId;
							}

							// The regex strips leading zeros but keeps a lone zero, e.g. "0042"
							// becomes "42" and "000" becomes "0".
							Log.i("BusStopPrediction",
									stopId.replaceFirst("^0+(?!$)", ""));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list is emptied and the adapter bound, leaving only the
						// header row visible.
						busStopPredictions.clear();

						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}) {
			@Override
			protected Response<NextBusPredictionsBody> parseNetworkResponse(
					NetworkResponse response) {
				// Overrides parsing to decode the body with the charset from the response headers
				// and deserialize it with the inherited serializer into a new
				// NextBusPredictionsBody.
				try {
					// Convert byte[] to String
					String xml = new String(response.data,
							HttpHeaderParser.parseCharset(response.headers));

					// Convert String to Class
					NextBusPredictionsBody obj = serializer.read(
							new NextBusPredictionsBody(), xml);

					// The cache entry comes from parseIgnoreCacheHeaders, so caching does not
					// follow the server's cache headers.
					return Response.success(
							obj, HttpHeaderParser.parseIgnoreCacheHeaders(
									response, 0, 0));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				} catch (Exception e) {
					return Response.error(new VolleyError(e.getMessage()));
				}
			}

		};

		// Add the request to the RequestQueue.
		request.setTag(this);
		queue.add(request);
	}

	private void getRealtimeSiriPredictionsForStop() {
		try {
			RequestQueue queue = MyVolley.getRequestQueue();

			// Asks for JSON stop-monitoring data for the fixed agency actransit, with stopId used
			// as the stop code.
			String requestUrl = "http://api.511.org/transit/StopMonitoring?api_key=YOUR_511_API_KEY&format=json&agency=actransit&stopCode="
					+ stopId;

			adapter = new VolleyAdapter();
			setListAdapter(null);

			Log.i("ACTransitPredictions", requestUrl);
			GsonRequest<SiriWrapper> gsonRequest = new GsonRequest<SiriWrapper>(
					requestUrl, SiriWrapper.class, null,

					new Response.Listener<SiriWrapper>() {
						@Override
						public void onResponse(SiriWrapper response) {
							busStopPredictions.clear();

							MonitoredStopVisit[] visits = response
									.getServiceDelivery().getStopMonitoringDelivery()
									.getMonitoredStopVisit();

							String speechString = null;
							for (MonitoredStopVisit visit : visits) {
								// Each visit is parsed in its own try block, so a visit missing a
								// field is dropped without losing the others.
								try {
									// Minutes are measured from the response timestamp, not the
									// device clock, so device clock skew does not change the
									// count.
									DateTime now = new DateTime(response
											.getServiceDelivery()
											.getStopMonitoringDelivery()
											.getResponseTimestamp());

									BusStopPrediction busStopPrediction = new BusStopPrediction();
									busStopPrediction.setBlockId(visit.getMonitoredVehicleJourney()
											.getBlockRef());
									busStopPrediction.setIsDeparting(false);
									// Joda counts whole minutes and truncates, e.g. timestamp
									// 10:00:00 and aimed arrival 10:07:45 give 7; an arrival
									// already past gives a negative value.
									busStopPrediction.setPredictionMins((double) Minutes.minutesBetween(now,
											new DateTime(
													visit.getMonitoredVehicleJourney()
													.getMonitoredCall()
													.getAimedArrivalTime()))
													.getMinutes());
									busStopPrediction.setRunId(null);
									busStopPrediction.setRouteId(visit.getMonitoredVehicleJourney()
											.getPublishedLineName());
									busStopPrediction.setSeconds(null);


									// This feed gives no head sign text, so the direction
									// reference is shown in its place.
									busStopPrediction.setHeadSign(visit.getMonitoredVehicleJourney().getDirectionRef());

									busStopPredictions.add(busStopPrediction);

									Log.d("BusStopPredictions", "routId:"+routeId+",queuedSpeech:"+queuedSpeech+",prefTTSEnabled:"+prefTTSEnabled);

									// Route query parameter exists,
									if (routeId != null && queuedSpeech == null && prefTTSEnabled) {
										// speech isn't already queued and TTS is
										// enabled
										if (routeId.contentEquals(busStopPrediction
												.getRouteId())) {
											// current route is selected
											if (speechString == null) {

												// the first route match
												String sPlural = " minutes";
												// The wording is built inline here, with " minute"
												// only for exactly 1 and " minutes" otherwise.
												if (busStopPrediction
														.getPredictionMins()
														.intValue() == 1) {
													sPlural = " minute";
												}

												speechString = "The next route "
														+ routeId
														+ " bus should arrive in "
														+ busStopPrediction
														.getPredictionMins()
														.intValue()
														+ sPlural;

												// A 0-minute arrival overrides the sentence with the
												// less-than-a-minute wording.
												if (busStopPrediction
														.getPredictionMins()
														.intValue() == 0) {
													speechString = "The next route "
															+ routeId
															+ " bus should arrive in less than a minute";
												}

												// delay speech until TTS is
												// ready
												queuedSpeech = speechString;

												Log.d("BusStopPredictions", queuedSpeech);

												tts = new TextToSpeech(
														getActivity(),
														BusStopPredictionsListFragment.this);
											}
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							// Sort prediction times
							Collections.sort(busStopPredictions,
									new BusPredictionComparator());

							// Bound after sorting, as in the XML loader.
							setListAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
						// Errors are only logged; the list keeps its null adapter and the loading
						// text.
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("Predictions:", error.toString());
						}
					});

			gsonRequest.setTag(this);
			queue.add(gsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row 0 is the stop header and row n shows prediction n-1, so every position past 0 is shifted
	 * by one.
	 */
	private class VolleyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The extra row keeps the header visible even when there are no predictions, so the
			// list's empty text never shows once this adapter is bound.
			return busStopPredictions.size() + 1;
		}

		@Override
		public BusStopPrediction getItem(int position) {
			// The header row has no prediction, so callers must not call getItem(0) expecting
			// data.
			if (position == 0) {
				return null;
			}

			return busStopPredictions.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			if (position == 0) {
				return 0;
			}
			return busStopPredictions.get(position - 1).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View result;

			// Stop Image Header
			if (position == 0) {
				View imageHeaderView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_image_header, parent, false);
				HeaderViewHolder viewHolder = new HeaderViewHolder();
				viewHolder.streetViewImage = (CropImageView) imageHeaderView
						.findViewById(R.id.street_view_image);
				viewHolder.stopNameTextView = (TextView) imageHeaderView
						.findViewById(R.id.stop_name);

				imageHeaderView.setTag(viewHolder);

				viewHolder.stopNameTextView.setText(stopName + " (" + stopId
						+ ")");

				// Scale pixels accordingly
				int imageHeight = (int) Display.convertDpToPixel(120,
						getActivity());

				// The image is requested at the screen width by the pixel height of 120dp, e.g.
				// "1080x360" if convertDpToPixel returns 360, centred on the stop's coordinates.
				String mapsUrl = "http://maps.googleapis.com/maps/api/streetview?size="
						+ screenWidth
						+ "x"
						+ imageHeight
						+ "&location="
						+ latitude
						+ ","
						+ longitude
						+ "&fov=110&pitch=20&sensor=false";

				// Utility Retrieve Image from API
				Picasso.with(getActivity()).load(mapsUrl)
				.into(viewHolder.target);

				result = imageHeaderView;

			} else {
				// Reuse View when available
				BusStopPredictionsListFragment.ViewHolder viewHolder;
				// A recycled header carries a HeaderViewHolder tag and must not be reused as a
				// prediction row, so a new row is inflated instead.
				if (convertView == null
						|| convertView.getTag() instanceof HeaderViewHolder) {
					// get recycled view or create new one
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.list_item_prediction, parent, false);

					viewHolder = new BusStopPredictionsListFragment.ViewHolder();
					viewHolder.layoutPrediction = (LinearLayout) convertView
							.findViewById(R.id.layoutPrediction);

					viewHolder.textViewPrediction = (TextView) convertView
							.findViewById(R.id.itemPrediction);

					viewHolder.textViewPredictionLocalTime = (TextView) convertView
							.findViewById(R.id.itemPredictionLocalTime);

					viewHolder.textViewRouteId = (TextView) convertView
							.findViewById(R.id.itemRouteId);

					viewHolder.textHeadSign = (TextView) convertView
							.findViewById(R.id.itemHeadSign);

					convertView.setTag(viewHolder);
				} else {
					// get view holder back
					viewHolder = (BusStopPredictionsListFragment.ViewHolder) convertView
							.getTag();
				}

				// Arrival Time in Minutes
				viewHolder.textViewPrediction.setText(getItem(position)
						.getPredictionMins().intValue() + " min");
				viewHolder.textHeadSign.setText(getItem(position).getHeadSign());

				// Arrival Time in Local Time
				LocalDateTime ldt = new LocalDateTime()
				.plusMinutes(getItem(position).getPredictionMins().intValue());
				DateTimeFormatter dtf = DateTimeFormat.forPattern("h:mm a");

				viewHolder.textViewPredictionLocalTime.setText(dtf.print(ldt));

				// route ID
				viewHolder.textViewRouteId.setText(getItem(position)
						.getRouteId());

				// Route Display Color
				GradientDrawable routeShape = (GradientDrawable) viewHolder.textViewRouteId
						.getBackground().mutate();
				// mutate() gives the badge its own copy of the layout's GradientDrawable. It is
				// recolored on every bind because rows are reused.
				routeShape.setColor(getResources().getColor(
						Display.getColorForBusAgency(getContext(), agencyId)));

				// Route Display Text Color
				viewHolder.textViewRouteId.setTextColor(getResources().getColor(
						Display.getTextColorForBusAgency(getContext(),
								agencyId)));

				// Both branches set a color because a reused row may still have the previous
				// prediction's highlight.
				if (getItem(position).isUIHighlighted()) {
					viewHolder.layoutPrediction
					.setBackgroundColor(getResources().getColor(
							R.color.gray));
				} else {
					viewHolder.layoutPrediction
					.setBackgroundColor(getResources().getColor(
							R.color.white));
				}

				result = convertView;
			}

			return result;
		}
	}

	/**
	 * Orders predictions ascending by minutes; Collections.sort is stable, so equal minutes keep
	 * feed order.
	 */
	public class BusPredictionComparator implements
	Comparator<BusStopPrediction> {

		@Override
		public int compare(BusStopPrediction lhs, BusStopPrediction rhs) {
			return lhs.getPredictionMins().compareTo(rhs.getPredictionMins());
		}

	}

	private void getScheduleForDateForAgencyOba(Integer agencyId,
			DateTime dateTime) {
	}

	/**
	 * Caches the prediction row's child views in the row's tag so rebinding skips findViewById.
	 */
	static class ViewHolder {
		TextView textViewRouteId;
		TextView textViewPrediction;
		TextView textViewPredictionLocalTime;
		TextView textHeadSign;
		LinearLayout layoutPrediction;
	}

	/**
	 * Holds the header's views plus a Picasso Target that fills the image and then recolors the
	 * name label.
	 */
	static class HeaderViewHolder {
		CropImageView streetViewImage;

		TextView stopNameTextView;
		public Target target = new Target() {

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				streetViewImage.setScaleType(ImageView.ScaleType.MATRIX);
				streetViewImage.setOffset(0,1);

				streetViewImage.setImageBitmap(bitmap);

				// Paint background pixel of Stop / Street Name
				Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
					@Override
					public void onGenerated(Palette palette) {
						Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
						if (vibrantSwatch != null) {
							stopNameTextView.setBackgroundColor(Display
									.changeAlpha(vibrantSwatch.getRgb(), 0.8f));
							stopNameTextView.setTextColor(vibrantSwatch
									.getTitleTextColor());
						} else {

							Palette.Swatch lightMutedSwatch = palette
									.getLightMutedSwatch();
							if (lightMutedSwatch != null) {
								stopNameTextView.setBackgroundColor(Display
										.changeAlpha(
												lightMutedSwatch.getRgb(), 0.8f));
								stopNameTextView.setTextColor(lightMutedSwatch
										.getTitleTextColor());
							}
						}
					}

				});

			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels every pending request tagged with this fragment so no response reaches a stopped
		// fragment.
		MyVolley.getRequestQueue().cancelAll(this);
	}

	@Override
	public void onInit(int status) {
		Log.i("TTS", "onInit");
		// Speaks only if the engine started and US English is available; otherwise the queued
		// sentence is left unspoken.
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

	/**
	 * Uses the older three-argument speak call, hence the warning suppression; the preference is
	 * checked again before speaking.
	 */
	@SuppressWarnings("deprecation")
	private void speakPrediction() {
		Log.i("TTS", "speakPrediction()");
		if (prefTTSEnabled) {
			// QUEUE_FLUSH drops anything the engine is already saying and speaks queuedSpeech in
			// its place.
			tts.speak(queuedSpeech, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
}

/*
 * Shows upcoming train departures for one station as a list headed by a street-level photo, and
 * lets the user save or remove the station as a favorite. onCreate reads the station from the
 * arguments, and each onResume reads the audio preference and calls makeWebRequest. That method
 * queues a Volley XML request tagged with this fragment, and onStop cancels it by that tag. The
 * response listener flattens each destination's estimates into the shared railPredictions list,
 * sorts it by minutes and attaches VolleyAdapter, whose row 0 is the header and whose row n is
 * railPredictions[n-1]. Favorite state lives in DatabaseHelper and is re-read each time the
 * options menu is rebuilt.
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
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elsarel.android.sanfran.networkutil.xml.HttpHeaderParser;
import com.elsarel.android.sanfran.R;
import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.data.DatabaseHelper;
import com.elsarel.android.sanfran.model.Favorite;
import com.elsarel.android.sanfran.model.RailPrediction;
import com.elsarel.android.sanfran.model.bart.BartETD;
import com.elsarel.android.sanfran.model.bart.BartEstimate;
import com.elsarel.android.sanfran.model.bart.BartPredictionsRoot;
import com.elsarel.android.sanfran.networkutil.xml.SimpleXmlRequest;
import com.elsarel.android.sanfran.util.CropImageView;
import com.elsarel.android.sanfran.util.Display;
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

public class TrainStationPredictionsListFragment extends ListFragment implements
		TextToSpeech.OnInitListener {

	/**
	 * Argument keys read in onCreate; getArguments() is dereferenced directly there, so the
	 * fragment must be created with an arguments Bundle.
	 */
	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String STOP_ID = "STOP_ID";
	public static final String STOP_NAME = "STOP_NAME";
	public static final String ROUTE_LIST = "ROUTE_LIST";
	public static final String ROUTE_ID = "ROUTE_ID";

	private static final CharSequence FAVORITE_MADE_MESSAGE = "Stop saved to favorites";
	private static final CharSequence FAVORITE_REMOVED_MESSAGE = "Stop removed from favorites";
	private static final CharSequence LOADING_MESSAGE = "Loading...";
	private static final CharSequence NO_DATA_FOUND = "No data found";
	private static final CharSequence ERROR_MESSAGE = "There was an error retrieving data";

	private DatabaseHelper db;

	public String stopId;
	public String stopName;
	public String routeList;
	public double latitude;
	public double longitude;

	private int screenWidth;
	private MenuItem menuItemMakeFavorite;
	private MenuItem menuItemRemoveFavorite;

	private Favorite favorite;

	/**
	 * Written by the network callbacks and read by the adapter; each response clears and refills
	 * it, then sorts it ascending by minutes.
	 */
	private List<RailPrediction> railPredictions = new ArrayList<RailPrediction>();
	/**
	 * Replaced by a new instance on every request and attached only once the response or error
	 * arrives.
	 */
	private VolleyAdapter adapter;

	private TextToSpeech tts;
	/**
	 * Saved in onSaveInstanceState and restored in onActivityCreated, so text waiting to be spoken
	 * survives recreation of the fragment.
	 */
	private String queuedSpeech;
	/**
	 * Refreshed on every onResume, so a preference change takes effect when the user comes back to
	 * this screen.
	 */
	private boolean prefTTSEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		this.stopId = args.getString(STOP_ID);
		this.stopName = args.getString(STOP_NAME);
		this.latitude = args.getDouble(LATITUDE);
		this.longitude = args.getDouble(LONGITUDE);
		this.routeList = args.getString(ROUTE_LIST);

		db = new DatabaseHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Pixel width used as the width of the street view image requested for the header row.
		this.screenWidth = outMetrics.widthPixels;

		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// read the user preference for playing audio
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		this.prefTTSEnabled = prefs.getBoolean("audio_cues", true);
		setEmptyText(LOADING_MESSAGE);
		// Each resume fetches again, so returning to the screen refreshes the predictions.
		makeWebRequest();
	}

	@Override
	public void onDestroy() {
		// tts is null unless an engine was created, so it is only stopped and shut down when it
		// exists.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("queuedSpeech", this.queuedSpeech);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			this.queuedSpeech = savedInstanceState.getString("queuedSpeech");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i("Predictions", "onCreateOptionsMenu");
		
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.stop_menu, menu);

		// Relies on the item order in stop_menu: index 0 must be the make-favorite item and index
		// 1 the remove-favorite item.
		this.menuItemMakeFavorite = menu.getItem(0);
		this.menuItemRemoveFavorite = menu.getItem(1);

		// determine if stop is already a favorite
		this.favorite = db.getFavoriteByStopId(this.stopId);
		if (this.favorite != null) {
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
			// Builds the favorite from the arguments, typed "RAIL". The make item is only visible
			// when no favorite exists for this stop, which keeps this from adding a second row for
			// the same stop.
			Favorite favorite = new Favorite();
			favorite.setLatitude(this.latitude);
			favorite.setLongitude(this.longitude);
			favorite.setProviderId(this.stopId);
			favorite.setProviderName(this.stopName);
			favorite.setRouteList(this.routeList);
			favorite.setType("RAIL");
			db.createFavorite(favorite);
			// Toast failures are caught and printed so the menu is still invalidated below.
			try {
				Toast.makeText(getActivity(), FAVORITE_MADE_MESSAGE,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.action_remove_favorite:
			// Re-reads the row instead of trusting the cached field; if it is already gone,
			// nothing is deleted and no toast is shown.
			this.favorite = db.getFavoriteByStopId(this.stopId);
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

		// Rebuilding the menu re-runs onCreateOptionsMenu, which swaps the visible item to match
		// the new database state.
		getActivity().supportInvalidateOptionsMenu();

		return super.onOptionsItemSelected(item);
	}

	private void makeWebRequest() {
		setEmptyText(LOADING_MESSAGE);

		// get instance of volley
		RequestQueue queue = MyVolley.getRequestQueue();

		String url = 
				"http://api.bart.gov/api/etd.aspx?cmd=etd&orig=" + stopId + "&key=YOUR_BART_API_KEY";

		Log.i(this.getClass().getSimpleName(), url);

		// The list is detached until a callback runs, so the "Loading..." empty text shows while
		// the request is pending.
		adapter = new VolleyAdapter();

		setListAdapter(null);

		SimpleXmlRequest<BartPredictionsRoot> request = new SimpleXmlRequest<BartPredictionsRoot>(
				Method.GET, url, BartPredictionsRoot.class,
				new Response.Listener<BartPredictionsRoot>() {
					@Override
					public void onResponse(BartPredictionsRoot response) {
						// Cleared first so repeated refreshes do not pile up rows from earlier
						// responses.
						railPredictions.clear();
						Log.i("TrainStationPredictions", response.toString());

						/* Check for null object */
						if (response.getStation() != null
								&& response
										.getStation()
										.getEtds() != null) {
							for (BartETD etd : response
									.getStation()
									.getEtds()) {
								for (BartEstimate estimate : etd
										.getEstimates()) {
									// One row per estimate: an etd with one destination and three
									// estimates yields three rows sharing that head sign, each
									// with the estimate's line color as route id.
									RailPrediction railPrediction = new RailPrediction();
									railPrediction.setRouteId(estimate.getColor());
									// Any minutes text that Double.valueOf cannot parse becomes 0,
									// which sorts that row to the top.
									try {
										railPrediction.setPredictionMins(Double
												.valueOf(estimate.getMinutes()));
									} catch (NumberFormatException nfe) {
										railPrediction.setPredictionMins(0d);
									}
									railPrediction.setHeadSign(etd.getDestination());
									railPredictions.add(railPrediction);
								}
							}
						}

						// Ascending by minutes, e.g. 12, 3, 7 becomes 3, 7, 12.
						Collections.sort(railPredictions, new RailPredictionComparator());
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
						Collections.sort(new LinkedList());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list is emptied and the adapter attached, leaving only
						// the header row.
						railPredictions.clear();
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}) {
			@Override
			protected Response<BartPredictionsRoot> parseNetworkResponse(
					NetworkResponse response) {
				// Decodes the body with the charset from the response headers and reads the XML
				// into a new BartPredictionsRoot. An encoding failure becomes a ParseError; any
				// other failure, such as malformed XML, becomes a VolleyError. Both reach
				// onErrorResponse.
				try {
					String xmlString = new String(response.data,
							HttpHeaderParser.parseCharset(response.headers));
					return Response.success(serializer.read(
							new BartPredictionsRoot(), xmlString),
							HttpHeaderParser.parseIgnoreCacheHeaders(response,
									0, 0));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				} catch (Exception e) {
					return Response.error(new VolleyError(e.getMessage()));
				}
			}
		};
		
		// Adding request tag
		request.setTag(this);
		queue.add(request);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancel pending requests
		MyVolley.getRequestQueue().cancelAll(this);
	}

	@Override
	public void onInit(int i) {
		Log.i("TTS", "onInit");
		// Speech starts only when the engine initialized and US English is available.
		if (i == TextToSpeech.SUCCESS) {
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
		// Honors the audio preference; QUEUE_FLUSH drops anything already being spoken.
		if (this.prefTTSEnabled) {
			tts.speak(this.queuedSpeech, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * Caches the views of a prediction row so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout layoutPrediction;
		TextView textViewPrediction;
		TextView textViewPredictionLocalTime;
		View itemColorButton;
		TextView textHeadSign;
	}

	private class VolleyAdapter extends BaseAdapter {

		/**
		 * Four predictions give five rows, the extra one being position 0.
		 */
		@Override
		public int getCount() {
			// first row is the street view header
			return railPredictions.size() + 1;
		}

		@Override
		public RailPrediction getItem(int position) {
			// Position 0 yields null, so the header must be handled separately, as getView does.
			RailPrediction prediction = null;
			if (position == 0) {

			} else {
				prediction = railPredictions.get(position - 1);
			}
			return prediction;
		}

		@Override
		public long getItemId(int position) {
			// The header reports id 0; other rows use the prediction's hashCode.
			if (position == 0) {

			} else {
				return railPredictions.get(position - 1).hashCode();
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holderPrediction;
			// The header is inflated fresh every time, ignoring convertView, and is tagged with a
			// HeaderViewHolder.
			if (position == 0) {
				vi = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_image_header, parent, false);

				HeaderViewHolder holderImage = new HeaderViewHolder();
				holderImage.streetViewImage = (CropImageView) vi
						.findViewById(R.id.street_view_image);
				holderImage.stopNameTextView = (TextView) vi
						.findViewById(R.id.stop_name);
				vi.setTag(holderImage);

				holderImage.stopNameTextView.setText(stopName);

				// The image is requested at screenWidth by 120dp in pixels; on a 1080-pixel-wide
				// screen at density 3 this gives size=1080x360.
				int heightDp = 120;
				int heightPx = (int) Display.convertDpToPixel(heightDp,
						getActivity());

				String googleStreetViewApiUrl = "http://maps.googleapis.com/maps/api/streetview?size="
						+ screenWidth
						+ "x"
						+ heightPx
						+ "&location="
						+ latitude + "," + longitude + "&fov=110&pitch=20&sensor=false";

				// Picasso hands the loaded bitmap to the holder's target rather than to a view
				// directly.
				Picasso.with(getActivity()).load(googleStreetViewApiUrl)
						.into(holderImage.target);
			} else {
				// A recycled header view lacks the prediction widgets, so it is treated like a
				// missing view and a prediction row is inflated.
				if (convertView == null || convertView.getTag() instanceof HeaderViewHolder) {
					vi = getActivity().getLayoutInflater().inflate(
							R.layout.list_item_rail_prediction, parent, false);
					holderPrediction = new ViewHolder();
					holderPrediction.layoutPrediction = (LinearLayout) vi
							.findViewById(R.id.layoutPrediction);
					holderPrediction.textViewPrediction = (TextView) vi
							.findViewById(R.id.itemPrediction);
					holderPrediction.textViewPredictionLocalTime = (TextView) vi
							.findViewById(R.id.itemPredictionLocalTime);
					holderPrediction.itemColorButton = vi
							.findViewById(R.id.itemColorButton);
					holderPrediction.textHeadSign = (TextView) vi
							.findViewById(R.id.itemHeadSign);
					vi.setTag(holderPrediction);
				} else {
					holderPrediction = (ViewHolder) convertView.getTag();
				}

				// text
				holderPrediction.textViewPrediction
						.setText(getItem(position).getPredictionMins()
								.intValue()
								+ " min");

				// Arrival clock time is now plus the whole minutes; 7 min at 2:55 PM shows "3:02
				// PM". intValue truncates, so 4.9 counts as 4.
				LocalDateTime ldt = new LocalDateTime().plusMinutes(getItem(
						position).getPredictionMins().intValue());
				DateTimeFormatter fmt = DateTimeFormat.forPattern("h:mm a");
				holderPrediction.textViewPredictionLocalTime.setText(fmt
						.print(ldt));
				holderPrediction.textHeadSign.setText(getItem(position).getHeadSign());

				// line color highlight
				String line = getItem(position).getRouteId();
				Integer colorId;
				// Case-insensitive match of the line name to a color resource; any other name
				// falls back to white.
				if (line.equalsIgnoreCase("RED")) {
					colorId = R.color.red;
				} else if (line.equalsIgnoreCase("ORANGE")) {
					colorId = R.color.orange;
				} else if (line.equalsIgnoreCase("BLUE")) {
					colorId = R.color.blue;
				} else if (line.equalsIgnoreCase("GREEN")) {
					colorId = R.color.green;
				} else if (line.equalsIgnoreCase("YELLOW")) {
					colorId = R.color.yellow;
				} else if (line.equalsIgnoreCase("BROWN")) {
					colorId = R.color.brown;
				} else {
					colorId = R.color.white;
				}

				// mutate() gives this row its own drawable state, so setting its color does not
				// recolor the shared background of other rows.
				GradientDrawable bgShape = (GradientDrawable) holderPrediction.itemColorButton
						.getBackground().mutate();
				bgShape.setColor(getResources().getColor(colorId));
			}
			return vi;
		}
	}

	/**
	 * Picasso keeps only a weak reference to a Target, so holding it in a field reachable through
	 * the header view's tag keeps it alive until the load completes.
	 */
	static class HeaderViewHolder {
		TextView stopNameTextView;
		CropImageView streetViewImage;

		public Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				// The view is switched to MATRIX scaling before the offset is applied and the
				// bitmap is set.
				streetViewImage.setScaleType(ImageView.ScaleType.MATRIX);
				streetViewImage.setOffset(0, 1);

				streetViewImage.setImageBitmap(bitmap);

				// tint the stop name bar with a color taken from the image
				Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
					@Override
					public void onGenerated(Palette palette) {
						// The vibrant swatch is preferred, with light muted as fallback; if
						// neither exists, the name bar keeps its layout colors. The background
						// gets alpha 0.8 and the text uses the swatch's title color for contrast.
						Palette.Swatch vibrant = palette.getVibrantSwatch();
						if (vibrant != null) {
							stopNameTextView
									.setBackgroundColor(Display
											.changeAlpha(vibrant.getRgb(), 0.8f));
							stopNameTextView.setTextColor(vibrant
									.getTitleTextColor());
						} else {
							Palette.Swatch lightMuted = palette.getLightMutedSwatch();
							if (lightMuted != null) {
								stopNameTextView
										.setBackgroundColor(Display
												.changeAlpha(
														lightMuted.getRgb(),
														0.8f));
								stopNameTextView.setTextColor(lightMuted
										.getTitleTextColor());
							}
						}
					}
				});
			}

			// Failures and placeholders are ignored, so on error the header shows only the stop
			// name.
			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
	}

	/**
	 * Orders by Double minutes ascending; it is used once per response, just before the adapter is
	 * attached.
	 */
	public class RailPredictionComparator implements Comparator<RailPrediction> {
		@Override
		public int compare(RailPrediction a, RailPrediction b) {
			return a.getPredictionMins().compareTo(b.getPredictionMins());
		}
	}
}

/*
 * Backs a navigation drawer list. Row 0 is a weather header, and every later row is a menu entry,
 * so row indexes are one ahead of the itemNames and itemIcons lists. getView inflates a new view
 * on every call. For the header it also queues a Volley GsonRequest for the current weather and
 * fills in the condition, rounded temperature and a mapped icon when the response arrives. Menu
 * rows take their label from itemNames. The first six menu rows also get an icon drawable looked
 * up by name from itemIcons, and later rows hide the icon.
 */
package com.elsarel.android.sanfran.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elsarel.android.sanfran.networkutil.xml.HttpHeaderParser;
import com.elsarel.android.sanfran.R;
import com.elsarel.android.sanfran.app.MyVolley;
import com.elsarel.android.sanfran.model.openweathermap.Weather;
import com.elsarel.android.sanfran.networkutil.xml.GsonRequest;

import java.util.ArrayList;

public class DrawerMenuWithIconsAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Menu labels; row n of the list shows itemNames.get(n - 1) because row 0 is the header.
     */
    private ArrayList<String> itemNames;
    /**
     * Drawable resource names matched by index to itemNames; getView reads only the first six
     * entries.
     */
    private ArrayList<String> itemIcons;


    public DrawerMenuWithIconsAdapter(Context ctx, ArrayList<String> itemNames, ArrayList<String> itemIcons) {
        this.ctx = ctx;
        this.itemNames = itemNames;
        this.itemIcons = itemIcons;
    }

    public int getCount() {
        // One extra row for the weather header at position 0, so 5 names give a count of 6.
        return itemNames.size() + 1;
    }

    public Object getItem(int position) {
        // The header row has no backing item, so callers get null for position 0.
        if (position == 0) {
            return null;
        }

        return itemNames.get(position - 1);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so the header is id 0 and the first menu entry is id
        // 1.
        return position;
    }

    /**
     * convertView is never reused, so each call inflates a new row, and every build of the header
     * row issues a new weather request.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem;
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (position == 0) {
            listItem = inflater.inflate(R.layout.drawer_header, parent, false);

            final TextView weatherCondition = (TextView) listItem.findViewById(R.id.weather_condition);
            final TextView weatherTemp = (TextView) listItem.findViewById(R.id.weather_temp);
            final ImageView weatherIcon = (ImageView) listItem.findViewById(R.id.weather_icon);

            try {
                RequestQueue queue = MyVolley.getRequestQueue();

                // The zip code comes from the app_zip_code string resource, and units=imperial
                // makes the service report the temperature in Fahrenheit.
                String url = "http://api.openweathermap.org/data/2.5/weather?zip=" +
                        ctx.getResources().getString(R.string.app_zip_code) +
                        ",us&units=imperial&APPID=YOUR_OPENWEATHERMAP_APP_ID";

                // The views captured above are final so the listener can fill them once the
                // response arrives, which Volley delivers on the main thread.
                GsonRequest<Weather> weatherGsonRequest =
                    new GsonRequest<Weather>(
                        url,
                        Weather.class,
                        null,
                        new Response.Listener<Weather>() {

                            @Override
                            public void onResponse(Weather weather) {
                                // Any failure while reading the parsed object is printed, and
                                // views not yet set keep their old content; for example, an empty
                                // weather list makes get(0) throw.
                                try {
                                    //get current weather type (sunny, rainy, foggy,...)
                                    weatherCondition.setText(weather.getWeather().get(0).getMain());

                                    Log.d("weather", weather.toString());
                                    //set current weather degree
                                    int temp = (int) Math.round(weather.getMain().getTemp().doubleValue());
                                    // Math.round rounds half up, so 72.5 shows as 73° and 72.4 as
                                    // 72°.
                                    weatherTemp.setText(temp + "\u00B0");

                                    //set current weather icon: map the OpenWeatherMap icon code to a drawable id
                                    String weatherIcon_main = weather.getWeather().get(0).getIcon();
                                    String weatherIcon_id = "";

                                    // Checks run in order and the first code found in the icon
                                    // string wins; for example "10n" matches only the "10" branch,
                                    // yields "01", and so shows ic_01.
                                    if (weatherIcon_main.contains("01"))  weatherIcon_id =  "32";
                                    else if (weatherIcon_main.contains("02"))  weatherIcon_id =  "30";
                                    else if (weatherIcon_main.contains("03"))  weatherIcon_id =  "26";
                                    else if (weatherIcon_main.contains("04"))  weatherIcon_id =  "26";
                                    else if (weatherIcon_main.contains("09"))  weatherIcon_id =  "01";
                                    else if (weatherIcon_main.contains("10"))  weatherIcon_id =  "01";
                                    else if (weatherIcon_main.contains("11"))  weatherIcon_id =  "17";
                                    else if (weatherIcon_main.contains("13"))  weatherIcon_id =  "43";
                                    else if (weatherIcon_main.contains("50"))  weatherIcon_id =  "20";

                                    // For example, id "32" gives
                                    // "com.elsarel.android.sanfran:drawable/ic_32".
                                    // getIdentifier returns 0 when no drawable has that name.
                                    String uri = "com.elsarel.android.sanfran:drawable/ic_" + weatherIcon_id;
                                    int imageResource = ctx.getResources().getIdentifier(uri, null, null);
                                    weatherIcon.setImageResource(imageResource);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new Response.ErrorListener(){

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and parse failures are only logged, and the header keeps
                                // whatever its layout shows by default.
                                Log.i("Weather", error.toString());
                            }
                        }

                ){
                    @Override
                    protected Response<Weather> parseNetworkResponse(NetworkResponse response) {

                        // The body bytes are decoded with the platform default charset before the
                        // request's Gson instance parses them into a Weather.
                        String json = new String(response.data);

                        // The cache entry is built by HttpHeaderParser.parseIgnoreCacheHeaders
                        // from the response and the two given values.
                        return Response.success(gson.fromJson(json, Weather.class),
                                HttpHeaderParser.parseIgnoreCacheHeaders(response, 60L, 120L));
                    }
                };

                // Tagging with the adapter lets queue.cancelAll(adapter) drop pending weather
                // requests.
                weatherGsonRequest.setTag(this);
                queue.add(weatherGsonRequest);
            }
            catch (Exception e) {
                // If building or queueing the request fails, the error is printed and the header
                // is still returned, without weather data.
                e.printStackTrace();
            }
        }
        else {
            listItem = inflater.inflate(R.layout.drawer_list_item, parent, false);
            ImageView icon = (ImageView) listItem.findViewById(R.id.icon);
            TextView text = (TextView) listItem.findViewById(R.id.text1);
            text.setText(itemNames.get(position - 1));
            // Rows 1 to 6 read itemIcons at position - 1, so itemIcons needs an entry for each of
            // those rows; position 3 resolves "com.elsarel.android.sanfran:drawable/" plus
            // itemIcons.get(2).
            if (position <= 6) {
                String uri = "com.elsarel.android.sanfran:drawable/" + itemIcons.get(position - 1);
                int imageResource = ctx.getResources().getIdentifier(uri, null, null);
                icon.setImageResource(imageResource);
            }
            else {
                // GONE removes the icon from the layout as well as from sight.
                icon.setVisibility(View.GONE);
            }
        }

        return listItem;
    }
}

package com.elsarel.android.sanfran.app;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue, which the application creates at start.
 */
public class MyVolley {

    /**
     * Default shared preference: a base URL such as http://127.0.0.1:8080. When set, every web
     * service request (Volley and Picasso) goes to it instead of its own host, keeping its path
     * and query. Unset by default, so the URLs in the code stand.
     */
    public static final String WEB_SERVICE_URL = "WEB_SERVICE_URL";

    private static RequestQueue mRequestQueue;
    private static Context mContext;

    private MyVolley() {
    }

    static void init(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return MyVolley.rewriteUrl(originalUrl);
            }
        }));
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        }
        throw new IllegalStateException("RequestQueue not initialized");
    }

    /**
     * The URL to call for url under the WEB_SERVICE_URL setting.
     */
    public static String rewriteUrl(String url) {
        String base = PreferenceManager.getDefaultSharedPreferences(mContext).getString(WEB_SERVICE_URL, null);
        if (base == null || base.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        return base + uri.getEncodedPath() + (query == null ? "" : "?" + query);
    }
}

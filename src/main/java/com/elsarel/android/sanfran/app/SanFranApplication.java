package com.elsarel.android.sanfran.app;

import android.app.Application;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * Creates what the screens share: the Volley queue, Firebase, and a Picasso that follows the
 * WEB_SERVICE_URL setting like Volley does.
 */
public class SanFranApplication extends Application {
    private static Picasso sPicasso;

    @Override
    public void onCreate() {
        super.onCreate();
        MyVolley.init(this);
        FirebaseApp.initializeApp(this);

        if (sPicasso == null) {
            // once a process: a host that creates the application again in the same process (a
            // test runner) keeps this Picasso, which reads the setting through MyVolley all the same
            sPicasso = new Picasso.Builder(this)
                    .requestTransformer(new Picasso.RequestTransformer() {
                        @Override
                        public Request transformRequest(Request request) {
                            if (request.uri == null) {
                                return request;
                            }
                            return request.buildUpon()
                                    .setUri(Uri.parse(MyVolley.rewriteUrl(request.uri.toString())))
                                    .build();
                        }
                    })
                    .build();
            Picasso.setSingletonInstance(sPicasso);
        }
    }
}

/*
 * Delivers location fixes to subclasses only between onStart and onStop. onStart starts updates if
 * fine location is already granted and asks for it otherwise. A grant that arrives while the
 * fragment is resumed starts the updates at that point. The client field marks whether updates are
 * running: startLocationUpdates does nothing while it is non-null, and onStop removes the updates
 * and clears it, so the next start registers again. Fixes arrive on the main looper.
 */
package com.elsarel.android.sanfran.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Fragment that receives the device's location while it is started. Without the fine location
 * permission it asks for it, and starts the updates once it is granted. Each fix reaches
 * onLocationChanged.
 */
public abstract class BaseLocationAwareFragment extends Fragment implements LocationListener {
    /**
     * Lets onRequestPermissionsResult recognise the answer to this fragment's own request.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Ten seconds, in the milliseconds that setInterval expects.
     */
    private static final long UPDATE_INTERVAL = 10 * 1000;

    /**
     * Built in onCreate and read only when updates start. A subclass can change it after
     * super.onCreate and before onStart.
     */
    protected LocationRequest mLocationRequest;
    private FusedLocationProviderClient mLocationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationRequest = LocationRequest.create().setInterval(UPDATE_INTERVAL);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            promptUserForPermission();
        }
    }

    @Override
    public void onStop() {
        if (mLocationClient != null) {
            mLocationClient.removeLocationUpdates(this);
            mLocationClient = null;
        }
        super.onStop();
    }

    protected void promptUserForPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request gives an empty grantResults array. A grant arriving while the
        // fragment is not resumed starts nothing here; the next onStart finds the permission and
        // starts the updates.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            startLocationUpdates();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        // This guard keeps a second registration from happening when onStart and a permission
        // grant both lead here.
        if (mLocationClient == null) {
            mLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            mLocationClient.requestLocationUpdates(mLocationRequest, this, Looper.getMainLooper());
        }
    }
}

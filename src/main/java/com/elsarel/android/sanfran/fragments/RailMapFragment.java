/*
 * Shows a fixed rail map image in a zoomable, pannable view. onCreateView inflates the layout and
 * loads the bundled drawable into a SubsamplingScaleImageView, which handles the pinch zoom and
 * panning for the large image.
 */
package com.elsarel.android.sanfran.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elsarel.android.sanfran.R;

public class RailMapFragment extends Fragment {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate layout
        View rootView = inflater.inflate(R.layout.fragment_rail_map, container, false);

        SubsamplingScaleImageView mapImage = (SubsamplingScaleImageView) rootView.findViewById(R.id.rail_map);
        mapImage.setImage(ImageSource.resource(R.drawable.bart_map));

        return rootView;
    }

}

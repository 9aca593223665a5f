// Stand-in for Google Maps Android API v2's SupportMapFragment (com.google.android.gms.maps).
// Not the vendor library: a support-v4 Fragment whose view is MapRendererView, a plain View that
// paints what is drawn on this fragment's GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    /** Never null: the map exists from the first call, before or after the view is created. */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapRendererView view = new MapRendererView(getActivity(), getMap());
        getMap().attach(view);
        return view;
    }
}

/*
 * Stand-in for Google Play Services Maps' com.google.android.gms.maps.SupportMapFragment: a plain
 * view holding one GoogleMap stand-in, sized like the view once it is laid out.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    static final int DEFAULT_WIDTH_PX = 480;
    static final int DEFAULT_HEIGHT_PX = 800;

    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Always gives a map here, even before the view exists, whereas the real getMap returns null
     * until then.
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    int widthPx() {
        View view = getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH_PX;
    }

    int heightPx() {
        View view = getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT_PX;
    }
}

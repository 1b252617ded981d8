/*
 * Stand-in for Google Play Services Maps' com.google.android.gms.maps.Projection: the region a
 * map of the given size shows around its camera (256-pixel world tiles, no tilt).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int widthPx;
    private final int heightPx;

    Projection(CameraPosition camera, int widthPx, int heightPx) {
        this.camera = camera;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public VisibleRegion getVisibleRegion() {
        double worldPx = 256.0 * Math.pow(2, camera.zoom);
        double halfLng = widthPx * 360.0 / worldPx / 2;
        // Latitude spans linearly and bearing is ignored, unlike the real Mercator projection, so
        // regions off the equator differ.
        double halfLat = heightPx * 180.0 / worldPx / 2;
        double lat = camera.target.latitude;
        double lng = camera.target.longitude;
        LatLng nearLeft = new LatLng(lat - halfLat, lng - halfLng);
        LatLng nearRight = new LatLng(lat - halfLat, lng + halfLng);
        LatLng farLeft = new LatLng(lat + halfLat, lng - halfLng);
        LatLng farRight = new LatLng(lat + halfLat, lng + halfLng);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}

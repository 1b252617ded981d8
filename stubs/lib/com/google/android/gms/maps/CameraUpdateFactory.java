/*
 * Stand-in for Google Play Services Maps' com.google.android.gms.maps.CameraUpdateFactory: moves
 * to a point, a zoom level, or the zoom that fits bounds into a size (256-pixel world tiles).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                return new CameraPosition(current.target, Math.max(0f, Math.min(MAX_ZOOM, zoom)),
                        current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
            final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                double lngSpan = Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
                double latSpan = Math.max(1e-6, bounds.northeast.latitude - bounds.southwest.latitude);
                double lngZoom = log2(Math.max(1, width - 2 * padding) * 360.0 / (256.0 * lngSpan));
                // Latitude is treated as linear here, with 180 degrees to one world width, where
                // the real map uses the Mercator projection, so bounds far from the equator get a
                // different zoom.
                double latZoom = log2(Math.max(1, height - 2 * padding) * 180.0 / (256.0 * latSpan));
                float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(lngZoom, latZoom)));
                return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}

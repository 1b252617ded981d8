/*
 * Stand-in for Google Play Services Maps' com.google.android.gms.maps.model.Marker: a marker made
 * from its MarkerOptions.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    /**
     * In Maps a marker comes from GoogleMap.addMarker; this stub builds one straight from its
     * options.
     */
    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position");
        }
        this.options = options;
    }

    public String getSnippet() {
        return options.snippet;
    }
}

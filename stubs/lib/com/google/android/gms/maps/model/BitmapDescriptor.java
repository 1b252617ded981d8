/*
 * Stand-in for Google Play Services Maps' com.google.android.gms.maps.model.BitmapDescriptor: a
 * marker image, here only its hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}

/*
 * Stand-in for Google Play Services Maps' com.google.android.gms.maps.CameraUpdate: a camera move
 * worked out against the map's current camera and size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx);
}

/*
 * Stand-in for Google Play Services' fused com.google.android.gms.location.LocationClient: it
 * connects when Play Services is installed and answers from the device's LocationManager (the
 * newest last-known fix; updates from the providers that the request's priority stands for).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the request's fastest interval ever reaches the LocationManager, as its minimum time
 * between updates. The request's own interval is never read here. The fused provider instead aims
 * for that interval and treats the fastest one only as a cap.
 */
public class LocationClient implements GooglePlayServicesClient {
    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final LocationManager locationManager;
    private final Map<LocationListener, android.location.LocationListener> forwarders =
            new HashMap<LocationListener, android.location.LocationListener>();
    private volatile boolean connected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Connects asynchronously: the callback runs on the caller's looper (the main one if none). */
    @Override
    public void connect() {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (status == ConnectionResult.SUCCESS) {
                    connected = true;
                    connectionCallbacks.onConnected(null);
                } else {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(status));
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        checkConnected();
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Must run on a looper thread, where the listener is then called. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        checkConnected();
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("requestLocationUpdates needs a looper thread");
        }
        removeLocationUpdates(listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        synchronized (forwarders) {
            forwarders.put(listener, forwarder);
        }
        for (String provider : providersFor(request.getPriority())) {
            if (locationManager.getProvider(provider) != null) {
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                        request.getSmallestDisplacement(), forwarder, looper);
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        checkConnected();
        android.location.LocationListener forwarder;
        synchronized (forwarders) {
            forwarder = forwarders.remove(listener);
        }
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }

    private static String[] providersFor(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            case LocationRequest.PRIORITY_NO_POWER:
                return new String[] {LocationManager.PASSIVE_PROVIDER};
            default:
                return new String[] {LocationManager.NETWORK_PROVIDER};
        }
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
    }
}

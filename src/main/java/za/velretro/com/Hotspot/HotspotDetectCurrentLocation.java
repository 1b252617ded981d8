/*
 * Drives a one-shot current-location fix for hotspot search and reports the outcome to a caller's
 * Handler as HotspotEvent ordinals. When a provider is enabled, detectCurrentLocation starts a
 * five-second LocationTimeoutTimer, subscribes LocationUpdateReceiver on the event bus and
 * broadcasts a location request. Otherwise it shows a GPS-disabled dialog or reports SKIP_PRESSED.
 * The receiver and the timer write latitude and longitude back into the package-visible fields and
 * send LOCATION_CHANGED, and the dialog listeners in this package read and set the same fields.
 * The Handler comes only from the two-argument constructor and must be present before any path
 * sends a message.
 */
package za.velretro.com.Hotspot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Handler;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.events.OMLocationRequestEvent;
import za.velretro.com.osplugin.location.LocationFacade;
import za.velretro.com.osplugin.location.LocationHelper;

public final class HotspotDetectCurrentLocation {
    /**
     * Written as strings by LocationUpdateReceiver or by the timer's last-known fallback; null
     * until one of them runs.
     */
    String latitude;
    String longitude;
    /**
     * Set when detection starts and cleared by the timer on timeout.
     */
    boolean detecting = false;
    /**
     * Set by OpenLocationSettingsListener and cleared only by resetUserRedirectedToSettingsFlag,
     * so a caller can tell the user went to the settings screen.
     */
    boolean userRedirectedToSettings;
    Context context;
    boolean showProgressDialog;
    /**
     * Null when built with the one-argument constructor, yet every path that reports an event
     * dereferences it.
     */
    Handler handler;
    private final long timeoutMillis = 5000L;
    private boolean progressDialogShowing;
    /**
     * Held as Object and cast to Dialog where used; set back to null when dismissed.
     */
    private Object progressDialog;
    private boolean showGpsDisabledDialog;
    private LocationTimeoutTimer locationTimer;
    private LocationUpdateReceiver locationListener;

    public HotspotDetectCurrentLocation(Context callerActivity) {
        this.progressDialogShowing = false;
        this.userRedirectedToSettings = false;
        // One receiver instance is kept, so subscribe and unsubscribe act on the same object.
        this.locationListener = new LocationUpdateReceiver(this, (byte)0);
        this.context = callerActivity;
        this.showProgressDialog = true;
        this.showGpsDisabledDialog = true;
    }

    public HotspotDetectCurrentLocation(Context callerActivity, Handler parentHandler) {
        this(callerActivity);
        this.handler = parentHandler;
    }

    public final void detectCurrentLocation() {
        if (LocationFacade.isAnyProviderEnabled()) {
            AppLogger.debug("OM.HotspotDetectCurrentLocation", "startToDetectCurrentLocation()");
            // Total and tick interval are both 5000 ms, so onFinish runs after five seconds unless
            // dismissDetectingGPSProgressBar cancels the timer first.
            this.locationTimer = new LocationTimeoutTimer(this, 5000L, 5000L);
            this.locationTimer.start();
            this.detecting = true;
            // The listener is subscribed before the request is broadcast, so a location event is
            // already being listened for when the request goes out.
            this.registerLocationListener();
            this.registerLocationRequest();
            if (this.showProgressDialog) {
                // The final true makes the progress indeterminate; the key listener attached next
                // lets Back abort detection.
                this.progressDialog = ProgressDialog.show(this.context, null, this.context.getResources().getString(R.string.detecting_current_location), true);
                this.progressDialogShowing = true;
                ((Dialog)this.progressDialog).setOnKeyListener(new ProgressDialogKeyListener(this));
            }
            return;
        }
        // With no provider enabled, the user is asked to open location settings, unless the caller
        // turned that dialog off, in which case SKIP_PRESSED is sent as if Skip were pressed.
        if (this.showGpsDisabledDialog) {
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(this.context.getResources().getString(R.string.gps_is_disabled)).setMessage(this.context.getResources().getString(R.string.show_location_settings)).setNegativeButton(this.context.getResources().getString(R.string.gps_skip), new SkipClickListener(this)).setPositiveButton(this.context.getResources().getString(R.string.gps_settings_dialog_button), new OpenLocationSettingsListener(this));
            builder.setOnKeyListener(new GpsDisabledKeyListener(this));
            alertDialog = builder.create();
            // Touching outside can't dismiss it and GpsDisabledKeyListener swallows Back, so only
            // the two buttons close it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            return;
        }
        this.handler.sendEmptyMessage(HotspotEvent.SKIP_PRESSED.ordinal());
    }

    /**
     * Each part is null-checked, so repeated calls do nothing more. Cancelling the timer also
     * prevents its timeout fallback.
     */
    public final void dismissDetectingGPSProgressBar() {
        if (this.progressDialog != null) {
            ((Dialog)this.progressDialog).dismiss();
            this.progressDialog = null;
            this.progressDialogShowing = false;
        }
        if (this.locationTimer != null) {
            this.locationTimer.cancel();
            this.locationTimer = null;
        }
    }

    public final LocationStrings getLastLocationStrings() {
        String latString = null;
        String lngString = null;
        Location loc = LocationFacade.getLastLocation();
        if (loc != null) {
            // Rounds to five decimals. For example, 12.3456789 × 100000 = 1234567.89, which rounds
            // to 1234568, giving 12.34568. Both strings stay null when there is no last location.
            double lt = Math.round(loc.getLatitude() * 100000.0) / 100000.0;
            latString = String.valueOf(lt);
            double lg = Math.round(loc.getLongitude() * 100000.0) / 100000.0;
            lngString = String.valueOf(lg);
        } else {
            AppLogger.error("OM.HotspotDetectCurrentLocation", "getLastLocationStrings() loc is null!");
        }
        return new LocationStrings(latString, lngString);
    }

    public final String getLat() {
        return this.latitude;
    }

    public final String getLong() {
        return this.longitude;
    }

    public final boolean isCurrentLocationProgressDialogON() {
        return this.progressDialogShowing;
    }

    /**
     * Pair each call with unRegisterLocationListener; the receiver also unsubscribes itself on its
     * first event.
     */
    public final void registerLocationListener() {
        EventCenter.getInstance().subscribe(OMLocationEvent.class, this.locationListener);
    }

    public final void registerLocationRequest() {
        EventCenter.getInstance().broadcast(new OMLocationRequestEvent(0, 0, true));
    }

    public final void resetUserRedirectedToSettingsFlag() {
        this.userRedirectedToSettings = false;
    }

    public final void setShowGPSNotEnabledDialog(boolean bool) {
        this.showGpsDisabledDialog = bool;
    }

    public final void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    /**
     * Unregisters at the LocationHelper level, which is separate from the bus subscription that
     * unRegisterLocationListener removes.
     */
    public final void stopListeningToLocationUpdates() {
        LocationHelper.getInstance(this.context).unregister();
    }

    public final void unRegisterLocationListener() {
        EventCenter.getInstance().unsubscribe(this.locationListener);
    }

    public final boolean wasUserRedirectedToSettings() {
        return this.userRedirectedToSettings;
    }
}

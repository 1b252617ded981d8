/*
 * Handler that carries out two message codes for the connection manager on its looper. Code 6
 * removes configured Wi-Fi networks using the manager's lazy list. Code 7 carries an auth
 * notification whose response code picks the follow-up. On either of two success codes it sends a
 * calendar-keyed analytics event once per key, starts a location task, and opens a redirect URL in
 * a VIEW activity. On one other code it disconnects and starts the location task with the opposite
 * flag. Any other message code or response code does nothing.
 */
package za.velretro.com.conn;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.net.MalformedURLException;
import java.net.URL;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.DateUtils;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.auth.AuthNotification;
import za.velretro.com.auth.gis.GisAuthNotification;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.conn.wlan.WiFiNetwork;

final class ConnectionHandler extends Handler {

    final ConnectionManager manager;

    ConnectionHandler(final ConnectionManager manager) {
        this.manager = manager;
    }

    /**
     * Starts the activity from the manager's stored context rather than an Activity, so the intent
     * is given launch flags before startActivity.
     */
    private void openUri(final Uri uri) {
        final Intent displayWeb = new Intent("android.intent.action.VIEW", uri);
        displayWeb.setFlags(268435456);
        this.manager.mContext.startActivity(displayWeb);
    }

    private static boolean isHttpUrl(final String url) {
        boolean validProtocol = false;

        try {
            final URL testUrl = new URL(url);
            if (testUrl.getProtocol() == null) {
                AppLogger.error("OM.ConnectionManagerSM", "no protocol");
                validProtocol = false;
            } else if ("http".equals(testUrl.getProtocol()) || "https".equals(testUrl.getProtocol())) {
                validProtocol = true;
            } else {
                validProtocol = false;
            }

        } catch (MalformedURLException e) {
            AppLogger.error("OM.ConnectionManagerSM", "invalid url exception: ", e.getMessage());
            validProtocol = false;
        }
        return validProtocol;
    }

    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case 6:
                // Passes the manager's lazy list to the Wi-Fi manager, which decides which
                // configured networks to remove.
                this.manager.mWiFiManager.removeConfiguredNetworks(this.manager.mLazyList);
                break;

            case 7:
                // obj must be an AuthNotification or null; any other type throws
                // ClassCastException here.
                final AuthNotification gisAuthResult = (AuthNotification) message.obj;
                if (gisAuthResult == null) {
                    AppLogger.error("OM.ConnectionManagerSM", "error processing auth result");
                }
                // Only GIS notifications are handled; a null result fails instanceof and reaches
                // the outer break after the log above.
                if (gisAuthResult instanceof GisAuthNotification) {
                    final GisAuthNotification gisResult = (GisAuthNotification) gisAuthResult;
                    if (gisResult == null) {
                        AppLogger.error("OM.ConnectionManagerSM", "error in gis auth result");
                        break;
                    }

                    // Response codes other than the three listed fall out of the switch with no
                    // action.
                    switch (gisResult.getResponseCode()) {
                        case 14407:
                        case 17050:
                            // OnNet success
                            final String currentMonthCal = DateUtils.getCurrentCal();
                            if (!currentMonthCal.equals(App.getLastOnnetSentCal())) {
                                AppLogger.info("OM.ConnectionManagerSM", "OnNet current cal: ", currentMonthCal, " last GA sent cal: ", App.getLastOnnetSentCal());
                                Analytics.sendEvent("connection", "monthlyOnNet", currentMonthCal, 1L);
                                App.setLastOnnetSentCal(currentMonthCal);
                                ApplicationPrefs.getInstance(this.manager.mContext).setLastOnNetSentCal(currentMonthCal);
                            }

                            // Started before the active-network checks, so the location task runs
                            // even when the code breaks out early below.
                            final OnNetLocationTask locationTask = new OnNetLocationTask(this.manager, true);
                            locationTask.start();

                            final WiFiNetwork currentNetworkInfo = ConnectionManager.getActiveNetwork();
                            if (currentNetworkInfo == null) {
                                AppLogger.error("OM.ConnectionManagerSM", "no active network to doPostGisSuccessTasks");
                                break;
                            }

                            if (currentNetworkInfo.networkRecord == null) {
                                AppLogger.error("OM.ConnectionManagerSM", "network record is null");
                                break;
                            }

                            // The record's flag picks the URL source: the auth result's
                            // redirection URL when set, otherwise the record's own local content
                            // URL.
                            if (currentNetworkInfo.networkRecord.getGatewayReturnedURLFlag()) {
                                if (gisResult == null) {
                                    AppLogger.error("OM.ConnectionManagerSM", "no auth result");
                                    break;
                                }

                                final String GWURL = gisResult.getRedirectionUrl();
                                // Both branches open a URL only if it is non-empty and http or
                                // https; anything else is only logged.
                                if (!StringUtils.isNullOrEmpty(GWURL) && isHttpUrl(GWURL)) {
                                    AppLogger.info("OM.ConnectionManagerSM", "redirection url is ", GWURL);

                                    final Uri gatewayUri = Uri.parse(GWURL);
                                    if (gatewayUri != null) {
                                        openUri(gatewayUri);
                                    } else {
                                        AppLogger.info("OM.ConnectionManagerSM", "gateway URI is null");
                                    }
                                } else {
                                    AppLogger.info("OM.ConnectionManagerSM", "invalid/missing gateway redirect url");
                                }
                            } else {
                                final String redirectURL = currentNetworkInfo.networkRecord.getLocalContentURL();
                                if (!StringUtils.isNullOrEmpty(redirectURL) && isHttpUrl(redirectURL)) {
                                    AppLogger.info("OM.ConnectionManagerSM", " redirection url is set to  " + redirectURL);

                                    final Uri destinationUri = Uri.parse(redirectURL);
                                    if (destinationUri != null) {
                                        openUri(destinationUri);
                                    } else {
                                        AppLogger.info("OM.ConnectionManagerSM", "local content uri is null");
                                    }
                                } else {
                                    AppLogger.info("OM.ConnectionManagerSM", "invalid/missing local content url");
                                }
                            }
                            break;
                        case 20003:
                            // Disconnects without a ranking change, then starts a location task
                            // with false where the success path passes true.
                            this.manager.disconnect(ConnectionEventType.NONE);
                            final OnNetLocationTask newLocationTask = new OnNetLocationTask(this.manager, false);
                            newLocationTask.start();
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }
}

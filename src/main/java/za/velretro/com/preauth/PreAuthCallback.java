/*
 * Called with the pre-auth response, or with null when processing fails.
 */
package za.velretro.com.preauth;

import za.velretro.com.q.http.HttpResponse;

public interface PreAuthCallback {
    void onFinish(HttpResponse response);
}

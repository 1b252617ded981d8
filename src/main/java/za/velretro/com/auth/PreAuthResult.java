/*
 * Extends an auth result with the pre-auth response body and with network login data. Both are set
 * once in the constructor and read back through getters, and the shared response and list stay in
 * the base.
 */
package za.velretro.com.auth;

import java.util.ArrayList;

import za.velretro.com.profiler.data.NetworkInfo2;
import za.velretro.com.q.http.HttpResponse;

public final class PreAuthResult extends AuthResult
{
    private NetworkInfo2 fhisLoginData;
    private String preAuthResponseBody;

    public PreAuthResult(HttpResponse httpresponse, String responseBody, NetworkInfo2 NetworkInfo2, ArrayList list)
    {
        super(httpresponse, list);
        preAuthResponseBody = responseBody;
        fhisLoginData = NetworkInfo2;
    }

    public final NetworkInfo2 getFhisLoginData()
    {
        return fhisLoginData;
    }

    public final String getPreAuthResponseBody()
    {
        return preAuthResponseBody;
    }
}

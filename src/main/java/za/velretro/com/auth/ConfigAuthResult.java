/*
 * Extends an auth result with the config response body and with the NAI and password used to get
 * it. Only the body has a getter here.
 */
package za.velretro.com.auth;

import java.util.ArrayList;

import za.velretro.com.q.http.HttpResponse;

public final class ConfigAuthResult extends AuthResult
{

    public ConfigAuthResult(HttpResponse httpresponse, String responseBody, String nai, String password, ArrayList list)
    {
        super(httpresponse, list);
        configResponse = responseBody;
        this.nai = nai;
        this.password = password;
    }

    public final String getConfigResponse()
    {
        return configResponse;
    }

    private final String configResponse;
    private final String nai;
    private final String password;
}

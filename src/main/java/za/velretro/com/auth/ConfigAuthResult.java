package za.velretro.com.auth;

import java.util.ArrayList;

import za.velretro.com.q.http.HttpResponse;

public final class ConfigAuthResult extends AuthResult
{

    /**
     * Keeps the config response body and two extra config values. Only the body is exposed through
     * a getter.
     */
    public ConfigAuthResult(HttpResponse httpresponse, String responseBody, String s1, String s2, ArrayList list)
    {
        super(httpresponse, list);
        configResponse = responseBody;
        configValue = s1;
        configValue2 = s2;
    }

    public final String getConfigResponse()
    {
        return configResponse;
    }

    private final String configResponse;
    private final String configValue;
    private final String configValue2;
}

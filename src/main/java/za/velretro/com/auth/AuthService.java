/*
 * Declares what an authentication service offers: setup and teardown, login from an earlier
 * result, logoff to a URL, and setters for credentials, retry and an accumulator.
 */
package za.velretro.com.auth;

import za.velretro.com.accumulator.Accumulator;

public interface AuthService
{

    public abstract void initialize();

    public abstract void login(AuthResult authresult);

    public abstract void logoff(String logOffUrl);

    public abstract void setAccumulator(Accumulator accumulator);

    public abstract void setAuthRetryEnabled(boolean flag);

    public abstract void setUserCreds(String userName, String password);

    public abstract void uninitialize();
}

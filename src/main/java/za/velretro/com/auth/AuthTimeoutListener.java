/*
 * Callback run on the timer's background thread when an authentication timeout expires.
 */
package za.velretro.com.auth;

public interface AuthTimeoutListener
{

    public abstract void onAuthTimeout();
}

/*
 * An authenticator whose captcha poll timeout can be restarted externally.
 */
package za.velretro.com.auth.gis;

public interface CaptchaTimeoutResettable extends LogoffUrlProvider
{
	void resetCaptchaTimeOut();
}

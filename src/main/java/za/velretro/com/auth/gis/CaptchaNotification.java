package za.velretro.com.auth.gis;

import za.velretro.com.auth.AuthNotification;

/**
 * An AuthNotification that carries a captcha state and captcha URL.
 */
public class CaptchaNotification extends AuthNotification
{
	/**
	 * Stays null unless setCaptchaUrl is called, which only happens for the DisplayCaptcha
	 * notification.
	 */
	private String captchaUrl;
	private CaptchaState captchaState;

	/**
	 * Create a CaptchaNotification.
	 *
	 * @param captchaState CaptchaState.
	 */
	public CaptchaNotification(CaptchaState captchaState)
	{
		// Uses code 0 because captcha notifications are identified by their CaptchaState, not by a
		// numeric code.
		super(0);
		this.captchaState = captchaState;
	}

	/**
	 * Get the captcha state.
	 *
	 * @return The captcha state, as a CaptchaState enumerator.
	 */
	public CaptchaState getCaptchaState()
	{
		return captchaState;
	}

	/**
	 * Get the captcha URL.
	 *
	 * @return The captcha URL as a string.
	 */
	public String getCaptchaUrl()
	{
		return captchaUrl;
	}

	/**
	 * Set the captcha URL
	 *
	 * @param captchaUrl The captcha URl, as a string.
	 */
	public void setCaptchaUrl(String captchaUrl)
	{
		this.captchaUrl = captchaUrl;
	}
}

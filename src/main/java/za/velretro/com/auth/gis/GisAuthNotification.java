package za.velretro.com.auth.gis;

import za.velretro.com.auth.AuthNotification;

/**
 * An AuthNotification that carries a notification code and a redirection URL.
 */
public class GisAuthNotification extends AuthNotification
{
	/**
	 * Null unless set; only authentication success sets it, from the success event.
	 */
	private String redirectionUrl;

	/**
	 * Only codes 14407 and 17050 count as non-failures; every other code, including 0, is a
	 * failure.
	 */
	public static boolean isFailure(int errorCode)
	{
		return !(errorCode == 14407
			|| errorCode == 17050);
	}

	/**
	 * Create an GisAuthNotification
	 *
	 * @param des The notification code.
	 */
	public GisAuthNotification(int des)
	{
		super(des);
	}

	/**
	 * Get the redirection URL.
	 *
	 * @return The redirection URl as a string.
	 */
	public String getRedirectionUrl()
	{
		return redirectionUrl;
	}

	/**
	 * Set the redirection URL.
	 *
	 * @param redirectionUrl The redirection URL, as a string.
	 */
	public void setRedirectionUrl(String redirectionUrl)
	{
		this.redirectionUrl = redirectionUrl;
	}
}

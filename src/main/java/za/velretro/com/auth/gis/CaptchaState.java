/*
 * Lists the captcha states that CaptchaNotification reports to listeners.
 */
package za.velretro.com.auth.gis;

public enum CaptchaState
{
    DisplayCaptcha, CloseCaptcha, CloseCaptchaLoginFail, CaptchaSuccess, GatewayReject, Timeout
}

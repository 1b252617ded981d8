/*
 * Three stage values, from walled garden through to login success.
 */
package za.velretro.com.state;

public enum CaptiveStage
{
	WALLED_GARDEN,
	AM_I_ON,
	LOGIN_SUCCESS
}

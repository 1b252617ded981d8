/*
 * An AuthService that can also report its current log off URL.
 */
package za.velretro.com.auth.gis;

import za.velretro.com.auth.AuthService;

public interface LogoffUrlProvider extends AuthService
{
	String getLogOffURL();
}

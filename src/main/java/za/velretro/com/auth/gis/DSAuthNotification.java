/*
 * An AuthNotification that only hands its code to AuthNotification.
 */
package za.velretro.com.auth.gis;

import za.velretro.com.auth.AuthNotification;

public class DSAuthNotification extends AuthNotification
{
    public DSAuthNotification(int des)
    {
        super(des);
    }
}

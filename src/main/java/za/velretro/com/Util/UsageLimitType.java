/*
 * Two kinds of usage limit: Time and Volume.
 */
package za.velretro.com.Util;

public enum UsageLimitType {

    Time,
    Volume
}

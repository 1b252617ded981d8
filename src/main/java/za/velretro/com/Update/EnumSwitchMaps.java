/*
 * Declares no members, so it carries no state or behaviour.
 */
package za.velretro.com.Update;

class EnumSwitchMaps {
}

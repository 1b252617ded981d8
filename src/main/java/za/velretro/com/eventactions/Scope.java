/*
 * Visibility of an action; the factory uses ANY when the config gives none.
 */
package za.velretro.com.eventactions;

enum Scope {
    PRIVATE,
    PARTNER,
    ANY,
}

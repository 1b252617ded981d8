/*
 * Connection kinds for quality records; the helper here only ever reports Internet.
 */
package za.velretro.com.sqm;

enum ConnectionMode {
    Internet,
    VPN,
    Corporate
}

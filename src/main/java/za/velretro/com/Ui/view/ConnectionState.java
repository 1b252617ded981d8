/*
 * Four connection states: connecting, online, online without authentication, and offline.
 */
package za.velretro.com.Ui.view;

public enum ConnectionState
{
  CONNECTING,
  ONLINE,
  ONLINE_NOT_AUTHENTICATED,
  OFFLINE;
}

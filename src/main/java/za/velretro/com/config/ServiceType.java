/*
 * Service categories: none, email, web browsing, voice and video.
 */
package za.velretro.com.config;

public enum ServiceType
{
  NONE,
  EMAIL,
  WEBBROWSING,
  VOICE,
  VIDEO;
}

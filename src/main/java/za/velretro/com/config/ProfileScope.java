package za.velretro.com.config;

/**
 * Levels at which a profile setting can be defined.
 */
public enum ProfileScope {

	Custom, Profile, Bundle
}

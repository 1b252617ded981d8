/*
 * Lists configuration file kinds, split between app profile and app bundle sources.
 */
package za.velretro.com.config;

public enum ConfigFileKind {

	AppProfile_PartnerConfig, AppProfile_OmConfig, AppProfile_Custom, AppProfile, AppBundle_PartnerConfig, AppBundle_OmConfig, AppBundle_OmClientConfig
}

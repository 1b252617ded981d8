/*
 * Lists possible configuration sources, with None meaning no source.
 */
package za.velretro.com.config;

public enum ConfigOrigin {

	None, OmClientConfig, OmConfig, PartnerConfig
}

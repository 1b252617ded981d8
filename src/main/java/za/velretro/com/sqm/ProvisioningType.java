/*
 * Enumerates the provisioning types known to the SQM code.
 */
package za.velretro.com.sqm;

public enum ProvisioningType
{
	Generic, 
	Code, 
	Wizard, 
	Accuris,
	API;
}

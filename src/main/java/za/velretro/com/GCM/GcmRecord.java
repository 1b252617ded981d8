/*
 * Holds the fields a GcmRecordBuilder had when build ran, with no setters afterwards, for
 * GcmJsonPayload to turn into the registration JSON.
 */
package za.velretro.com.GCM;

/**
 * Object containing needed fields to register with the GCM backend.
 *
 */
public final class GcmRecord {

	private String regId;
	private String customerId;
	private String profileId;
	private String userId;
	private String guid;
	private String productVersion;
	private String platform;
	private String language;
	private String osVersion;
	private String manufacturer;
	private String model;
	private String oldRegId;
	private String bundleClass;
	private String prodName;
	private String domain;
	private String prefix;

	/**
	 * Copies each builder field once, so later builder changes do not reach this record; the
	 * builder's oldId becomes oldRegId here.
	 */
	GcmRecord(GcmRecordBuilder builder){
		this.regId = builder.regId;
		this.customerId = builder.customerId;
		this.profileId = builder.profileId;
		this.userId = builder.userId;
		this.guid = builder.guid;
		this.productVersion = builder.productVersion;
		this.platform = builder.platform;
		this.language = builder.language;
		this.osVersion = builder.osVersion;
		this.manufacturer = builder.manufacturer;
		this.model = builder.model;
		this.oldRegId = builder.oldId;
		this.prodName = builder.prodName;
		this.domain = builder.domain;
		this.prefix = builder.prefix;
		this.bundleClass = builder.bundleClass;
	}
	
	public final String getBundleClass(){
		return this.bundleClass;	
	}
	
	/**
	 * May be null, since the builder gives customerId, profileId and regId no default;
	 * GcmJsonPayload leaves customerId out when null or empty.
	 */
	public final String getCustomerId() {
		return customerId;
	}
	
	public final String getDomain(){
		return this.domain;
	}
	
	public final String getGuid() {
        // Null becomes an empty string here, as in getUserId; the other getters pass null through.
        return guid == null ? "" : guid;
	}
	
	public final String getLanguage() {
		return language;
	}
	
	public final String getModel() {
		return model;
	}
	
	/**
	 * GcmJsonPayload sends this as prevToken only when it is neither null nor empty.
	 */
	public final String getOldRegId() {
		return oldRegId;
	}
	
	public final String getOsVersion() {
		return osVersion;
	}
	
	public final String getPlatform() {
		return platform;
	} 
	
	public final String getPrefix(){
		return this.prefix;
	}
	
	public final String getProdName(){
		return this.prodName;
	}
	
	public final String getProductVersion() {
		return productVersion;
	}
	
	public final String getProfileId() {
		return profileId;
	}
	
	public final String getRegId() {
		return regId;
	}
	
	public final String getUserId() {
        return userId == null ? "" : userId;
	}

	public final String getmanufacturerName() {
		return manufacturer;
	}
}

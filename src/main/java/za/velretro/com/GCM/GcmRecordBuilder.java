/*
 * Collects registration fields through chained setters and turns them into a GcmRecord with build.
 * The three ids come from the constructor. Every other field starts as an empty string, so an
 * unset field is sent as "" rather than null.
 */
package za.velretro.com.GCM;

public final class GcmRecordBuilder {

	/**
	 * No default: regId, customerId and profileId stay null unless the constructor is given
	 * values.
	 */
	String regId;
	String customerId;
	String profileId;
	String userId = "";
	String guid = "";
	String productVersion = "";
	String platform = "";
	String language = "";
	String osVersion = "";
	String manufacturer = "";
	String model = "";
	String oldId = "";
	String bundleClass="";
	String prodName="";
	String domain="";
	String prefix="";
	
	public GcmRecordBuilder(String regId, String profileId, String customerId){
		this.regId = regId;
		this.profileId = profileId;
		this.customerId = customerId;
	}

	/**
	 * Each setter overwrites its field and returns this for chaining; passing null stores null in
	 * place of the empty default.
	 */
	public final GcmRecordBuilder OsVersion(String osVersion) {
		this.osVersion = osVersion;
		return this;
	}
	
	/**
	 * Each call makes a new record from the current values, so the builder can be changed and
	 * built again without touching earlier records.
	 */
	public final GcmRecord build() {
		return new GcmRecord(this);
	}
	
	public final GcmRecordBuilder bundleClass(String bundleClass){
		this.bundleClass=bundleClass;
		return this;
	}
	
	public final GcmRecordBuilder domain(String domain){
		this.domain=domain;
		return this;
	}
	
	public final GcmRecordBuilder guid(String guid) {
		this.guid = guid;
		return this;
	}
	
	public final GcmRecordBuilder language(String language) {
		this.language = language;
		return this;
	}
	
	/**
	 * This is the manufacturer's name, not the name of the application author or company.
	 */
	public final GcmRecordBuilder manufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
		return this;
	}
	
	public final GcmRecordBuilder model(String model) {
		this.model = model;
		return this;
	}
	
	public final GcmRecordBuilder oldId(String oldId) {
		this.oldId = oldId;
		return this;
	}
	
	public final GcmRecordBuilder platform(String platform) {
		this.platform = platform;
		return this;
	}
	
	public final GcmRecordBuilder prefix(String prefix){
		this.prefix=prefix;
		return this;
	}
	
	public final GcmRecordBuilder prodName(String prodName){
		this.prodName=prodName;
		return this;
	}

	public final GcmRecordBuilder productVersion(String productVersion) {
		this.productVersion = productVersion;
		return this;
	}
	
	public final GcmRecordBuilder userId(String userId) {
		this.userId = userId;
		return this;
	}
}

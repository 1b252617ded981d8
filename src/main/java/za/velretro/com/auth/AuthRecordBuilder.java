package za.velretro.com.auth;

import java.util.ArrayList;

import za.velretro.com.Util.UsageLimitType;
import za.velretro.com.config.AccessTrackedList;
import za.velretro.com.config.ContractParser;
import za.velretro.com.config.ContractSink;
import za.velretro.com.config.WifiNetworkRecord;

/**
 * Turns a network's directory records into its list of login methods, and keeps the profile's
 * contract (Contract.xml) whose id goes into update requests.
 */
public final class AuthRecordBuilder implements ContractSink {
	/**
	 * No contract yet, so getContractId returns "" until init has run.
	 */
	private static AuthRecordBuilder instance = new AuthRecordBuilder();

	private String contractId;
	private UsageLimitType rateSelectionType;

	private AuthRecordBuilder() {
	}

	/** Reads the contract of the profile at the given path (ending with a separator). */
	public static synchronized void init(String profilePathPrefix) {
		// Loads into a fresh builder and publishes it last. If loading throws, the previous
		// builder stays.
		AuthRecordBuilder builder = new AuthRecordBuilder();
		new ContractParser(profilePathPrefix, builder).load();
		instance = builder;
	}

	public static synchronized AuthRecordBuilder getInstance() {
		return instance;
	}

	/** One enabled record per directory record, in directory order. */
	public AuthRecordList buildAuthRecords(AccessTrackedList directoryRecord) {
		ArrayList<AuthRecord> records = new ArrayList<AuthRecord>();
		boolean exclusive = false;
		if (directoryRecord != null) {
			exclusive = directoryRecord.isExclusive();
			// Null entries are skipped. Every other entry must be a WifiNetworkRecord, or the cast
			// throws.
			for (Object record : directoryRecord) {
				if (record != null) {
					records.add(new AuthRecord((WifiNetworkRecord) record));
				}
			}
		}
		// A null list gives an empty, non-exclusive result.
		return new AuthRecordList(records, exclusive);
	}

	/** "&contractid=<id>" for the update URL, or "" without a contract. */
	public String getContractId() {
		// Example: the id "42" gives "&contractid=42".
		return contractId == null ? "" : "&contractid=" + contractId;
	}

	@Override
	public void setContractId(String id) {
		contractId = id;
	}

	@Override
	public void setPreferedRateSelectionType(UsageLimitType type) {
		rateSelectionType = type;
	}
}

/*
 * Keeps two lookup tables for one profile: SuccessData keyed by regex string and AutoPlayConfig
 * keyed by test id.
 */
package za.velretro.com.profiler.data;

import java.util.HashMap;
import java.util.Set;

public final class ProfileDataRegistry {

	private HashMap regexData = new HashMap();
	private HashMap actionData = new HashMap();
	
	public ProfileDataRegistry() {

	}

	/**
	 * The first entry for an id wins: a null id or one already present is ignored, so later
	 * duplicates never overwrite it.
	 */
	public void addActionData(String id, AutoPlayConfig cfg) {
		if (id != null && actionData.containsKey(id) != true) {
			actionData.put(id, cfg);
		}
	}
	
	public void addRegexData(String regex, SuccessData suc) {
		if (regex != null && regexData.containsKey(regex) != true) {
			regexData.put(regex, suc);
		}
	}
	
	public AutoPlayConfig getFhisAutoPlay(String testId) {
		AutoPlayConfig data = null;
		
		if (testId != null) {
			data = (AutoPlayConfig) actionData.get(testId);
		}
		
		return data;
	}
	
	public SuccessData getFhisSuccessData(String regex) {
		SuccessData data = null;
		
		if (regex != null) {
			data = (SuccessData) regexData.get(regex);
		}
		
		return data;
	}
	
	/**
	 * Returns the map's live key view, so it reflects regexes added later.
	 */
	public Set getRegexList() {
		return regexData.keySet();
	}
	
}

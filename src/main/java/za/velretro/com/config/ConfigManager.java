/*
 * Loads a device's configuration profile from XML files into a set of parser objects and answers
 * queries about it through getters. Two singletons exist: the active instance reads from the
 * private "Profile" directory and the update instance from "Profile_update", and swapInstances
 * promotes the second over the first. Both instances share the static appContext. loadConfig
 * resolves each file through findConfigFile and makeConfigPath, which try custom, profile and
 * bundle locations in a fixed priority, then feeds the stream to the matching parser. It sets
 * valid only when the load reaches its end without a propagated exception or a directory-file
 * failure; help and localized resource lookups add locale-suffixed file names with an en-US
 * fallback.
 */
package za.velretro.com.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Queue;

import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.AppConfig;
import za.velretro.com.Util.AppFile;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.ZipUtil;
import za.velretro.com.auth.AuthRecordBuilder;
import za.velretro.com.profiler.data.NetworkDataMap;
import za.velretro.com.e.diagnostics.ConnectionSummary;
import za.velretro.com.e.diagnostics.MessageResource;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.blacklist.WhiteListDatabase;
import za.velretro.com.events.OMLocaleEvent;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.IpAssignment;
import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.t.model.PreAuthCondition;
import za.velretro.com.t.model.Result;

public final class ConfigManager {
	/**
	 * Shared by both instances and overwritten on every getInstance call; getUpdateInstance leaves
	 * it unchanged, so the staged instance uses whatever context getInstance last passed.
	 */
	private static Context appContext;
	/**
	 * Active configuration, built lazily from profileDir and replaced by swapInstances.
	 */
	private static ConfigManager instance = null;
	/**
	 * Staged configuration built from profileUpdateDir; set back to null after a swap so the next
	 * getUpdateInstance builds and loads a fresh one.
	 */
	private static ConfigManager updateInstance = null;
	
	/**
	 * Resolved once from Context.getDir and reused; its path plus "/" becomes the active
	 * instance's profilePathPrefix.
	 */
	static File profileDir = null;
	static File profileUpdateDir = null;
	
	/**
	 * Every parser field below is replaced with a fresh object at the start of loadConfig, so a
	 * reload never mixes data from two loads.
	 */
	private DirectoryConfig directoryConfig;
	private ProfileParser profileConfig;
	private SqmConfig sqmConfig;
	private AccountConfigParser accountsConfig;
	private BrandingConfig brandingConfig;
	private PolicyParser cmPolicy;
	private RtnConfigParser rtnConfig;
	private RtnSettingParser rtnSettings;
	private AccurisConfigParser identityConfig;
	private QualityConfigParser connectionProfiler;
	/**
	 * Holds the NetworkDirectoryParser objects that parsed and validated in loadDirectoryFiles, in
	 * directory-list order; getUpdateUrl reads their id and version.
	 */
	private ArrayList directoryXmlList;
	private SqmFilterConfig sqmFilterConfig;
	/**
	 * Instance of network assess configuration
	 */
	private NetworkAssessConfigParser networkAssessConfig;
	/**
	 * Instance of INR connection messages configuration
	 */
	private InrConfigParser inrConfig;
	/**
	 * Instance of Resources(message description) in INR configuration
	 */
	private ResourceParser inrStrings;
	//Instance of PreAuthConfig
	private PreAuthParser preAuthConfig;
	/**
	 * FHIS XML parser config
	 */
	private FhisDbParser fhisConfig;

	private ServerUrls urlConfig;

	/**
	 * Instance of localization resources configuration
	 */
	private ResourceXmlParser localize;
	/**
	 * Created outside its try block in loadConfig, so after that point it is non-null even when
	 * SignalThreshold.XML is missing or unreadable.
	 */
	private SignalThresholdConfig signalThresholdConfig;

	/**
	 * Set false at the start of loadConfig and true only as its last step, so any propagated
	 * exception or early return leaves it false.
	 */
	private boolean valid;
	/**
	 * True only when the Custom AccurisParams.xml file was found on the last load.
	 */
	private boolean accurisFilePresent;
	/**
	 * Starts true on each load and drops to false only when locating or parsing that file throws,
	 * so an absent file counts as valid but not present.
	 */
	private boolean accurisExtensionValid;

	/**
	 * In-memory override for this instance only; isAutoConnect checks it before any other setting.
	 */
	private boolean sessionAutoConnectDisabled;

	/**
	 * Directory path ending in "/" that every Profile and Custom path is built from; it decides
	 * whether an instance reads the active or the staged profile.
	 */
	private String profilePathPrefix;
	/**
	 * Records which bundle subfolder INR.xml came from, so loadInrMessages reads the strings from
	 * the same place; stays None when INR.xml is absent.
	 */
	ConfigOrigin inrSource = ConfigOrigin.None;

	/**
	 * Creates and loads the active instance on the first call; later calls only refresh
	 * appContext. The whole XML load runs inside the lock, so a concurrent first caller blocks
	 * until loading finishes and never sees a half-built instance.
	 */
	public static synchronized ConfigManager getInstance(Context context) {
		appContext = context;
		if (null == instance) {
			instance = new ConfigManager();
			if (profileDir == null) {
				profileDir = context.getDir("Profile", Context.MODE_PRIVATE);
			}
			instance.profilePathPrefix = profileDir.toString() + "/";
			instance.loadConfig();
		}
		return instance;
	}
	
	/**
	 * Returns null until getInstance has resolved profileDir.
	 */
	public static String getProfilePath() {
		return profileDir != null ? profileDir.toString() : null;
	}
	
	/**
	 * Same lazy pattern as getInstance but against "Profile_update", which getDir creates when
	 * absent; the path is logged so the staged location can be traced.
	 */
	public static synchronized ConfigManager getUpdateInstance(Context context) {
		if (null == updateInstance) {
			updateInstance = new ConfigManager();
			if (profileUpdateDir == null) {
				profileUpdateDir = context.getDir("Profile_update", Context.MODE_PRIVATE);
			}
			updateInstance.profilePathPrefix = profileUpdateDir.toString() + "/";
			AppLogger.i("OM.Config", "PATH: " + profileUpdateDir.toString());
			updateInstance.loadConfig();
		}
		return updateInstance;
	}

	/**
	 * Order matters: the staged instance is promoted first, and its prefix is repointed at the
	 * active directory path because its files are about to move there. Then the active directory
	 * is deleted and the update directory renamed onto its path. The locals profileUpdateDir and
	 * profileDir shadow the static fields. Needs getInstance and getUpdateInstance to have run
	 * earlier; any exception is only logged.
	 */
	public static synchronized void swapInstances(Context context) {
		try {
			instance = updateInstance;
			instance.profilePathPrefix = profileDir.toString() + "/";
			File profileUpdateDir = context.getDir("Profile_update", Context.MODE_PRIVATE);
			File profileDir = new AppFile(context.getDir("Profile", Context.MODE_PRIVATE)
					.toString());
			profileDir.delete();
			profileUpdateDir.renameTo(profileDir);
			updateInstance = null;
		} catch (Exception e) {
			AppLogger.e("OM.Config", "Exception: " + e.getMessage());
		}
	}

	/**
	 * Private constructor to force singleton.
	 */
	private ConfigManager() {
		// Each constructed instance registers its own locale listener, so the active and the
		// staged instance both receive locale events.
		ServiceLocator.getEventCenter().subscribe(OMLocaleEvent.class,
				new LocaleChangeListener(this, (byte) 0));
	}

	/**
	 * Failures in the Engine, Profile, ServiceInterface and Accounts stages are rethrown to the
	 * outer handlers, which log them, skip all later stages and leave valid false. The optional
	 * files further down only log their own failures. A missing required file is just logged and
	 * is not an error.
	 */
	public final void loadConfig() {
		try {
			// One stream variable is reused by every section; each finally closes whatever that
			// section last opened before the next section assigns it.
			FileInputStream is = null;
			valid = false;
			directoryConfig = new DirectoryConfig();
			profileConfig = new ProfileParser();
			sqmConfig = new SqmConfig();
			accountsConfig = new AccountConfigParser();
			brandingConfig = new BrandingConfig();
			cmPolicy = new PolicyParser();
			rtnConfig = new RtnConfigParser();
			rtnSettings = new RtnSettingParser();
			identityConfig = new AccurisConfigParser();
			directoryXmlList = new ArrayList();
			connectionProfiler = new QualityConfigParser();
			networkAssessConfig = new NetworkAssessConfigParser();
			inrConfig = new InrConfigParser();
			inrStrings = new ResourceParser();
			preAuthConfig = new PreAuthParser();
			fhisConfig = new FhisDbParser();

			urlConfig = new ServerUrls();

			try {
				// load Engine Details
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile }, "Engine.XML");
				// Engine.XML is looked up only in the profile directory; its directory list later
				// drives checkDirectoryFiles.
				if (null == file) {
					AppLogger.e("OM.Config", "File not found, fileName = Engine.XML");
				} else {
					is = new FileInputStream(file);
					directoryConfig.readXML(is);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				close(is);
			}
			try {
				// load Profile Details
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile }, "Profile.XML");
				if (null == file) {
					AppLogger.e("OM.Config", "File not found, fileName = Profile.XML");
				} else {
					is = new FileInputStream(file);
					profileConfig.readXML(is);
				}
				// Runs even when Profile.XML was missing, copying whatever ids the fresh parser
				// holds into urlConfig.
				urlConfig.setProfileId(profileConfig.getProfileId());
				urlConfig.setCompanyId(profileConfig.getAccountId());
			} catch (Exception e) {
				throw e;
			} finally {
				close(is);
			}
			try {
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile },
						"ServiceInterface.XML");
				if (null == file) {
					AppLogger.e("OM.Config", "File not found, fileName = ServiceInterface.XML");
				} else {
					is = new FileInputStream(file);
					sqmConfig.readXML(is);
				}
				// These URLs are copied whether or not ServiceInterface.XML was found, so
				// urlConfig always reflects the current sqmConfig.
				urlConfig.setSQMClientURL(sqmConfig.getSqmClientUrl());

				urlConfig.setSQMConnectionQualityURL(sqmConfig.getSqmConnectionQualityUrl());

				urlConfig.setSQMFalsePositiveURL(sqmConfig.getSqmUrl());
			} catch (Exception e) {
				throw e;
			} finally {
				close(is);
			}
			// Accounts must load before the localized resources because loadLocalizeResource takes
			// its base file name from accountsConfig.
			loadAccounts();
			loadLocalizeResource();
			signalThresholdConfig = new SignalThresholdConfig();
			try {
				// Priority example: a Custom copy wins over the Profile copy, which wins over the
				// omclientconfig bundle copy.
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile_Custom,
						ConfigFileKind.AppProfile, ConfigFileKind.AppBundle_OmClientConfig },
						"SignalThreshold.XML");
				if (null == file) {
					AppLogger.i("OM.Config", "File not found, fileName = SignalThreshold.XML");
				} else {
					AppLogger.i("OM.Config", "Loading from path = " + file.getPath());
					is = new FileInputStream(file);
					signalThresholdConfig.readXML(is);
				}
			} catch (Exception e) {
				AppLogger.e("OM.Config", "failed to load XML configuration files: " + e.getMessage());
			} finally {
				close(is);
			}

			try {
				// load connection profiler config data
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile,
						ConfigFileKind.AppBundle_OmClientConfig }, "ConnectionsProfiler.XML");
				if (null == file) {
					AppLogger.i("OM.Config", "File not found, fileName = ConnectionsProfiler.XML");
				} else {
					AppLogger.i("OM.Config", "Loading from path = " + file.getPath());
					is = new FileInputStream(file);
					connectionProfiler.readXML(is);
				}
			} catch (Exception e) {
				AppLogger.e("OM.Config", "failed to load connections profiler: ", e.getMessage());
			} finally {
				close(is);
			}

			try {
				// Only the Custom folder is searched, trying both spellings of the extension. A
				// missing or unreadable file clears the filter records so no stale filters survive
				// a reload.
				sqmFilterConfig = new SqmFilterConfig();
				
				ConfigFileKind filterXmlKinds[] = {ConfigFileKind.AppProfile_Custom };
				try {
					File file = findConfigFile(filterXmlKinds, "SQMFilters.xml");
					if (null == file) {
						file = findConfigFile(filterXmlKinds, "SQMFilters.XML");
					}					
					if (null == file) {
						AppLogger.i("OM.Config", "File not found, fileName = SQMFilters.XML");
						sqmFilterConfig.clearFilterRecord();
					} else {
						is = new FileInputStream(file);
						sqmFilterConfig.readXML(is);
					}
				} catch (Exception e) {
					AppLogger.e("OM.Config", "failed to load XML SQMFilters " + e.getMessage());
					sqmFilterConfig.clearFilterRecord();
				} finally {
					close(is);
				}
			} catch (Exception e) {
				throw e;
			} 							


			try {
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile }, "CMPolicy.XML");
				// A missing CMPolicy.XML resets the rules; a parse error is logged as the file not
				// being in the profile, and the parser keeps whatever it read.
				if (null == file) {
					AppLogger.i("OM.Config", "File not found, fileName = CMPolicy.XML");
					cmPolicy.reset();
				} else {
					is = new FileInputStream(file);
					cmPolicy.readXML(is);
				}
			} catch (Exception e) {
				AppLogger.w("OM.Config", String.format("%s not included in profile", "CMPolicy.XML"));
			} finally {
				close(is);
			}
						
			try {
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile }, "UIConfig.XML");
				if (null == file) {
					AppLogger.i("OM.Config", "File not found, fileName = UIConfig.XML");
				} else {
					is = new FileInputStream(file);
					brandingConfig.readXML(is);
				}
			} catch (Exception e) {
				AppLogger.w("OM.Config", String.format("%s does not exist", "UIConfig.XML"));
			} finally {
				close(is);
			}

			try {
				// RTN config comes only from the Custom folder; without it, getCdbUploadUrl and
				// similar getters fall back to urlConfig values.
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile_Custom }, "RTNConfig.XML");
				if (null == file) {
					AppLogger.i("OM.Config", "File not found, fileName = RTNConfig.XML");
				} else {
					is = new FileInputStream(file);
					rtnConfig.readXML(is);
					close(is);
				}
			} catch (Exception e) {
				AppLogger.e("OM.Config", "Error while loading RTN config");
			} finally {
				close(is);
			}

			try {
				// A copy under StoragePaths.omDir takes precedence over the Custom copy; if
				// neither exists, rtnSettings keeps its defaults.
				String rtnSetting = StoragePaths.omDir + "RTNSetting.XML";
				is = null;
				if (new File(rtnSetting).exists()) {
					is = new FileInputStream(rtnSetting);
				} else {
					String customRtnSetting = profilePathPrefix + "Custom/RTNSetting.XML";
					if (new File(customRtnSetting).exists()) {
						is = new FileInputStream(customRtnSetting);
					}
				}
				if (is != null) {
					rtnSettings.readXML(is);
				}

				close(is);
			} catch (Exception e) {
				AppLogger.e("OM.Config", "Error while loading RTN settings");
			} finally {
				close(is);
			}
			try {
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile_Custom },
						"AccurisParams.xml");
				accurisExtensionValid = true;
				if (null == file) {
					accurisFilePresent = false;
					AppLogger
							.i("OM.Config",
									"File not found, fileName = AccurisParams.xml. accuris extension not present");
				} else {
					accurisFilePresent = true;
					is = new FileInputStream(file);
					identityConfig.readXML(is);

				}
			} catch (Exception e) {
				AppLogger.e("OM.Config", "invalid accuris extension");
				accurisExtensionValid = false;
			} finally {
				close(is);
			}

			/* FHIS Database */
			loadFhisDatabase();

			// Directory files gate the rest: a false result returns early with valid still false,
			// skipping network assess, INR, the whitelist database, PreAuth and AuthRecordBuilder
			// setup.
			if (!checkDirectoryFiles()) {
				return;
			}

			try { // networkAssessConfig
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile_Custom, ConfigFileKind.AppProfile,
						ConfigFileKind.AppBundle_OmClientConfig }, "NetworkAssessConfig.XML");
				if (null == file) {
					AppLogger.e("OM.Config", "File not found, fileName = NetworkAssessConfig.XML");
				} else {
					is = new FileInputStream(file);
					networkAssessConfig.readXML(is);
				}
			} catch (Exception e) {
				AppLogger.e("OM.Config", "failed to load NetworkAssess Config: ", e.getMessage());
			} finally {
				close(is);
			}

			/* loading INR configuration */try {
				// Only bundle folders are searched, partnerconfig first. The folder name in the
				// found path picks inrSource; for example ".../partnerconfig/INR.xml" gives
				// PartnerConfig, so the strings are then read from the same folder.
				File file = findConfigFile(new ConfigFileKind[] {
						ConfigFileKind.AppBundle_PartnerConfig, ConfigFileKind.AppBundle_OmClientConfig },
						"INR.xml");
				if (null == file) {
					AppLogger.e("OM.Config", "File not found, fileName = INR.xml");
				} else {
					is = new FileInputStream(file);
					inrConfig.readXML(is);
					String s = file.toString();
					if (s.contains("partnerconfig"))
						inrSource = ConfigOrigin.PartnerConfig;
					else if (s.contains("omclientconfig"))
						inrSource = ConfigOrigin.OmClientConfig;
					loadInrMessages(inrSource);
				}
			} catch (Exception e) {
				AppLogger.e("OM.Config", "failed to load INPR Config: ", e.getMessage());
			} finally {
				close(is);
			}

			// Reached only after the directory check passes, so the whitelist database is created
			// only for a profile whose directory files loaded.
			WhiteListDatabase.getInstance(appContext).createDataBase();

			/*
			 * Pre Auth Xml
			 */

			try {
				File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile_Custom,
						ConfigFileKind.AppProfile }, "PreAuth.XML");
				if (null == file) {
					AppLogger.i("OM.Config", "File not found, fileName = ", "PreAuth.XML");
				} else {
					AppLogger.i("OM.Config", "Loading...", "PreAuth.XML");
					is = new FileInputStream(file);
					preAuthConfig.readXML(is);
					close(is);
				}
			} catch (Exception e) {
				AppLogger.e("OM.Config", "Error while Pre auth XML");
			} finally {
				close(is);
			}

			// AuthRecordBuilder receives this instance's profile prefix. Marking valid is the
			// final step.
			AuthRecordBuilder.init(profilePathPrefix);
			valid = true;
		} catch (FileNotFoundException e) {
			AppLogger.e("OM.Config", "File not found: " + e.getMessage());
		} catch (Exception e) {
			AppLogger.e("OM.Config", "failed to load XML configuration files: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Unlike findConfigFile, this does not stop at the first match: each existing copy, in order
	 * Custom, Profile, Bundle, is passed to the same fhisConfig parser in turn. Read errors are
	 * logged per file and the loop continues.
	 */
	private void loadFhisDatabase() {
		ArrayList<String> files = new ArrayList<String>();
		files.add(makeConfigPath(ProfileScope.Custom, ConfigOrigin.None, "FHISDatabase.xml"));
		files.add(makeConfigPath(ProfileScope.Profile, ConfigOrigin.None, "FHISDatabase.xml"));
		files.add(makeConfigPath(ProfileScope.Bundle, ConfigOrigin.None, "FHISDatabase.xml"));

		for (String fname : files) {
			File file = new File(fname);
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					try {
						fhisConfig.readXML(fis);
					} catch (Exception e) {
						AppLogger.e("OM.Config",
								"failed to read fhis XML configuration file: " + e.getMessage());
						e.printStackTrace();
					}
				} catch (FileNotFoundException fnfe) {
					AppLogger.e("OM.Config", "fhis XML configuration file does not exists: " + fnfe.getMessage());
					fnfe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds one candidate path per kind in the given order and returns the first that exists, so
	 * array order is the search priority. Returns null when no candidate exists or the array is
	 * empty. Bundle kinds resolve under the app's "bundle" directory, the others under
	 * profilePathPrefix.
	 */
	public final File findConfigFile(ConfigFileKind[] x, String filename) {
		List<String> files = new LinkedList<String>();
		for (ConfigFileKind e : x) {
			String fname = "";
			switch (e) {
			case AppProfile:
				fname = makeConfigPath(ProfileScope.Profile, ConfigOrigin.None, filename);
				break;
			case AppProfile_Custom:
				fname = makeConfigPath(ProfileScope.Custom, ConfigOrigin.None, filename);
				break;
			case AppProfile_PartnerConfig:
				fname = makeConfigPath(ProfileScope.Custom, ConfigOrigin.PartnerConfig, filename);
				break;
			case AppProfile_OmConfig:
				fname = makeConfigPath(ProfileScope.Custom, ConfigOrigin.OmConfig, filename);
				break;
			case AppBundle_PartnerConfig:
				fname = makeConfigPath(ProfileScope.Bundle, ConfigOrigin.PartnerConfig, filename);
				break;
			case AppBundle_OmClientConfig:
				fname = makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmClientConfig, filename);
				break;
			case AppBundle_OmConfig:
				fname = makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmConfig, filename);
				break;
			}
			files.add(fname);
		}

		for (String fname : files) {
			File file = new File(fname);
			if (file.exists()){
				AppLogger.i("OM.Config", "File found: " + filename + " at: " + file.getPath());
				return file;
			}
		}
		return null;
	}

	/**
	 * Example with default locale "de_AT" and resource name "Res": it tries
	 * "<prefix>Res-de-AT.XML", then "<prefix>Res-de-DE.XML", then "<prefix>Res-en-US.XML" without
	 * checking that the last one exists. A missing final file throws and is logged, leaving
	 * localize an empty parser. Requires accountsConfig to be loaded.
	 */
	public void loadLocalizeResource() {
		localize = new ResourceXmlParser();

		FileInputStream is = null;
		try {
			String resourceFile;
			if (!StringUtils.isNullOrEmpty(accountsConfig.getResourceFilename())) {
				String locale = Locale.getDefault().toString();
				String localeTag = locale.replace("_", "-");
				resourceFile = profilePathPrefix + accountsConfig.getResourceFilename() + "-" + localeTag
						+ ".XML";
				File file = new File(resourceFile);
				if (!file.exists()) {
					AppLogger.i("OM.Config", resourceFile + " Not present");
					String lang = Locale.getDefault().getLanguage();
					if (lang.equalsIgnoreCase("en")) {
						lang = locale + "-US";
					} else if (lang.equalsIgnoreCase("ja")) {
						lang = locale + "-JP";
					} else {
						lang = lang + "-" + lang.toUpperCase(Locale.ENGLISH);
					}
					resourceFile = profilePathPrefix + accountsConfig.getResourceFilename() + "-" + lang
							+ ".XML";
				}
				AppLogger.i("OM.Config", resourceFile);
				file = new File(resourceFile);
				if (!file.exists()) {
					resourceFile = profilePathPrefix + accountsConfig.getResourceFilename() + "-en-US.XML";
				}
				is = new FileInputStream(resourceFile);

				localize.readXML(is);
			} else {
				AppLogger.i("OM.Config", "loadLocalizeResource: Resource file is Not specified");
			}
		} catch (Exception e) {
			AppLogger.e("OM.Config", "failed to load XML configuration files: " + e.getMessage());
		} finally {
			close(is);
		}

	}

	/**
	 * With auto-assigned credentials, Accounts.XML is skipped and accounts are built from the
	 * stored "prefix" and "domain" preferences, each counting only when non-empty after trimming.
	 * Otherwise Accounts.XML is read from the profile directory; a missing file is logged and
	 * parse errors propagate to the caller.
	 */
	private void loadAccounts() throws FileNotFoundException {
	    {
            if (IpAssignment.AUTO_ASSIGNED == SettingsManager.getInstance(appContext).getCredType()) {
                AppLogger.i("OM.Config", "AutoAssigned credentials, skipping reading of accounts xml");
                SettingsManager.getInstance(appContext);
    	        boolean isValidPrefix = !StringUtils.isNullOrEmpty(SettingsManager.preferences.getString("prefix", "").trim());
                boolean isValidDomain = !StringUtils.isNullOrEmpty(SettingsManager.preferences.getString("domain", "").trim());
                accountsConfig.setUpAutoAssignedAccounts(isValidPrefix, isValidDomain);
            } else {
                FileInputStream is = null;
                try {
                    File file = findConfigFile(new ConfigFileKind[] { ConfigFileKind.AppProfile },
                            "Accounts.XML");
                    if (null == file) {
                        AppLogger.e("OM.Config", "File not found, fileName = Accounts.XML");
                    } else {
                        is = new FileInputStream(file);
                        accountsConfig.readXML(is);
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    close(is);
                }	        
            }  
        }
	}

	/**
	 * Replaces the accounts parser and reruns loadAccounts, so the result follows the current
	 * credential type, and Accounts.XML is read when credentials are not auto-assigned. Errors are
	 * only logged.
	 */
	public void createAutoAssignedAccounts() {
		try{
			accountsConfig = new AccountConfigParser();			
			loadAccounts();
		} catch (Exception e) {
			AppLogger.e("OM.Config", "createAutoAssignedAccounts: exception while creating auto assigned accounts", e.getMessage());
		}
	}
	
	/**
	 * An empty directory list counts as success; any exception counts as failure.
	 */
	private boolean checkDirectoryFiles() {
		boolean result = true;
		try {
			if (directoryConfig.getDirectoryList().size() != 0) {
				result = loadDirectoryFiles();
			}
		} catch (Exception exc) {
			AppLogger.e("OM.Config", "Exception:", exc.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * For each directory record in Engine order, a zip named after the file is first extracted in
	 * "Profile_update" and deleted; the XML is then read from profilePathPrefix. A failed
	 * extraction or a missing or unreadable file stops the loop and returns false. A file that
	 * parses but is invalid is only logged and left out of directoryXmlList, and the result stays
	 * true.
	 */
	private boolean loadDirectoryFiles() {
		boolean result = true;
		FileInputStream fis = null;

		try {
			DirectoryRecord dirInfo = null;
			AppLogger.i("OM.Config", "Creating DirectoryXmlList...");
			ArrayList directoryList = directoryConfig.getDirectoryList();
			for (Object aDirectoryList : directoryList) {
				dirInfo = (DirectoryRecord) aDirectoryList;
				String filename = dirInfo.getDirFileName();
				NetworkDirectoryParser xmlparser = new NetworkDirectoryParser(filename);
                boolean success = true;
				String filepath = profilePathPrefix + xmlparser.getFileName();
                AppLogger.i("OM.Config", "Loading directory id =" + dirInfo.getDirectoryId() + ", filename = "
                        + xmlparser.getFileName());
                // The zip is always looked for in "Profile_update", whichever profile this
                // instance's prefix points at.
                File zipFile = new File(appContext.getDir("Profile_update",
                        Context.MODE_PRIVATE), filename + ".zip");
                // try to unzip if exists
                if (zipFile.exists()) {
                    AppLogger.d("OM.Config", String.format("%s file found", filename + ".zip"));
                    AppLogger.i("OM.Config", String.format("extracting file %s", filename + ".zip"));

                    if (!ZipUtil.extractZipFile(appContext, "Profile_update", filename + ".zip",
                            "Profile_update")) {
                        success = false;
                        AppLogger.i("OM.Config", String.format("failed to extract %s", filename + ".zip"));                        
                    } else {
                        AppLogger.i("OM.Config", String.format("succeed to extract %s", filename + ".zip"));
                    }
                    
                    //delete zip file
                    zipFile.delete();
                } else{
                    AppLogger.i("OM.Config", String.format("%s not found", filename + ".zip"));
                }

				if (success) {
					try {
						fis = new FileInputStream(filepath);
						xmlparser.readXML(fis);
						if (xmlparser.isValid()){
							directoryXmlList.add(xmlparser);
						} else {
							AppLogger.e("OM.Config", "Invalid directory entry : " ,xmlparser.getFileName());
						}
					} catch (FileNotFoundException fne) {
						result = false;
						AppLogger.e("OM.Config", "File not found: " , xmlparser.getFileName()  ,  fne.getMessage());
						break;
					} catch (Exception e) {
						result = false;
						AppLogger.e("OM.Config", "Exception for file: " , xmlparser.getFileName()  ,  e.getMessage());
						break;
					} finally {
						close(fis);
					}
				} else {
					result = false;
					AppLogger.e("OM.Config", "Invalid directory file : " , filename);
					break;
				}
			}
		} catch (Exception e) {
			AppLogger.e("OM.Config", "Exception: " + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Accepts null and logs close errors instead of throwing, so it can run in finally blocks
	 * without masking an earlier exception.
	 */
	public static void close(InputStream instream) {
		try {
			if (instream != null) {
				instream.close();
			}
		} catch (IOException e) {
			AppLogger.e("OM.Config", "IOException: ", e.getMessage());
		}
	}

	/**
	 * Worked example with prefix "P/": (Custom, PartnerConfig, "INR.xml") gives
	 * "P/Custom/partnerconfig/INR.xml". (Profile, any origin, "X") returns "P/X" at once and
	 * ignores the origin. (Bundle, None, "X") gives "<bundle dir>/X". The Bundle scope needs
	 * appContext to be set.
	 */
	public final String makeConfigPath(ProfileScope whence, ConfigOrigin what, String fname) {
		String path = "";
		switch (whence) {
		case Bundle:
			/* Package code scope */
			path = appContext.getDir("bundle", Context.MODE_PRIVATE).getPath() + File.separatorChar;
			break;
		case Custom:
			/* Enterprise deployers scope // custom */
			path = profilePathPrefix + "Custom" + File.separatorChar;
			break;
		case Profile:
			/* AppProfile engine downloads scope */
			return profilePathPrefix + fname;
		}

		switch (what) {
		case PartnerConfig:
			path += "partnerconfig" + File.separatorChar + fname;
			break;
		case OmConfig:
			path += "omconfig" + File.separatorChar + fname;
			break;
		case OmClientConfig:
			path += "omclientconfig" + File.separatorChar + fname;
			break;
		case None:
			path += fname;
			break;
		default:
			path = "";
			break;
		}

		return path;
	}

	/**
	 * Method return the platform from the profile
	 * 
	 * @return Platform
	 */
	public String getPlatform() {
		return profileConfig.getPlatform();
	}

	/**
	 * Method return the service name
	 * 
	 * @return Service name
	 */
	public String getServiceName() {
		return identityConfig.getServiceName();
	}

	/**
	 * The directory's own format wins when it is non-empty, except with auto-assigned credentials,
	 * where directories are ignored. Otherwise, and also for an unknown dirID, the accounts-level
	 * format is returned.
	 */
	public final String getAuthFormat(String dirID) {
		String result = "";
		if (IpAssignment.AUTO_ASSIGNED != SettingsManager.getInstance(appContext).getCredType()) {
			DirectoryRecord dirRec = directoryConfig.getDirInfo(dirID);
			if (null != dirRec) {
				result = ((dirRec.getAuthFormat() != null) && (dirRec.getAuthFormat().length() > 0)) ? dirRec.getAuthFormat() : result;
			}
		}
		result = ((result != null) && (result.length() > 0)) ? result : accountsConfig.getAuthFormat();
		return result;
	}

	public final DirectoryRecord getDirectoryRecord(String dirID) {
		return directoryConfig.getDirInfo(dirID);
	}

	public final boolean isReplaceProfileEnabled() {
		return profileConfig.isReplaceProfileEnabled();
	}

	public final boolean isValid() {
		return valid;
	}

	public final String getCompanyID() {
		return urlConfig.getCompanyID();
	}

	public final ArrayList getDirectoryList() {
		return directoryConfig.getDirectoryList();
	}

	public final NetworkDataMap getFhisDB() {
		return fhisConfig.getFhisDB();
	}

	public final boolean isTestProfile() {
		return profileConfig.isTestProfile();
	}

	public final String getHotspotFinderUrl() {
		return directoryConfig.getHotspotFinderUrl();
	}

	public final String getHotspotWebBasedUrl() {
		return directoryConfig.getHotspotWebBasedUrl();
	}

	public  String getSqmConnectionUrl() {
		return sqmConfig.getSqmConnectionUrl();
	}

	public  String getSqmFhisUrl() {
		return sqmConfig.getSqmFhisUrl();
	}

	/**
	 * Decision order: a session override disables auto connect outright. When the admin controls
	 * auto connect and the toggle is hidden, the user preference is removed and the admin value
	 * returned. If the toggle is shown but the user never set a preference, the admin value is
	 * used as well. In every other case the stored user preference decides.
	 */
	public boolean isAutoConnect() {
		SettingsManager sm = SettingsManager.getInstance(appContext);
		if (isSessionAutoConnectDisabled()) {
			return false;
		}
		// Auto connect settings from admin XML
		if (directoryConfig.isAutoConnectAdminCotrolled()) {
		    boolean isAdminAutoConnectEnabled = directoryConfig.isWifiAutoConnectEnabled();
		    if (!directoryConfig.showAutoConnectForWiFi()) {
		        sm.removeAutoconnectPref();
		        return isAdminAutoConnectEnabled;
		    }
		    
		    if(!sm.autoConnectPrefExists()) {
		        return isAdminAutoConnectEnabled;
		    }
		}

		return sm.isAutoconnect();
	}

	public boolean isAutoConnectEnabledinDir(WiFiNetwork network) {

		boolean isenaled = false;
		// Looks the record up through the active singleton rather than this instance; returns
		// false for an unknown directory.
		DirectoryRecord directoryRecord = ConfigManager.getInstance(appContext).getDirectoryRecord(network.getDirID());
		if (directoryRecord != null) {
			isenaled = directoryRecord.getDirAutoConnect().equals(DirectoryAutoConnect.DIR_AC_ENABLED);
		}
		return isenaled;

	}

	/**
	 * Returns false both for an unknown directory and for one marked DIR_NO_AUTOCONNECT; any other
	 * setting counts as defined.
	 */
	public boolean isDirAutoConnectDefined(WiFiNetwork network) {

		boolean isDirAutoConnectDefined = true;

		DirectoryRecord directoryRecord = ConfigManager.getInstance(appContext).getDirectoryRecord(network.getDirID());

		if (directoryRecord != null) {

			AppLogger.i("OM.Config", "Directory auto connect type is " + directoryRecord.getDirAutoConnect());

			if (directoryRecord.getDirAutoConnect().equals(DirectoryAutoConnect.DIR_NO_AUTOCONNECT)) {
				isDirAutoConnectDefined = false;
			}

		} else {
			isDirAutoConnectDefined = false;
		}

		return isDirAutoConnectDefined;
	}

	public boolean isAdminControlledAutoConnect() {
		return directoryConfig.isAutoConnectAdminCotrolled();
	}
	
	public final boolean isUsidEnabled(String dirName) {
		DirectoryRecord dirInfo = directoryConfig.getDirInfo(dirName);
		if(null != dirInfo){
			return dirInfo.isUsidEnabled();
		}
		return false;
	}

	public  String getSplashScreen() {
		return brandingConfig.getSplashScreen();
	}

	public  String getDialerIdUrl() {
		return directoryConfig.getDialerIdUrl();
	}

	public  String getTitle() {
		return brandingConfig.getTitle();
	}

	public String getAppName(){
		return brandingConfig.getTitle();
	}

	public  String getProductUrl() {
		return identityConfig.getProductUrl();
	}

	public  boolean showAutoConnect() {
		return directoryConfig.showAutoConnectForWiFi();
	}

	public  String getProfileID() {
		return urlConfig.getProfileID();
	}

	public  String getProfileFinderURL() {
		return urlConfig.getProfileFinderURL();
	}
	
	public  String getProfileVersion() {
		return profileConfig.getVersion();
	}

	public  String getLogoImage() {
		return brandingConfig.getLogoImage();
	}

	public  String getActivationConfirmURL() {
		return urlConfig.getActivationRecordPostURL();
	}
	public  String getActivationServerURL() {
		return urlConfig.getActivationServerURL();
	}

	public  String getCfcRegistrationCheckURL() {
		return urlConfig.getCfcRegistrationCheckURL();
	}
	
	public  String getGcmAcknowledgmentURL() {
		return urlConfig.getGcmAcknowledgmentPostURL();
	}

	public  String getDynamicCodeValidationURL() {
		return urlConfig.getDynamicCodeActivationURL();
	}
	
	public  String getGcmRegistrationURL() {
		return urlConfig.getGcmRegistrationPostURL();
	}
	
	public  boolean isAllowDefaultEmailText() {
		return directoryConfig.isAllowDefaultEmailText();
	}

	public  String getEmailTextResourceId() {
		return directoryConfig.getEmailTextResourceId();
	}

	public  String getEmailSendTo() {
		return directoryConfig.getEmailSendTo();
	}

	public  String getAuthorizationUrl() {
		return urlConfig.getAuthorizationURL();
	}

	public  String getLoginURL() {
		return urlConfig.getLoginURL();
	}

	public  String getUpdateURL() {
		return urlConfig.getUpdateURL();
	}

	/**
	 * Appends one "&phonebookid=<id>.V<version>" per loaded directory; for example, id "12" and
	 * version "3" give "&phonebookid=12.V3". Policy ids and the contract id are then appended as
	 * returned, after the base URL that sqmConfig builds from the profile id, version and test
	 * flag.
	 */
	public  String getUpdateUrl(String baseUrl) {
		String phonebooks = "";
		for (Object entry : directoryXmlList) {
			NetworkDirectoryParser directory = (NetworkDirectoryParser) entry;
			phonebooks = phonebooks + "&phonebookid=" + directory.getId() + ".V" + directory.getVersion();
		}
		String policyIds = CMPolicyManager.getInstance().getPolicyIds();
		String contractId = AuthRecordBuilder.getInstance().getContractId();
		return sqmConfig.getUpdateUrl(baseUrl, profileConfig.getProfileId(), profileConfig.getVersion(),
				profileConfig.isTestProfile()) + phonebooks + policyIds + contractId;
	}

	public  boolean isManualQualityTestAllowed() {
		return connectionProfiler.isManualTestEnabled();
	}

	public final QualityConfigParser getConnectionProfiler() {
		return connectionProfiler;
	}

	public final AccountConfigParser getAccounts() {
		return accountsConfig;
	}

	public  String getCustomerAuthPrefix() {
		return accountsConfig.getPrefix();
	}

	public String getSqmConnectionQualityUrl() {
		return urlConfig.getSQMConnectionQualityURL();
	}

	public  String getSqmClientUrl() {
		return urlConfig.getSQMClientURL();
	}

	public String getSqmFalsePositiveUrl(){
		return urlConfig.getSQMFalsePositiveURL();
	}

	/**
	 * A non-empty value in the RTN config overrides the server URL default.
	 */
	public  String getCdbUploadUrl() {
		String cdbUploadUrl=null;
		cdbUploadUrl=rtnConfig.getCdbUploadUrl();
		if(StringUtils.isNullOrEmpty(cdbUploadUrl)){
			cdbUploadUrl=urlConfig.getCdbUploadUrl();
		}
		return cdbUploadUrl;
		
	}

	/**
	 * Same override rule as getCdbUploadUrl: the RTN config value is used first, then the server
	 * URL default.
	 */
	public  String getRtnEcdhKeyExchangeUrl() {
		String rtnEcdhKeyExchangeUrl =null;
		rtnEcdhKeyExchangeUrl=rtnConfig.getRtnEcdhKeyExchangeUrl();
		if(StringUtils.isNullOrEmpty(rtnEcdhKeyExchangeUrl)){
			rtnEcdhKeyExchangeUrl=urlConfig.getRtnKeyExchangeUrl();
		}
		return rtnEcdhKeyExchangeUrl;

	}

	public void disableSessionAutoConnect(boolean isDisabled){
		sessionAutoConnectDisabled = isDisabled;
	}

	public boolean isSessionAutoConnectDisabled(){
		return sessionAutoConnectDisabled;
	}

	@Override
	public String toString() {
		// Returns only a header when loading did not finish; otherwise it writes one name=value
		// line per getter.
		if (!valid) {
			return "### Config (not valid)\n";
		}
		StringBuilder b = new StringBuilder();
		b.append("### Config\n");
		b.append("getCompanyID=" + getCompanyID().toString()+"\n");
		b.append("getAmIOnList=" + getAmIOnList().toString()+"\n");
		b.append("getAppName=" + getAppName()+"\n");
		b.append("getCustomerAuthPrefix=" + getCustomerAuthPrefix()+"\n");
		b.append("getDialerIdUrl=" + getDialerIdUrl()+"\n");
		b.append("getHotspotFinderUrl=" + getHotspotFinderUrl()+"\n");
		b.append("getiPassNetworkIcon=" + getiPassNetworkIcon()+"\n");
		b.append("getSplashScreen=" + getSplashScreen()+"\n");
		b.append("getSqmClientUrl=" + getSqmClientUrl()+"\n");
		b.append("getSqmConnectionUrl=" + getSqmConnectionUrl()+"\n");
		b.append("getTitle=" + getTitle()+"\n");
		b.append("isTestProfie=" + (isTestProfile() ? "true" : "false")+"\n");
		b.append("isValid=" + (isValid() ? "true" : "false")+"\n");
		return  b.toString();
	}

	public  String getUserAgent() {
		return identityConfig.getUserAgent();
	}

	public  String getRealm() {
		return identityConfig.getRealm();
	}

	public  String getHost() {
		return identityConfig.getHost();
	}

	public  String getSmsCode() {
		return identityConfig.getSmsCode();
	}

	public  ArrayList getDirectoryXmlList() {
		return directoryXmlList;
	}

	/**
	 * A null list is replaced by a new list holding the default entry, and an empty list gets the
	 * default added to that same list, so the caller always receives at least one entry.
	 */
	public  ArrayList<AmIOnEntry> getAmIOnList() {
		ArrayList<AmIOnEntry> result = directoryConfig.getAmIOnList();
		if (null == result) {
			result = new ArrayList<AmIOnEntry>();
			result.add(getDefaultValue());
		} else if (result.size() == 0) {
			result.add(getDefaultValue());
		}
		return result;
	}

	/**
	 * Built from AppConfig's probe URL and expected response, tagged with StoragePaths.appTag.
	 */
	private static AmIOnEntry getDefaultValue() {
		String url = AppConfig.getAmIOnUrl();
		String string = AppConfig.getAmIOnResponse();
		AmIOnEntry result = new AmIOnEntry(url, string, StoragePaths.appTag);
		return result;
	}

	public  String getNetworkAlertMessage() {
		return brandingConfig.getNetworkAvailableMessage();
	}

	public  String getHotspotHostname() {
		return directoryConfig.getHotspotHostname();
	}

	public boolean isAccurisFilePresent() {
		return accurisFilePresent;
	}

	public boolean isAccurisExtensionValid() {
		return accurisExtensionValid;
	}

	public  String getDefaultHotspotHostname() {
		return urlConfig.getDefaultHSFHostname();
	}

	public  boolean hasForceAutoConnectDir() {
		return directoryConfig.hasForceAutoConnectDirectory();
	}

	/**
	 * The user setting overrides the file: 0 means disabled, 1 means enabled, and any other value
	 * defers to rtnSettings from RTNSetting.XML.
	 */
	public  boolean getIsRTNDisabled() {
		int rtnSetting = SettingsManager.getInstance(appContext).getRTNEnableState();
		switch (rtnSetting) {
		case 0:
			return true;
		case 1:
			return false;
		default:
			return rtnSettings.isRTNDisabled();
		}
	}

    /**
     * The first pass uses locale-specific names. The first existing Help file among Custom and
     * Profile is parsed and drained into the list, then the first existing partner or global help
     * file is parsed into the same parser. If neither search found anything, the loop repeats once
     * with fresh objects and en-US names. The result is empty when nothing is found.
     */
    public List getParsedHelpContent(Context context) {
        HelpParser helpConfig = null;
        List<QuestionAnswer> questionAnswerList = null;
        boolean isDefaultFileRead = false;
        do {
            String profileHelpFilePath = null;
            String helpfileName = "";
            helpConfig = new HelpParser();
            questionAnswerList = new ArrayList<QuestionAnswer>();
            List<String> files = new LinkedList<String>();
            // searching for the help files
            files.add(makeConfigPath(ProfileScope.Custom, ConfigOrigin.None,
                    "Help"));
            files.add(makeConfigPath(ProfileScope.Profile, ConfigOrigin.None,
                    "Help"));
            // retry with the default (en-US) files when nothing was found
            boolean retryWithDefault = true;
            for (String filename : files) {
                if (isDefaultFileRead) {
                    profileHelpFilePath = defaultResourceFile(filename);
                    retryWithDefault = false;
                } else {
                    profileHelpFilePath = getLocalizedResource(filename);
                }
                if ((profileHelpFilePath != null)
                        && new File(profileHelpFilePath).exists()) {
                    loadXmlFile(profileHelpFilePath, helpConfig);
                    retryWithDefault = false;
                    break;
                }
            }
            // Drains the Help entries now; the call after the loop drains the partner or global
            // entries loaded into the same parser, so Help entries come first in the list.
            collectQueueEntries(questionAnswerList, helpConfig);
            files.clear();
            files.add(makeConfigPath(ProfileScope.Custom,
                    ConfigOrigin.PartnerConfig,
                    "PartnerHelp"));
            files.add(makeConfigPath(ProfileScope.Bundle,
                    ConfigOrigin.PartnerConfig,
                    "PartnerHelp"));

            /* partner and global help files in omconfig and omclientconfig */
            if (!context.getApplicationContext().getPackageName().equals("com.example.partnerapp")){
                files.add(makeConfigPath(ProfileScope.Custom, ConfigOrigin.OmConfig,
                        "PartnerHelp"));
                files.add(makeConfigPath(ProfileScope.Custom, ConfigOrigin.OmConfig,
                        "GlobalHelp"));
                files.add(makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmConfig,
                        "GlobalHelp"));
                files.add(makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmClientConfig,
                        "GlobalHelp"));
            }
            boolean helpFileFound = false;
            for (String filename : files) {
                if (isDefaultFileRead) {
                    helpfileName = defaultResourceFile(filename);
                    retryWithDefault = false;
                } else {
                    helpfileName = this.getLocalizedResource(filename);
                }

                File path = new File(helpfileName);
                if (path.exists()) {
                    loadXmlFile(helpfileName, helpConfig);
                    helpFileFound = true;
                    break;
                }
            }

            // Loops again only when the localized pass found no file in either list. On the en-US
            // pass retryWithDefault is always cleared, so at most two passes run.
            isDefaultFileRead = !helpFileFound && retryWithDefault;
        } while (isDefaultFileRead);
        // Parse the loaded help file.
        collectQueueEntries(questionAnswerList, helpConfig);

        return questionAnswerList;
    }

    /**
     * Method to get the Localized resource file
     *
     * @return Resource's location
     */
    public String getLocalizedResource(String fileName) {
        // Example: "Help" with locale "de_AT" gives "Help-de-AT.xml", or "Help-de-DE.xml" when
        // that file is missing. The second name is returned without checking that it exists, and
        // an empty name gives null. Unlike loadLocalizeResource it uses a lower-case ".xml" and
        // adds no en-US fallback; callers add that themselves.
        String locale = "";
        String localizedFileName = "";
        try {
            if (!StringUtils.isNullOrEmpty(fileName)) {
                locale = Locale.getDefault().toString();
                String localeTag = locale.replace("_", "-");
                localizedFileName = fileName + "-" + localeTag + ".xml";
                File file = new File(localizedFileName);
                if (!file.exists()) {
                    AppLogger.i("OM.Config", localizedFileName + " Not present");
                    String lang = Locale.getDefault().getLanguage();
                    if (lang.equalsIgnoreCase("en")) {
                        lang = locale + "-US";
                    } else if (lang.equalsIgnoreCase("ja")) {
                        lang = locale + "-JP";
                    } else {
                        lang = lang + "-" + lang.toUpperCase(Locale.ENGLISH);
                    }
                    localizedFileName = fileName + "-" + lang + ".xml";
                }
            } else {
                AppLogger.i("OM.Config",
                        "loadLocalizeResource: Resource file is Not specified");
                return null;
            }
        } catch (Exception e) {
            AppLogger.e("OM.Config",
                    "failed to find device's localdata: " + e.getMessage());
            return null;
        }

        return localizedFileName;
    }

    /**
     * Method to get the default resource file
     *
     * @return Resource's location
     */
    private static String defaultResourceFile(String fileName) {
        String localizedFileName = "";
        if (!StringUtils.isNullOrEmpty(fileName)) {
            // Produces the en-US fallback name, e.g. "Help" becomes "Help-en-US.xml".
            localizedFileName = fileName + "-en-US.xml";
        } else {
            AppLogger.i("OM.Config",
                    "loadLocalizeResource: Resource file is Not specified");
        }

        return localizedFileName;
    }

    /**
     * Method to load the help XML file
     *
     * @param localizedFileName Localized file name
     * @param helpConfig        Help parser instance
     */
    private static void loadXmlFile(String localizedFileName,
                                    HelpParser helpConfig) {
        // Records the path on the parser before reading. Any open or parse error is logged, and
        // the parser keeps whatever it already held.
        FileInputStream is = null;
        try {
            if (null != localizedFileName) {
                is = new FileInputStream(localizedFileName);
                if (null != helpConfig) {
                    helpConfig.setFileName(localizedFileName);
                    helpConfig.readXML(is);
                } else {
                    AppLogger.e("OM.Config", helpConfig + "file not defined");
                }
            } else {
                AppLogger.e("OM.Config", "file not defined: "
                        + localizedFileName);
            }
        } catch (Exception e) {
            AppLogger.e("OM.Config", "failed to load: " + localizedFileName
                    + e.getMessage());
        } finally {
            close(is);
        }
    }

    /**
     * Method to collect the help file entries from queue
     *
     * @param helpDataList List<QuestionAnswer> the entries are added to
     * @param helpConfig   XML parser instance
     */
    private static void collectQueueEntries(
            List<QuestionAnswer> helpDataList, HelpParser helpConfig) {
        // The queue holds alternating question and answer strings, and each iteration removes one
        // pair. With an odd count, the last remove throws NoSuchElementException, which is caught,
        // so the unpaired question is dropped.
        QuestionAnswer questionAnswer = null;
        if ((helpConfig != null) && (helpDataList != null)) {
            Queue<String> helpDataQuewue = helpConfig.getQueAnsQueue();
            try {
                while (!helpDataQuewue.isEmpty()) {
                    questionAnswer = new QuestionAnswer(helpDataQuewue.remove(),
                            helpDataQuewue.remove());
                    helpDataList.add(questionAnswer);
                }
            } catch (NoSuchElementException nse) {
                AppLogger.e("OM.Config", "No such element found in queue : " + nse.getMessage());
            }
        } else {
            AppLogger.e("OM.Config", "Could not find file : " + helpConfig);
        }
    }

	/**
	 * Checks the localized names first and, only if none exist, the en-US names through
	 * checkHelpFilesExist; returns true as soon as any candidate exists.
	 */
	public boolean helpFileExisits(Context context) {
		boolean result = false;
		
		String helpfileName ="";
		List<String> files = new ArrayList<String>();
		// searching for the help files
		files.add(makeConfigPath(ProfileScope.Custom, ConfigOrigin.None, "Help"));
		files.add(makeConfigPath(ProfileScope.Profile, ConfigOrigin.None, "Help"));
		files.add(makeConfigPath(ProfileScope.Bundle, ConfigOrigin.PartnerConfig, "PartnerHelp"));
		if (!context.getApplicationContext().getPackageName().equals("com.example.partnerapp")) {
			files.add(makeConfigPath(ProfileScope.Custom, ConfigOrigin.OmConfig, "GlobalHelp"));
			files.add(makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmConfig, "GlobalHelp"));
			files.add(makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmClientConfig, "GlobalHelp"));
		}
		for (String filename : files) {
			helpfileName = this.getLocalizedResource(filename);
			File file = new File(helpfileName);
			if (file.exists()) {
				result = true;
				break;
			}
		}

		if (!result) {
			result = checkHelpFilesExist(context);
		}

		return result;
	}
	
	/**
	 * check if the default (en-US) help xml files are present or not
	 * @return true if one of them exists
	 */
	private boolean checkHelpFilesExist(Context context) {
		boolean result = false;
		
		String helpfileName ="";
		List<String> files = new ArrayList<String>();
		// searching for the help files
		files.add(makeConfigPath(ProfileScope.Custom, ConfigOrigin.None, "Help"));
		files.add(makeConfigPath(ProfileScope.Profile, ConfigOrigin.None, "Help"));
		files.add(makeConfigPath(ProfileScope.Bundle, ConfigOrigin.PartnerConfig, "PartnerHelp"));
		if (!context.getApplicationContext().getPackageName().equals("com.example.partnerapp")) {
			files.add(makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmConfig, "GlobalHelp"));
			 files.add(makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmClientConfig,"GlobalHelp"));
		}
		for (String filename : files) {
			helpfileName = this.defaultResourceFile(filename);
			File file = new File(helpfileName);
			if (file.exists()) {
				result = true;
				break;
			}
		}

		return result;
	}

	
	/**
	 * Finds the INR strings config file and loads it.
	 *
	 * @param source InrSubstore for finding the INR strings
	 */
	void loadInrMessages(ConfigOrigin source) {
		// Reads INRResources from the bundle folder given by source, falling back to the
		// "-en-US.xml" file when the localized one is absent. A null or None source loads nothing.
		FileInputStream strMsgStream = null;
		String localizedStringFileName = null;
		if (source != null && source != ConfigOrigin.None) {
			/* Getting (-locale-.XML or en-US.XML) INR strings from partnerconfig or omclientconfig bundle */
			localizedStringFileName = makeConfigPath(ProfileScope.Bundle, source,"INRResources");
			String localizedFileFound = getLocalizedResource(localizedStringFileName);
			try {
			if (localizedFileFound != null) {
				if(!new File(localizedFileFound).exists()) {
					localizedFileFound = localizedStringFileName + "-en-US.xml";
				}
				strMsgStream = new FileInputStream(localizedFileFound);
				inrStrings.readXML(strMsgStream);
			}
			} catch(Exception e) {
				AppLogger.e("OM.Config", "Exception:", e.getMessage());
			}
		} else {
			AppLogger.e("OM.Config", "no sub store found for INR messages");
		}
	}
	
	/**
	 * Converts raw connection details into INR codes on a ConnectionSummary and lets inrConfig
	 * match that summary to a message.
	 */
	public  MessageResource getINRResource(int confidence, String authMethod,String network, ConnectionState state, int errStatus) {

		/* To get the connection summary from INR */
		ConnectionSummary summary = new ConnectionSummary();
		summary.confidence = Integer.toString(confidence);
		summary.auth = summary.getINRAuthMethod(authMethod);
		summary.network = network;
		summary.status = summary.getINRConnStatus(state);
		summary.errorCode = summary.getINRError(errStatus);
		

		AppLogger.i("OM.Config", summary.toString());
		
		return inrConfig.getINRResource(summary);
	}
	
	
	/**
	 * Variant without connection state or error: status and errorCode stay blank strings.
	 */
	public  MessageResource getINRResource(int confidence, String authMethod,String network) {

		/* To get the connection summary from INR */
		ConnectionSummary summary = new ConnectionSummary();
		summary.confidence = Integer.toString(confidence);
		summary.auth = summary.getINRAuthMethod(authMethod);
		summary.network = "";
		summary.errorCode = "";
		summary.status = "";
		summary.network = network;

		AppLogger.i("OM.Config", summary.toString());
		
		return inrConfig.getINRResource(summary);
	}
	
	/**
	 * A null id returns "" without consulting the parser.
	 */
	public  String getINRString(String id) {
		String strMessage = "";
		if (id != null)
			strMessage = inrStrings.getString(id);
		return strMessage;
	}

	public final boolean isDirAutoConnectEnabled() {
		return directoryConfig.isWifiAutoConnectEnabled();
	}

	/**
	 * Return Network assess config instance
	 * @return network assess config instance
	 */
	public final NetworkAssessConfigParser getNetworkAssessConfigXml() {
		return networkAssessConfig;
	}

	/**
	 * @return the localize
	 */
	public final ResourceXmlParser getLocalize() {
		return localize;
	}

	/**
	 * Method to get the network icon file name
	 *
	 * return icon file name
	 */
	public final String getiPassNetworkIcon() {
		// Fixed file name that does not depend on the loaded configuration.
		return "ipass.png";
	}

	public final List getPolicyFilesList() {
		return directoryConfig.getPolicyFiles();
	}

	/**
	 * Method to get the PreAuth network entry
	 *
	 * return result instance
	 */
	public final Result getPreAuthNetwork(String ssid) {
		return preAuthConfig.getPreAuthNetwork(ssid);
	}

	public final PreAuthCondition getPreAuthCondition(String conditionId) {
		return preAuthConfig.getPreAuthCondition(conditionId);
	}

	public final int getRTNDNSResponseTimeout() {
		return rtnConfig.getDNSResponseTimeout();
	}

	public final String getRTNHostNameSuffix() {
		String temp =null;
		temp = rtnConfig.getHostNameSuffix();
		if(StringUtils.isNullOrEmpty(temp)){
			temp = urlConfig.getRtnDnsHostName();
		}
		return temp;
	}

	public final NetworkRule getCMPolicy(String SSIDorDirID) {
		// Rules are keyed by either an SSID or a directory id, and the map value is cast to
		// NetworkRule.
		return (NetworkRule) cmPolicy.rulesByNetwork.get(SSIDorDirID);
	}
	
	public final SignalThresholdConfig getSignalThresholdConfig() {
		return signalThresholdConfig;
	}
	
	public final boolean getIsPreAuthValidationEnabled() {
		return accountsConfig.getIsPreAuthValidationEnabled();
	}

	public final SqmFilterConfig getSQMFilterConfig() {
		return sqmFilterConfig;
	}

}

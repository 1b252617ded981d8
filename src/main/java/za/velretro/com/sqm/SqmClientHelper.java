/*
 * Collects device, product, profile and network directory data into one shared client record and
 * formats it as XML for upload. The first instance subscribes a ConnectivityListener through a
 * static flag. Later instances are not subscribed, and the listener keeps working on that first
 * instance, calling prepareClientRecord and then formatClientRecord and tracking uploads in flight
 * through pendingRecords against activeLimit. clientRecord, clientRecordXml, context and the
 * static handler are package-visible state shared with the listener, the upload callback and
 * ClientRecordHandler.
 */
package za.velretro.com.sqm;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.NetworkDirectoryParser;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectivityEvent;

public final class SqmClientHelper
{
    /**
     * Constructor
     * @param context  context
     */
	public SqmClientHelper(Context context)
	{
        this.context = context;
        
        // subscribed is static, so only the first helper created in the process registers a
        // listener, and that listener keeps a reference to this instance.
        if (!subscribed)
        {
            EventCenter.getInstance().subscribe(OMConnectivityEvent.class, new ConnectivityListener(this));
            subscribed = true;
        }
	}

	/**
	 * Copies the current client ID timestamp from SettingsManager into the record before
	 * formatting, so each call reflects the latest timestamp. prepareClientRecord must have filled
	 * the other attributes first.
	 */
	final String formatClientRecord(Context context)
	{
		clientRecord.setAttribute(
			"timestamp",
				SettingsManager.getInstance(this.context).getClientIDTimestamp());
        
         return clientRecord.getFormattedRecord(context);
	}

	/**
	 * 
	 * @return build version
	 */
	private static String readBuildInfo(Context context)
    {
    	// The result is the first line of the raw build resource. It stays empty when the context
    	// is null, no stream is obtained or reading fails, and readLine returns null for an empty
    	// resource.
    	String build_info = "";

        InputStream inputStream = null;

        if (context != null)
        {
        	inputStream = context.getResources().openRawResource(R.raw.build);
        }
		
        if (inputStream != null)
        {
        	try
            {
                BufferedReader bufreader = new BufferedReader(new InputStreamReader(inputStream));

                build_info = bufreader.readLine(); 

                bufreader.close();
                inputStream.close();
            }
            catch (Exception e)
            {
            	AppLogger.error("OM.SQMClientHelper", e.getMessage());
                e.printStackTrace();
            }
        }
        else
        {
        	AppLogger.error("OM.SQMClientHelper", " build.txt file not found");
        }

        return build_info;
    }


	/**
	 * Builds one networkDirectory element per directory loaded in ConfigManager. For example, id
	 * 12 and version 3 give <networkDirectory><id>12</id><version>3</version></networkDirectory>.
	 * With no directories the result is empty, and getFormattedRecord then leaves the wrapper out.
	 */
	private String networkDirectoriesXml()
	{
		final String networkDirectoryFormat = "<networkDirectory><id>%s</id><version>%s</version></networkDirectory>";
		
		StringBuffer sb = new StringBuffer(500);
			
			//	Build <networkDirectory> for each loaded network directory
			//
			ArrayList<NetworkDirectoryParser> directories  = ConfigManager.getInstance(this.context).getDirectoryXmlList();
			
			for (NetworkDirectoryParser nd : directories)
			{
				sb.append(String.format(networkDirectoryFormat, nd.getId(), nd.getVersion()));
			}

			return sb.toString();
	}

	/**
	 * Sets every attribute the formatter reads except timestamp, which formatClientRecord sets.
	 * Nested values such as product, profiles and networkDirectories are stored as ready-made XML
	 * fragments, which the record later reads with getRawAttribute.
	 */
	public final void prepareClientRecord(Context context)
	{        
	
		String client_number = ApplicationPrefs.getInstance(context).getClientID();
        clientRecord.setAttribute("clientId", client_number);
        clientRecord.setAttribute("companyId", ConfigManager.getInstance(this.context).getCompanyID());
        clientRecord.setAttribute("installid", ApplicationPrefs.getInstance(this.context).getGuid());

    	//	The locale from Locale.getDefault()
    	//
        clientRecord.setAttribute("locale", Locale.getDefault().toString());
        clientRecord.setAttribute("os", "Android");
        clientRecord.setAttribute("osVersion", android.os.Build.VERSION.RELEASE);

        String productVersion = App.getProductVersion(context);

		//	Read the build info and the last profile update time
		//
		lastBuild = readBuildInfo(context);
		lastProfileUpdate = ApplicationPrefs.getInstance(context).getLastProfileUpdate();
		
        AppLogger.info("OM.SQMClientHelper", "Last updated profile " + lastProfileUpdate);

		//  No profile update recorded yet: fall back to the build info
		if (lastProfileUpdate.equals(""))
			lastProfileUpdate = lastBuild;
		
    	// The product and its single component both report lastBuild as lastUpdated; only the
    	// profile uses lastProfileUpdate.
    	String product = String.format(
    			"<id>%s</id>" +
    			"<version>%s</version>" +
    			"<lastUpdated>%s</lastUpdated>",
    			"Open Mobile Android",
    			productVersion,
    			lastBuild);
        clientRecord.setAttribute("product", product);

		product = String.format("<components><component><id>OpenMobile.apk</id>" +
				"<version>%s</version><lastUpdated>%s</lastUpdated>" +
				"</component></components>", productVersion, lastBuild);
        clientRecord.setAttribute("productcomponents", product);
        
		product = "<profile><id>" + ConfigManager.getInstance(this.context).getProfileID() + "</id>" +
			"<version>" + ConfigManager.getInstance(this.context).getProfileVersion() + "</version>" +
			"<lastUpdated>" + lastProfileUpdate + "</lastUpdated>" +
			"</profile>";
		clientRecord.setAttribute("profiles", product);

		//	Add the networkDirectories element for the multiple network directories
		//
		product = this.networkDirectoriesXml();
		clientRecord.setAttribute("networkDirectories", product);
		
		//	Host device for the client
		//
		clientRecord.setAttribute("hostDevice", String.format(
				"<manufacturer>%s</manufacturer><model>%s</model>", StringUtils.XmlEscape(Build.MANUFACTURER), StringUtils.XmlEscape(Build.MODEL)));
	}

	/**
	 * This field is static and shared by every helper. ConnectivityListener replaces it on each
	 * ONLINE event, and ClientRecordUploadRequest uses it to post the write marker.
	 */
	static Handler handler;	

	private static boolean subscribed = false;

	/**
	 * One record object is reused across events; each prepareClientRecord sets its attributes
	 * again on the same object.
	 */
	SqmClientRecord clientRecord = new SqmClientRecord();

	Context context;

	private final String logTag = "OM.SQMClientHelper";  		

	/**
	 * Holds the latest formatted XML, which ClientRecordHandler writes to disk after a successful
	 * upload. The pendingRecords guard keeps the listener from replacing it while an upload is
	 * outstanding.
	 */
	String clientRecordXml;

	private String lastBuild = "";
	
	private String lastProfileUpdate = "";
	
	private int counter = 0;
	     
	/**
	 * Upper bound for pendingRecords; both the listener and the upload callback compare the count
	 * with it for equality.
	 */
	int activeLimit = 1;
    
    /**
     * Number of uploads in flight. The listener increments it before sending. It is decremented
     * either by ClientRecordHandler after the disk write or by the upload callback when the resend
     * also fails.
     */
    AtomicInteger   pendingRecords = new AtomicInteger();
    
    private final int maxRecords = 1;
    
    /**
     *  String key that marks a client record
     */
    static String messageKey = "writeRec";
    
    /**
     *  String value that marks a client record
     */
    static String messageValue = "write";
    
}

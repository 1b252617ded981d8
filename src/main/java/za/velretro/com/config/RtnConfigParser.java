/*
 * Reads RTN settings from XML. The hostname suffix and DNS response timeout come from under
 * RTNConfig/DNSConfig, and the key-exchange URL and upload URL come from under
 * RTNConfig/TCPConfig. processXml copies element text into fields at end tags, and the getters
 * expose them. String values start empty, and the timeout falls back to an application-wide value
 * when none was read.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.AppConfig;

public final class RtnConfigParser extends XmlConfigReader {
    private final String hostnamePath[];
    private final String rtnTag;
    private final String hostnameSuffixTag;
    private final String dnsResponseTimeoutPath[];
    private String hostNameSuffix;
    private final String dnsTag;
    private final String keyExchangePath[];
    private final String keyExchangeTag;
    private String rtnEcdhKeyExchangeUrl;
    private final String cdbUploadUrlPath[];
    private final String cdbUploadUrlTag;
    private String cdbUploadUrl;
    private final String tcpTag;
    private final String dnsResponseTimeoutTag;    
    private int dnsResponseTimeout;
    
    public RtnConfigParser()
    {
        rtnTag = "RTNConfig";
        dnsTag = "DNSConfig";        
        hostnameSuffixTag = "HostnameSuffix";
        tcpTag = "TCPConfig";
        keyExchangeTag = "KeyExchange";
        dnsResponseTimeoutTag = "DNSResponseTimeout";
        
        cdbUploadUrlTag = "RtnCdbUploadURL";
        
        hostnamePath = (new String[] {
            rtnTag, dnsTag, hostnameSuffixTag
        });
        dnsResponseTimeoutPath = (new String[] {
        		rtnTag, dnsTag, dnsResponseTimeoutTag
            });        
        
        keyExchangePath = (new String[] {
            rtnTag, tcpTag, keyExchangeTag
        });        
        cdbUploadUrlPath = (new String[] {
                rtnTag, tcpTag, cdbUploadUrlTag
            });   

        
        // Defaults so the values are not empty when missing from the XML
        hostNameSuffix = "";
        rtnEcdhKeyExchangeUrl = "";
        cdbUploadUrl = "";
    }

    public final String getCdbUploadUrl() {
      return cdbUploadUrl;
    }

    // Falls back to the app default when no timeout was read
    public final int getDNSResponseTimeout() {
    	// Zero doubles as "not set", so an explicit 0 in the XML is also replaced. The fallback is
    	// stored in the field, so later calls return it without asking AppConfig again.
    	if (dnsResponseTimeout == 0)
        	dnsResponseTimeout = AppConfig.getRtnDnsResponseTimeout();
    	
    	return (dnsResponseTimeout);
    }

   
    
    public final String getHostNameSuffix() {
    	
        return hostNameSuffix;
    }
    public final String getRtnEcdhKeyExchangeUrl()
    {
        return rtnEcdhKeyExchangeUrl;
    }

    @Override
    protected final boolean processXml(XmlPullParser parser)
        throws XmlPullParserException
    {
        switch(parser.getEventType())
        {
        // Only end tags are handled. Start tags and text events fall through, and the method
        // returns true.
        case XmlPullParser.END_TAG:
            if(isCurrentPath(hostnamePath))
            {
                hostNameSuffix = getText();
                break;
            }
            if(isCurrentPath(dnsResponseTimeoutPath))
            {
            	String value = getText();
            	// Integer.parseInt does not trim its input, so text such as " 30" or a non-number
            	// throws NumberFormatException. That unchecked exception propagates out of
            	// processXml.
            	dnsResponseTimeout = Integer.parseInt(value);
                break;
            }           
            
            
            if(isCurrentPath(keyExchangePath))
            {
                rtnEcdhKeyExchangeUrl = getText();
                break;
            }
            // Each branch breaks on its match. A repeated element overwrites the earlier value.
            if(isCurrentPath(cdbUploadUrlPath))
            {
                cdbUploadUrl = getText();
                break;
            }
             
            break;
        }
        return true;
    }
}

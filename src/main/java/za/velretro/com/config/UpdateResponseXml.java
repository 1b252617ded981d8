/*
 * Reads an update response XML, either fetched from a URL or given as text, into a list of named
 * resources with a compressed flag and a URL. The constructor feeds the text to the base reader,
 * which calls processXml for each parser event. A Resource start tag records the name and
 * Compressed attribute, and the closing URL tag inside it adds one UpdateResource. The has*
 * methods check the list for a resource with a given name.
 */
package za.velretro.com.config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class UpdateResponseXml extends XmlConfigReader {
	private static final String[] resourcePath = {"UpdateResponse", "Job", "Resource"};
	private static final String[] resourceUrlPath = {"UpdateResponse", "Job", "Resource", "URL"};
	private String currentName;
	private ArrayList<UpdateResource> resources = new ArrayList<UpdateResource>();
	private boolean compressed;
	private boolean valid;
	
	public UpdateResponseXml(String url, String xml) {
		super();
		try {
			String xmlText = xml;
			// A non-empty URL takes precedence over the supplied XML text
			if(!za.velretro.com.Util.StringUtils.isNullOrEmpty(url)) {
				xmlText = za.velretro.com.q.http.HttpUtil.HttpGet(url);
			}
			if(xmlText != null) {
				readXML(new ByteArrayInputStream(xmlText.getBytes("UTF-8")));
				// Set only when parsing finishes without an exception; a null fetch result leaves
				// the object invalid.
				valid = true;
			}
		} catch(Exception exception) {
			za.velretro.com.Util.AppLogger.error("OM.UpdateResponseXml", exception.getMessage());
		}
	}

	@Override
	protected final boolean processXml(XmlPullParser p) throws XmlPullParserException {
		switch(p.getEventType()) {
			case XmlPullParser.START_TAG:
				if(isCurrentPath(UpdateResponseXml.resourcePath)) {
					// Name and flag are held in fields until the nested URL element closes, so
					// each URL pairs with its latest enclosing Resource.
					currentName = p.getAttributeValue(null, "Name");
					compressed = p.getAttributeValue(null, "Compressed").equalsIgnoreCase("true");
				}
				break;
				
			case XmlPullParser.END_TAG:
				if(isCurrentPath(UpdateResponseXml.resourceUrlPath)) {
					resources.add(new UpdateResource(currentName, compressed, getText()));
				}
				break;
		}
		return true;
	}
	
	@Override
	public final boolean isValid() {
		return valid;
	}
	
	public final ArrayList<UpdateResource> getResourceList() {
		return resources;
	}

	/**
	 * Match is exact and case-sensitive, as are hasPolicy and hasDirectory.
	 */
	public final boolean hasProfile() {
		Iterator iterator = resources.iterator();
		while(iterator.hasNext()) {
			if(((UpdateResource) iterator.next()).getName().equals("Profile")) {
				return true;
			}
		}
		return false;
	}
	
	public final boolean hasPolicy() {
		Iterator iterator = resources.iterator();
		while(iterator.hasNext()) {
			if(((UpdateResource) iterator.next()).getName().equals("Policy")) {
				return true;
			}
		}
		return false;
	}
	
	public final boolean hasDirectory() {
		Iterator iterator = resources.iterator();
		while(iterator.hasNext()) {
			if(((UpdateResource) iterator.next()).getName().equals("Directory")) {
				return true;
			}
		}
		return false;
	}
}

package za.velretro.com.Ui.notifications;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.TypedResourceXmlParser;

/**
 * Loads strings from the resource file the first time the store is accessed.
 */

public final class ResourceStore
{
	private static String logTag = "OM.NotificationsMgr.ResourceStore";
	
	Map entries = new HashMap();
	private boolean loaded;
	
	private boolean usLocale = false;
	/**
	 * Strings are looked up on a local copy of the store for the preferred locale, then
	 * any missing strings are looked up on the default store.
	 */
	private ResourceStore fallback = null;
	
	String resourcePath;

	
	/**
	 * Creates a ResourceStore for the a specific locale.
	 * @param locale if the locale is US, then no fallback file is set.
	 * @param filePath the member resourcePath is set to this.
	 */
	ResourceStore(Locale locale, String filePath)
	{
		this.usLocale = (locale == Locale.US);
		this.resourcePath = filePath;
	}
	
	/**
	 * Closes the stream, and tolerates nulls.
	 * @param stream the stream to close quietly.
	 */
	private static void closeQuietly(InputStream stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			} catch (IOException e)
			{
				AppLogger.e(logTag, "IOException: ", e.getMessage());
			}
		}
	}
	
	/**
	 * If already loaded does nothing.
	 */
	private void loadResourceFile()
	{
		InputStream in = null;
		if (!loaded)
		{

				File f = new File(resourcePath);
				try
				{
					if (f.exists())
					{
						in = new FileInputStream(f);
						// The parser callback writes each parsed entry straight into this store's
						// entries map, so the map fills during readXML.
						TypedResourceXmlParser parser = new TypedResourceXmlParser(new ResourceParserCallback(this));
						parser.readXML(in);
						// Set only after a successful parse; a missing file or a parse failure
						// leaves loaded false, so the next access tries again.
						loaded = true;
						AppLogger.v(logTag, "Loaded strings from resource file = " + resourcePath);
					}
				}
				catch (FileNotFoundException e)
				{
					// a missing file is not treated as an error
					AppLogger.i(logTag, "File not found: " + f.getPath());
				}
				catch (Exception e)
				{
					AppLogger.i(logTag, "Exception occured while processing file: " + f.getPath());
					e.printStackTrace();
				}
				finally
				{
					closeQuietly(in);
				}
		}
	}

	/**
	 * Gets the entry with an unqualified key.
	 */
	final ResourceEntry getEntry(String key)
	{
		/*
		 * Loads the file into memory the first time an entry is asked for, if it hasn't been already.
		 */
		if (!loaded)
			loadResourceFile();
		
		/*
		 * Return a default entry if no string was found.
		 */
		ResourceEntry e = new ResourceEntry(this, "not_found", ResourceType.Text, "String not found: " + key + "in file:" + resourcePath);
		// A key found locally wins; the fallback is consulted only for keys this store lacks.
		if (entries.containsKey(key))
		{
			e = (ResourceEntry) entries.get(key);
		}
		else
		{
			// With no fallback, the caller gets the "not_found" entry rather than null, so a
			// lookup never returns null.
			if (fallback != null)
				e = fallback.getEntry(key);
		}

		return e;
	}
	
	/**
	 * Sets the loaded flag to false and clears the entries, but does not load the data into memory.
	 * The next call to get an entry with unqualified key forces a reload.
	 */
	final void reset()
	{
		// Clearing only when loaded keeps a store that never loaded from being touched; the next
		// getEntry reloads the file.
		if (loaded)
		{
			loaded = false;
			entries.clear();
		}
	}
	
	/**
	 * If ResourceStore is not US locale, then sets the fallback store.
	 * @param newFallback note: the caller is responsible for making sure that the store is loaded.
	 */
	final void setFallback(ResourceStore newFallback)
	{
		// A US-locale store never gets a fallback, so lookups on it stop at its own entries.
		if (!this.usLocale)
			this.fallback = newFallback;
	}
	

	final boolean isUsLocale()
	{
		return usLocale;
	}

	/**
	 * Loads the file if it isn't loaded or has no entries, then checks for the key.
	 */
	final boolean hasString(String key)
	{
		boolean empty = entries.isEmpty();
		// An empty map also triggers a load, so a file that parsed with no entries is read again
		// on every call.
		if (!loaded || empty)
			loadResourceFile();
		
		return (entries.containsKey(key));
	}

	
	/**
	 * Returns all the Files that this store depends on.
	 * This method can be slow, since it loads the file.
	 */
	public final List getDependentFiles()
	{
		List result = new ArrayList();
		// loadResourceFile does nothing when already loaded, so repeated calls reuse the entries
		// in memory.
		loadResourceFile();
		for (Iterator it = entries.values().iterator(); it.hasNext();)
		{
			ResourceEntry next = (ResourceEntry) it.next();
			// For File entries the value is the file name until resolveValue replaces it with the
			// contents.
			if (next.type == ResourceType.File)
				result.add(next.value);
		}
		
		return result;
	}
	
}

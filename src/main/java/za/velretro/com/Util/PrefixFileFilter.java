/*
 * Filename filter that accepts names starting with a fixed, case-sensitive prefix;
 * listPartnerFiles uses it with "Partner".
 */
package za.velretro.com.Util;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFileFilter implements FilenameFilter {
	
	final String prefix;
	
	PrefixFileFilter(String prefix)	{
		this.prefix = prefix;
	}
	
	@Override
	public final boolean accept(File dir,
			String filename){
		return filename.startsWith(prefix);
	}
}

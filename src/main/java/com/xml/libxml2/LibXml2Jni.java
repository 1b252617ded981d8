/*
 * Declares static native XPath checks on the HTML at a URL, optionally against an expected value.
 * The native library is loaded at class initialization, and a failed load is only logged, so later
 * calls to these methods then throw UnsatisfiedLinkError.
 */
package com.xml.libxml2;

import com.cytaren.proguard.NonObfuscateable;

import za.velretro.com.Util.AppLogger;

public class LibXml2Jni implements NonObfuscateable {
	
	private static final String TAG = LibXml2Jni.class.getName();
	
	static {
		try {
			System.loadLibrary("xml2");
			AppLogger.info(TAG, "libxml2 library loaded successfully");
		} catch (UnsatisfiedLinkError e) {
			AppLogger.error(TAG, "Unable to load libxml2 library: ", e.getMessage());
		}
	}
	
	public static native boolean getIsHtmlNodeExists(String url, String xpath);
	
	public static native boolean getIsHtmlNodeWithValueExists(String url, String xpath, String value);
	
}

/*
 * Builds the form string once, at construction, in the map's iteration order; toString then only
 * returns it.
 */
package za.velretro.com.q.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Form parameters as one URL-encoded string "name=value&name=value", used as a POST body or a
 * GET query.
 */
public final class HttpParams {
	private final String formString;

	public HttpParams(Map params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry param = (Map.Entry) iterator.next();
			// The separator goes only between pairs, so an empty map yields an empty string.
			if (form.length() > 0) {
				form.append('&');
			}
			// A null key or value is encoded as the text null, and spaces become plus signs.
			form.append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		formString = form.toString();
	}

	@Override
	public String toString() {
		return formString;
	}
}

package za.velretro.com.auth.gis.message;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.q.http.HttpResponse;

/**
 * Reads the smart-client XML a gateway embeds in its pages (the WISPAccessGatewayParam block, often
 * inside an HTML comment), and the redirects (Location header, meta refresh) that lead to it.
 */
public class GisParser {
	/**
	 * Only the first block is read. DOTALL lets it span lines, and the lazy group stops at the
	 * first closing tag.
	 */
	private static final Pattern BLOCK = Pattern.compile(
			"<WISPAccessGatewayParam\\b[^>]*>(.*?)</WISPAccessGatewayParam\\s*>", Pattern.DOTALL);
	/**
	 * Only leaf tags without attributes match, and the backreference requires a closing tag with
	 * the same name. Nested or attributed tags are skipped.
	 */
	private static final Pattern TAG = Pattern.compile("<(\\w+)>([^<]*)</\\1\\s*>");
	private static final Pattern META = Pattern.compile("<meta\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern REFRESH = Pattern.compile(
			"http-equiv\\s*=\\s*[\"']?refresh", Pattern.CASE_INSENSITIVE);
	/**
	 * Example: content="0;URL=/login" gives "/login" as group 2. The URL ends at a quote, a '>' or
	 * whitespace.
	 */
	private static final Pattern CONTENT_URL = Pattern.compile(
			"content\\s*=\\s*([\"'])[^\"']*?url\\s*=\\s*['\"]?([^\"'>\\s]+)", Pattern.CASE_INSENSITIVE);

	private final String logTag;

	public GisParser(String logTag) {
		this.logTag = logTag;
	}

	/** The leaf tags of the gateway block, or null when the body has no block. */
	private Map<String, String> readTags(String body) {
		if (body == null) {
			return null;
		}
		Matcher block = BLOCK.matcher(body);
		if (!block.find()) {
			return null;
		}
		Map<String, String> tags = new LinkedHashMap<String, String>();
		Matcher tag = TAG.matcher(block.group(1));
		while (tag.find()) {
			// A tag that appears twice keeps its last value, and its place in the order of first
			// appearance.
			tags.put(tag.group(1), unescape(tag.group(2).trim()));
		}
		// A block without MessageType is treated like a page with no block.
		return tags.containsKey("MessageType") ? tags : null;
	}

	private static String unescape(String value) {
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/** The gateway message in the body, or null when it has none. */
	public GisMessage getGISInfo(String body) {
		Map<String, String> tags = readTags(body);
		return tags == null ? null : new GisMessage(tags);
	}

	/** The pre-login captcha message in the body: a gateway message with PreLogin tags, else null. */
	public GisMessage getCGInfo(String body) {
		Map<String, String> tags = readTags(body);
		if (tags == null) {
			return null;
		}
		for (String name : tags.keySet()) {
			// A single PreLogin tag is enough; PreLoginURL alone qualifies.
			if (name.startsWith("PreLogin")) {
				return new GisMessage(tags);
			}
		}
		return null;
	}

	/** The captcha result message in the body, or null when it has none. */
	public CaptchaMessage getGCInfo(String body) {
		Map<String, String> tags = readTags(body);
		// Any block with MessageType qualifies; no captcha tag is checked.
		return tags == null ? null : new CaptchaMessage(tags);
	}

	/** The URL of the page's meta refresh, as written, or null. */
	public String getMetarefreshURL(String html) {
		if (html == null) {
			return null;
		}
		Matcher meta = META.matcher(html);
		while (meta.find()) {
			String element = meta.group();
			// Only meta elements with http-equiv refresh count, and the first one that has a URL
			// wins.
			if (REFRESH.matcher(element).find()) {
				Matcher url = CONTENT_URL.matcher(element);
				if (url.find()) {
					return unescape(url.group(2));
				}
			}
		}
		return null;
	}

	/**
	 * The Location header of the response, else the meta refresh URL of its body, resolved against
	 * the request URL; null when there is neither.
	 */
	public String getRedirectURL(HttpResponse response) {
		String url = null;
		Map headers = response.getHeaderFields();
		if (headers != null) {
			for (Object key : headers.keySet()) {
				// Header names are compared ignoring case and null keys are skipped. If several
				// keys match, the last one found wins.
				if (key != null && "Location".equalsIgnoreCase(key.toString())) {
					List values = (List) headers.get(key);
					if (values != null && !values.isEmpty()) {
						// Only the first value of the header is used.
						url = (String) values.get(0);
					}
				}
			}
		}
		if (url == null) {
			// The meta refresh is used only when there is no Location header.
			url = getMetarefreshURL(response.getResponseBody());
		}
		if (url != null && response.getURL() != null) {
			try {
				// A relative URL is resolved against the request URL: "c" against the path "/a/b"
				// gives "/a/c".
				url = new URI(response.getURL()).resolve(url.trim()).toString();
			} catch (Exception e) {
				// A URL that cannot be parsed is logged and returned as written, without trimming.
				AppLogger.e(logTag, "cannot resolve redirect URL", url);
			}
		}
		return url;
	}
}

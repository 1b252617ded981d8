/*
 * Helpers for FHISAuthenticator that keep no state: looking up a profile by network, matching
 * patterns against the captured page, finding the auto-play config, building a Jsoup CSS selector,
 * fetching and parsing the page, and reading a form's action, method and inputs. Parsing and
 * network failures are logged and returned as null, and the caller picks the error code.
 */
package za.velretro.com.auth.fhis;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.q.http.HttpParams;
import za.velretro.com.profiler.data.AutoPlayConfig;
import za.velretro.com.profiler.data.NetworkDataMap;
import za.velretro.com.profiler.data.PlayAction;
import za.velretro.com.profiler.data.ProfileDataRegistry;
import za.velretro.com.profiler.data.SuccessData;

public final class FhisUtil {


    // Returns the last element matching the selector.
    public final Element extractLoginContent(Document jsoup, String tag){
        // With no match the loop never runs and null is returned. With two forms on the page, the
        // second one is returned.
        Element elementsForm = null;
        Elements elementsCaptivePageInfo = jsoup.select(tag);
        if (elementsCaptivePageInfo != null) {
            Iterator iterator = elementsCaptivePageInfo.iterator();
            while(iterator.hasNext()) {
                Element ele = (Element) iterator.next();
                elementsForm = ele;
            }
        }

        return elementsForm;
    }

    public final URL findBaseUrl(Document jsoupdocument, String redirectPageUrl) {
        URL base_url = null;
        String base_uri;
        try {
            // MalformedURLException is a subclass of IOException, so an invalid base URI is caught
            // here and gives null.
            base_uri = jsoupdocument.baseUri();
            base_url = new URL(base_uri);
        } catch (IOException e){
            AppLogger.error("OM.FHISUtil", new Object[]{e.toString()});
        }

        return base_url;
    }

    /**
     * Builds the selector from the auto-play type and id, comparing the type case-insensitively. A
     * null type gives "form". "form" gives "form" or "form#id", "button" and "formIndex" give the
     * name alone or name#id, and any other type gives null. For example, ("Button", "login") gives
     * "button#login".
     */
    public final String findSeletTag(String selected_tag, String action_id) {
        String form = "form";
        StringBuilder dummy;
        String selectedTag = null;
        if (selected_tag != null) {
            if (!selected_tag.equalsIgnoreCase(form)) {
                if (selected_tag.equalsIgnoreCase("button")) {
                    if (StringUtils.isNullOrEmpty(action_id)) {
                        selectedTag = "button";
                    } else {
                        dummy = (new StringBuilder()).append("button");
                        char c = '#';
                        dummy.append(c).append(action_id);
                        selectedTag = dummy.toString();
                    }
                } else if (selected_tag.equalsIgnoreCase("formIndex")) {
                    if (StringUtils.isNullOrEmpty(action_id)) {
                        selectedTag = "formIndex";
                    } else {
                        dummy = (new StringBuilder()).append("formIndex");
                        char c = '#';
                        dummy.append(c).append(action_id);
                        selectedTag = dummy.toString();
                    }
                }
            } else if (!StringUtils.isNullOrEmpty(action_id)) {
                dummy = (new StringBuilder()).append(form);
                char c = '#';
                dummy.append(c).append(action_id);
                selectedTag = dummy.toString();
            } else {
                selectedTag = form;
            }
        } else {
            selectedTag = form;
        }

        return selectedTag;
    }

    public final String getActionMethod(Element loginform){
        // Jsoup returns an empty string for a missing attribute, so a form without a method falls
        // to "get", as does any value other than get or post. A value such as "POST" keeps its
        // case, and sendRequest compares it ignoring case.
        String method = loginform.attr("method");
        if (!method.equalsIgnoreCase("get") && !method.equalsIgnoreCase("post")){
            method = "get";
        }
        return method;
    }

    public final URL getActionUrl(Element loginform, URL base_url){
        URL action_url = null;
        URL temp_url = null;
        String href_link = loginform.attr("action");
        if (href_link != null) {
            // For a relative action this parse fails and is logged, and the resolution below then
            // replaces the result.
            try { action_url = new URL(href_link); }
            catch (Exception ex) {
                AppLogger.error("OM.FHISUtil", new Object[]{ex.toString()});
            }
            if ( !href_link.startsWith("http://") && !href_link.startsWith("https://") ){
                try { temp_url = new URL(base_url, href_link); }
                catch (MalformedURLException ex) {
                    AppLogger.error("OM.FHISUtil", ex.toString());
                }
                action_url = temp_url;
            }
        } else {
            AppLogger.info("OM.FHISUtil", "Action not found in captive page");
        }

        return action_url;
    }

    public final HttpParams getActionUrlParams(Document jsoup) {
        HttpParams httpparams;
        // Reads every input in the whole document, not only the selected form. When names repeat,
        // the later input's value replaces the earlier one in the map.
        Elements inputs = jsoup.getElementsByTag("input");
        Map url_params = new HashMap();

        Element input_element;
        for(Iterator iterator = inputs.iterator(); iterator.hasNext(); ) {
            input_element = (Element)iterator.next();
            if (input_element.attr("name") == null && input_element.attr("value") == null) {
                continue;
            }
            url_params.put(input_element.attr("name"), input_element.attr("value"));
        }

        try {
            // Any failure building HttpParams is logged and yields null.
            httpparams = new HttpParams(url_params);
        } catch (Exception ex) {
            AppLogger.error("OM.FHISUtil", ex.toString());
            httpparams = null;
        }

        return httpparams;
    }

    /**
     * Only a replay value of "false", in any case, exposes the action id. "true" or null returns
     * null, so the caller falls back to the plain form selector.
     */
    public final String getAutoPlayActionId(String replay, PlayAction fhisPlayAction) {
        String actionId = null;
        if (replay != null && replay.equalsIgnoreCase("false")) {
            actionId = fhisPlayAction.getAutpPlayActionId();
        }
        return actionId;
    }

    /**
     * The same replay rule applies to the action type, so with any replay other than "false" the
     * selector becomes "form".
     */
    public final String getAutoPlayActionType(String replay, PlayAction fhisPlayAction) {
        String autoPlayActionType = null;
        if (replay != null && replay.equalsIgnoreCase("false")) {
            autoPlayActionType = fhisPlayAction.getAutoPlayActionType();
        }
        return autoPlayActionType;
    }

    /**
     * Each stored pattern is tested as a plain substring of the page, not as a regular expression.
     * The first one found in the set's iteration order picks its SuccessData. For example,
     * patterns {"Welcome to", "Sign in"} and a page containing only "Sign in" return the data
     * stored for "Sign in". The result is null when the set is null or nothing matches.
     */
    public final SuccessData getFhisSuccessParams(ProfileDataRegistry fhisProfileDataRegistry, String pageSourceCode){
        SuccessData fhisSuccessData;
        Set regexList = fhisProfileDataRegistry.getRegexList();
        if (regexList != null) {
            Iterator iterator = regexList.iterator();
            String regex;
            do {
                if (!iterator.hasNext()){
                    return null;
                }
                regex = (String)iterator.next();
            } while(!pageSourceCode.contains(regex));
            fhisSuccessData = fhisProfileDataRegistry.getFhisSuccessData(regex);
        } else {
            fhisSuccessData = null;
        }
        return fhisSuccessData;
    }

    public final Document getJsoupObject(String  lookupUrl) {
        Document jsoupDocument = null;
        try {
            // Any exception, including network and HTTP status errors, is logged at info level and
            // gives null.
            jsoupDocument = Jsoup.connect(lookupUrl).get();
        } catch (Exception ex) {
            AppLogger.info("OM.FHISUtil", ex.toString());
        }
        return jsoupDocument;
    }

    /**
     * A null action id gives null without consulting the registry. Otherwise the auto-play config
     * is looked up by that id.
     */
    public final AutoPlayConfig ifActionIDExists(ProfileDataRegistry fhisProfileDataRegistry, SuccessData fhisSuccessData, String ssid) {
        AutoPlayConfig fhisAutoPlay;
        String actionid = fhisSuccessData.getActionid();
        if (actionid != null) {
            fhisAutoPlay = fhisProfileDataRegistry.getFhisAutoPlay(actionid);
        } else {
            fhisAutoPlay = null;
        }
        return fhisAutoPlay;
    }

    // Looks up by SSID+BSSID first, then falls back to SSID alone.
    public final ProfileDataRegistry ifSsidBssidExists(NetworkDataMap fhisNetworkDataMap, String ssid, String bssid){
        // The key joins SSID and BSSID with no separator, so "Cafe" and "00:11:22:33:44:55" give
        // "Cafe00:11:22:33:44:55".
        ProfileDataRegistry fhisProfileDataRegistry = fhisNetworkDataMap.getFhisData(ssid + bssid);
        if (fhisProfileDataRegistry == null) {
            fhisProfileDataRegistry = fhisNetworkDataMap.getFhisData(ssid);
        }

        return fhisProfileDataRegistry;
    }

}

package za.velretro.com.t.model;

/**
 * One pre-auth condition of the profile: a regex or an XPath test (type) on the landing page, by
 * id; state "exists" or "matches" says whether an XPath node must also carry the value.
 */
public final class PreAuthCondition {
    /**
     * Every field starts as an empty string, not null.
     */
    public String id = "", state = "", type = "", value = "", path = "";
}

/*
 * Immutable result of a GIS login, holding an authentication-failure flag and a detail string,
 * both set once in the constructor.
 */
package za.velretro.com.conn.accumulator;

public final class GisLoginResult {

    private final String detail;

    private final boolean gisLoginAuthFailed;

    public GisLoginResult(boolean gisLoginAuthFailed, String detail) {
        this.gisLoginAuthFailed = gisLoginAuthFailed;
        this.detail = detail;
    }

    public final boolean isGISLoginAuthFailed() {
        return gisLoginAuthFailed;
    }

}

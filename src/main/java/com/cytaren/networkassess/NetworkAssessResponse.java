package com.cytaren.networkassess;

/**
 * What the native assessor answers for one network; written by name from native code.
 */
public class NetworkAssessResponse {
    public int confidenceLevel;
    /**
     * The capitalised name stays as it is, because native code writes the field by that exact
     * name.
     */
    public int Score;
    public String data;

    public NetworkAssessResponse() {
    }
}

package com.cytaren.networkassess;

import java.util.ArrayList;
import java.util.List;

/**
 * What the native assessor is told about one network; its fields are read by name from native
 * code.
 */
public class NetworkAssessParams {
    public String networkName;
    /** Confidence of the directory record, 100 for a record without one. */
    public int dirConfidenceLevel;
    /** 1 listed, 0 not listed. */
    public int whiteList;
    public int blackList;
    /** 1 the network is known at this location, -1 not known, anything else: no location data. */
    public int geocodeInfo;
    public ClientHistory clientHistory = new ClientHistory();

    public NetworkAssessParams() {
    }

    /** The client's own past connections to the network, newest first. */
    public static class ClientHistory {
        /**
         * A count kept beside the list for the native reader. Nothing here updates it when
         * connectionHistory changes.
         */
        public int connectionHistoryCount;
        /**
         * A raw list of ConnectionHistory entries, newest first, so nothing checks the element
         * type.
         */
        public List connectionHistory = new ArrayList();

        public ClientHistory() {
        }

        public List getHistoryList() {
            return this.connectionHistory;
        }

        public static class ConnectionHistory {
            public String timeStamp;
            /** 1 connected, 0 failed. */
            public int connectionStatus;
            public int connectionStatusCode;
            public int rtnStatus;

            public ConnectionHistory(String timeStamp, int connectionStatus, int connectionStatusCode, int rtnStatus) {
                this.timeStamp = timeStamp;
                this.connectionStatus = connectionStatus;
                this.connectionStatusCode = connectionStatusCode;
                this.rtnStatus = rtnStatus;
            }
        }
    }
}

// Stand-in for the Tencent IM SDK's TIMManager: stores the settings the app makes, no IM service (the real SDK is not served).
package com.tencent;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();

    private boolean beaconReportDisabled;
    private TIMLogLevel logLevel = TIMLogLevel.DEBUG;

    public static TIMManager getInstance() {
        return instance;
    }

    public void disableBeaconReport() {
        beaconReportDisabled = true;
    }

    public void setLogLevel(TIMLogLevel level) {
        logLevel = level;
    }
}

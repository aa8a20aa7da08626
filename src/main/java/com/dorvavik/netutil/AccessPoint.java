/*
 * An AccessPoint starts from either a saved WifiConfiguration or a ScanResult and is then refined.
 * update(ScanResult) merges further scan results with the same ssid and security, keeping the
 * strongest RSSI. update(WifiInfo, DetailedState) attaches live connection data only to the saved
 * network whose id matches. mRssi doubles as the in-range flag: Integer.MAX_VALUE means no signal
 * has been seen, and getLevel, compareTo and the merge all test for it.
 */
package com.dorvavik.netutil;

import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * One Wi-Fi network as the list shows it: a saved configuration, a scan result, or both merged.
 * security is 0 open, 1 WEP, 2 PSK, 3 EAP; networkId is -1 when the network is not saved.
 */
public class AccessPoint implements Comparable<AccessPoint> {
    public String ssid;
    public String bssid;
    public int security;
    public int networkId = -1;

    private WifiConfiguration mConfig = null;
    private WifiInfo mInfo = null;
    private DetailedState mState = null;
    private int mRssi = Integer.MAX_VALUE;     // MAX_VALUE: not in range

    public AccessPoint(WifiConfiguration config) {
        // Saved SSIDs carry double quotes, so they are stripped here. A null SSID becomes empty,
        // so ssid.equals in update never meets null.
        ssid = (config.SSID == null ? "" : removeDoubleQuotes(config.SSID));
        bssid = config.BSSID;
        security = getSecurity(config);
        networkId = config.networkId;
        mConfig = config;
    }

    public AccessPoint(ScanResult result) {
        ssid = result.SSID;
        bssid = result.BSSID;
        security = getSecurity(result);
        mRssi = result.level;
    }

    /**
     * Key management is checked in a fixed order, PSK before EAP, so a config allowing both counts
     * as PSK. With neither, a first WEP key makes it WEP (1); otherwise it is open (0).
     */
    static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return 2;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return 3;
        }
        return (config.wepKeys[0] != null) ? 1 : 0;
    }

    /**
     * The first match wins, WEP before PSK before EAP. For example, "[WPA2-PSK-CCMP][ESS]" gives
     * 2, "[WPA-EAP]" gives 3, and a string naming none of them gives 0.
     */
    static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return 1;
        } else if (result.capabilities.contains("PSK")) {
            return 2;
        } else if (result.capabilities.contains("EAP")) {
            return 3;
        }
        return 0;
    }

    /**
     * Takes in a scan result of the same network (same ssid and security), keeping the strongest
     * signal; any other result gives false.
     */
    public boolean update(ScanResult result) {
        if (!ssid.equals(result.SSID) || security != getSecurity(result)) {
            return false;
        }
        // The first level seen replaces the not-in-range marker. After that only a higher, less
        // negative level wins: -70 then -50 keeps -50, and -50 then -70 also keeps -50.
        if (mRssi == Integer.MAX_VALUE || result.level > mRssi) {
            mRssi = result.level;
        }
        return true;
    }

    /**
     * Keeps the connection info and state when they belong to this saved network, else drops them.
     */
    public void update(WifiInfo info, DetailedState state) {
        // A network that is not saved has id -1 and never takes the info. On a mismatch the old
        // info and state are cleared, but mRssi keeps its last value.
        if (info != null && IsValid_NETID() && networkId == info.getNetworkId()) {
            mInfo = info;
            mRssi = info.getRssi();
            mState = state;
        } else {
            mInfo = null;
            mState = null;
        }
    }

    public int getLevel() {
        // -1 marks a network never seen in range; otherwise the RSSI is bucketed into levels 0 to
        // 3.
        if (mRssi == Integer.MAX_VALUE) {
            return -1;
        }
        return WifiManager.calculateSignalLevel(mRssi, 4);
    }

    /**
     * The ordinal of the kept DetailedState (5 is CONNECTED), -1 when there is none.
     */
    public int getActiveStatus() {
        return (mState == null) ? -1 : mState.ordinal();
    }

    public WifiInfo getInfo() {
        return mInfo;
    }

    public WifiConfiguration getConfig() {
        return mConfig;
    }

    public void generateOpenNetworkConfig() {
        mConfig = new WifiConfiguration();
        // The SSID is wrapped in double quotes, the quoted form a saved config carries and the
        // config constructor strips.
        mConfig.SSID = "\"" + ssid + "\"";
        mConfig.allowedKeyManagement.set(KeyMgmt.NONE);
    }

    public boolean IsValid_NETID() {
        return IsValid_NetId(networkId);
    }

    public static boolean IsValid_NetId(int netId) {
        // Only -1 means unsaved; any other id, including other negative values, counts as valid.
        return netId != -1;
    }

    static String removeDoubleQuotes(String string) {
        return string == null ? "" : WifiUtil.removeDoubleQuotes(string);
    }

    /**
     * The active network first, then networks in range by stronger signal, then saved ones, then
     * by ssid.
     */
    @Override
    public int compareTo(AccessPoint other) {
        if (mInfo != null && other.mInfo == null) return -1;
        if (mInfo == null && other.mInfo != null) return 1;
        if (mRssi != Integer.MAX_VALUE && other.mRssi == Integer.MAX_VALUE) return -1;
        if (mRssi == Integer.MAX_VALUE && other.mRssi != Integer.MAX_VALUE) return 1;
        // The arguments are swapped, so a stronger RSSI on this entry gives a negative result and
        // sorts earlier. Two entries both out of range both hold MAX_VALUE and compare equal here.
        int difference = WifiManager.compareSignalLevel(other.mRssi, mRssi);
        if (difference != 0) {
            return difference;
        }
        if (IsValid_NETID() && !other.IsValid_NETID()) return -1;
        if (!IsValid_NETID() && other.IsValid_NETID()) return 1;
        // Case is ignored, so "Home" and "home" compare as 0.
        return ssid.compareToIgnoreCase(other.ssid);
    }
}

package com.dorvavik.netutil;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.IpConfiguration;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkUtils;
import android.net.ProxyInfo;
import android.net.RouteInfo;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.security.KeyStore;
import android.util.Log;

import com.dorvavik.sysutil.DebugUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiUtil {
    static final	String		LTAG = "WifiUtil";		//Log TAG

    public static final int ERROR_NETWORK_ID = 1;
    public static final int ERROR_SECURITY_REQUEST = 2;

    /**
     * Alias prefixes of the kind getKeyStoreCerts takes as its prefix argument to list keystore
     * entries.
     */
    public static final String CA_CERTIFICATE = "CACERT_";
    public static final String USER_PRIVATE_KEY = "USRPKEY_";

    /**
     * Class-level key management codes that Security_SetKeyManagement maps to
     * WifiConfiguration.KeyMgmt bits; the numbers are not in declaration order, so callers must
     * use the names rather than a position.
     */
    public static final int KEYMNG_NONE = 0;
    public static final int KEYMNG_WPA_PSK = 2;
    public static final int KEYMNG_WPA_EAP = 1;
    public static final int KEYMNG_IEEE8021X = 3;

    /**
     * Codes accepted by Security_SetAuthAlgorithms; any other value leaves the allowed algorithms
     * untouched.
     */
    public static final int AUTHALG_OPEN = 1;
    public static final int AUTHALY_SHARED = 2;

    /**
     * Returned by IpInfo_GetIpTypeByConf and accepted by IpInfo_SetIpType; a null config reads as
     * -1, outside this range.
     */
    public static final int IPASSIGMENT_STATIC = 1;
    public static final int IPASSIGMENT_DHCP = 2;

    /**
     * Returned by Proxy_GetTypeByConf and accepted by Proxy_SetType.
     */
    public static final int PROXYTYPE_NONE = 0;
    public static final int PROXYTYPE_STATIC = 1;
    public static final int PROXYTYPE_PAC = 2;

    /**
     * Phase-1 EAP codes; Security_SetEAPMethod hands them to setEapMethod unchanged, while
     * Security_GetEapMethodL1ByConf only ever returns EPCL1_PEAP or EPCL1_NONE.
     */
    public static final int EPCL1_PEAP = 0;
    public static final int EPCL1_EAP_TLS = 1;
    public static final int EPCL1_EAP_TTLS = 2;
    public static final int EPCL1_EAP_PWD = 3;
    public static final int EPCL1_NONE = -1;

    /**
     * Phase-2 codes; Security_SetEAPMethod translates them only under PEAP and TTLS, and
     * Security_GetEapMethodL2ByConf returns EPCL2_OTHER for any phase-2 method it does not list.
     */
    public static final int EPCL2_NONE = 0;
    public static final int EPCL2_MSCHAPV2 = 1;
    public static final int EPCL2_GTC = 2;
    public static final int EPCL2_OTHER = -1;

    /**
     * Soft-AP security indexes built into a config by getConfig and read back by
     * getSecurityTypeIndex.
     */
    public static final int AP_OPEN_INDEX = 0;
    public static final int AP_WPA_INDEX = 1;
    public static final int AP_WPA2_INDEX = 2;

    /**
     * Compared as raw ints with the platform's network selection disable reason in
     * AccessPoint_GetDisableReason.
     */
    public static final int DISABLED_AUTH_FAILURE = 2;
    public static final int DISABLED_DHCP_FAILURE = 3;
    public static final int DISABLED_DNS_FAILURE = 4;
    public static final int DISABLED_UNKNOWN_REASON = 0;


    /**
     * Context kept from the first getInstance(Context) call; settings reads and writes go through
     * its content resolver.
     */
    private static Context con = null;			    //上下文
    private static WifiUtil signal_handler = null;	    //wifi单例对象引用
    /**
     * Static so the static IpInfo_Get* helpers can reach it; it stays null until the first
     * instance is built.
     */
    private static WifiManager mWifip = null;		    //wifi管理对象引用
    /**
     * Assigned on the scanner thread once its looper is prepared; until then every scan control
     * method returns 1.
     */
    private static WifiScanner wifihandler = null;      //wifi扫描任务
    private wifiThread wifitask = null;                 //线程对象引用

    /**
     * Follows NetworkInfo.isConnected from network state broadcasts; while false, supplicant
     * handshake states count as connection progress.
     */
    private AtomicBoolean mConnected = new AtomicBoolean(false);
    /**
     * Last connection info and detailed state, applied to every listed AccessPoint; both are
     * cleared when Wi-Fi leaves the enabled state.
     */
    private WifiInfo mLastInfo = null;
    private DetailedState mLastState = null;

    /**
     * Rebuilt in place by WifiUtil_GetScanResult with a non-zero argument, and the same list
     * object is handed to callers and to Event_WifiScanResult, so their references see later
     * rebuilds.
     */
    private ArrayList<AccessPoint> accessPointsList = null;
    /**
     * Set by the AccessPoint-based WifiUtil_Connect overloads to the AP being joined.
     */
    private AccessPoint CurrConnAcp = null;
    /**
     * AP whose state is reported next through refreshAcpState; chosen by network id in
     * wifiutil_updateacplist or by SSID on a password error, and set back to null after each
     * report.
     */
    private AccessPoint CurrUpdateAcp = null;
    /**
     * AP that was connected when WifiUtil_Connect(config, isAdd) started; rejoined after a
     * password error or a failed add.
     */
    private AccessPoint preConnAcp = null;
    /**
     * Listener replaced on every WifiUtil_OnReceiveCBfun call; the error paths of
     * WifiUtil_Connect(config, isAdd) call it, so a receive callback with a non-null listener must
     * come first.
     */
    private NetInterFace mywifiview = null;
    /**
     * Cleared when a new-config connect starts and when its request succeeds; set by any
     * qualifying supplicant state other than DISCONNECTED, and read 5 seconds after success to
     * judge whether the attempt went anywhere.
     */
    private boolean isConnecting = false;
    /**
     * Unquoted SSID of the network being joined; cleared once refreshAcpState sees a connected AP
     * or after a password error is handled.
     */
    public static String currUpdateSSID = "";
    /**
     * While true, the password error branch of the receiver is skipped; it is set for reconnects
     * to saved networks and after one error has been handled, and cleared for each new
     * configuration.
     */
    private boolean pswERROR = false;

    /* ---------------------------------*/
    /* --------- 私有方法区 ------------*/
    /* ---------------------------------*/

    private WifiUtil(Context cont) {
        DebugUtil.v(LTAG, "WifiUtil");
        con = cont;
        // The platform Wi-Fi service is fetched once and shared by every instance method and
        // static helper.
        mWifip = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);

        // The handler is created on the new thread, so wifihandler is assigned asynchronously and
        // a scan call made right after construction may still return 1.
        wifitask = new wifiThread(mWifip);
        wifitask.start();
    }

    /**
     * A null context returns null without creating anything; once the singleton exists, later
     * contexts are ignored.
     */
    public static synchronized WifiUtil getInstance(Context con) {
        DebugUtil.v(LTAG, "getInstance");
        if (null == con) {
            return null;
        }
        if (signal_handler == null) {
            signal_handler = new WifiUtil(con);
        }
        return signal_handler;
    }

    /**
     * Returns null until getInstance(Context) has created the singleton.
     */
    public static WifiUtil getInstance() {
        return signal_handler;
    }

    /* --------------------------------- */
    /* --------- 基本操作接口 ----------- */
    /* --------------------------------- */

    public boolean WifiUtil_GetEnableState() {
        // Reads the global "wifi_on" setting, defaulting to 0 when it is absent, so only a stored
        // 1 reads as enabled; WifiUtil_IsOpen asks WifiManager instead.
        int state = Settings.Global.getInt(con.getContentResolver(), "wifi_on", 0);
        if (state == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean WifiUtil_IsOpen() {
        return mWifip.isWifiEnabled();
    }

    /**
     * Enabling restarts the scan cycle with an immediate scan and disabling pauses it; the result
     * of setWifiEnabled is not checked and 0 is always returned.
     */
    public int WifiUtil_Open(boolean open) {
        mWifip.setWifiEnabled(open);
        if (open) {
            WifiUtil_ScanStart(1);
        } else {
            WifiUtil_ScanPause();
        }
        return 0;
    }

    /**
     * Returns one of WifiManager's WIFI_STATE_* constants.
     */
    public int WifiUtil_GetStatus() {
        return mWifip.getWifiState();
    }

    public WifiInfo WifiUtil_GetConnInfo() {
        return mWifip.getConnectionInfo();
    }

    /**
     * Saved SSIDs are held in quotes, so the AP's plain SSID is wrapped before comparing; for
     * example Home matches "\"Home\"". The first match wins, and null comes back when nothing
     * matches or the platform returns no list.
     */
    public WifiConfiguration WifiUtil_GetConfByAcp(AccessPoint point) {
        List<WifiConfiguration> existingConfigs = mWifip.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\""+ point.ssid+"\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Returns 1 only when both the unquoted SSID and the network id match the live connection, so
     * an unsaved scan entry sharing the SSID of the connected network reads as 0.
     */
    public int WifiUtil_IsCurrConn(AccessPoint acp) {
        WifiInfo info = WifiUtil_GetConnInfo();
        if (null == info) return 0;
        if(null==info.getSSID()){
            return 0;
        }
        if (acp.ssid.equals(removeDoubleQuotes(info.getSSID()))==false){
            return 0;
        }
        if(acp.networkId!=info.getNetworkId()){
            return 0;
        }
        return 1;
    }

    /**
     * Return codes are 1 for a null config, 2 for a null or empty SSID, 3 for an SSID longer than
     * 34 characters and 0 once a connect request is made. A config with a valid network id just
     * switches to that saved network; otherwise the request is made and, for an added network, a
     * check 5 seconds after success removes it and rejoins the previous AP if no supplicant
     * progress was seen.
     */
    public int WifiUtil_Connect(WifiConfiguration config,boolean isAdd) {
        if(config==null){
            return 1;
        }
        // Stored unquoted because the password error branch compares it with AccessPoint.ssid,
        // which carries no quotes.
        currUpdateSSID = AccessPoint.removeDoubleQuotes(config.SSID);  //正在连接的SSID
        int networkId = config.networkId;
        // Saved-network path: the current network is disabled before switching, and pswERROR is
        // set so a wrong password here does not trigger the forget-and-rejoin handling.
        if (AccessPoint.IsValid_NetId(networkId)) {
            Log.d(LTAG, "connet id ap");
            pswERROR = true;
            mWifip.disableNetwork(WifiUtil_GetConnInfo().getNetworkId());
            mWifip.connect(networkId,null);
            return 0;
        }else{
            pswERROR = false;
        }
        Log.d(LTAG, "config:" + config.SSID);
        // Both a null SSID and the quoted empty SSID are rejected; the literal is on the left of
        // equals, so a null SSID does not throw there.
        if(!"\"\"".equals(config.SSID)&&config.SSID!=null){
            // The limit counts the surrounding quotes, leaving 32 characters for the name; a
            // 33-character name quoted to 35 characters is reported to the listener as -3 and
            // returns 3.
            if(config.SSID.length()>34){
                Log.d(LTAG, "ssid over long !!!");
                mywifiview.Event_AcpConnectInfo(null, -3,0);
                return 3;
            }
            // Reset so the 5-second check only sees supplicant progress that arrives after this
            // call.
            isConnecting = false;
            if (isAdd){
                // Rebuilds the list and forgets each listed AP with the same SSID, so the new
                // config replaces older saved ones; entries without a valid network id are refused
                // by WifiUtil_Forget.
                List<AccessPoint> ltPoint = WifiUtil_GetScanResult(1);
                boolean found = false;
                for (AccessPoint acp : ltPoint) {
                    if(acp.ssid.equals(AccessPoint.removeDoubleQuotes(config.SSID))){
                        found = true;
                        WifiUtil_Forget(acp);
                    }
                }
                // No listed AP has this SSID, so the config is marked as a hidden network.
                if (!found){
                    Log.d(LTAG,"is hide wifi ap");
                    config.hiddenSSID = true;
                }
            }
            // Remembers the currently connected AP, if any, so it can be rejoined if the new network
            // fails. If it is the network being connected, it is cleared instead.
            preConnAcp = null;
            // Uses a freshly rebuilt list and the live connection; when the connected AP is the
            // target itself, preConnAcp is left null so nothing is rejoined.
            for (AccessPoint acp : WifiUtil_GetScanResult(1)) {
                if(WifiUtil_IsCurrConn(acp)==1) {
                    Log.i("testdebug", "wifiutil currSSID:" + acp.ssid);
                    preConnAcp = acp;
                    if(preConnAcp.ssid.equals(currUpdateSSID)){
                        preConnAcp = null;
                    }
                }
            }
            // Handler with no looper argument binds to the calling thread, which therefore must
            // have a looper; the delayed check runs on that thread.
            Handler handler = new Handler();
            mWifip.connect(config, new WifiManager.ActionListener() {
                @Override
                public void onSuccess() {
                    isConnecting = false;
                    Log.d(LTAG, "connect success");
                    // Success only means the request was accepted; after 5000 ms isConnecting
                    // tells whether any supplicant progress followed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only added networks get the failure check; the saved-network path
                            // returned earlier.
                            if(isAdd) {
                                if (isConnecting) {
                                    Log.d(LTAG, "connect success!!!");
                                } else {
                                    Log.d(LTAG, "connect failure!!!");  //连接失败需要删除掉当前网络ID
                                    // Each listed AP with the target SSID is forgotten and
                                    // removed, the previous AP is rejoined for each such match,
                                    // and the listener receives -1 with no AP.
                                    List<AccessPoint> ltPoint = WifiUtil_GetScanResult(1);
                                    for (AccessPoint acp : ltPoint) {
                                        Log.d(LTAG,acp.ssid+"---"+config.SSID);
                                        if(acp.ssid.equals(AccessPoint.removeDoubleQuotes(config.SSID))){
                                            Log.d(LTAG,"delete network");
                                            WifiUtil_Forget(acp);
                                            mWifip.removeNetwork(acp.networkId);
                                            if(preConnAcp!=null){
                                                mWifip.connect(preConnAcp.networkId,null);
                                                CurrUpdateAcp = null;
                                            }
                                        }
                                    }
                                    mywifiview.Event_AcpConnectInfo(null, -1,0);
                                }
                            }
                        }
                    }, 5000);
                }

                @Override
                public void onFailure(int reason) {
                    Log.d(LTAG, "connect onFailure---reason:" + reason);
                }
            });
            return 0;
        }else{
            Log.d(LTAG, "ssid is null !!!");
            mywifiview.Event_AcpConnectInfo(null, -2,0);
            return 2;
        }
    }

    /**
     * Joins an unsaved open AP only: 1 for null or an AP that already has a valid network id, 2
     * for any nonzero security, 0 after requesting a connection with a generated open
     * configuration.
     */
    public int WifiUtil_Connect(AccessPoint point) {
        if (null == point) {
            return 1;
        }

        if (AccessPoint.IsValid_NetId(point.networkId)) {
            return 1;
        }

        if (point.security != 0) {
            return 2;
        }

        CurrConnAcp = point;
        point.generateOpenNetworkConfig();
        mWifip.connect(point.getConfig(), null);
        return 0;
    }

    /**
     * Connects by saved network id; only the id is validated, and point is stored as given.
     */
    public int WifiUtil_Connect(AccessPoint point, int networkid) {
        if (!AccessPoint.IsValid_NetId(networkid)) {
            return 1;
        }

        CurrConnAcp = point;
        mWifip.connect(networkid, null);
        return 0;
    }

    /**
     * Neither argument is checked and the platform result is not reported, so 0 is always
     * returned.
     */
    public int WifiUtil_Connect(AccessPoint point, WifiConfiguration config) {
        CurrConnAcp = point;
        mWifip.connect(config, null);
        return 0;
    }

    /**
     * Stores the config without connecting; the outcome is not observed because no listener is
     * passed.
     */
    public int WifiUtil_SaveConfig(WifiConfiguration config) {
        mWifip.save(config, null);
        return 0;
    }

    //忘记指定的AP
    public int WifiUtil_Forget(AccessPoint point) {
        if (null == point) {
            return 1;
        }
        if (!point.IsValid_NETID()) {
            return 2;
        }
        mWifip.forget(point.networkId, null);
        return 0;
    }

    /**
     * Same checks and codes as WifiUtil_Forget; the network is disabled before disconnecting so
     * the platform does not rejoin it automatically.
     */
    public int WifiUtil_DisConnect(AccessPoint point) {
        if (null == point) {
            return 1;
        }
        if (!point.IsValid_NETID()) {
            return 2;
        }
        Log.d(LTAG, "DisConnect");
        mWifip.disableNetwork(point.networkId);
        mWifip.disconnect();
        return 0;
    }

    /**
     * The argument is not used; the platform reassociates with its current network.
     */
    public int WifiUtil_ResConnect(AccessPoint point) {
        Log.d(LTAG, "ResConnect");
        mWifip.reassociate();
        return 0;
    }

    /**
     * The id returned by updateNetwork is discarded, so a rejected update still yields 0; only a
     * thrown exception gives -2, and a null config gives -1.
     */
    public int WifiUtil_UpdateNetwork(WifiConfiguration config) {
        if (config == null) {
            return -1;
        }
        try {
            mWifip.updateNetwork(config);
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        return 0;
    }

    /**
     * Negative, zero or positive as signal level A is weaker than, equal to or stronger than B.
     */
    public static int WifiUtil_compareSignalLevel(int rssiA, int rssiB) {
        return WifiManager.compareSignalLevel(rssiA, rssiB);
    }


    /* --------------------------------- */
    /* ----------- 扫描功能 --------- */
    /* --------------------------------- */
    public static class Multimap<K, V> {
        private HashMap<K, List<V>> store = new HashMap<K, List<V>>();
        List<V> getAll(K key) {
            List<V> values = store.get(key);
            return values != null ? values : Collections.<V>emptyList();
        }
        void put(K key, V val) {
            List<V> curVals = store.get(key);
            if (curVals == null) {
                curVals = new ArrayList<V>(3);
                store.put(key, curVals);
            }
            curVals.add(val);
        }
    }

    /**
     * An argument of 0 returns the cached list, which is null before the first rebuild. Otherwise
     * the list is rebuilt: saved configs first, each updated with the last info and state, then
     * each visible scan result merged into every same-SSID AP that accepts it, with unmatched
     * results added as new entries, and the whole list sorted by AccessPoint's natural order.
     */
    public List<AccessPoint> WifiUtil_GetScanResult(int scan) {
        if (0 == scan) {
            return accessPointsList;
        }

        if (null == accessPointsList) {
            accessPointsList = new ArrayList<AccessPoint>();
        }
        // Cleared in place rather than replaced, so every holder of the returned list sees the new
        // contents.
        accessPointsList.clear();

        Multimap<String, AccessPoint> apMap = new Multimap<String, AccessPoint>();
        final List<WifiConfiguration> configs = mWifip.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                AccessPoint accessPoint = new AccessPoint(config);
                accessPoint.update(mLastInfo, mLastState);
                accessPointsList.add(accessPoint);
                apMap.put(accessPoint.ssid, accessPoint);
            }
        }

        final List<ScanResult> results = mWifip.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Ignore hidden and ad-hoc networks.
                if (result.SSID == null || result.SSID.length() == 0 ||
                        result.capabilities.contains("[IBSS]")) {
                    continue;
                }

                boolean found = false;
                for (AccessPoint accessPoint : apMap.getAll(result.SSID)) {
                    if (accessPoint.update(result)) {
                        found = true;
                    }
                }
                // The new entry is also put into the map, so a later result with the same SSID,
                // such as another BSSID, can merge into it instead of adding a duplicate.
                if (!found) {
                    AccessPoint accessPoint = new AccessPoint(result);
                    accessPointsList.add(accessPoint);
                    apMap.put(accessPoint.ssid, accessPoint);
                }
            }
        }

        Collections.sort(accessPointsList);
        return accessPointsList;
    }

    /**
     * Queues one immediate scan only if none is pending, which keeps a single scan loop running;
     * returns 1 while the scanner thread has not created its handler.
     */
    public int WifiUtil_ScanResume() {
        if (null == wifihandler) {
            return 1;
        }
        wifihandler.Resume();
        return 0;
    }

    /**
     * A nonzero argument scans now and 0 delays the first scan by one interval; pending scan
     * messages are dropped first so that only one loop remains.
     */
    public int WifiUtil_ScanStart(int donow) {
        if (null == wifihandler) {
            return 1;
        }
        wifihandler.Start(donow);
        return 0;
    }

    /**
     * Stops the loop by dropping pending scan messages and resets the failure count; returns 1
     * while the handler does not exist yet.
     */
    public int WifiUtil_ScanPause() {
        if (null == wifihandler) {
            return 1;
        }
        wifihandler.Pause();
        return 0;
    }

    /**
     * Runs on the scanner thread's looper. Each MSGID_SCAN message requests a scan and reposts
     * itself after DFT_TIME_SLOT, forming a loop that Pause breaks and Resume or Start restarts.
     */
    private static class WifiScanner extends Handler {
        static final int MSGID_SCAN = 0;            //扫描
        static final int MSGID_AUTOSCAN = 1;        //是否自动扫描
        static final long DFT_TIME_SLOT = 10000;    //扫描间隔
        /**
         * Counts consecutive startScan failures; any success resets it.
         */
        private int mRetry = 0;
        private WifiManager wifiManager = null;

        void Resume() {
            if (!hasMessages(MSGID_SCAN)) {
                sendEmptyMessage(MSGID_SCAN);
            }
        }

        void Start(int donow) {
            removeMessages(MSGID_SCAN);
            if (0 != donow) {
                sendEmptyMessage(MSGID_SCAN);
            } else {
                sendEmptyMessage(MSGID_AUTOSCAN);
            }
        }

        void Pause() {
            mRetry = 0;
            removeMessages(MSGID_SCAN);
        }

        public WifiScanner(WifiManager wifim) {
            mRetry = 0;
            wifiManager = wifim;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSGID_SCAN:
                    DebugUtil.v(LTAG,">>>>>>>>>>>> startScan");
                    if (wifiManager.startScan()) {
                        mRetry = 0;
                    } else if (++mRetry >= 3) {
                        mRetry = 0;
                        return;
                    }
                    sendEmptyMessageDelayed(MSGID_SCAN, DFT_TIME_SLOT);
                    break;
                // Only schedules the first scan one interval later, which is how Start(0) delays
                // scanning.
                case MSGID_AUTOSCAN:
                    sendEmptyMessageDelayed(MSGID_SCAN, DFT_TIME_SLOT);
                    break;
            }
        }
    }

    /**
     * Gives the scanner a dedicated looper thread, so startScan calls and their rescheduling never
     * run on the caller's thread.
     */
    private class wifiThread extends Thread {
        private WifiManager wm = null;

        public wifiThread(WifiManager wifim) {
            wm = wifim;
        }

        @Override
        public void run() {
            Looper.prepare();
            // WifiScanner's constructor binds to the current thread's looper, so it must be
            // created after Looper.prepare and before Looper.loop, which then processes its
            // messages.
            wifihandler = new WifiScanner(wm);
            Looper.loop();
        }

    }

    /* ---------------------------------
     * ----------- 接口实现  ------------ *
     * ----------------------------------*/

    public void WifiUtil_Setfilter(IntentFilter filter) {
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION);
        filter.addAction(WifiManager.LINK_CONFIGURATION_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
    }

    /**
     * Applies the cached info and state to every listed AP and picks as CurrUpdateAcp the one
     * whose network id equals the connected id. The -1 check keeps an unsaved AP from matching the
     * -1 id reported when nothing is connected.
     */
    private void wifiutil_updateacplist(int cmd) {
        if (null == accessPointsList) {
            return;
        }
        for (int index = 0; index < accessPointsList.size(); index++) {
            AccessPoint tacp = accessPointsList.get(index);
            if (tacp != null) {
                if (mLastInfo != null && tacp.networkId != -1 && tacp.networkId == mLastInfo.getNetworkId()) {
                    CurrUpdateAcp = tacp;
                }
                tacp.update(mLastInfo, mLastState);
            }
        }
    }

    /**
     * With Wi-Fi off, scanning is paused and nothing is refreshed. Otherwise scanning is paused
     * only while obtaining an IP address and resumed in any other state, the connection info is
     * refreshed, a null state keeps the previous one, and all APs are updated.
     */
    private void updateConnectionState(DetailedState state) {
        if (!WifiUtil_IsOpen()) {
            WifiUtil_ScanPause();
            return;
        }

        if (state == DetailedState.OBTAINING_IPADDR) {
            WifiUtil_ScanPause();
        } else {
            WifiUtil_ScanResume();
        }

        mLastInfo = WifiUtil_GetConnInfo();
        if (null != state) {
            mLastState = state;
        }
        wifiutil_updateacplist(0);
    }

    /**
     * Dispatches one broadcast by action. The listener is stored even when null, and a null
     * listener then ends handling, so later error paths that call it depend on the next non-null
     * one.
     */
    public void WifiUtil_OnReceiveCBfun(Context context, Intent intent,NetInterFace wifiview) {
        Log.d(LTAG, "WifiUtil_OnReceiveCBfun action:"+intent.getAction());
        int state;
        mywifiview = wifiview;
        SupplicantState supstate = null;
        if (null == mywifiview) {
            return;
        }
        String action = intent.getAction();
        // Maps the active network to NetUtil codes: types other than Wi-Fi and Ethernet become
        // NET_STATE_NON, and states other than the four listed stay NET_STATE_CONNECTING. No
        // active network means no event.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            if (null == netInfo) {
                return;
            }
            int netType = NetUtil.NET_STATE_NON;
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    netType = NetUtil.NET_STATE_WIFI;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    netType = NetUtil.NET_STATE_ETH;
                    break;
            }
            int netState = NetUtil.NET_STATE_CONNECTING;
            switch (netInfo.getState()) {
                case CONNECTED:
                    netState = NetUtil.NET_STATE_CONNECTED;
                    break;
                case CONNECTING:
                    netState = NetUtil.NET_STATE_CONNECTING;
                    break;
                case DISCONNECTING:
                    netState = NetUtil.NET_STATE_DISCONNECTING;
                    break;
                case DISCONNECTED:
                    netState = NetUtil.NET_STATE_DISCONNECTED;
                    break;
            }
            mywifiview.Event_NetConnect(netType, netState);
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Any state other than enabled, including enabling, disabling and unknown, clears the
            // cached info and state and pauses scanning; the listener receives the raw WifiManager
            // value.
            state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            switch (state) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiUtil_ScanResume();
                    break;
                default:
                    mLastInfo = null;
                    mLastState = null;
                    WifiUtil_ScanPause();
                    break;
            }
            mywifiview.Event_WifiStateChange(state, 0);
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) || WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION.equals(action)
                || WifiManager.LINK_CONFIGURATION_CHANGED_ACTION.equals(action)) {
            // The list is rebuilt and pushed only while Wi-Fi is enabled; in other states these
            // broadcasts are ignored.
            int wifiState = WifiUtil_GetStatus();
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                WifiUtil_GetScanResult(1);
                if (accessPointsList != null) {
                    mywifiview.Event_WifiScanResult(accessPointsList);
                }
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            supstate = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            Log.d(LTAG, "SupplicantState:"+supstate);
            // Handled when, while not connected, the state is a handshake state, or when the
            // authentication error extra is present, or on DISCONNECTED; other supplicant changes
            // are ignored.
            if((!mConnected.get() && SupplicantState.isHandshakeState(supstate))
                    || intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING//密码错误supplicnatError == 1
                    ||(SupplicantState.DISCONNECTED.equals(supstate))){   //关闭网络的STATE返回值
                Log.d(LTAG, "ap active"+supstate);
                // Marks progress for the 5-second check in WifiUtil_Connect; DISCONNECTED alone
                // does not count.
                if(!SupplicantState.DISCONNECTED.equals(supstate)){
                    isConnecting = true;
                }
                // WifiInfo.getDetailedStateOf turns the supplicant state into the DetailedState
                // that drives scan pausing and AP updates.
                updateConnectionState(WifiInfo.getDetailedStateOf(supstate));
                // Runs once per new-config attempt because pswERROR becomes true here. It looks up
                // the AP by currUpdateSSID, keeping the last match, reports -4, forgets it,
                // rejoins the previous AP and returns before any state refresh.
                if(!pswERROR && WifiManager.ERROR_AUTHENTICATING == intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 123)){
                    Log.d(LTAG, "password error !!!");
                    pswERROR=true;
                    for (AccessPoint acp : WifiUtil_GetScanResult(1)) {
                        if(currUpdateSSID.equals(acp.ssid)) {
                            CurrUpdateAcp = acp;
                        }
                    }
                    if(CurrUpdateAcp!=null){
                        mywifiview.Event_AcpConnectInfo(CurrUpdateAcp, -4, 0);
                        WifiUtil_Forget(CurrUpdateAcp);
                        currUpdateSSID="";
                        if(preConnAcp!=null){
                            mWifip.connect(preConnAcp.networkId,null);
                        }
                        CurrUpdateAcp = null;
                    }
                    return;
                }
                // Event codes passed to refreshAcpState are 0 for supplicant changes, 1 for
                // network state and 2 for RSSI; the parameter is always 0.
                if (CurrUpdateAcp != null) {
                    refreshAcpState(0, 0);
                }
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The network info extra is read without a null check, so this branch needs it
            // present.
            mConnected.set(info.isConnected());
            updateConnectionState(info.getDetailedState());
            if (CurrUpdateAcp != null) {
                refreshAcpState(1, 0);
            }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // A null state refreshes the connection info and signal while keeping the last
            // detailed state.
            updateConnectionState(null);
            if (CurrUpdateAcp != null) {
                refreshAcpState(2, 0);
            }
        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // The platform's hotspot states map to NetUtil's; a missing, failed or other state reads
            // as unknown.
            state = intent.getIntExtra("wifi_state", WifiManager.WIFI_AP_STATE_FAILED);
            switch (state) {
                case WifiManager.WIFI_AP_STATE_DISABLING:
                    state = NetUtil.WIFI_AP_STATE_DISABLING;
                    break;
                case WifiManager.WIFI_AP_STATE_DISABLED:
                    state = NetUtil.WIFI_AP_STATE_DISABLED;
                    break;
                case WifiManager.WIFI_AP_STATE_ENABLING:
                    state = NetUtil.WIFI_AP_STATE_ENABLING;
                    break;
                case WifiManager.WIFI_AP_STATE_ENABLED:
                    state = NetUtil.WIFI_AP_STATE_ENABLED;
                    break;
                default:
                    state = NetUtil.WIFI_AP_STATE_UNKNOWN;
                    break;
            }
            mywifiview.Event_WifiApStateChange(state, 0);
        }
    }


    private void refreshAcpState(int event, int param) {
        // 获取CurrUpAcp的IP信息
        if (CurrUpdateAcp.getActiveStatus() == DetailedState.CONNECTED.ordinal()) {
            currUpdateSSID = "";  //清空更新的SSID
            String ip = WifiUtil.IpInfo_GetIpAddrByConf(CurrUpdateAcp.getConfig());
            if (ip == null || ip.equals("") || ip.equals("0.0.0.0")) {   // 未获得IP,稍后再上报
                // The id is captured so the delayed run can find the AP again in the list, which
                // may have been rebuilt with new objects by then; the delayed report does not
                // recheck the IP.
                final int networkId = CurrUpdateAcp.networkId;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        for (int i = 0; i < accessPointsList.size(); i++) {
                            if (networkId == accessPointsList.get(i).networkId) {
                                CurrUpdateAcp = accessPointsList.get(i);
                            }
                        }
                        mywifiview.Event_AcpConnectInfo(CurrUpdateAcp, event,
                                param);
                        CurrUpdateAcp = null;
                    }
                }, 500);
            } else {
                mywifiview.Event_AcpConnectInfo(CurrUpdateAcp, event, param);
                CurrUpdateAcp = null;
            }
        } else {
            mywifiview.Event_AcpConnectInfo(CurrUpdateAcp, event, param);
            CurrUpdateAcp = null;
        }
    }



    /**
     * Lists keystore entry names starting with the prefix that belong to the Wi-Fi UID, through
     * the platform's internal KeyStore API.
     */
    public static String[] getKeyStoreCerts(String prefix)
    {
        KeyStore mKeyStore = KeyStore.getInstance();
        return mKeyStore.saw(prefix, Process.WIFI_UID);
    }

    public static InetAddress getNetworkPart(InetAddress inetAddr, int networkPrefixLength){
        return new IpPrefix(inetAddr, networkPrefixLength).getAddress();
    }

    public static InetAddress numericToInetAddress(String ipAddr){
        return NetworkUtils.numericToInetAddress(ipAddr);
    }

    /**
     * Prefix length of the first static link address; -1 when the config or its static part is
     * null or it has no addresses.
     */
    public static int IpInfo_GetIpPreLenByConf(WifiConfiguration config){
        if(null==config || null==config.getStaticIpConfiguration()){
            return -1;
        }
        LinkProperties linkProperties = config.getStaticIpConfiguration().toLinkProperties(null);
        for(LinkAddress linkAddress : linkProperties.getLinkAddresses()){
            return linkAddress.getNetworkPrefixLength();
        }
        return -1;
    }

    /**
     * The config is not read: the value is the current Wi-Fi connection's DHCP address, and mWifip
     * must already have been set by getInstance(Context).
     */
    public static String IpInfo_GetIpAddrByConf(WifiConfiguration config){
        DhcpInfo dInfo = mWifip.getDhcpInfo();
        return WifiUtil.intToIp(dInfo.ipAddress);
    }

    /**
     * Like the address getter, this reads the live DHCP info and ignores the config.
     */
    public static String IpInfo_GetNetMaskByConf(WifiConfiguration config){
        DhcpInfo dInfo = mWifip.getDhcpInfo();
        return WifiUtil.intToIp(dInfo.netmask);
    }

    /**
     * Reads the live DHCP gateway and ignores the config.
     */
    public static String IpInfo_GetGateWayByConf(WifiConfiguration config){
        DhcpInfo dInfo = mWifip.getDhcpInfo();
        return WifiUtil.intToIp(dInfo.gateway);
    }

    /**
     * Only the first DNS server of the live DHCP info is returned; the config is ignored.
     */
    public static String IpInfo_GetDnsByConf(WifiConfiguration config){
        DhcpInfo dInfo = mWifip.getDhcpInfo();
        return WifiUtil.intToIp(dInfo.dns1);
    }

    /**
     * STATIC gives IPASSIGMENT_STATIC and every other assignment, including unassigned, gives
     * IPASSIGMENT_DHCP.
     */
    public static int IpInfo_GetIpTypeByConf(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return -1;
        }
        if (mConfig.getIpAssignment() == IpConfiguration.IpAssignment.STATIC) {
            return IPASSIGMENT_STATIC;
        }
        return IPASSIGMENT_DHCP;
    }

    /**
     * Returns null for a null config and an empty list when it has no static IP part.
     */
    public static Collection<InetAddress> IpInfo_GetIpAddrListByConf(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return null;
        }
        if (null == mConfig.getStaticIpConfiguration()) {
            return new ArrayList<InetAddress>();
        }
        return mConfig.getStaticIpConfiguration().toLinkProperties(null).getAddresses();
    }

    /**
     * NONE and any setting other than STATIC or PAC both read as PROXYTYPE_NONE.
     */
    public static int Proxy_GetTypeByConf(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return PROXYTYPE_NONE;
        }
        if (mConfig.getProxySettings() == IpConfiguration.ProxySettings.STATIC) {
            return PROXYTYPE_STATIC;
        }
        if (mConfig.getProxySettings() == IpConfiguration.ProxySettings.PAC) {
            return PROXYTYPE_PAC;
        }
        return PROXYTYPE_NONE;
    }

    /**
     * Returns null only for a null config or no HTTP proxy; otherwise the PAC URL's string form.
     */
    public static String Proxy_GetUrlByConf(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return null;
        }
        ProxyInfo proxyProperties = mConfig.getHttpProxy();
        if (proxyProperties == null) {
            return null;
        }
        return proxyProperties.getPacFileUrl().toString();
    }

    /**
     * Returns the port as decimal text, or null when there is no proxy or it has no host.
     */
    public static String Proxy_GetPortByConf(WifiConfiguration config){
        ProxyInfo proxyProperties = null == config ? null : config.getHttpProxy();
        if (proxyProperties == null || proxyProperties.getHost() == null) {
            return null;
        }
        return proxyProperties.getPort() + "";
    }

    public static String Proxy_GetExcListByConf(WifiConfiguration config){
        ProxyInfo proxyProperties = null == config ? null : config.getHttpProxy();
        if (proxyProperties == null) {
            return null;
        }
        return proxyProperties.getExclusionListAsString();
    }

    public static String Proxy_GetHostByConf(WifiConfiguration config){
        ProxyInfo proxyProperties = null == config ? null : config.getHttpProxy();
        if (proxyProperties == null) {
            return null;
        }
        return proxyProperties.getHost();
    }

    /**
     * Only PEAP is recognized; TLS, TTLS, PWD and any other method all read as EPCL1_NONE, so this
     * does not invert Security_SetEAPMethod.
     */
    public static int Security_GetEapMethodL1ByConf(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return -1;
        }
        int l1m = mConfig.enterpriseConfig.getEapMethod();
        if (WifiEnterpriseConfig.Eap.PEAP == l1m) {
            return WifiUtil.EPCL1_PEAP;
        }
        return WifiUtil.EPCL1_NONE;
    }

    /**
     * A null config gives 0, which equals EPCL2_NONE, whereas the phase-1 getter returns -1 for
     * null.
     */
    public static int Security_GetEapMethodL2ByConf(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return 0;
        }
        int l2m = mConfig.enterpriseConfig.getPhase2Method();
        if (WifiEnterpriseConfig.Phase2.NONE == l2m) {
            return WifiUtil.EPCL2_NONE;
        }
        if (WifiEnterpriseConfig.Phase2.MSCHAPV2 == l2m) {
            return WifiUtil.EPCL2_MSCHAPV2;
        }
        if (WifiEnterpriseConfig.Phase2.GTC == l2m) {
            return WifiUtil.EPCL2_GTC;
        }
        return WifiUtil.EPCL2_OTHER;
    }

    public static String Security_GetCaCertificateAlias(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return null;
        }
        return mConfig.enterpriseConfig.getCaCertificateAlias();
    }

    public static String Security_GetClientCertificateAlias(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return null;
        }
        return mConfig.enterpriseConfig.getClientCertificateAlias();
    }

    public static String Security_GetIdentity(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return null;
        }
        return mConfig.enterpriseConfig.getIdentity();
    }

    public static String Security_GetAnonymousIdentity(WifiConfiguration mConfig) {
        if (null == mConfig) {
            return null;
        }
        return mConfig.enterpriseConfig.getAnonymousIdentity();
    }

    /**
     * The setters from here on need a non-null config with an enterprise config, and each returns
     * 0.
     */
    public static int Security_SetAnonymousIdentity(WifiConfiguration mcf, String str){
        mcf.enterpriseConfig.setAnonymousIdentity(str);
        return 0;
    }

    public static int Security_SetEAPPassword(WifiConfiguration mcf, String str){
        mcf.enterpriseConfig.setPassword(str);
        return 0;
    }

    public static int Security_SetCaCertificateAlias(WifiConfiguration mcf, String str) {
        mcf.enterpriseConfig.setCaCertificateAlias(str);
        return 0;
    }

    public static int Security_SetClientCertificateAlias(WifiConfiguration mcf, String str) {
        mcf.enterpriseConfig.setClientCertificateAlias(str);
        return 0;
    }

    public static int Security_SetIdentity(WifiConfiguration mcf, String str) {
        mcf.enterpriseConfig.setIdentity(str);
        return 0;
    }

    /**
     * Example: lv1 EPCL1_EAP_TTLS (2) with lv2 EPCL2_GTC (2) sets method 2 and Phase2.GTC; lv1
     * EPCL1_EAP_TLS (1) with lv2 0 sets method 1 and passes 0 straight to setPhase2Method.
     */
    public static int Security_SetEAPMethod(WifiConfiguration mcf, int lv1, int lv2) {

        if (null == mcf.enterpriseConfig) {
            mcf.enterpriseConfig = new WifiEnterpriseConfig();
        }

        // lv1 is passed to setEapMethod unchanged. lv2 is translated only for PEAP and TTLS, and
        // an unlisted lv2 there leaves phase 2 as it was. For other methods lv2 is passed raw.
        mcf.enterpriseConfig.setEapMethod(lv1);
        switch (lv1) {
            case WifiUtil.EPCL1_PEAP:
            case WifiUtil.EPCL1_EAP_TTLS:
                switch (lv2) {
                    case WifiUtil.EPCL2_NONE:
                        mcf.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.NONE);
                        break;
                    case WifiUtil.EPCL2_MSCHAPV2:
                        mcf.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
                        break;
                    case WifiUtil.EPCL2_GTC:
                        mcf.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.GTC);
                        break;
                }
                break;
            default:
                mcf.enterpriseConfig.setPhase2Method(lv2);
                break;
        }
        return 0;
    }

    /**
     * Only WEP key slot 0 is written, and the key is stored exactly as given with no quotes added.
     */
    public static int Security_SetWepKeys(WifiConfiguration mcf, String pwd) {
        mcf.wepKeys[0] = pwd;
        return 0;
    }

    /**
     * The key is stored exactly as given; no quoting or length check is done here.
     */
    public static int Security_SetPskKey(WifiConfiguration mcf, String pwd) {
        mcf.preSharedKey = pwd;
        return 0;
    }

    /**
     * Bits are only set, never cleared, so calling with OPEN and then SHARED leaves both allowed;
     * any other index changes nothing, and 0 is returned either way.
     */
    public static int Security_SetAuthAlgorithms(WifiConfiguration mcf, int authIndex) {
        switch (authIndex) {
            case WifiUtil.AUTHALG_OPEN:
                mcf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                break;
            case WifiUtil.AUTHALY_SHARED:
                mcf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
        }
        return 0;
    }

    /**
     * Sets one key management bit without clearing others; for example KEYMNG_WPA_PSK (2) sets
     * KeyMgmt.WPA_PSK, and an unknown index changes nothing.
     */
    public static int Security_SetKeyManagement(WifiConfiguration mcf, int keyIndex) {
        switch (keyIndex) {
            case WifiUtil.KEYMNG_NONE:
                mcf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WifiUtil.KEYMNG_WPA_PSK:
                mcf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case WifiUtil.KEYMNG_WPA_EAP:
                mcf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                break;
            case WifiUtil.KEYMNG_IEEE8021X:
                mcf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                break;
        }
        return 0;
    }

    /**
     * Creates the static IP part if missing and replaces its address; addrnum is used as the
     * prefix length, so 24 gives a /24 address.
     */
    public static int IpInfo_SetIpAddrList(WifiConfiguration mcf, InetAddress addr, int addrnum) {
        if (null == mcf.getStaticIpConfiguration()) {
            mcf.setStaticIpConfiguration(new StaticIpConfiguration());
        }
        // Sets the address; SDK 35 keeps one static address.
        mcf.getStaticIpConfiguration().ipAddress = new LinkAddress(addr, addrnum);
        return 0;
    }

    public static int IpInfo_SetIpAddress(WifiConfiguration mcf, String addr, String netmask) {
        // Returns -1 for a null address, -2 when it cannot be resolved, and -3 when the netmask is
        // not valid. A host name rather than a literal triggers a lookup.
        if (null == addr) {
            return -1;
        }
        InetAddress ipaddr = null;
        try {
            ipaddr = InetAddress.getByName(addr);
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
            return -2;
        }

        try {
            // The netmask is parsed here and again below; a null or non-numeric netmask throws
            // inside this try block and becomes -3.
            Log.d(LTAG, "getnetmask:"+WifiUtil.getNetMask(netmask));
            WifiUtil.setIpAddress(ipaddr, WifiUtil.getNetMask(netmask), mcf);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -3;
        }
        return 0;
    }


    /**
     * Creates the static IP part when missing before writing to it.
     */
    private static void setIpAddress(InetAddress addr, int prefixLength, WifiConfiguration wifiConf)
            throws SecurityException, IllegalArgumentException, NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException, ClassNotFoundException,
            InstantiationException, InvocationTargetException {
        // Replaces the static address with this one address.
        if (wifiConf.getStaticIpConfiguration() == null) {
            wifiConf.setStaticIpConfiguration(new StaticIpConfiguration());
        }
        wifiConf.getStaticIpConfiguration().ipAddress = new LinkAddress(addr, prefixLength);
    }

    public static int getNetMask(String netmask){
        int inetmask =0,len1 = 0, len2=0 ;
        // The dot is escaped because split takes a regular expression.
        String ipList[] = netmask.split("\\.");
        len1 = ipList.length;
        for(int n = 0; n < len1; n++){
            StringBuffer sbf = toBin(Integer.parseInt(ipList[n]));
            // toBin yields digits least significant first, so reversing puts the high bit first
            // for the leading-ones count.
            String str = sbf.reverse().toString();
            len2 = str.length();
            for (int i=0; i < len2; i++) {
                char ch = str.charAt(i);
                if(ch == '1'){
                    inetmask++;
                } else {
                    return inetmask;
                }
            }
        }
        return inetmask;
    }

    /**
     * Emits binary digits least significant first and always at least one digit; for example 6
     * gives "011" and 0 gives "0".
     */
    private static StringBuffer toBin(int x) {
        StringBuffer result = new StringBuffer();
        result.append(x % 2);
        x /= 2;
        while (x > 0) {
            result.append(x % 2);
            x /= 2;
        }
        return result;
    }

    /**
     * Returns -1 for a null address, -2 when it cannot be resolved and -3 if storing fails; a host
     * name rather than a literal triggers a lookup.
     */
    public static int IpInfo_SetDns(WifiConfiguration mcf, String addr) {
        if (null == addr) {
            return -1;
        }
        InetAddress ipaddr = null;
        try {
            ipaddr = InetAddress.getByName(addr);
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
            return -2;
        }

        try {
            setDNS(ipaddr, mcf);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -3;
        }
        return 0;
    }

    private static void setDNS(InetAddress dns, WifiConfiguration wifiConf) throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        if (wifiConf.getStaticIpConfiguration() == null) {
            wifiConf.setStaticIpConfiguration(new StaticIpConfiguration());
        }

        // The server list is cleared first, so the config keeps exactly one DNS server.
        ArrayList mDnses = wifiConf.getStaticIpConfiguration().dnsServers;
        mDnses.clear();
        mDnses.add(dns);
    }

    private static Object getField(Object obj, String name)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        // Finds only public fields, including inherited ones; a missing name throws
        // NoSuchFieldException.
        Field f = obj.getClass().getField(name);
        return f.get(obj);
    }

    private static Object getDeclaredField(Object obj, String name)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        // Finds fields declared on the object's own class, private ones included, and forces them
        // accessible before reading.
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }

    /**
     * Returns -1 for a null address and -2 when it cannot be resolved; otherwise the gateway is
     * written straight into the static IP part, created if missing, and 0 is returned.
     */
    public static int IpInfo_SetGateWay(WifiConfiguration mcf, String addr) {
        if (null == addr) {
            return -1;
        }
        InetAddress ipaddr = null;
        try {
            ipaddr = InetAddress.getByName(addr);
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
            return -2;
        }

        if (null == mcf.getStaticIpConfiguration()) {
            mcf.setStaticIpConfiguration(new StaticIpConfiguration());
        }

        mcf.getStaticIpConfiguration().gateway = ipaddr;

        return 0;
    }

    /**
     * Works through reflection on a public linkProperties field of the config and returns quietly
     * when it is null. From Android 4.0 on, the route list is replaced by one RouteInfo built from
     * the gateway; before that, the gateway list is replaced.
     */
    private static void setGateway(InetAddress gateway, WifiConfiguration wifiConf)
            throws SecurityException, IllegalArgumentException, NoSuchFieldException,
            IllegalAccessException, ClassNotFoundException, NoSuchMethodException,
            InstantiationException, InvocationTargetException {

        Object linkProperties = getField(wifiConf, "linkProperties");
        if (linkProperties == null)return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0
            Class routeInfoClass = Class.forName("android.net.RouteInfo");
            Constructor routeInfoConstructor = routeInfoClass.getConstructor(new Class[]{InetAddress.class});
            Object routeInfo = routeInfoConstructor.newInstance(gateway);

            ArrayList<Object> mRoutes = (ArrayList<Object>) getDeclaredField(linkProperties, "mRoutes");
            mRoutes.clear();
            mRoutes.add(routeInfo);
        } else {
            ArrayList<InetAddress> mGateways = (ArrayList<InetAddress>) getDeclaredField(linkProperties, "mGateways");
            mGateways.clear();
            mGateways.add(gateway);
        }
    }

    /**
     * Returns 1 when the port is not an integer (for example "80a"), 2 when ProxySelector.validate
     * rejects the values and 0 after setting the proxy. The current proxy setting type is kept and
     * only the host, port and exclusion list are replaced.
     */
    public static int Proxy_SetParam(WifiConfiguration mcf, String host, String portStr, String exList) {
        int port = 0,result = 0;
        try{
            port = Integer.parseInt(portStr);
            result = ProxySelector.validate(host, portStr, exList);
        } catch (NumberFormatException e) {
            return 1;
        }
        if(result != 0) {
            return 2;
        }

        mcf.setProxy(mcf.getProxySettings(), new ProxyInfo(host, port, exList));
        return 0;
    }

    /**
     * Values other than the two codes leave the assignment unchanged; 0 is always returned.
     */
    public static int IpInfo_SetIpType(WifiConfiguration mcf, int type) {
        if (IPASSIGMENT_STATIC == type) {
            mcf.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
        }
        if (IPASSIGMENT_DHCP == type) {
            mcf.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
        }
        return 0;
    }

    /**
     * Unknown values leave the proxy setting unchanged; 0 is always returned.
     */
    public static int Proxy_SetType(WifiConfiguration mcf, int type) {
        if (PROXYTYPE_STATIC == type) {
            mcf.setProxySettings(IpConfiguration.ProxySettings.STATIC);
        }
        if (PROXYTYPE_PAC == type) {
            mcf.setProxySettings(IpConfiguration.ProxySettings.PAC);
        }
        if (PROXYTYPE_NONE == type) {
            mcf.setProxySettings(IpConfiguration.ProxySettings.NONE);
        }
        return 0;
    }

    /**
     * Auth failure maps to 3, DHCP and DNS failure both to 4, and the unknown reason or any
     * unlisted one to 5.
     */
    public static int AccessPoint_GetDisableReason(WifiConfiguration mcf) {
        switch (mcf.getNetworkSelectionStatus().getNetworkSelectionDisableReason()) {
            case DISABLED_UNKNOWN_REASON:
                return 5;
            case DISABLED_DNS_FAILURE:
                return 4;
            case DISABLED_DHCP_FAILURE:
                return 4;
            case DISABLED_AUTH_FAILURE:
                return 3;
            default:
                return 5;
        }
    }

    // 热点相关接口
    public int WifiAPUtil_SetEnableState(boolean state) {
        int mystate = state ? 1 : 0;
        Settings.Secure.putInt(con.getContentResolver(), "wifiap_status", mystate);
        return 0;
    }
    public boolean WifiAPUtil_GetEnableState() {
        // An absent setting reads as 0, so the hotspot reads as disabled.
        int status = Settings.Secure.getInt(con.getContentResolver(), "wifiap_status", 0);  // 1 打开,0 关闭
        return 1 == status;
    }

    /**
     * Starting passes no configuration; stopping needs none. Platform results are ignored and 0 is
     * returned.
     */
    public int WifiAPUtil_Open(boolean open) {
        if (open) {
            mWifip.startSoftAp(null);
        } else {
            mWifip.stopSoftAp();
        }
        return 0;
    }

    public int WifiAPUtil_SaveConfig(WifiConfiguration mApConfig) {

        // A null config returns 1; both branches below return 0.
        if (null == mApConfig) {
            return 1;
        }
        // When the AP is enabled, the config is stored and the AP restarted with it. Otherwise
        // the config is only stored.
        if(mWifip.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED)
        {
            mWifip.setWifiApConfiguration(mApConfig);
            mWifip.stopSoftAp();
            mWifip.startSoftAp(mApConfig);
        }
		else {
			 mWifip.setWifiApConfiguration(mApConfig);
		     }
        return 0;
    }

    public WifiConfiguration WifiAPUtil_GetConfig() {
        return mWifip.getWifiApConfiguration();
    }

    /** Builds a soft-AP configuration for the given security type. */
    public static WifiConfiguration getConfig(String mSsid, String mPassword, int securityType) {
        DebugUtil.v(LTAG,"getConfig");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = mSsid;

        switch (securityType) {
            case WifiUtil.AP_OPEN_INDEX :
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                return config;

            case WifiUtil.AP_WPA_INDEX :
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                if (mPassword.length() != 0) {
                    config.preSharedKey = mPassword;
                }
                return config;

            case WifiUtil.AP_WPA2_INDEX :
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                if (mPassword.length() != 0) {
                    config.preSharedKey = mPassword;
                }
                return config;

            default:
                return null;
        }
    }

    /**
     * WPA_PSK is checked first, so a config with both PSK bits reads as WPA; with neither it reads
     * as open.
     */
    public static int getSecurityTypeIndex(WifiConfiguration wifiConfig) {
        DebugUtil.v(LTAG,"getSecurityTypeIndex");
        if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return WifiUtil.AP_WPA_INDEX;
        }
        else if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK)) {
            return WifiUtil.AP_WPA2_INDEX;
        }
        return AP_OPEN_INDEX;
    }

    /**
     * Takes the low byte first, the order DhcpInfo addresses are packed in; for example 0x0101A8C0
     * gives 192.168.1.1. Shift binds tighter than the mask, and masking with 0xFF hides sign
     * extension for negative values.
     */
    static String intToIp(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "." + (0xFF & paramInt >> 16) + "."
                + (0xFF & paramInt >> 24);
    }

    /**
     * Strips one pair of quotes only when the string is longer than one character and quoted at
     * both ends; "\"Home\"" gives Home while a lone quote is kept. The argument must be non-null.
     */
    static String removeDoubleQuotes(String string) {
        int length = string.length();
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

} // class

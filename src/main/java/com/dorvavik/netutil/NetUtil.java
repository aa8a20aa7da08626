/*
 * Facade singleton over the Wi-Fi helper WifiUtil and the platform Ethernet helper EthUtil. It
 * turns their state into calls on a registered NetView and routes system broadcasts back to them.
 * getInstance(Context) must run first: its constructor fills static fields with the application
 * context, the NetInterFace dispatcher and both helpers, and every other method uses them. A
 * caller then sets the NetView (and, for Ethernet events, the PlatformView) and registers
 * broadcast receivers by type code. While no NetView is set, every receiver drops its broadcasts
 * and most query methods return 1; setters and connect methods mostly delegate and pass back the
 * helper's code.
 */
package com.dorvavik.netutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.Log;

import com.dorvavik.sysutil.DebugUtil;
import com.platform.PlatformView;
import com.platform.curr.EthUtil;

import java.util.List;

public class NetUtil {

    /**
     * Results of NetUtil_CheckEnableState, derived only from the Ethernet and Wi-Fi enable
     * switches. NET_STATE_ERROR is also returned when no view is set, and it is the refusal code
     * of NetUtil_EnableState and WifiAPUtil_SetEnable.
     */
    public static final int NET_STATE_ERROR = -1;
    public static final int NET_STATE_NON = 0;  //同时关闭wifi和以太网
    public static final int NET_STATE_ETH = 1;
    public static final int NET_STATE_WIFI = 2;
    public static final int NET_STATE_BOTH = 3;

    /**
     * wifi状态
     */
    public static final int WIFI_STATE_ENABLED = 3;
    public static final int WIFI_STATE_ENABLING = 2;
    public static final int WIFI_STATE_DISABLING = 0;
    public static final int WIFI_STATE_DISABLED = 1;

    /**
     * wifi热点状态
     */
    public static final int WIFI_AP_STATE_UNKNOWN = 0;
    public static final int WIFI_AP_STATE_ENABLING = 1;
    public static final int WIFI_AP_STATE_ENABLED = 2;
    public static final int WIFI_AP_STATE_DISABLING = 3;
    public static final int WIFI_AP_STATE_DISABLED = 4;

    /**
     * wifi IP状态
     */
    public static final int WIFI_IP_NOT_GET = -1;
    public static final int WIFI_IP_GET = 0;

    /**
     * Wifi安全名称
     */
    public static final int AP_OPEN_INDEX = 0;
    public static final int AP_WPA_INDEX = 1;
    public static final int AP_WPA2_INDEX = 2;
    
    public static final int NET_STATE_CONNECTING = 1;
    public static final int NET_STATE_CONNECTED = 2;
    public static final int NET_STATE_DISCONNECTING = 3;
    public static final int NET_STATE_DISCONNECTED= 4;
    /**
     * PPPoE status values compared against EthPPPoeUtil_GetStatus. Only PPPOE_STATE_CONNECT counts
     * as connected in getEthConnectMode, and PPPOE_STATE_UNKNOWN suppresses address reporting in
     * EthUtil_PPPoeIpInfo.
     */
    public static final int PPPOE_STATE_UNKNOWN = 0;
    public static final int PPPOE_STATE_CONNECT = 1;
    public static final int PPPOE_STATE_DISCONNECT = 2;
    public static final int PPPOE_STATE_CONNECTING = 3;
    public static final int PPPOE_STATE_AUTHFAILED = 4;
    public static final int PPPOE_STATE_FAILED = 5;

    public static final int PPPOE_CONNECT_SUCCESSED = 0;
    public static final int PPPOE_CONNECT_FAILED = 1;
    public static final int PPPOE_DISCONNECT_SUCCESSED = 4;
    /**
     * 以太网工作模式
     */
    public static final int ETH_MODE_DHCP = 1;  //DHCP模式
    /**
     * The mode numbers 1 to 4 are compared with EthUtil_GetEthMode in getEthConnectMode,
     * getNetInfo and EthUtil_IPoeIpInfo.
     */
    public static final int ETH_MODE_MANUAL = 2;//手动设置IP
    public static final int ETH_MODE_PPPOE = 3;//PPPOE
    public static final int ETH_MODE_IPOE = 4;//IPOE
    /**
     * Receiver selection codes 20 to 25 for NetUtil_RegReceiver and NetUtil_UnNetRegReceiver, kept
     * apart from the mode numbers 1 to 4. NetUtil_RegReceiver also accepts plain 1 for the Wi-Fi
     * receiver and 2 for the general NetReceiver.
     */
    public static final int ETH_MODE_DHCP_FILTER = 20;  //DHCP模式
    public static final int ETH_MODE_MANUAL_FILTER = 21;//手动设置IP
    public static final int ETH_MODE_PPPOE_FILTER = 22;//PPPOE
    public static final int ETH_MODE_IPOE_FILTER = 23;//IPOE
    public static final int WIFI_FILTER = 24;
    /**
     * Only NetUtil_UnNetRegReceiver reads it, as every receiver.
     */
    public static final int ALL_FILTER = 25;
    /**
     * 网口连接的当前状态
     */
    public static final int ETH_STATUS_CONNECTING = 0;  //连接状态
    public static final int ETH_STATUS_CHECKING = 1;//检测网络中
    public static final int ETH_STATUS_CONNECTED = 2;//连接成功
    public static final int ETH_STATUS_OUTTIME = 3;//当前状态超时
    public static final int ETH_STATUS_UNPLUG = 4;//网线未插上
    public static final int DHCP_CONNECT_SUCCESSED = 10;
    public static final int DHCP_CONNECT_FAILED = 11;
    public static final int DHCP_DISCONNECT_SUCCESSED = 12;
    public static final int DHCP_DISCONNECT_FAILED = 13;
    public static final int STATIC_CONNECT_SUCCESSED = 14;
    public static final int STATIC_CONNECT_FAILED = 15;
    public static final int STATIC_DISCONNECT_SUCCESSED = 16;
    public static final int STATIC_DISCONNECT_FAILED = 17;

    public static final int PHY_LINK_UP = 18;
    public static final int PHY_LINK_DOWN = 19;

    static final String LTAG = "NetUtil";
    /**
     * Static, so the context and helpers of the single instance are shared process-wide. The
     * constructor sets them and nothing in this class clears them.
     */
    static private Context con = null;
    /**
     * The single instance, written only inside the synchronized getInstance(Context).
     */
    static private NetUtil signal_handler = null;
    static private WifiUtil wifihp = null;
    static private EthUtil ethhp = null;
    /**
     * netview gates most of the class: receivers ignore broadcasts and query methods return early
     * while it is null.
     */
    static private NetView netview = null;
    /**
     * Passed to EthUtil's Ethernet callbacks and to EthUtil_IpInfo. The receivers forward it even
     * when it is null, because they check only netview.
     */
    static private PlatformView platformView = null;
    /**
     * Synchronized so that two threads cannot both build an instance. Only the application context
     * is kept, so the static reference does not hold the caller's Activity. A null argument
     * returns null even when an instance already exists.
     */
    static public synchronized NetUtil getInstance(Context activity) {
        DebugUtil.v(LTAG, "getInstance");
        if (null == activity) {
            return null;
        }
        if (signal_handler == null) {
            signal_handler = new NetUtil(activity.getApplicationContext());
        }
        return signal_handler;
    }

    /**
     * Returns null until getInstance(Context) has created the instance; it never creates one
     * itself.
     */
    public static NetUtil getInstance() {
        return signal_handler;
    }

    /**
     * Dispatcher handed to WifiUtil's broadcast callback. The view and a Looper are registered on
     * it through NetUtil_SetNetView and NetUtil_SetMsgLooper.
     */
    private NetInterFace NetFace = null;
    /**
     * Private; reached only through getInstance(Context), which passes the application context.
     */
    private NetUtil(Context act) {
        DebugUtil.v(LTAG, "NetUtil");
        con = act;
        NetFace = NetInterFace.GetInstance();
        wifihp = WifiUtil.getInstance(con);
        ethhp = EthUtil.getInstance(con);
    }

    /**
     * Stores the view statically first, because NetUtil_EnableState below may call back into it,
     * and then registers it with NetFace. If sys.proj.tender.type equals any of the five listed
     * values, the method returns after registration and Wi-Fi is left alone. Otherwise Wi-Fi is
     * opened when not already open. If the hotspot is on, NetUtil_EnableState refuses and notifies
     * the view through UpdateShutNet instead of opening.
     */
    public void NetUtil_SetNetView(NetView view) {
        netview = view;
        NetFace.RegMsgProcesser(netview);
        if( "hubei".equals(SystemProperties.get("sys.proj.tender.type")) ){
            Log.i(LTAG,"if hubei, don't start wifi init");
            return;
        }
        if( "liaoning".equals(SystemProperties.get("sys.proj.tender.type")) ){
            Log.i(LTAG,"if liaoning, don't start wifi init");
            return;
        }
        if( "jiangxi".equals(SystemProperties.get("sys.proj.tender.type")) ){
            Log.i(LTAG,"if jiangxi, don't start wifi init");
            return;
        }
        if( "xinjiang".equals(SystemProperties.get("sys.proj.tender.type")) ){
            Log.i(LTAG,"if xinjiang, don't start wifi init");
            return;
        }
        if( "shandong".equals(SystemProperties.get("sys.proj.tender.type")) ){
            Log.i(LTAG,"if shandong, don't start wifi init");
            return;
        }
        if(!wifihp.WifiUtil_IsOpen()){
            Log.i(LTAG, "打开wifi-------->");
            NetUtil_EnableState(NET_STATE_WIFI, true);
        }
    }
    public void NetUtil_SetPlatformView(PlatformView platformView){
        NetUtil.platformView = platformView;
    }
    public void NetUtil_SetMsgLooper(Looper looper) {
        NetFace.RegMsgHandler(looper);
    }

    /*************************************************************
    * 接口函数
    * ***********************************************************/
    public int NetUtil_CheckEnableState() {
        // Reads both enable switches and both connection states, reports one combined type to the
        // view and returns it. With both switches on, the result is NET_STATE_BOTH carrying the
        // Ethernet connection flag. For example, Ethernet disconnected and Wi-Fi connected is
        // reported as BOTH with false. Without a view, NET_STATE_ERROR is returned before anything
        // is read.
        DebugUtil.v(LTAG, "NetUtil_GetEnableState");
        if (netview == null) {
            return NetUtil.NET_STATE_ERROR;
        }
        boolean switcherETH = false;
        boolean switcherWIFI = false;
        boolean ethConnect = false;
        boolean wifiConnect = false;
        switcherETH = ethhp.EthUtil_GetEnableState();
        ethConnect = ethhp.EthUtil_IsConnected(con);
        switcherWIFI = wifihp.WifiUtil_GetEnableState();
        // The Wi-Fi connection flag comes from this class's static ConnectivityManager check, not
        // from WifiUtil.
        wifiConnect = WifiUtil_IsConnected(con);

        Log.d(LTAG, "switcherETH:"+switcherETH + " ethConnect:"+ethConnect
                +" switcherWIFI:"+switcherWIFI + " wifiConnect:"+wifiConnect);
        if (switcherETH && (!switcherWIFI)) {
            netview.UpdateCurrNetType(NET_STATE_ETH, ethConnect);
            return NET_STATE_ETH;
        }
        if ((!switcherETH) && switcherWIFI) {
            netview.UpdateCurrNetType(NET_STATE_WIFI, wifiConnect);
            return NET_STATE_WIFI;
        }
        if (switcherETH && switcherWIFI) {
            netview.UpdateCurrNetType(NET_STATE_BOTH, ethConnect); //以太网和wifi同时打开优先以太网显示
            return NET_STATE_BOTH;
        }
        // Neither switch is on, so the view is told there is no connection.
        netview.UpdateCurrNetType(NET_STATE_NON, false);
        return NET_STATE_NON;
    }

    /**
     * When enabling, passes false to WifiAPUtil_Open before opening Wi-Fi; disabling skips that
     * call. Results are OR-ed, so the return is 0 only when every call made returned 0. Unlike
     * NetUtil_EnableState, this path never refuses because of the hotspot.
     */
    public int NetUtil_EnableWifi(boolean enable) {
        int res = 0;
        if(enable) {
          res |= wifihp.WifiAPUtil_Open(false);
        }
        res |= wifihp.WifiUtil_Open(enable);
        return res;
    }
    /**
     * Opens or closes Ethernet with a fixed second argument of 0. When enabling while the hotspot
     * enable state is on, WifiAPUtil_Open(true) is called again, and its result is not folded into
     * the return.
     */
    public int NetUtil_EnableEth(boolean enable) {
        int res = 0;
        res |= ethhp.EthUtil_Open(enable, 0);
        if (enable && wifihp.WifiAPUtil_GetEnableState()) {
             wifihp.WifiAPUtil_Open(true);
        }
        return res;
    }

    /**
     * Returns 0 unless the Wi-Fi request is refused or WifiUtil_Open reports a nonzero code.
     */
    public int NetUtil_EnableState(int state, boolean enable) {
        DebugUtil.v(LTAG, "NetUtil_EnableState");
        int res = 0;
        switch (state) {
            case NET_STATE_ETH:

                // No Ethernet call is made for NET_STATE_ETH. The only effect is reopening the
                // hotspot when its state is on and Wi-Fi is off, and the result stays 0.
                if (enable && wifihp.WifiAPUtil_GetEnableState() && !wifihp.WifiUtil_GetEnableState()) {
                    wifihp.WifiAPUtil_Open(true);
                }
                break;
            case NET_STATE_WIFI:
                // Wi-Fi and the hotspot are kept exclusive. Enabling Wi-Fi while the hotspot is on
                // is refused: the view gets UpdateShutNet(NET_STATE_WIFI), nothing changes and
                // NET_STATE_ERROR is returned, which requires a view to be set. Disabling always
                // goes through.
                if (enable && wifihp.WifiAPUtil_GetEnableState()) {
                    Log.i(LTAG, "close AP");
                    netview.UpdateShutNet(NET_STATE_WIFI);
                    return NetUtil.NET_STATE_ERROR;
                }
                res |= wifihp.WifiUtil_Open(enable);
                break;
            // Any other state value returns 0 without acting.
            default:
                break;
        }
        return res;
    }

    /**
     * Always returns 0; the result of WifiUtil_ScanResume is not read.
     */
    public int WifiUtil_ScanStart() {
        DebugUtil.v(LTAG, "WifiUtil_ScanResume");
        wifihp.WifiUtil_ScanResume();
        return 0;
    }

    /**
     * scan is passed unchanged to WifiUtil_GetScanResult, which decides its meaning.
     */
    public List<AccessPoint> WifiUtil_GetAcpList(int scan) {
        return wifihp.WifiUtil_GetScanResult(scan);
    }

    /**
     * Returns 1 only when connection info exists, its SSID is non-null, that SSID without
     * surrounding quotes equals acp.ssid, and the network ids match; every other case returns 0.
     * For example, an info SSID of "\"Lab\"" with id 5 matches an AccessPoint with ssid "Lab" and
     * networkId 5. acp must be non-null.
     */
    public int WifiUtil_IsCurrConn(AccessPoint acp) {
        WifiInfo info = wifihp.WifiUtil_GetConnInfo();
        if (null == info) {
            return 0;
        }
        if (null == info.getSSID()) {
            return 0;
        }
        if (!acp.ssid.equals(removeDoubleQuotes(
                info.getSSID()))) {
            return 0;
        }
        if (acp.networkId != info.getNetworkId()) {
            return 0;
        }
        return 1;
    }

    /**
     * Strips one pair of quotes only when the string has at least two characters and begins and
     * ends with a quote. "\"Home\"" becomes "Home", while "\"Home" and a single quote character
     * come back unchanged. The argument must be non-null.
     */
    static String removeDoubleQuotes(String string) {
        int length = string.length();
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1)
                == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * Unlike WifiUtil_ScanStart, passes WifiUtil's result back to the caller.
     */
    public int WifiUtil_ScanPause() {
        DebugUtil.v(LTAG, "WifiUtil_ScanPause");
        return wifihp.WifiUtil_ScanPause();
    }

    /**
     * Return codes: 1 when no view is set, 2 when the access point has no WifiInfo, and 0 after
     * the view receives the SSID, level, active status and the WifiInfo MAC address.
     */
    public int WifiUtil_AcpBaseInfo(AccessPoint acp) {

        if (netview == null) {
            return 1;
        }
        WifiInfo binfo = acp.getInfo();
        if (binfo == null) {
            return 2;
        }
        netview.UpdateAcpBaseInfo(acp.ssid, acp.getLevel(),
                acp.getActiveStatus(), binfo.getMacAddress());

        return 0;
    }

    /**
     * Reads type, address, netmask, gateway and DNS from the access point's saved configuration
     * through WifiUtil's static getters and sends them to the view in one call. Returns 1 only
     * when no view is set, otherwise 0.
     */
    public int WifiUtil_AcpIpInfo(AccessPoint acp) {
        if (netview == null) {
            return 1;
        }
        WifiConfiguration info = acp.getConfig();
        int type = WifiUtil.IpInfo_GetIpTypeByConf(info);
        String ip = WifiUtil.IpInfo_GetIpAddrByConf(info);
        String netmask = WifiUtil.IpInfo_GetNetMaskByConf(info);
        String gateway = WifiUtil.IpInfo_GetGateWayByConf(info);
        String dns = WifiUtil.IpInfo_GetDnsByConf(info);
        netview.UpdateAcpIpInfo(type, ip, netmask, gateway, dns);

        return 0;
    }

    /**
     * Same shape as WifiUtil_AcpIpInfo for the proxy type, host, port and exclusion list.
     */
    public int WifiUtil_AcpProxyInfo(AccessPoint acp) {
        if (netview == null) {
            return 1;
        }
        WifiConfiguration info = acp.getConfig();
        int enable = WifiUtil.Proxy_GetTypeByConf(info);
        String host = WifiUtil.Proxy_GetHostByConf(info);
        String port = WifiUtil.Proxy_GetPortByConf(info);
        String excl = WifiUtil.Proxy_GetExcListByConf(info);
        netview.UpdateAcpProxyInfo(enable, host, port, excl);
        return 0;
    }

    /**
     * Security type 3 is the only value handled as EAP. Its two method levels go to
     * UpdateAcpSecurityType, and the certificate aliases and identities go to a second view call.
     * Any other type is reported with both levels set to -1. Unlike the other Acp*Info methods, a
     * missing view returns 0.
     */
    public int WifiUtil_AcpSecurityInfo(AccessPoint acp) {
        if (null == netview) {
            return 0;
        }
        if (acp.security == 3) {
            WifiConfiguration info = acp.getConfig();
            int L1 = WifiUtil.Security_GetEapMethodL1ByConf(info);
            int L2 = WifiUtil.Security_GetEapMethodL2ByConf(info);
            netview.UpdateAcpSecurityType(acp.security, L1, L2);

            String CaCert = WifiUtil.Security_GetCaCertificateAlias(info);
            String ClientCert = WifiUtil.Security_GetClientCertificateAlias(info);
            String Id = WifiUtil.Security_GetIdentity(info);
            String anyId = WifiUtil.Security_GetAnonymousIdentity(info);
            netview.UpdateAcpSecutityInfo(CaCert, ClientCert, Id, anyId);
            return 0;
        }
        netview.UpdateAcpSecurityType(acp.security, -1, -1);
        return 0;
    }
   
    /**
     * The four WifiUtil_Connect overloads only log and delegate to the WifiUtil overload with the
     * same arguments, returning its code.
     */
    public int WifiUtil_Connect(WifiConfiguration config, boolean isAdd) {
        DebugUtil.v(LTAG, "WifiUtil_Connect");
        return wifihp.WifiUtil_Connect(config,isAdd);
    }

    public int WifiUtil_Connect(AccessPoint point) {
        DebugUtil.v(LTAG, "WifiUtil_Connect_nosecurity");
        return wifihp.WifiUtil_Connect(point);
    }

    public int WifiUtil_Connect(AccessPoint point, int networkid) {
        DebugUtil.v(LTAG, "WifiUtil_Connect_networkId");
        return wifihp.WifiUtil_Connect(point,networkid);
    }

    public int WifiUtil_Connect(AccessPoint point, WifiConfiguration config) {
        DebugUtil.v(LTAG, "WifiUtil_Connect config");
        return wifihp.WifiUtil_Connect(point, config);
    }
    public int WifiUtil_SaveConfig(WifiConfiguration config){
        DebugUtil.v(LTAG, "WifiConfiguration ");
        return wifihp.WifiUtil_SaveConfig(config);
    }
    /**
     * Fills key management, authentication algorithms and key for sectype 0 (open), 1 (WEP) or 2
     * (WPA PSK). Any other sectype returns 1 and leaves config untouched. pwd must be non-null for
     * types 1 and 2, and an empty pwd leaves the key unset.
     */
    public int  WifiUtil_SetSecurityConf(WifiConfiguration config, int sectype,
            String pwd) {

        switch (sectype) {
            case 0:
                WifiUtil.Security_SetKeyManagement(config, WifiUtil.KEYMNG_NONE);
                break;
            case 1:
                WifiUtil.Security_SetKeyManagement(config, WifiUtil.KEYMNG_NONE);
                // Open and then shared authentication are both applied, in that order.
                WifiUtil.Security_SetAuthAlgorithms(config, WifiUtil.AUTHALG_OPEN);
                WifiUtil.Security_SetAuthAlgorithms(config, WifiUtil.AUTHALY_SHARED);
                if (pwd.length() != 0) {
                    // Hex keys of 10, 26 or 58 digits are stored raw, and anything else is wrapped
                    // in quotes as a text key. For example, 1234567890 stays as it is, while abc12
                    // (length 5) becomes "\"abc12\"".
                    int length = pwd.length();
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58)
                            && pwd.matches("[0-9A-Fa-f]*")) {
                        WifiUtil.Security_SetWepKeys(config, pwd);
                    } else {
                        pwd = '"' + pwd + '"';
                        WifiUtil.Security_SetWepKeys(config, pwd);
                    }
                }
                break;
            case 2:
                WifiUtil.Security_SetKeyManagement(config, WifiUtil.KEYMNG_WPA_PSK);
                if (pwd.length() != 0) {
                    // Exactly 64 hex digits is taken as a raw PSK. Any other password, for example
                    // secret123, is stored quoted as "\"secret123\"".
                    if (pwd.matches("[0-9A-Fa-f]{64}")) {
                        WifiUtil.Security_SetPskKey(config, pwd);
                    } else {
                        pwd = '"' + pwd + '"';
                        WifiUtil.Security_SetPskKey(config, pwd);
                    }
                }
                break;
            default:
                return 1;
        }
        return 0;
    }

    public int WifiUtil_SetSecurityEAPConf(WifiConfiguration conf,
            int L1, int L2, String CA, String Client, String Id,
            String AnyId, String pwd) {
        // WPA-EAP and IEEE 802.1X are both applied, in that order, before the EAP fields are set.
        WifiUtil.Security_SetKeyManagement(conf, WifiUtil.KEYMNG_WPA_EAP);
        WifiUtil.Security_SetKeyManagement(conf, WifiUtil.KEYMNG_IEEE8021X);
        // Every EAP field is set from its argument as given, with no null or empty checks here.
        // The method returns 0 whatever the setters do.
        WifiUtil.Security_SetEAPMethod(conf, L1, L2);
        WifiUtil.Security_SetCaCertificateAlias(conf, CA);
        WifiUtil.Security_SetClientCertificateAlias(conf, Client);
        WifiUtil.Security_SetIdentity(conf, Id);
        WifiUtil.Security_SetAnonymousIdentity(conf, AnyId);
        WifiUtil.Security_SetEAPPassword(conf, pwd);

        return 0;
    }

    public int WifiUtil_SetIpInfoConf(WifiConfiguration conf, int type,
            String ip, String netmask, String gateway, String dns) {
        // The IP type is stored even when it is not static; only static goes on to set address,
        // gateway and DNS. All three setters run even if an earlier one fails. The result is -1 if any of
        // them returned nonzero.
        WifiUtil.IpInfo_SetIpType(conf, type);
        if (type != WifiUtil.IPASSIGMENT_STATIC) {
            return 0;
        }
        int res1 = WifiUtil.IpInfo_SetIpAddress(conf, ip, netmask);
        int res2 = WifiUtil.IpInfo_SetGateWay(conf, gateway);
        int res3 = WifiUtil.IpInfo_SetDns(conf, dns);

        if (res1 == 0 && res2 == 0 && res3 == 0) {
            return 0;
        }
        return -1;
    }

    public int WifiUtil_SetProxyConf(WifiConfiguration conf, int type,
            String host, String port, String excl) {
        // Same pattern as the IP settings: the type is always stored, and only a static proxy sets host,
        // port and exclusion list.
        WifiUtil.Proxy_SetType(conf, type);
        if (type != WifiUtil.PROXYTYPE_STATIC) {
            return 0;
        }
        return WifiUtil.Proxy_SetParam(conf, host, port, excl);
    }

    /**
     * Forget, DisConnect, ResConnect and UpdateNetwork are thin delegations to WifiUtil that
     * return its code.
     */
    public int WifiUtil_Forget(AccessPoint point) {
        DebugUtil.v(LTAG, "WifiUtil_Forget");
        return wifihp.WifiUtil_Forget(point);
    }
    public int WifiUtil_DisConnect(AccessPoint point) {
        return wifihp.WifiUtil_DisConnect(point);
    }
    public int WifiUtil_ResConnect(AccessPoint point) {
        return wifihp.WifiUtil_ResConnect(point);
    }
    public int WifiUtil_UpdateNetwork(WifiConfiguration config){
        return wifihp.WifiUtil_UpdateNetwork(config);
    }
    /**
     * One field per receiver kind. A non-null field means this instance registered that receiver.
     * Unregistering sets the field back to null, so a repeated unregister call skips it instead of
     * throwing IllegalArgumentException.
     */
    private WifiReceiver mWifiReceiver = null;
    private NetReceiver mEthReceiver = null;
    private EthDhcpReceiver mEthDhcpReceiver = null;
    private EthManualReceiver mEthManualReceiver = null;
    private EthPppoeReceiver mEthPppoeReceiver = null;
    private EthIpoeReceiver mEthIpoeReceiver = null;

    /**
     * Releases only the Wi-Fi receiver and the general NetReceiver; the four Ethernet mode
     * receivers need NetUtil_UnNetRegReceiver. The Context must be the one used to register them.
     */
    public void NetUtil_UnRegReceiver(Context activity) {
        if (mWifiReceiver != null) {
            activity.unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }
        if(mEthReceiver != null) {
            activity.unregisterReceiver(mEthReceiver);
            mEthReceiver = null;
        }
    }
    /**
     * Releases only the receiver that matches type. Apart from NetUtil_UnRegReceiver, the general
     * NetReceiver is released only by ALL_FILTER. Unknown types just log.
     */
    public void NetUtil_UnNetRegReceiver(Context activity, int type) {
        // ALL_FILTER unregisters all six receivers.
        if(ALL_FILTER == type){
            Log.d(LTAG, "NetUtil_UnNetRegReceiver ALL_FILTER");
            if (mWifiReceiver != null) {
                activity.unregisterReceiver(mWifiReceiver);
                mWifiReceiver = null;
            }
            if(mEthReceiver != null) {
                activity.unregisterReceiver(mEthReceiver);
                mEthReceiver = null;
            }
            if(mEthDhcpReceiver != null) {
                activity.unregisterReceiver(mEthDhcpReceiver);
                mEthDhcpReceiver = null;
            }
            if(mEthManualReceiver != null) {
                activity.unregisterReceiver(mEthManualReceiver);
                mEthManualReceiver = null;
            }
            if(mEthPppoeReceiver != null) {
                activity.unregisterReceiver(mEthPppoeReceiver);
                mEthPppoeReceiver = null;
            }
            if(mEthIpoeReceiver != null) {
                activity.unregisterReceiver(mEthIpoeReceiver);
                mEthIpoeReceiver = null;
            }
        }else if(WIFI_FILTER == type){
         if (mWifiReceiver != null) {
                activity.unregisterReceiver(mWifiReceiver);
                mWifiReceiver = null;
            }
        }else if(ETH_MODE_DHCP_FILTER == type){
            Log.d(LTAG, "NetUtil_UnNetRegReceiver ETH_MODE_DHCP_FILTER");
            if(mEthDhcpReceiver != null) {
                activity.unregisterReceiver(mEthDhcpReceiver);
                mEthDhcpReceiver = null;
            }
        }else if(ETH_MODE_MANUAL_FILTER == type){
            Log.d(LTAG, "NetUtil_UnNetRegReceiver ETH_MODE_MANUAL_FILTER");
            if(mEthManualReceiver != null) {
                activity.unregisterReceiver(mEthManualReceiver);
                mEthManualReceiver = null;
            }
        }else if(ETH_MODE_PPPOE_FILTER == type){
            Log.d(LTAG, "NetUtil_UnNetRegReceiver ETH_MODE_PPPOE_FILTER");
            if(mEthPppoeReceiver != null) {
                activity.unregisterReceiver(mEthPppoeReceiver);
                mEthPppoeReceiver = null;
            }
        }else if(ETH_MODE_IPOE_FILTER == type){
            Log.d(LTAG, "NetUtil_UnNetRegReceiver ETH_MODE_IPOE_FILTER");
            if(mEthIpoeReceiver != null) {
                activity.unregisterReceiver(mEthIpoeReceiver);
                mEthIpoeReceiver = null;
            }
        }else if(WIFI_FILTER == type){
                Log.d(LTAG, "NetUtil_UnNetRegReceiver WIFI_FILTER");
                if (mWifiReceiver != null) {
                    activity.unregisterReceiver(mWifiReceiver);
                    mWifiReceiver = null;
                }
        }else{
            Log.d(LTAG, "NetUtil_UnNetRegReceiver illegal type");
        }
    }
    /**
     * Returns 1 for a null context, otherwise 0, even for an unknown type. Types 1 and 2 register
     * the Wi-Fi receiver and the general NetReceiver, and codes 20 to 24 select one receiver from
     * the chain below. Each branch builds a fresh IntentFilter, lets the matching helper add its
     * actions, then registers a new receiver object stored in the field.
     */
    public int NetUtil_RegReceiver(Context activity, int type) {
        if (null == activity) {
            return 1;
        }
        if(1 ==type){
            IntentFilter wififilter = new IntentFilter();
                    wifihp.WifiUtil_Setfilter(wififilter);
                this.mWifiReceiver = new WifiReceiver();
                    activity.registerReceiver(this.mWifiReceiver, wififilter);
        }
        if(2 == type){
            Log.d(LTAG, "NetUtil_RegReceiver conf:" + type);
            IntentFilter ethfilter = new IntentFilter();
            ethhp.EthUtil_Setfilter(ethfilter);
            mEthReceiver = new NetReceiver();
            activity.registerReceiver(mEthReceiver, ethfilter);
        }
        if(ETH_MODE_DHCP_FILTER == type){
            Log.d(LTAG, "NetUtil_RegReceiver ETH_MODE_DHCP_FILTER");
            IntentFilter ethDhcpfilter = new IntentFilter();
            ethhp.EthDhcpUtil_Setfilter(ethDhcpfilter);
            this.mEthDhcpReceiver = new EthDhcpReceiver();
            activity.registerReceiver(this.mEthDhcpReceiver, ethDhcpfilter);
        }else if(ETH_MODE_MANUAL_FILTER == type){
            Log.d(LTAG, "NetUtil_RegReceiver ETH_MODE_MANUAL_FILTER");
            IntentFilter ethManualfilter = new IntentFilter();
            ethhp.EthManualUtil_Setfilter(ethManualfilter);
            this.mEthManualReceiver = new EthManualReceiver();
            activity.registerReceiver(this.mEthManualReceiver, ethManualfilter);
        }else if(ETH_MODE_PPPOE_FILTER == type){
            Log.d(LTAG, "NetUtil_RegReceiver ETH_MODE_PPPOE_FILTER");
            IntentFilter ethPppoefilter = new IntentFilter();
            ethhp.EthPPPoeUtil_Setfilter(ethPppoefilter);
            this.mEthPppoeReceiver = new EthPppoeReceiver();
            activity.registerReceiver(this.mEthPppoeReceiver, ethPppoefilter);
        }else if(ETH_MODE_IPOE_FILTER == type){
            Log.d(LTAG, "NetUtil_RegReceiver ETH_MODE_IPOE_FILTER");
            IntentFilter ethIpoefilter = new IntentFilter();
            ethhp.EthIpoeUtil_Setfilter(ethIpoefilter);
            this.mEthIpoeReceiver = new EthIpoeReceiver();
            activity.registerReceiver(this.mEthIpoeReceiver, ethIpoefilter);
        }else if(WIFI_FILTER == type){
            // Registers the Wi-Fi receiver exactly as type 1 does, so either code can be used.
            Log.d(LTAG, "NetUtil_RegReceiver WIFI_FILTER");
            IntentFilter wififilter = new IntentFilter();
                    wifihp.WifiUtil_Setfilter(wififilter);
                this.mWifiReceiver = new WifiReceiver();
                    activity.registerReceiver(this.mWifiReceiver, wififilter);
        }else{
            Log.d(LTAG, "NetUtil_RegReceiver illegal type");
        }
        return 0;
    }
    /**
     * Hands each broadcast to WifiUtil together with NetFace, on which the view was registered;
     * broadcasts are dropped while no view is set.
     */
    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LTAG, "wifiReceiver onReceive action:" + intent.getAction());

            if (null != netview) {
                wifihp.WifiUtil_OnReceiveCBfun(context, intent, NetFace);
            }

        }
    }
    /**
     * The four Ethernet mode receivers share one shape. Without a view the broadcast is ignored;
     * otherwise it goes, with the PlatformView, to that mode's EthUtil callback.
     */
    private class EthDhcpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (null != netview) {
                ethhp.EthDhcpUtil_OnReceiveCBfun(context, intent, platformView);
            }
        }
    }
    private class EthManualReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (null != netview) {
                ethhp.EthManualUtil_OnReceiveCBfun(context, intent, platformView);
            }
        }
    }

    private class EthPppoeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (null != netview) {
                ethhp.EthPPPoeUtil_OnReceiveCBfun(context, intent, platformView);
            }
        }
    }

    private class EthIpoeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (null != netview) {
                ethhp.EthIPoeUtil_OnReceiveCBfun(context, intent, platformView);
            }
        }
    }
    
    /**
     * Registered for type 2 with EthUtil's filter, yet it forwards every intent to both the
     * WifiUtil and the EthUtil callbacks, in that order.
     */
    class NetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LTAG, "NetReceiver onReceive action:" + intent.getAction());

            if (null != netview) {
                wifihp.WifiUtil_OnReceiveCBfun(context, intent, NetFace);
            }

            if (null != netview) {
                ethhp.EthUtil_OnReceiveCBfun(context, intent, platformView);
            }
        }
    }
    /**
     * Uses the per-type ConnectivityManager lookup. A null NetworkInfo, as on a device without a
     * Wi-Fi network type, counts as not connected.
     */
    public static boolean WifiUtil_IsConnected(Context context) {
        DebugUtil.v(LTAG, "WifiUtil_IsConnected");
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Checks isAvailable rather than isConnected, so this can be true while no Wi-Fi network is
     * joined.
     */
    public static boolean WifiUtil_IsAvailable(Context context) {
        DebugUtil.v(LTAG, "WifiUtil_IsAvailable");
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the hotspot's on flag as 1 or 0, plus its stored SSID, pre-shared key and security
     * index, to the view. The configuration is read even when the hotspot is off. Returns 1 when
     * no view is set, otherwise 0.
     */
    public int WifiApUtil_BaseInfo(){

        if(netview == null)
            return 1;
        boolean on = wifihp.WifiAPUtil_GetEnableState();
        int enable = 0;
        int secindex = 0;
        String ssid = null;
        String pwd = null;

        if(on){
            enable = 1;
        }

        WifiConfiguration conf = wifihp.WifiAPUtil_GetConfig();
        ssid = conf.SSID;
        pwd = conf.preSharedKey;
        secindex = WifiUtil.getSecurityTypeIndex(conf);

        netview.UpdateWifiApInfo(enable,ssid,pwd,secindex);
        return 0;
    }

    public boolean WifiAPUtil_GetEnableState() {
        DebugUtil.v(LTAG, "WifiAPUtil_GetEnableState");
        return wifihp.WifiAPUtil_GetEnableState();
    }
    /**
     * Builds a hotspot configuration from the three values through WifiUtil.getConfig and saves
     * it; it does not switch the hotspot on.
     */
    public int WifiAPUtil_Save(String ssid, String pwd, int security) {
        DebugUtil.v(LTAG, "WifiAPUtil_Save");
        WifiConfiguration mApConfig = WifiUtil.getConfig(ssid, pwd, security);
        return wifihp.WifiAPUtil_SaveConfig(mApConfig);
    }
    /**
     * Mirrors the Wi-Fi check in NetUtil_EnableState. Turning the hotspot on while Wi-Fi is
     * enabled is refused with UpdateShutNet(NET_STATE_ETH) and NET_STATE_ERROR, which requires a
     * view. Otherwise the state is stored through WifiAPUtil_SetEnableState before WifiAPUtil_Open
     * acts. Returns 0 whatever those calls report.
     */
    public int WifiAPUtil_SetEnable(boolean state) {

        if(state){
             if(wifihp.WifiUtil_GetEnableState()){
                Log.i(LTAG, "请先关闭wifi");
                netview.UpdateShutNet(NET_STATE_ETH);
            return NetUtil.NET_STATE_ERROR;
             }
        }
        wifihp.WifiAPUtil_SetEnableState(state);
        wifihp.WifiAPUtil_Open(state);

        return 0;
    }

    public int EthUtil_GetEthMode() {
        return ethhp.EthUtil_GetEthMode();
    }

    /**
     * Reports the current Ethernet mode to the view, whether it is connected and, only when
     * connected, its addresses. PPPoE counts as connected only when its status equals
     * PPPOE_STATE_CONNECT; the other modes use EthUtil_IsConnected. Without a view the checks
     * still run but nothing is reported.
     */
    public void getEthConnectMode() {
        int mode = ethhp.EthUtil_GetEthMode();
        Log.i(LTAG, "eth mode:" + mode);
        boolean connect = false;
        if (mode == ETH_MODE_DHCP) {
            connect = EthUtil_IsConnected(con);
            if (null != netview)
                netview.Event_EthConnectMode(mode, connect, connect ? getNetInfo(mode) : null);
        } else if (mode == ETH_MODE_MANUAL) {
            connect = EthUtil_IsConnected(con);
            if (null != netview)
                netview.Event_EthConnectMode(mode, connect, connect ? getNetInfo(mode) : null);
        } else if (mode == ETH_MODE_PPPOE) {
            int state = ethhp.EthPPPoeUtil_GetStatus();
            connect = state == PPPOE_STATE_CONNECT;
            if (null != netview)
                netview.Event_EthConnectMode(mode, connect, connect ? getNetInfo(mode) : null);
        } else if (mode == ETH_MODE_IPOE) {
            connect = EthUtil_IsConnected(con);
            if (null != netview) {
                netview.Event_EthConnectMode(mode, connect, connect ? getNetInfo(mode) : null);
            }
        } else {
            // An unknown mode is reported to the view as DHCP, with the DHCP addresses.
            Log.i(LTAG, "default network dhcp");
            connect = EthUtil_IsConnected(con);
            if (null != netview)
                netview.Event_EthConnectMode(ETH_MODE_DHCP, connect, connect ? getNetInfo(ETH_MODE_DHCP) : null);
        }
    }

    /**
     * DHCP and IPoE convert the integer fields of EthUtil's DhcpInfo through Int2Ip, while manual
     * and PPPoE use the strings EthUtil returns as they are. If DhcpInfo is null or the mode is
     * unknown, the NetInfo carries the four initial values set above.
     */
    private NetInfo getNetInfo(int mode) {
        String ipaddr = "192.168.0.1";
        String gateway = "192.168.0.1";
        String dns = "192.168.0.1";
        String netmask = "255.255.255.0";
        NetInfo netInfo = new NetInfo();
        switch (mode) {
            case ETH_MODE_DHCP:
                DhcpInfo info = ethhp.EthUtil_GetDhcpInfo();
                if (info != null) {
                    ipaddr = Int2Ip(info.ipAddress);
                    gateway = Int2Ip(info.gateway);
                    dns = Int2Ip(info.dns1);
                    netmask = Int2Ip(info.netmask);
                }
                break;
            case ETH_MODE_MANUAL:
                ipaddr = ethhp.getIpAddress();
                gateway = ethhp.getRouteAddr();
                dns = ethhp.getDnsAddr();
                netmask = ethhp.getNetMask();
                break;
            case ETH_MODE_PPPOE:
                ipaddr = ethhp.EthPPPoeUtil_GetIPAddr();
                gateway = ethhp.EthPPPoeUtil_GetRoute();
                dns = ethhp.EthPPPoeUtil_GetDns1();
                netmask = ethhp.EthPPPoeUtil_GetMask();
                break;
            case ETH_MODE_IPOE:
                DhcpInfo ipoeInfo = ethhp.EthUtil_GetDhcpInfo();
                if (ipoeInfo != null) {
                    ipaddr = Int2Ip(ipoeInfo.ipAddress);
                    gateway = Int2Ip(ipoeInfo.gateway);
                    dns = Int2Ip(ipoeInfo.dns1);
                    netmask = Int2Ip(ipoeInfo.netmask);
                }
                break;
            default:
                break;
        }
        netInfo.setDns(dns);
        netInfo.setIpaddr(ipaddr);
        netInfo.setGateway(gateway);
        netInfo.setNetmask(netmask);
        return netInfo;
    }


    public boolean EthUtil_GetEnableState() {
        return ethhp.EthUtil_GetEnableState();
    }

    /**
     * Gated on platformView, not netview. It returns 1 only when no PlatformView is set; otherwise
     * EthUtil reports the IP data to that view itself.
     */
    public int EthUtil_IpInfo() {
        if (null == platformView) {
            return 1;
        }
        ethhp.EthUtil_IpInfo(platformView);
        return 0;
    }

    /**
     * Sends the Ethernet device name and MAC address to the view; returns 1 when no view is set.
     */
    public int EthUtil_BaseInfo() {
        String dname = null;
        String dmac = null;
        if (null == netview) {
            return 1;
        }
        dname = ethhp.EthUtil_GetDeviceName();
        dmac = ethhp.EthUtil_GetMacAddr();

        netview.UpdateBaseInfo(dname, dmac);
        return 0;
    }

    /**
     * The view gets one of three results. It gets -1 with nulls when Ethernet has no proxy, and 0
     * with nulls when a proxy exists but is off. It gets 1 with host, port and exclusion list,
     * each read by key, when the proxy is on.
     */
    public int EthUtil_ProxyInfo(){

        boolean proxy;
        int pon = 0;
        String host = null;
        String port = null;
        String ext = null;
        if (null == netview) {
            return 1;
        }
        proxy = ethhp.EthUtil_HasProxy();
        if(!proxy){
            netview.UpdateProxyInfo(-1, null, null, null);
            return 0;
        }
        boolean proxyon = ethhp.EthUtil_GetProxyOn();
        if(proxyon){
          pon = 1;
          host = ethhp.EthUtil_GetProxyParam("PROXY_HOST");
          port = ethhp.EthUtil_GetProxyParam("PROXY_PORT");
          ext = ethhp.EthUtil_GetProxyParam("PROXY_EXCLUSION");
        }
        netview.UpdateProxyInfo(pon, host, port, ext);
        return 0;
    }
   public boolean EthUtil_IsConfiged() {
        return ethhp.EthUtil_IsConfiged();
    }
    public boolean EthUtil_IsConnected(Context con) {
        return ethhp.EthUtil_IsConnected(con);
    }
    public boolean EthUtil_IsEthDeviceAdded() {
        return ethhp.EthUtil_IsEthDeviceAdded();
    }
    /**
     * Arguments pass straight through in the same order (mode, ip, mask, dns, gateway), so callers
     * must supply dns before gateway.
     */
    public int EthUtil_IpSetInfo(int mode, String ip,
            String mask, String dns, String gateway) {
        return ethhp.EthUtil_SetEthMode(mode, ip, mask, dns, gateway);
    }
    public int EthUtil_ProxySetOn(boolean on) {
        return ethhp.EthUtil_SetProxyOn(on);
    }

    public int EthUtil_ProxySetParam(String host, String port, String ext) {
        return ethhp.EthUtil_SetProxyParam(host, port, ext);
    }
    /**
     * When PPPoE is not enabled, the view gets -1 and no user or password. Otherwise the current
     * status, user and password are read and sent. Returns 1 only when no view is set.
     */
    public int EthUtil_PPPoeInfo(){

        int pppoestate ;
        String user ;
        String pwd ;
        boolean enable;
        if(null == netview)
            return 1;
        enable = ethhp.EthPPPoeUtil_GetEnableState();
        if(!enable){
            //if pppoe is not checked , show null info ;
            netview.UpdatePPPoeInfo(-1, null, null);
            return 0;
        }
        pppoestate = ethhp.EthPPPoeUtil_GetStatus();
        user = ethhp.EthPPPoeUtil_GetUser();
        pwd = ethhp.EthPPPoeUtil_GetPW();

        netview.UpdatePPPoeInfo(pppoestate, user, pwd);
        return 0;
    }


    /**
     * Addresses are read whenever PPPoE is enabled and its status is anything but
     * PPPOE_STATE_UNKNOWN. A status such as PPPOE_STATE_CONNECTING (3) or PPPOE_STATE_FAILED (5)
     * therefore still sends whatever EthUtil returns, and every other case sends four nulls. The
     * status is read even when PPPoE is disabled.
     */
    public int EthUtil_PPPoeIpInfo(){
        String ip = null;
        String gateway = null;
        String dns = null;
        String mask = null;
        boolean enable;
        if(null == netview)
            return 1;
        enable = ethhp.EthPPPoeUtil_GetEnableState();
        int on = ethhp.EthPPPoeUtil_GetStatus();
        if(enable && PPPOE_STATE_UNKNOWN != on){
            ip = ethhp.EthPPPoeUtil_GetIPAddr();
            gateway = ethhp.EthPPPoeUtil_GetRoute();
            dns = ethhp.EthPPPoeUtil_GetDns1();
            mask = ethhp.EthPPPoeUtil_GetMask();
            netview.UpdatePPPoeIpInfo(ip, gateway, dns, mask);
            return 0;
        }
        netview.UpdatePPPoeIpInfo(null, null, null, null);
        return 0;
    }

    public boolean EthPPPoeUtil_IsSupportPPPoe()
    {
        return ethhp.EthPPPoeUtil_IsSupportPPPoe();
    }
    
    public int EthPPPoeUtil_Enable(String user, String pwd){
        return ethhp.EthPPPoeUtil_Enable(user,pwd);
    }

    public int EthPPPoeUtil_DisEnable(){
        return ethhp.EthPPPoeUtil_DisEnable();
    }

    /**
     * Stores the flag first, then either enables with a null user and password or disables. Both
     * results are ignored and 0 is returned.
     */
    public int EthPPPoeUtil_SetEnableState(boolean state){
        ethhp.EthPPPoeUtil_SetEnableState(state);
        if (state){ // 打开pppoe
            ethhp.EthPPPoeUtil_Enable(null, null);
        }else{ // 关闭pppoe
            ethhp.EthPPPoeUtil_DisEnable();
        }
        return 0;
    }

    public void EthIPoeUtil_Enable(String username, String password, String vendorid, boolean enable) {
        ethhp.EthIPoeUtil_Enable(username, password, vendorid, enable);
    }

    /**
     * Reports only in IPoE mode; in any other mode it logs and returns 0 without touching the
     * view. A null DhcpInfo still sends a NetInfo with all four fields null, unlike getNetInfo,
     * which keeps its initial values.
     */
    public int EthUtil_IPoeIpInfo() {
        String ip = null;
        String gateway = null;
        String dns = null;
        String mask = null;
        if (null == netview) {
            return 1;
        }
        int mode = ethhp.EthUtil_GetEthMode();
        if (mode != ETH_MODE_IPOE) {
            Log.e(LTAG, "EthUtil_IPoeIpInfo mode is not ETH_MODE_IPOE is:" + mode);
            return 0;
        }
        DhcpInfo ipoeInfo = ethhp.EthUtil_GetDhcpInfo();
        if (ipoeInfo != null) {
            ip = Int2Ip(ipoeInfo.ipAddress);
            gateway = Int2Ip(ipoeInfo.gateway);
            dns = Int2Ip(ipoeInfo.dns1);
            mask = Int2Ip(ipoeInfo.netmask);
        }

        NetInfo netInfo = new NetInfo();
        netInfo.setDns(dns);
        netInfo.setGateway(gateway);
        netInfo.setIpaddr(ip);
        netInfo.setNetmask(mask);

        netview.UpdateIPoeIpInfo(netInfo);
        return 0;
    }

    /**
     * Takes the lowest byte as the first octet. For example, 0x0100A8C0 gives 192.168.0.1. A
     * negative int widened to long still converts correctly because each shift is masked to one
     * byte, so -1 gives 255.255.255.255.
     */
    public static String Int2Ip(long ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }
}

/*
 * A singleton over the box's Ethernet. On/off, IP mode, manual addresses, proxy and PPPoE/IPoE
 * credentials are kept in Settings.Secure. Live values such as the DHCP lease and PPPoE status and
 * addresses are read from system properties. Some writes do more than store: saveEthMode also
 * marks the port configured, applyProxy mirrors the proxy into Settings.Global, and PPPoE starts
 * and stops through ctl.start and ctl.stop. Each *_Setfilter adds the actions a receiver must
 * hear, and the matching *_OnReceiveCBfun turns those intents into PlatformView events.
 */
package com.platform.curr;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dorvavik.netutil.NetUtil;
import com.dorvavik.sysutil.DebugUtil;
import com.platform.PlatformView;

import java.io.File;
import java.net.Inet4Address;
import java.net.NetworkInterface;

/**
 * The box's Ethernet as the ethernet service, DHCP client and PPPoE dialer share it: settings in
 * Settings.Secure, leases and dialer state in system properties, events as broadcasts.
 */
public class EthUtil {
    static final String LTAG = "EthUtil";

    private static final String ETH_NAME = "eth0";
    private static final String ETH_STATE_CHANGED_ACTION = "android.net.ethernet.ETH_STATE_CHANGED";
    private static final String PPPOE_STATE_CHANGED_ACTION = "android.net.pppoe.PPPOE_STATE_CHANGED";

    /**
     * Set once by the constructor. cr() and every settings method depend on it, so getInstance
     * must first be called with a non-null context.
     */
    private static Context con = null;
    private static EthUtil signal_handler = null;

    private EthUtil(Context cont) {
        DebugUtil.v(LTAG, "EthUtil");
        con = cont;
    }

    public static synchronized EthUtil getInstance(Context con) {
        DebugUtil.v(LTAG, "getInstance");
        if (null == con) {
            return null;
        }
        if (signal_handler == null) {
            signal_handler = new EthUtil(con);
        }
        return signal_handler;
    }

    private static ContentResolver cr() {
        return con.getContentResolver();
    }

    private static String getSetting(String name) {
        return Settings.Secure.getString(cr(), name);
    }

    private static void putSetting(String name, String value) {
        Settings.Secure.putString(cr(), name, value);
    }

    /* ------------- 以太网开关与状态 ------------- */

    public boolean EthUtil_GetEnableState() {
        // A missing entry counts as on.
        return Settings.Secure.getInt(cr(), "eth_on", 1) == 1;
    }

    /**
     * The second argument is ignored.
     */
    public int EthUtil_Open(boolean enable, int unused) {
        Settings.Secure.putInt(cr(), "eth_on", enable ? 1 : 0);
        return 0;
    }

    public boolean EthUtil_IsConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo eth = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        // Also false when the device has no Ethernet network info at all.
        return eth != null && eth.isConnected();
    }

    public boolean EthUtil_IsConfiged() {
        // saveEthMode sets this to 1, so any successful mode change makes it true; a missing entry
        // means unconfigured.
        return Settings.Secure.getInt(cr(), "eth_conf", 0) == 1;
    }

    public boolean EthUtil_IsEthDeviceAdded() {
        try {
            // Any exception from the lookup counts as no device.
            return NetworkInterface.getByName(ETH_NAME) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public String EthUtil_GetDeviceName() {
        return ETH_NAME;
    }

    /**
     * Static so that PlatfUtil reads the same MAC; null when eth0 or its address is missing.
     */
    public static String EthUtil_GetMacAddr() {
        try {
            NetworkInterface eth = NetworkInterface.getByName(ETH_NAME);
            byte[] mac = (eth == null) ? null : eth.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte is masked to 0-255 and printed as two lowercase hex digits, with
                // colons only between bytes. A byte of -1 therefore becomes "ff", not a negative
                // number.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(LTAG, "EthUtil_GetMacAddr:" + e);
            return null;
        }
    }

    /* ------------- IP 模式 ------------- */

    public int EthUtil_GetEthMode() {
        // A missing entry means DHCP.
        return Settings.Secure.getInt(cr(), "eth_mode", NetUtil.ETH_MODE_DHCP);
    }

    private void saveEthMode(int mode) {
        Settings.Secure.putInt(cr(), "eth_mode", mode);
        Settings.Secure.putInt(cr(), "eth_conf", 1);
    }

    /**
     * Addresses are saved only for the manual mode. Returns 1 for an unknown mode.
     */
    public int EthUtil_SetEthMode(int mode, String ip, String mask, String dns, String gateway) {
        DebugUtil.v(LTAG, "EthUtil_SetEthMode");
        // Any value between the DHCP and IPoE constants, inclusive, is accepted.
        if (mode < NetUtil.ETH_MODE_DHCP || mode > NetUtil.ETH_MODE_IPOE) {
            return 1;
        }
        // Other modes leave the last manual addresses in Settings, so getIpAddress and the other
        // getters still return them after a switch to DHCP.
        if (mode == NetUtil.ETH_MODE_MANUAL) {
            putSetting("eth_ip", ip);
            putSetting("eth_mask", mask);
            putSetting("eth_dns", dns);
            putSetting("eth_route", gateway);
        }
        // The mode is written after the addresses, and it also sets eth_conf to 1.
        saveEthMode(mode);
        return 0;
    }

    public String getIpAddress() {
        return getSetting("eth_ip");
    }

    public String getRouteAddr() {
        return getSetting("eth_route");
    }

    public String getDnsAddr() {
        return getSetting("eth_dns");
    }

    public String getNetMask() {
        return getSetting("eth_mask");
    }

    /**
     * An address that does not parse gives 0, the same as 0.0.0.0. That includes null and IPv6
     * literals, which fail the cast.
     */
    private static int ip2Int(String addr) {
        try {
            return NetworkUtils.inetAddressToInt(
                    (Inet4Address) NetworkUtils.numericToInetAddress(addr));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The DHCP lease of eth0, null without one.
     */
    public DhcpInfo EthUtil_GetDhcpInfo() {
        // An empty or missing ipaddress property means there is no lease, and the other three
        // properties are then not read.
        String ip = SystemProperties.get("dhcp.eth0.ipaddress");
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        DhcpInfo info = new DhcpInfo();
        info.ipAddress = ip2Int(ip);
        info.gateway = ip2Int(SystemProperties.get("dhcp.eth0.gateway"));
        info.dns1 = ip2Int(SystemProperties.get("dhcp.eth0.dns1"));
        // A missing gateway, dns or mask becomes 0 while the lease still counts.
        info.netmask = ip2Int(SystemProperties.get("dhcp.eth0.mask"));
        return info;
    }

    public void EthUtil_IpInfo(PlatformView view) {
        int mode = EthUtil_GetEthMode();
        // Manual mode reports the stored settings and any other mode reports the live DHCP lease.
        // With no lease, four nulls are reported. Either way the view gets exactly one call.
        if (mode == NetUtil.ETH_MODE_MANUAL) {
            view.UpdateIpInfo(mode, getIpAddress(), getRouteAddr(), getDnsAddr(), getNetMask());
            return;
        }
        DhcpInfo info = EthUtil_GetDhcpInfo();
        if (info == null) {
            view.UpdateIpInfo(mode, null, null, null, null);
            return;
        }
        view.UpdateIpInfo(mode, NetUtil.Int2Ip(info.ipAddress), NetUtil.Int2Ip(info.gateway),
                NetUtil.Int2Ip(info.dns1), NetUtil.Int2Ip(info.netmask));
    }

    /* ------------- 代理 ------------- */

    public boolean EthUtil_HasProxy() {
        // Looks only at the stored host, whatever eth_proxy_on says.
        return !TextUtils.isEmpty(getSetting("PROXY_HOST"));
    }

    public boolean EthUtil_GetProxyOn() {
        return Settings.Secure.getInt(cr(), "eth_proxy_on", 0) == 1;
    }

    public String EthUtil_GetProxyParam(String name) {
        return getSetting(name);
    }

    /**
     * While the proxy is on, the saved one is the global proxy; off clears it.
     */
    private void applyProxy() {
        boolean on = EthUtil_GetProxyOn();
        // Off writes null to all three global entries. That clears the proxy while its values stay
        // in Settings.Secure for the next switch on.
        Settings.Global.putString(cr(), "global_http_proxy_host", on ? getSetting("PROXY_HOST") : null);
        Settings.Global.putString(cr(), "global_http_proxy_port", on ? getSetting("PROXY_PORT") : null);
        Settings.Global.putString(cr(), "global_http_proxy_exclusion_list",
                on ? getSetting("PROXY_EXCLUSION") : null);
    }

    /**
     * The values are stored as given, with no validation here. They take effect at once only if
     * eth_proxy_on is already 1; otherwise they wait for EthUtil_SetProxyOn(true).
     */
    public int EthUtil_SetProxyParam(String host, String port, String excl) {
        putSetting("PROXY_HOST", host);
        putSetting("PROXY_PORT", port);
        putSetting("PROXY_EXCLUSION", excl);
        applyProxy();
        return 0;
    }

    public int EthUtil_SetProxyOn(boolean on) {
        Settings.Secure.putInt(cr(), "eth_proxy_on", on ? 1 : 0);
        applyProxy();
        return 0;
    }

    /* ------------- PPPoE ------------- */

    public boolean EthPPPoeUtil_IsSupportPPPoe() {
        // Support is judged only by whether the pppd binary is present.
        return new File("/system/bin/pppd").exists();
    }

    public boolean EthPPPoeUtil_GetEnableState() {
        return Settings.Secure.getInt(cr(), "pppoe_on", 0) == 1;
    }

    public void EthPPPoeUtil_SetEnableState(boolean state) {
        Settings.Secure.putInt(cr(), "pppoe_on", state ? 1 : 0);
    }

    /**
     * A null user keeps the saved credentials. Returns 1 when no user is saved.
     */
    public int EthPPPoeUtil_Enable(String user, String pwd) {
        DebugUtil.v(LTAG, "EthPPPoeUtil_Enable");
        // The password is saved along with the user, even when it is null.
        if (user != null) {
            putSetting("pppoe_user", user);
            putSetting("pppoe_pwd", pwd);
        }
        // The check reads the stored value after the save, so an empty user passed in also fails
        // and returns 1 without changing the mode.
        if (TextUtils.isEmpty(EthPPPoeUtil_GetUser())) {
            Log.e(LTAG, "pppoe user is empty");
            return 1;
        }
        saveEthMode(NetUtil.ETH_MODE_PPPOE);
        // init is asked to start the pppoe service. Returning 0 only means the request was made;
        // progress comes later through net.pppoe.status and PPPOE_STATE_CHANGED broadcasts.
        SystemProperties.set("ctl.start", "pppoe");
        return 0;
    }

    public int EthPPPoeUtil_DisEnable() {
        DebugUtil.v(LTAG, "EthPPPoeUtil_DisEnable");
        // Stops the service only; the saved mode stays PPPoE.
        SystemProperties.set("ctl.stop", "pppoe");
        return 0;
    }

    public int EthPPPoeUtil_GetStatus() {
        // An unknown, empty or missing status maps to PPPOE_STATE_UNKNOWN.
        String status = SystemProperties.get("net.pppoe.status");
        if ("connected".equals(status)) {
            return NetUtil.PPPOE_STATE_CONNECT;
        } else if ("disconnected".equals(status)) {
            return NetUtil.PPPOE_STATE_DISCONNECT;
        } else if ("connecting".equals(status)) {
            return NetUtil.PPPOE_STATE_CONNECTING;
        } else if ("authfailed".equals(status)) {
            return NetUtil.PPPOE_STATE_AUTHFAILED;
        } else if ("failed".equals(status)) {
            return NetUtil.PPPOE_STATE_FAILED;
        }
        return NetUtil.PPPOE_STATE_UNKNOWN;
    }

    public String EthPPPoeUtil_GetUser() {
        return getSetting("pppoe_user");
    }

    public String EthPPPoeUtil_GetPW() {
        return getSetting("pppoe_pwd");
    }

    public String EthPPPoeUtil_GetIPAddr() {
        // Live values of the ppp0 link; each is an empty string when its property is missing.
        return SystemProperties.get("net.ppp0.local-ip");
    }

    public String EthPPPoeUtil_GetRoute() {
        return SystemProperties.get("net.ppp0.remote-ip");
    }

    public String EthPPPoeUtil_GetDns1() {
        return SystemProperties.get("net.ppp0.dns1");
    }

    public String EthPPPoeUtil_GetMask() {
        return SystemProperties.get("net.ppp0.mask");
    }

    /* ------------- IPoE ------------- */

    public void EthIPoeUtil_Enable(String user, String pwd, String vendorid, boolean enable) {
        putSetting("ipoe_user", user);
        putSetting("ipoe_pwd", pwd);
        putSetting("ipoe_vendorid", vendorid);
        // The credentials are saved either way; disabling only sets the mode back to DHCP.
        saveEthMode(enable ? NetUtil.ETH_MODE_IPOE : NetUtil.ETH_MODE_DHCP);
    }

    /* ------------- 广播 ------------- */

    public void EthUtil_Setfilter(IntentFilter filter) {
        // The general filter also takes connectivity changes, but ethStateReport passes only
        // ETH_STATE_CHANGED to the view.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ETH_STATE_CHANGED_ACTION);
    }

    public void EthDhcpUtil_Setfilter(IntentFilter filter) {
        filter.addAction(ETH_STATE_CHANGED_ACTION);
    }

    public void EthManualUtil_Setfilter(IntentFilter filter) {
        filter.addAction(ETH_STATE_CHANGED_ACTION);
    }

    public void EthIpoeUtil_Setfilter(IntentFilter filter) {
        filter.addAction(ETH_STATE_CHANGED_ACTION);
    }

    public void EthPPPoeUtil_Setfilter(IntentFilter filter) {
        filter.addAction(PPPOE_STATE_CHANGED_ACTION);
    }

    /**
     * Passes an ETH_STATE_CHANGED event from first to last (inclusive) to the view.
     */
    private static void ethStateReport(Intent intent, PlatformView view, int first, int last) {
        Log.d(LTAG, "action:" + intent.getAction());
        // Intents with other actions, such as CONNECTIVITY_ACTION from the general filter, are
        // dropped here.
        if (null == view || !ETH_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing extra gives -1. Each handler passes its own range of NetUtil event constants
        // and forwards only states inside it, always with error_reason 0.
        int event = intent.getIntExtra("eth_state", -1);
        if (event >= first && event <= last) {
            view.Event_EthStateChange(event, 0);
        }
    }

    public void EthUtil_OnReceiveCBfun(Context context, Intent intent, PlatformView view) {
        ethStateReport(intent, view, NetUtil.PHY_LINK_UP, NetUtil.PHY_LINK_DOWN);
    }

    public void EthDhcpUtil_OnReceiveCBfun(Context context, Intent intent, PlatformView view) {
        ethStateReport(intent, view, NetUtil.DHCP_CONNECT_SUCCESSED, NetUtil.DHCP_DISCONNECT_FAILED);
    }

    public void EthManualUtil_OnReceiveCBfun(Context context, Intent intent, PlatformView view) {
        ethStateReport(intent, view, NetUtil.STATIC_CONNECT_SUCCESSED, NetUtil.STATIC_DISCONNECT_FAILED);
    }

    public void EthIPoeUtil_OnReceiveCBfun(Context context, Intent intent, PlatformView view) {
        // IPoE reuses the DHCP event range, but forwards events only while the saved mode is IPoE.
        if (EthUtil_GetEthMode() == NetUtil.ETH_MODE_IPOE) {
            ethStateReport(intent, view, NetUtil.DHCP_CONNECT_SUCCESSED, NetUtil.DHCP_DISCONNECT_FAILED);
        }
    }

    public void EthPPPoeUtil_OnReceiveCBfun(Context context, Intent intent, PlatformView view) {
        if (null == view || !PPPOE_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        // Unlike Ethernet events, PPPoE states pass through unfiltered with the error code from
        // the intent; missing extras give -1 and 0.
        view.Event_PPPoeStateChange(intent.getIntExtra("pppoe_state", -1),
                intent.getIntExtra("pppoe_errcode", 0));
    }
}

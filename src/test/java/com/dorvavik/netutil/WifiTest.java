/*
 * Robolectric tests for Wi-Fi and hotspot handling through NetUtil, WifiUtil and NetInterFace.
 * setUp stops the previous test's scan thread, clears the singletons and WifiUtil's static
 * handler, and waits until NetUtil.getInstance has a new scan handler. The scan test posts to that
 * handler and polls its queue. Fake state goes in through the shadow WifiManager and
 * ConnectivityManager, Settings and system properties. Broadcasts are sent and then drained from
 * the main looper. V logs every view callback as an array string in ev and keeps the last scan
 * list, so tests check return codes, events and their order.
 */
package com.dorvavik.netutil;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.net.wifi.WifiConfiguration.KeyMgmt.NONE;
import static android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.ProxyInfo;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.provider.Settings;

import com.platform.curr.EthUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    /**
     * r logs the callback name and its arguments and returns 0, so every override is a single
     * expression. An access point is logged by SSID only.
     */
    static class V extends NetView {
        List<String> ev = new ArrayList<>();
        List<AccessPoint> acps;
        int r(Object... a) { ev.add(Arrays.toString(a)); return 0; }
        @Override public int UpdateCurrNetType(int t, boolean c) { return r("type", t, c); }
        @Override public int UpdateShutNet(int s) { return r("shut", s); }
        @Override public int UpdateWifiApInfo(int e, String s, String p, int t) { return r("ap", e, s, p, t); }
        @Override public int UpdateAcpBaseInfo(String s, int l, int st, String m) { return r("base", s, l, st, m); }
        @Override public int UpdateAcpIpInfo(int t, String i, String m, String g, String d) { return r("ip", t, i, m, g, d); }
        @Override public int UpdateAcpProxyInfo(int e, String h, String p, String x) { return r("proxy", e, h, p, x); }
        @Override public int UpdateAcpSecurityType(int t, int a, int b) { return r("sec", t, a, b); }
        @Override public int UpdateAcpSecutityInfo(String a, String b, String c, String d) { return r("eap", a, b, c, d); }
        @Override public int Event_AcpConnectInfo(AccessPoint a, int e, int p) { return r("acp", a == null ? null : a.ssid, e, p); }
        @Override public int Event_WifiStateChange(int e, int p) { return r("wifi", e, p); }
        @Override public int Event_WifiApStateChange(int e, int p) { return r("apstate", e, p); }
        @Override public int Event_NetConnect(int t, int e) { return r("net", t, e); }
        @Override public int Event_WifiScanResult(List<AccessPoint> l) { acps = l; return r("scan"); }
    }

    Application ctx;
    NetUtil nu;
    V v = new V();
    WifiManager wifi;
    ShadowWifiManager wm;
    ShadowConnectivityManager cm;

    static Field f(Class<?> c, String n) throws Exception {
        Field f = c.getDeclaredField(n);
        f.setAccessible(true);
        return f;
    }

    /**
     * Reads WifiUtil's static scan handler by reflection. Its looper runs on a thread that
     * NetUtil.getInstance starts, which is why setUp can quit it.
     */
    static Handler scanner() throws Exception {
        return (Handler) f(WifiUtil.class, "wifihandler").get(null);
    }

    @Before
    public void setUp() throws Exception {
        if (scanner() != null) scanner().getLooper().quit(); // the last test's scan thread
        for (Class<?> c : new Class<?>[] {NetUtil.class, WifiUtil.class, NetInterFace.class, EthUtil.class}) {
            f(c, "signal_handler").set(null, null);
        }
        // The field is cleared so that the wait below sees the new instance's handler, not the old
        // one.
        f(WifiUtil.class, "wifihandler").set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm = shadowOf(wifi);
        cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        nu = NetUtil.getInstance(ctx);
        while (scanner() == null) Thread.sleep(5);
        nu.NetUtil_SetNetView(v);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(Intent i) {
        ctx.sendBroadcast(i);
        idle();
    }

    static Intent wifiState(int s) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, s);
    }

    /** Registers the Wi-Fi receiver; the box's first broadcast hands WifiUtil its event target. */
    void reg() {
        nu.NetUtil_RegReceiver(ctx, 1);
        send(wifiState(3));
    }

    /**
     * Builds a network config whose SSID is quoted, the form WifiConfiguration stores. km selects
     * the key management.
     */
    static WifiConfiguration conf(String ssid, int km) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = '"' + ssid + '"';
        c.allowedKeyManagement.set(km);
        return c;
    }

    /**
     * Builds a scan result with a fixed BSSID and a 2412 MHz frequency. caps is the capability
     * string: [WPA2-PSK] reads as security 2, [WEP] as 1 and [ESS] as 0 in the merge test.
     */
    static ScanResult sr(String ssid, String caps, int rssi) {
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", caps, rssi, 2412);
    }

    WifiInfo conn(String ssid, int id) {
        WifiInfo i = ShadowWifiInfo.newInstance();
        shadowOf(i).setSSID(ssid);
        shadowOf(i).setNetworkId(id);
        wm.setConnectionInfo(i);
        return i;
    }

    void dhcp() {
        DhcpInfo d = new DhcpInfo();
        d.ipAddress = 0x0A01A8C0;
        d.netmask = 0x00FFFFFF;
        d.gateway = 0x0101A8C0;
        d.dns1 = 0x08080808;
        wm.setDhcpInfo(d);
    }

    @Test
    public void switchAndNetType() {
        wifi.setWifiEnabled(false);
        // With the tender type property unset, setting the view turns Wi-Fi back on.
        nu.NetUtil_SetNetView(v);
        assertTrue(wifi.isWifiEnabled());
        // With the tender type set to this value, setting the view leaves Wi-Fi off.
        SystemProperties.set("sys.proj.tender.type", "hubei");
        wifi.setWifiEnabled(false);
        nu.NetUtil_SetNetView(v);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(0, nu.NetUtil_EnableWifi(true));
        assertTrue(wifi.isWifiEnabled());
        assertEquals(0, nu.NetUtil_EnableState(NetUtil.NET_STATE_WIFI, false));
        assertFalse(wifi.isWifiEnabled());

        // With Ethernet off, wifi_on set and Wi-Fi connected, the check returns NET_STATE_WIFI and
        // tells the view type 2, connected.
        nu.NetUtil_EnableEth(false);
        Settings.Global.putInt(ctx.getContentResolver(), "wifi_on", 1);
        cm.setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, State.CONNECTED));
        assertEquals(NetUtil.NET_STATE_WIFI, nu.NetUtil_CheckEnableState());
        assertEquals("[[type, 2, true]]", v.ev.toString());
    }

    @Test
    public void scanStartAndPause() throws Exception {
        wm.setScanResults(Arrays.asList(sr("cafe", "[ESS]", -50)));
        nu.NetUtil_RegReceiver(ctx, 1);
        assertEquals(0, nu.WifiUtil_ScanStart());
        // The scan runs on WifiUtil's own thread, so the test alternates short sleeps with
        // main-looper drains, about two seconds at most, until the list arrives.
        for (int i = 0; i < 400 && v.acps == null; i++) {
            Thread.sleep(5);
            idle();
        }
        for (int i = 0; i < 400 && !scanner().hasMessages(0); i++) Thread.sleep(5); // the next scan is queued
        assertEquals("cafe", v.acps.get(0).ssid);
        // WifiUtil_GetAcpList(0) returns the same list object the view received.
        assertSame(v.acps, nu.WifiUtil_GetAcpList(0));
        assertEquals(0, nu.WifiUtil_ScanPause());
        v.acps = null;
        // After the pause, eleven seconds of main-looper time and a wait for the scan thread bring
        // no new list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(200);
        idle();
        assertNull(v.acps);
    }

    // Saved networks merged with the scan (hidden and ad-hoc left out), then sorted
    @Test
    public void scanMergeAndSort() {
        int office = wifi.addNetwork(conf("office", NONE));
        wifi.addNetwork(conf("zed", NONE));
        wifi.addNetwork(conf("home", WPA_PSK));
        wifi.addNetwork(conf("attic", NONE));
        // The two WPA2 home results become one entry and merge with the saved WPA_PSK home. The
        // WEP home stays separate because its security differs. The empty SSID and the IBSS entry
        // are dropped.
        wm.setScanResults(Arrays.asList(sr("home", "[WPA2-PSK]", -70), sr("home", "[WPA2-PSK]", -40),
                sr("bar", "[ESS]", -40), sr("cafe", "[ESS]", -50), sr("home", "[WEP]", -75),
                sr("", "[ESS]", -30), sr("adhoc", "[IBSS]", -30)));
        conn("office", office);
        nu.NetUtil_RegReceiver(ctx, 1);
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        String s = "";
        for (AccessPoint a : nu.WifiUtil_GetAcpList(1)) s += a.ssid + a.security + " ";
        // The connected office comes first. Networks in range follow: home2 at -40 ahead of bar at
        // -40, then cafe at -50 and home1 at -75. Saved networks out of range come last by name,
        // attic before zed. The digit after each name is its security.
        assertEquals("office0 home2 bar0 cafe0 home1 attic0 zed0 ", s);
    }

    @Test
    public void connect() {
        int id = wifi.addNetwork(conf("home", WPA_PSK));
        AccessPoint home = new AccessPoint(wifi.getConfiguredNetworks().get(0));
        // A config that is not saved is joined directly, and the connection then shows its quoted
        // SSID.
        assertEquals(0, nu.WifiUtil_Connect(conf("cafe", NONE), false));
        assertEquals("\"cafe\"", wifi.getConnectionInfo().getSSID());
        assertEquals(0, nu.WifiUtil_Connect(home.getConfig(), false));
        assertEquals(id, wifi.getConnectionInfo().getNetworkId());

        // The open scanned network is joined without a saved config. The saved home returns 1
        // through this overload, and an unsaved secured network returns 2.
        assertEquals(0, nu.WifiUtil_Connect(new AccessPoint(sr("bar", "[ESS]", -50))));
        assertEquals("\"bar\"", wifi.getConnectionInfo().getSSID());
        assertEquals(1, nu.WifiUtil_Connect(home));
        assertEquals(2, nu.WifiUtil_Connect(new AccessPoint(sr("x", "[WPA2-PSK]", -50))));

        // A network id of -1 returns 1, while the saved id joins that network.
        assertEquals(1, nu.WifiUtil_Connect(home, -1));
        assertEquals(0, nu.WifiUtil_Connect(home, id));
        assertEquals(id, wifi.getConnectionInfo().getNetworkId());
        assertEquals(0, nu.WifiUtil_IsCurrConn(home));
        assertEquals(0, nu.WifiUtil_Connect(home, home.getConfig()));
        assertEquals(1, nu.WifiUtil_IsCurrConn(home));
    }

    // Return codes and failure events
    @Test
    public void connectFailures() {
        reg();
        v.ev.clear();
        // A null config returns 1, an empty or null SSID returns 2, and a 33-character SSID
        // returns 3. An SSID may be at most 32 bytes.
        assertEquals(1, nu.WifiUtil_Connect((WifiConfiguration) null, false));
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"\"";
        assertEquals(2, nu.WifiUtil_Connect(c, false));
        c.SSID = null;
        assertEquals(2, nu.WifiUtil_Connect(c, false));
        c.SSID = "\"" + "x".repeat(33) + "\"";
        assertEquals(3, nu.WifiUtil_Connect(c, false));

        int home = wifi.addNetwork(conf("home", WPA_PSK));
        conn("home", home);
        // With the last argument true, a join that fails within five seconds removes the new
        // network again and rejoins the network that was current. The test saves the network
        // itself, as the box would.
        assertEquals(0, nu.WifiUtil_Connect(conf("new", WPA_PSK), true));
        wifi.addNetwork(conf("new", WPA_PSK)); // the box saves what it joins
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals(home, wifi.getConnectionInfo().getNetworkId()); // the previous one rejoined

        assertEquals(0, nu.WifiUtil_Connect(conf("new2", WPA_PSK), true));
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.ASSOCIATING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        conn("none", -1); // on no saved network now: a failed attempt rejoins nothing
        nu.WifiUtil_Connect(conf("new3", WPA_PSK), true);
        wifi.addNetwork(conf("new3", WPA_PSK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(home, wifi.getConnectionInfo().getNetworkId());
        // None of the failure events carries an access point.
        assertEquals("[[acp, null, -2, 0], [acp, null, -2, 0], [acp, null, -3, 0], [acp, null, -1, 0], [acp, null, -1, 0]]",
                v.ev.toString());
    }

    @Test
    public void savedNetworks() {
        int id = wifi.addNetwork(conf("home", WPA_PSK));
        wifi.enableNetwork(id, false);
        AccessPoint home = new AccessPoint(wifi.getConfiguredNetworks().get(0));
        AccessPoint bar = new AccessPoint(sr("bar", "[ESS]", -50));
        // Forget returns 1 for null. Forget and DisConnect both return 2 for bar, which is not
        // saved.
        assertEquals(1, nu.WifiUtil_Forget(null));
        assertEquals(2, nu.WifiUtil_Forget(bar));
        assertEquals(0, nu.WifiUtil_Forget(home));
        assertEquals(2, nu.WifiUtil_DisConnect(bar));
        // Disconnecting a saved network also disables it in the WifiManager.
        assertEquals(0, nu.WifiUtil_DisConnect(home));
        assertFalse(wm.isNetworkEnabled(id));
        assertEquals(0, nu.WifiUtil_ResConnect(home));
        WifiConfiguration c = home.getConfig();
        c.preSharedKey = "\"newpass1\"";
        // The changed key is written to the saved config. A null config returns -1, not the 1
        // other calls use for null.
        assertEquals(0, nu.WifiUtil_UpdateNetwork(c));
        assertEquals("\"newpass1\"", wm.getWifiConfiguration(id).preSharedKey);
        assertEquals(-1, nu.WifiUtil_UpdateNetwork(null));
        assertEquals(0, nu.WifiUtil_SaveConfig(c));
    }

    @Test
    public void acpDetails() {
        WifiConfiguration c = conf("home", WPA_PSK);
        c.networkId = 3;
        c.setHttpProxy(ProxyInfo.buildDirectProxy("px.lan", 3128));
        AccessPoint a = new AccessPoint(c);
        assertEquals(2, nu.WifiUtil_AcpBaseInfo(a));
        WifiInfo i = conn("home", 3);
        shadowOf(i).setMacAddress("00:11:22:33:44:55");
        // The AccessPoint takes the MAC and the connected state from this WifiInfo, and base info
        // then reports that MAC.
        a.update(i, DetailedState.CONNECTED);
        dhcp();
        nu.WifiUtil_AcpBaseInfo(a);
        nu.WifiUtil_AcpIpInfo(a);
        nu.WifiUtil_AcpProxyInfo(a);
        nu.WifiUtil_AcpSecurityInfo(a);
        nu.WifiUtil_AcpProxyInfo(new AccessPoint(conf("bar", WPA_PSK)));
        nu.WifiUtil_AcpProxyInfo(new AccessPoint(sr("cafe", "[ESS]", -50))); // in range, not saved
        // The IP report order is type, ip, mask, gateway, dns. The home proxy reports 1 with host,
        // port and an empty exclusion list. A saved network without a proxy and an unsaved scanned
        // one both report 0 with null fields.
        assertEquals("[[base, home, 3, 5, 00:11:22:33:44:55], [ip, 2, 192.168.1.10, 255.255.255.0, 192.168.1.1, 8.8.8.8],"
                + " [proxy, 1, px.lan, 3128, ], [sec, 2, -1, -1], [proxy, 0, null, null, null], [proxy, 0, null, null, null]]",
                v.ev.toString());
    }

    // WEP and PSK key rules, EAP
    @Test
    public void security() {
        WifiConfiguration c = new WifiConfiguration();
        // A ten-digit hex WEP key is stored as it is and turns on shared authentication. The
        // five-character key is quoted as ASCII text.
        assertEquals(0, nu.WifiUtil_SetSecurityConf(c, 1, "0123456789"));
        assertEquals("0123456789", c.wepKeys[0]);
        assertTrue(c.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
        nu.WifiUtil_SetSecurityConf(c, 1, "abcde");
        assertEquals("\"abcde\"", c.wepKeys[0]);
        String hex = "0123456789abcdef".repeat(4);
        // A 64-digit hex PSK is stored raw. At 63 characters it is taken as a passphrase and
        // quoted.
        nu.WifiUtil_SetSecurityConf(c, 2, hex);
        assertEquals(hex, c.preSharedKey);
        nu.WifiUtil_SetSecurityConf(c, 2, hex.substring(1));
        assertEquals('"' + hex.substring(1) + '"', c.preSharedKey);
        assertTrue(c.allowedKeyManagement.get(WPA_PSK));
        // Type 3 is refused here with 1. EAP goes through WifiUtil_SetSecurityEAPConf.
        assertEquals(1, nu.WifiUtil_SetSecurityConf(c, 3, "x"));

        WifiConfiguration e = new WifiConfiguration();
        assertEquals(0, nu.WifiUtil_SetSecurityEAPConf(e, WifiUtil.EPCL1_PEAP, WifiUtil.EPCL2_MSCHAPV2, "ca", "cl", "id", "anon", "pw"));
        assertEquals("pw", e.enterpriseConfig.getPassword());
        nu.WifiUtil_AcpSecurityInfo(new AccessPoint(e));
        // The EAP report gives type 3 with the two method indexes, then the certificates, identity
        // and anonymous identity. The password is never sent to the view.
        assertEquals("[[sec, 3, 0, 1], [eap, ca, cl, id, anon]]", v.ev.toString());
    }

    @Test
    public void staticIp() {
        WifiConfiguration c = new WifiConfiguration();
        assertEquals(0, nu.WifiUtil_SetIpInfoConf(c, 1, "192.168.1.20", "255.255.255.0", "192.168.1.1", "8.8.8.8"));
        assertEquals(WifiUtil.IPASSIGMENT_STATIC, WifiUtil.IpInfo_GetIpTypeByConf(c));
        assertEquals("[/192.168.1.20]", WifiUtil.IpInfo_GetIpAddrListByConf(c).toString());
        assertEquals(24, WifiUtil.IpInfo_GetIpPreLenByConf(c));
        StaticIpConfiguration s = c.getStaticIpConfiguration();
        assertEquals("/192.168.1.1 [/8.8.8.8]", s.getGateway() + " " + s.getDnsServers());
        WifiConfiguration dhcp = new WifiConfiguration();
        // A config without static addressing gives prefix -1 and an empty address list.
        assertEquals(-1, WifiUtil.IpInfo_GetIpPreLenByConf(dhcp));
        assertTrue(WifiUtil.IpInfo_GetIpAddrListByConf(dhcp).isEmpty());
    }

    // Proxy and its return codes
    @Test
    public void proxy() {
        WifiConfiguration c = new WifiConfiguration();
        assertEquals(0, nu.WifiUtil_SetProxyConf(c, 1, "px.lan", "8080", "a.lan,b.lan"));
        // A port containing a non-digit returns 1.
        assertEquals(1, nu.WifiUtil_SetProxyConf(c, 1, "px.lan", "80a", ""));
        for (String[] b : new String[][] {{"", "80", ""}, {"px lan", "80", ""}, {"px.lan", "0", ""},
                {"px.lan", "65536", ""}, {"px.lan", "80", "a lan"}}) {
            // An empty or spaced host, a port outside 1 to 65535, or a space in the exclusion list
            // returns 2.
            assertEquals(2, nu.WifiUtil_SetProxyConf(c, 1, b[0], b[1], b[2]));
        }
        // The rejected calls left the first, valid proxy in the config unchanged.
        assertEquals(WifiUtil.PROXYTYPE_STATIC, WifiUtil.Proxy_GetTypeByConf(c));
        assertEquals("px.lan 8080 a.lan,b.lan", WifiUtil.Proxy_GetHostByConf(c) + " "
                + WifiUtil.Proxy_GetPortByConf(c) + " " + WifiUtil.Proxy_GetExcListByConf(c));
    }

    // The hotspot broadcast is in apStateMapping.
    @Test
    public void broadcasts() {
        int id = wifi.addNetwork(conf("home", WPA_PSK));
        wm.setScanResults(Arrays.asList(sr("home", "[WPA2-PSK]", -50)));
        conn("home", id);
        dhcp();
        reg();
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertEquals("home", v.acps.get(0).ssid);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, State.CONNECTED)));
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        nu.WifiUtil_Connect(conf("home", WPA_PSK), false); // a new attempt on home
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        // containsAll is used because a broadcast can produce several events. Home reports 1 and
        // 2, and after the authentication error during the new attempt it reports -4.
        assertTrue(v.ev.toString(), v.ev.containsAll(Arrays.asList("[wifi, 3, 0]", "[net, 2, 2]", "[scan]",
                "[acp, home, 1, 0]", "[acp, home, 2, 0]", "[acp, home, -4, 0]")));

        // After NetUtil_UnRegReceiver, and again after registering type 1 and removing it with
        // WIFI_FILTER, a Wi-Fi state broadcast reaches no one.
        nu.NetUtil_UnRegReceiver(ctx);
        v.ev.clear();
        send(wifiState(1));
        nu.NetUtil_RegReceiver(ctx, 1);
        nu.NetUtil_UnNetRegReceiver(ctx, NetUtil.WIFI_FILTER);
        send(wifiState(1));
        assertEquals("[]", v.ev.toString());
    }

    // Hotspot states 10-13 as 3, 4, 1, 2, others 0
    @Test
    public void apStateMapping() {
        nu.NetUtil_RegReceiver(ctx, 1);
        for (int s : new int[] {10, 11, 12, 13, 14}) {
            send(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", s));
        }
        assertEquals("[[apstate, 3, 0], [apstate, 4, 0], [apstate, 1, 0], [apstate, 2, 0], [apstate, 0, 0]]", v.ev.toString());
    }

    @Test
    public void hotspot() {
        assertEquals(0, nu.WifiAPUtil_Save("box", "pw123456", WifiUtil.AP_WPA2_INDEX));
        assertEquals(0, nu.WifiAPUtil_SetEnable(true));
        assertTrue(nu.WifiAPUtil_GetEnableState());
        assertEquals(0, nu.WifiApUtil_BaseInfo());
        // The report gives enabled 1, the SSID, the password and security index 2, the value saved
        // as AP_WPA2_INDEX.
        assertEquals("[[ap, 1, box, pw123456, 2]]", v.ev.toString());
    }

    // rule: the hotspot and Wi-Fi refuse each other
    @Test
    public void hotspotAndWifiRefuseEachOther() {
        Settings.Secure.putInt(ctx.getContentResolver(), "wifiap_status", 1);
        wifi.setWifiEnabled(false);
        // With Secure wifiap_status at 1, enabling Wi-Fi returns NET_STATE_ERROR and the view gets
        // shut 2. With Global wifi_on at 1, enabling the hotspot is refused and the view gets shut
        // 1.
        assertEquals(NetUtil.NET_STATE_ERROR, nu.NetUtil_EnableState(NetUtil.NET_STATE_WIFI, true));
        assertFalse(wifi.isWifiEnabled());
        Settings.Secure.putInt(ctx.getContentResolver(), "wifiap_status", 0);
        Settings.Global.putInt(ctx.getContentResolver(), "wifi_on", 1);
        assertEquals(NetUtil.NET_STATE_ERROR, nu.WifiAPUtil_SetEnable(true));
        assertFalse(nu.WifiAPUtil_GetEnableState());
        assertEquals("[[shut, 2], [shut, 1]]", v.ev.toString());
    }

    // rule: NetInterFace queues to the main looper; with a null looper it delivers at once
    @Test
    public void queuedAndDirectDelivery() {
        NetInterFace f = NetInterFace.GetInstance();
        assertEquals(0, f.Event_NetConnect(2, 4));
        assertEquals("[]", v.ev.toString());
        idle();
        nu.NetUtil_SetMsgLooper(null);
        // Direct delivery returns 1, while a queued one returns 0.
        assertEquals(1, f.Event_WifiStateChange(3, 0));
        assertEquals("[[net, 2, 4], [wifi, 3, 0]]", v.ev.toString());
    }

    @Test
    public void helpers() throws Exception {
        assertEquals(20, WifiUtil.getNetMask("255.255.240.0"));
        assertEquals("192.168.1.10", NetUtil.Int2Ip(0x0A01A8C0));
        // The security index of a built hotspot config reads back unchanged, and index 3 builds
        // nothing.
        assertEquals(WifiUtil.AP_WPA_INDEX, WifiUtil.getSecurityTypeIndex(WifiUtil.getConfig("box", "pw", WifiUtil.AP_WPA_INDEX)));
        assertNull(WifiUtil.getConfig("box", "pw", 3));
        WifiConfiguration c = new WifiConfiguration();
        String r = "";
        // Disable reasons 0 to 4 map to 5, 5, 3, 4, 4.
        for (int d : new int[] {0, 1, 2, 3, 4}) {
            c.getNetworkSelectionStatus().setNetworkSelectionDisableReason(d);
            r += WifiUtil.AccessPoint_GetDisableReason(c);
        }
        assertEquals("55344", r);

        File data = Environment.getDataDirectory(); // /data on the host: the box's keystore goes to a temp dir
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getTempDirectory().create("data").toFile());
        try {
            // Keystore files are named by a type prefix. Only the CACERT_ file counts as a CA
            // certificate, and its name comes back without the prefix.
            File dir = new File(Environment.getDataDirectory(), "misc/keystore/1010");
            assertEquals(0, WifiUtil.getKeyStoreCerts(WifiUtil.CA_CERTIFICATE).length);
            dir.mkdirs();
            new File(dir, "CACERT_ca1").createNewFile();
            new File(dir, "USRPKEY_key1").createNewFile();
            assertArrayEquals(new String[] {"ca1"}, WifiUtil.getKeyStoreCerts(WifiUtil.CA_CERTIFICATE));
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        }

        assertEquals("192.168.1.0", WifiUtil.getNetworkPart(WifiUtil.numericToInetAddress("192.168.1.20"), 24).getHostAddress());
        cm.setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, TYPE_WIFI, 0, true, State.DISCONNECTED));
        assertFalse(NetUtil.WifiUtil_IsConnected(ctx));
        // A disconnected Wi-Fi network is available but not connected. With no Wi-Fi network info
        // at all, both checks give false.
        assertTrue(NetUtil.WifiUtil_IsAvailable(ctx));
        cm.setNetworkInfo(TYPE_WIFI, null); // no Wi-Fi on the box
        assertFalse(NetUtil.WifiUtil_IsConnected(ctx));
        assertFalse(NetUtil.WifiUtil_IsAvailable(ctx));
    }
}

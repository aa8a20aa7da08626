/*
 * Robolectric tests for Ethernet handling through NetUtil. Each test clears the four singletons,
 * gets a fresh NetUtil and sets one recording View as both the net and the platform view. The
 * box's side is played by writing what it would publish: connection state through the shadow
 * ConnectivityManager, DHCP leases and PPPoE dialer status through system properties, and the mode
 * through Settings. Each NetUtil query answers by calling the view, which logs the call as an
 * array string. Tests compare the last entry, so they fix both the values and their order. The
 * receiver test sends raw broadcasts and checks which events each registration type passes on.
 */
package com.dorvavik.netutil;

import static com.dorvavik.netutil.NetUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import com.platform.curr.EthUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Ethernet through NetUtil, with the box's part in settings, properties and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class EthernetTest {

    /**
     * Every update and event is logged as Arrays.toString of its name and arguments and returns 0.
     * A null argument shows as the word null.
     */
    static class View extends NetView {
        final List<String> log = new ArrayList<>();
        String last() { return log.get(log.size() - 1); }
        void add(Object... a) { log.add(Arrays.toString(a)); }
        /**
         * Packs a NetInfo as ip/gateway/dns/netmask, or null when none is given, so mode and IPoE
         * reports compare as one string.
         */
        static String str(NetInfo n) {
            return n == null ? null : n.getIpaddr() + "/" + n.getGateway() + "/" + n.getDns() + "/" + n.getNetmask();
        }
        @Override public int UpdateBaseInfo(String n, String m) { add("base", n, m); return 0; }
        @Override public int UpdateIpInfo(int m, String ip, String gw, String dns, String mask) { add("ip", m, ip, gw, dns, mask); return 0; }
        @Override public int UpdateProxyInfo(int on, String h, String p, String e) { add("proxy", on, h, p, e); return 0; }
        @Override public int UpdatePPPoeInfo(int s, String u, String p) { add("pppoe", s, u, p); return 0; }
        @Override public int UpdatePPPoeIpInfo(String ip, String gw, String dns, String mask) { add("pppoeip", ip, gw, dns, mask); return 0; }
        @Override public void UpdateIPoeIpInfo(NetInfo n) { add("ipoe", str(n)); }
        @Override public void Event_EthConnectMode(int m, Boolean c, NetInfo n) { add("mode", m, c, str(n)); }
        @Override public int Event_EthStateChange(int e, int r) { add("eth", e, r); return 0; }
        @Override public int Event_PPPoeStateChange(int e, int r) { add("ppp", e, r); return 0; }
    }

    private Context ctx;
    private NetUtil net;
    private final View view = new View();

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance fields makes getInstance build new objects bound to this
        // test's application, with no view or receiver left from an earlier test.
        for (Class<?> c : new Class<?>[] {NetUtil.class, WifiUtil.class, EthUtil.class, NetInterFace.class}) {
            Field f = c.getDeclaredField("signal_handler");
            f.setAccessible(true);
            f.set(null, null);
        }
        ctx = RuntimeEnvironment.getApplication();
        net = NetUtil.getInstance(ctx);
        net.NetUtil_SetNetView(view);
        net.NetUtil_SetPlatformView(view);
    }

    /**
     * Marks the Ethernet network type as connected. Both EthUtil_IsConnected and the mode report
     * change after this call.
     */
    private void connectEth() {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Publishes an eth0 DHCP lease the way the box's DHCP client would. LEASE is the same lease in
     * View.str form.
     */
    private static void lease() {
        SystemProperties.set("dhcp.eth0.ipaddress", "192.168.1.20");
        SystemProperties.set("dhcp.eth0.gateway", "192.168.1.1");
        SystemProperties.set("dhcp.eth0.dns1", "8.8.8.8");
        SystemProperties.set("dhcp.eth0.mask", "255.255.255.0");
    }

    private static final String LEASE = "192.168.1.20/192.168.1.1/8.8.8.8/255.255.255.0";

    private String global(String name) {
        return Settings.Global.getString(ctx.getContentResolver(), "global_http_proxy_" + name);
    }

    @Test
    public void j20_switchConnectionAndBaseInfo() {
        // Ethernet starts enabled. Disabling returns 0, and the enable state follows both
        // switches.
        assertTrue(net.EthUtil_GetEnableState());
        assertEquals(0, net.NetUtil_EnableEth(false));
        assertFalse(net.EthUtil_GetEnableState());
        net.NetUtil_EnableEth(true);
        assertTrue(net.EthUtil_GetEnableState());

        assertFalse(net.EthUtil_IsConnected(ctx));
        connectEth();
        assertTrue(net.EthUtil_IsConnected(ctx));

        // The link counts as configured only after a mode has been saved, here DHCP with no
        // addresses.
        assertFalse(net.EthUtil_IsConfiged());
        net.EthUtil_IpSetInfo(ETH_MODE_DHCP, null, null, null, null);
        assertTrue(net.EthUtil_IsConfiged());

        assertEquals(0, net.EthUtil_BaseInfo());
        String mac = EthUtil.EthUtil_GetMacAddr();
        // BaseInfo reports the name eth0 with the same MAC string, which shows as null when the
        // host has no eth0.
        assertEquals("[base, eth0, " + mac + "]", view.last());
        // The host decides whether eth0 exists; either way the two answers agree.
        assertEquals(net.EthUtil_IsEthDeviceAdded(), mac != null);
        assertTrue(mac == null || mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
    }

    @Test
    public void j21_ipModeAndInfo() {
        // With no saved mode, the mode reads as DHCP.
        assertEquals(ETH_MODE_DHCP, net.EthUtil_GetEthMode());
        // Before any lease exists, every address field is null.
        assertEquals(0, net.EthUtil_IpInfo());
        assertEquals("[ip, 1, null, null, null, null]", view.last());
        lease();
        net.EthUtil_IpInfo();
        assertEquals("[ip, 1, 192.168.1.20, 192.168.1.1, 8.8.8.8, 255.255.255.0]", view.last());

        assertEquals(0, net.EthUtil_IpSetInfo(ETH_MODE_MANUAL, "10.0.0.5", "255.0.0.0", "10.0.0.2", "10.0.0.1"));
        // An unknown mode returns 1 and leaves the saved manual mode in place.
        assertEquals(1, net.EthUtil_IpSetInfo(9, null, null, null, null));
        assertEquals(ETH_MODE_MANUAL, net.EthUtil_GetEthMode());
        net.EthUtil_IpInfo();
        assertEquals("[ip, 2, 10.0.0.5, 10.0.0.1, 10.0.0.2, 255.0.0.0]", view.last());
        connectEth();
        // In manual mode the connect report carries the static addresses that were set, not a
        // lease.
        net.getEthConnectMode();
        assertEquals("[mode, 2, true, 10.0.0.5/10.0.0.1/10.0.0.2/255.0.0.0]", view.last());
    }

    @Test
    public void connectModeReportsEachMode() {
        // DHCP mode with the link down reports not connected and no NetInfo.
        net.getEthConnectMode();
        assertEquals("[mode, 1, false, null]", view.last());
        connectEth();
        lease();
        net.getEthConnectMode();
        assertEquals("[mode, 1, true, " + LEASE + "]", view.last());

        // IPoE reports mode 4 with the same DHCP lease that plain DHCP uses.
        net.EthIPoeUtil_Enable("u", "p", "v", true);
        net.getEthConnectMode();
        assertEquals("[mode, 4, true, " + LEASE + "]", view.last());

        // PPPoE follows the dialer's status, not the link.
        net.EthPPPoeUtil_Enable("user", "pw");
        SystemProperties.set("net.pppoe.status", "connecting");
        net.getEthConnectMode();
        // While the dialer is connecting, the report says not connected and carries no addresses,
        // even though the link is up.
        assertEquals("[mode, 3, false, null]", view.last());
        SystemProperties.set("net.pppoe.status", "connected");
        SystemProperties.set("net.ppp0.local-ip", "100.64.0.2");
        SystemProperties.set("net.ppp0.remote-ip", "100.64.0.1");
        SystemProperties.set("net.ppp0.dns1", "1.1.1.1");
        SystemProperties.set("net.ppp0.mask", "255.255.255.255");
        net.getEthConnectMode();
        assertEquals("[mode, 3, true, 100.64.0.2/100.64.0.1/1.1.1.1/255.255.255.255]", view.last());

        // An unknown stored eth_mode value falls back to DHCP, reported with the lease.
        Settings.Secure.putInt(ctx.getContentResolver(), "eth_mode", 7);
        net.getEthConnectMode();
        assertEquals("[mode, 1, true, " + LEASE + "]", view.last());
    }

    @Test
    public void j22_proxyReportsNoneOffOn() {
        assertEquals(0, net.EthUtil_ProxyInfo());
        // -1 means no proxy was ever set, and all fields are null.
        assertEquals("[proxy, -1, null, null, null]", view.last());
        // Saving parameters alone leaves the proxy off (0) and writes nothing to the global
        // settings.
        assertEquals(0, net.EthUtil_ProxySetParam("10.1.1.1", "8080", "local"));
        net.EthUtil_ProxyInfo();
        assertEquals("[proxy, 0, null, null, null]", view.last());
        assertNull(global("host"));

        // Turning the proxy on publishes the saved host, port and exclusion list to the
        // global_http_proxy_ settings and reports 1.
        assertEquals(0, net.EthUtil_ProxySetOn(true));
        net.EthUtil_ProxyInfo();
        assertEquals("[proxy, 1, 10.1.1.1, 8080, local]", view.last());
        assertEquals(Arrays.asList("10.1.1.1", "8080", "local"),
                Arrays.asList(global("host"), global("port"), global("exclusion_list")));
        // While the proxy is on, new parameters are published at once.
        net.EthUtil_ProxySetParam("10.2.2.2", "3128", "");
        assertEquals("10.2.2.2", global("host"));

        // Turning the proxy off clears the global host. The report goes back to 0 with null
        // fields, not to -1.
        net.EthUtil_ProxySetOn(false);
        assertNull(global("host"));
        net.EthUtil_ProxyInfo();
        assertEquals("[proxy, 0, null, null, null]", view.last());
    }

    @Test
    public void j23_pppoeDialsWithSavedUser() {
        assertFalse(net.EthPPPoeUtil_IsSupportPPPoe()); // no /system/bin/pppd on the host
        net.EthUtil_PPPoeInfo();
        assertEquals("[pppoe, -1, null, null]", view.last());
        // Null credentials return 1 and start no dialer.
        assertEquals(1, net.EthPPPoeUtil_Enable(null, null));
        assertEquals("", SystemProperties.get("ctl.start"));

        assertEquals(0, net.EthPPPoeUtil_Enable("user", "pw"));
        // A successful enable starts the pppoe service through ctl.start and switches the Ethernet
        // mode to PPPoE.
        assertEquals("pppoe", SystemProperties.get("ctl.start"));
        assertEquals(ETH_MODE_PPPOE, net.EthUtil_GetEthMode());
        // ctl.start is cleared so the next check shows that SetEnableState(true) starts the
        // service again with the saved user.
        SystemProperties.set("ctl.start", "");
        assertEquals(0, net.EthPPPoeUtil_SetEnableState(true));
        assertEquals("pppoe", SystemProperties.get("ctl.start"));

        SystemProperties.set("net.pppoe.status", "connected");
        SystemProperties.set("net.ppp0.local-ip", "100.64.0.2");
        net.EthUtil_PPPoeInfo();
        // The saved user and password come back with the connected state.
        assertEquals("[pppoe, 1, user, pw]", view.last());
        net.EthUtil_PPPoeIpInfo();
        // Only local-ip is set. While connected, the missing addresses come back as empty strings,
        // not null.
        assertEquals("[pppoeip, 100.64.0.2, , , ]", view.last());

        // Disabling stops the service through ctl.stop. The report returns to -1 with no
        // credentials.
        assertEquals(0, net.EthPPPoeUtil_SetEnableState(false));
        assertEquals("pppoe", SystemProperties.get("ctl.stop"));
        net.EthUtil_PPPoeInfo();
        assertEquals("[pppoe, -1, null, null]", view.last());
    }

    @Test
    public void pppoeStatusMapping() {
        net.EthPPPoeUtil_SetEnableState(true);
        String[] status = {"connected", "disconnected", "connecting", "authfailed", "failed", "other"};
        int[] state = {PPPOE_STATE_CONNECT, PPPOE_STATE_DISCONNECT, PPPOE_STATE_CONNECTING,
                PPPOE_STATE_AUTHFAILED, PPPOE_STATE_FAILED, PPPOE_STATE_UNKNOWN};
        // Each dialer status string maps to one state constant, and any unknown string gives
        // PPPOE_STATE_UNKNOWN. The credentials are null because none were saved here.
        for (int i = 0; i < status.length; i++) {
            SystemProperties.set("net.pppoe.status", status[i]);
            net.EthUtil_PPPoeInfo();
            assertEquals(status[i], "[pppoe, " + state[i] + ", null, null]", view.last());
        }
        // When the status is not connected, every IP field is null.
        net.EthUtil_PPPoeIpInfo();
        assertEquals("[pppoeip, null, null, null, null]", view.last());
    }

    @Test
    public void j24_ipoeReportsLeaseOnlyInIpoeMode() {
        net.EthIPoeUtil_Enable("iu", "ip", "vid", true);
        assertEquals(ETH_MODE_IPOE, net.EthUtil_GetEthMode());
        // The vendor id is kept in the Secure setting ipoe_vendorid.
        assertEquals("vid", Settings.Secure.getString(ctx.getContentResolver(), "ipoe_vendorid"));
        assertEquals(0, net.EthUtil_IPoeIpInfo());
        assertEquals("[ipoe, null/null/null/null]", view.last());
        lease();
        net.EthUtil_IPoeIpInfo();
        assertEquals("[ipoe, " + LEASE + "]", view.last());

        // Disabling IPoE puts the mode back to DHCP, after which the IPoE query sends nothing at
        // all.
        net.EthIPoeUtil_Enable("iu", "ip", "vid", false);
        assertEquals(ETH_MODE_DHCP, net.EthUtil_GetEthMode());
        view.log.clear();
        net.EthUtil_IPoeIpInfo();
        assertTrue(view.log.isEmpty());
    }

    /**
     * Sends the six Ethernet state broadcasts and one PPPoE failure with error code 7, drains the
     * main looper, and returns what the view logged. This shows exactly which of the seven events
     * a registration passes on.
     */
    private String send() {
        view.log.clear();
        for (int e : new int[] {DHCP_CONNECT_SUCCESSED, DHCP_DISCONNECT_FAILED, STATIC_CONNECT_SUCCESSED,
                STATIC_DISCONNECT_FAILED, PHY_LINK_UP, PHY_LINK_DOWN}) {
            ctx.sendBroadcast(new Intent("android.net.ethernet.ETH_STATE_CHANGED").putExtra("eth_state", e));
        }
        ctx.sendBroadcast(new Intent("android.net.pppoe.PPPOE_STATE_CHANGED")
                .putExtra("pppoe_state", PPPOE_CONNECT_FAILED).putExtra("pppoe_errcode", 7));
        shadowOf(Looper.getMainLooper()).idle();
        return view.log.toString();
    }

    @Test
    public void j25_eachReceiverPassesItsEventsUntilUnregistered() {
        // {registered type, mode, unregistered type, events that reach the view}
        Object[][] cases = {
                {2, ETH_MODE_DHCP, ALL_FILTER, "[[eth, 18, 0], [eth, 19, 0]]"},
                {ETH_MODE_DHCP_FILTER, ETH_MODE_DHCP, ETH_MODE_DHCP_FILTER, "[[eth, 10, 0], [eth, 13, 0]]"},
                {ETH_MODE_MANUAL_FILTER, ETH_MODE_DHCP, ETH_MODE_MANUAL_FILTER, "[[eth, 14, 0], [eth, 17, 0]]"},
                {ETH_MODE_PPPOE_FILTER, ETH_MODE_DHCP, ETH_MODE_PPPOE_FILTER, "[[ppp, 1, 7]]"},
                {ETH_MODE_IPOE_FILTER, ETH_MODE_DHCP, ETH_MODE_IPOE_FILTER, "[]"},
                {ETH_MODE_IPOE_FILTER, ETH_MODE_IPOE, ETH_MODE_IPOE_FILTER, "[[eth, 10, 0], [eth, 13, 0]]"},
        };
        // Each case saves the mode, registers, checks the events passed, unregisters with the
        // given type, and checks that nothing arrives. Type 2 passes only the last two link events
        // and is removed by ALL_FILTER. The IPoE filter passes nothing in DHCP mode but passes the
        // same two events as the DHCP filter in IPoE mode.
        for (Object[] c : cases) {
            net.EthUtil_IpSetInfo((Integer) c[1], null, null, null, null);
            assertEquals(0, net.NetUtil_RegReceiver(ctx, (Integer) c[0]));
            assertEquals("type " + c[0], c[3], send());
            net.NetUtil_UnNetRegReceiver(ctx, (Integer) c[2]);
            assertEquals("type " + c[0], "[]", send());
        }
        // Removing the Wi-Fi filter leaves a registered Ethernet DHCP receiver in place.
        net.NetUtil_RegReceiver(ctx, ETH_MODE_DHCP_FILTER);
        net.NetUtil_UnNetRegReceiver(ctx, WIFI_FILTER);
        assertEquals("[[eth, 10, 0], [eth, 13, 0]]", send());
    }
}

/*
 * Drives the settings parts once inside a Robolectric test. The first half fakes the box through
 * shadows: an installed package with sizes, one Wi-Fi scan result and /data disk figures. The
 * second half gets each part's singleton, registers printing views and calls each part. Results
 * reach the views as callbacks, and some come only after the main looper is idled, so each step
 * idles or waits before the next one runs. The three view subclasses are inner classes, and
 * MyApkView sets the shared listed flag that ends the wait for the app list.
 */
package com.dorvavik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorvavik.apkutil.ApkInfo;
import com.dorvavik.apkutil.ApkUtil;
import com.dorvavik.apkutil.ApkView;
import com.dorvavik.netutil.AccessPoint;
import com.dorvavik.netutil.NetUtil;
import com.dorvavik.netutil.NetView;
import com.dorvavik.sysutil.STBInfo;
import com.dorvavik.sysutil.Storage;
import com.dorvavik.sysutil.SysUtil;
import com.dorvavik.sysutil.SysView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;

/**
 * The settings app's part, run on Robolectric: it sets what the box would hold, uses each part
 * once and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Output goes to standard out, which the runner shows; the test asserts nothing, so a run
     * passes unless something throws.
     */
    static void print(String s) {
        System.out.println(s);
    }

    /**
     * Each view subclass only prints what it is handed and, where an int is expected, answers 0.
     */
    class MySysView extends SysView {
        public int UpdateSTBInfo(STBInfo i) {
            print("STBInfo: model " + i.getModel() + ", android " + i.getAndroidVersion() + ", sn " + i.getSN());
            return 0;
        }
        public int UpdateLanguage(int lang) { print("language: " + lang); return 0; }
        public void UpdateDisplayMZoomout(int curr) { print("zoom out: " + curr); }
        public void UpdateResolution(int res) { print("resolution: " + res); }
    }

    class MyNetView extends NetView {
        public int Event_WifiScanResult(List<AccessPoint> acps) {
            for (AccessPoint acp : acps) {
                print("Wi-Fi: " + acp.ssid + " security " + acp.security + " level " + acp.getLevel());
            }
            return 0;
        }
        public int UpdateIpInfo(int mode, String ip, String gateway, String dns, String mask) {
            print("Ethernet: mode " + mode + " ip " + ip + " gateway " + gateway + " dns " + dns + " mask " + mask);
            return 0;
        }
    }

    /**
     * Written by MyApkView when the app list arrives and polled by run() to stop waiting; nothing
     * resets it once it is true.
     */
    boolean listed = false;

    class MyApkView extends ApkView {
        public void Event_RefleshApkList(List<ApkInfo> list) {
            listed = true;
            for (ApkInfo info : list) {
                print("app: " + info.getPackageName() + " " + info.getAppName() + " " + info.getVersionName()
                        + " total " + info.getTotalSize());
            }
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The box's part: an installed app, a Wi-Fi network in range, the disk figures.
        PackageManager pm = app.getPackageManager();
        // One 8x8 ARGB bitmap backs the icon drawables of both packages below.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.player";
        pi.versionName = "2.1";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Player";
        pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // Sizes for the fake package, 4000 code bytes plus 1000 data bytes, are handed to the
        // package manager shadow together with the package.
        PackageStats stats = new PackageStats(pi.packageName);
        stats.codeSize = 4000;
        stats.dataSize = 1000;
        shadowOf(pm).addPackage(pi, stats);
        // Both the added package and the running app get an icon, so an icon lookup finds one for
        // either of them.
        for (String pkg : new String[] { pi.packageName, app.getPackageName() }) {
            shadowOf(pm).setUnbadgedApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
        }
        ScanResult scan = new ScanResult();
        scan.SSID = "HomeNet";
        scan.BSSID = "00:11:22:33:44:55";
        // The capabilities hold PSK and no WEP, so AccessPoint.getSecurity reads this result as 2.
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        scan.level = -50;
        WifiManager wm = app.getSystemService(WifiManager.class);
        shadowOf(wm).setScanResults(Arrays.asList(scan));
        // /data reports 1,000,000 blocks in all, with 400,000 free and 400,000 available.
        ShadowStatFs.registerStats("/data", 1000000, 400000, 400000);

        // The app's part.
        SysUtil sys = SysUtil.getInstance(app);
        NetUtil net = NetUtil.getInstance(app);
        ApkUtil apk = ApkUtil.getInstance(app);
        sys.ApkUtil_SetApkView(new MySysView());
        MyNetView netView = new MyNetView();
        // The same NetView object goes in twice: once as the net view for scan results, and once
        // as the PlatformView that EthUtil reports IP info to.
        net.NetUtil_SetNetView(netView);
        net.NetUtil_SetPlatformView(netView);
        apk.ApkUtil_SetApkView(new MyApkView());

        sys.PlatUtil_STBInfo(true);
        print("set language: " + sys.LangM_SetLanguage(app, SysUtil.LANG_ENGLISH_US, 1));
        sys.DisplayM_Zoomout();
        sys.DisplayM_SetResolution(0, SysUtil.RES_720p_60HZ);

        net.NetUtil_RegReceiver(app, 1);
        // The broadcast is only queued. Idling the main looper runs the registered receiver, so
        // scan results reach MyNetView before the test goes on.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        print("set Ethernet: " + net.EthUtil_IpSetInfo(NetUtil.ETH_MODE_MANUAL, "192.168.1.20",
                "255.255.255.0", "192.168.1.1", "192.168.1.1"));
        // In manual mode the saved addresses come back through UpdateIpInfo in the order mode, ip,
        // gateway, dns, mask.
        net.EthUtil_IpInfo();

        apk.ApkTool_LoadApkList(1);
        // Polls at most 100 times at 50 ms each, about five seconds. Each round idles the main
        // looper so a result posted there gets delivered. If the list never comes, the test goes
        // on without it.
        for (int i = 0; i < 100 && !listed; i++) {   // the scan runs on ApkUtil's worker thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Storage is used statically, with no instance and no view.
        Storage.INN_CheckStorage();
        print("internal storage: total " + Storage.INN_GetTotalSize() + " free " + Storage.INN_GetFreeSize()
                + " used " + Storage.INN_GetUsedSize());
    }
}

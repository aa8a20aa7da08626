/*
 * Robolectric tests for ApkUtil and ApkInterFace. Each test resets the singletons by reflection,
 * installs fake packages in the shadow package manager and calls ApkUtil. It then drains the main
 * looper so that events queued through ApkInterFace reach the recording ApkView. The view turns
 * each callback into a short string in ev and keeps the delivered lists and size infos. Tests can
 * therefore check return codes and the exact order of events. Most events appear only after
 * idle(), which shows they go through a looper and not straight from the calling thread.
 */
package com.dorvavik.apkutil;

import static android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE;
import static android.content.pm.ApplicationInfo.FLAG_SYSTEM;
import static android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilTest {
	/**
	 * Events in delivery order, each written as a kind word followed by the package and the result
	 * or event code.
	 */
	private final List<String> ev = new ArrayList<>();
	private Context ctx;
	private PackageManager pm;
	private ApkUtil au;
	/**
	 * One bitmap is shared by every fake package's icon, so tests can check icon identity with
	 * assertSame.
	 */
	private final Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	private List<ApkInfo> all, list;
	private final List<ApkInfo> sized = new ArrayList<>();

	/**
	 * Records every callback into ev. The list and size callbacks also keep their arguments so
	 * tests can inspect the delivered objects.
	 */
	private final ApkView view = new ApkView() {
		public void Event_UninstallApk(String p, boolean r) { ev.add("un " + p + " " + r); }
		public void Event_ClearApkData(String p, boolean r) { ev.add("clear " + p + " " + r); }
		public void Event_ForceStopApk(String p, boolean r) { ev.add("stop " + p + " " + r); }
		public void Event_RefleshApkSizeInfo(ApkInfo i, boolean r) { sized.add(i); ev.add("size " + r); }
		public void Event_RefleshApkList(List<ApkInfo> l) { list = l; ev.add("list"); }
		public void Event_RefleshAllApkList(List<ApkInfo> l) { all = l; ev.add("all"); }
		public void Event_USBMountInfo(String p, int e) { ev.add("usb " + p + " " + e); }
		public void Event_ApkChangeInfo(String p, int e) { ev.add("chg " + p + " " + e); }
	};

	/** Answers a clear-data request as the box does: through the observer, true for com.a. */
	@Implements(value = android.app.ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class ClearingPm extends ShadowApplicationPackageManager {
		/**
		 * Calls the observer synchronously from inside the clear request. RemoteException cannot
		 * come from this local call, so it is rethrown unchecked.
		 */
		@Implementation
		protected void clearApplicationUserData(String p, IPackageDataObserver o) {
			try {
				o.onRemoveCompleted(p, p.equals("com.a"));
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Opens a private field for reflection so setUp can reset static singletons between tests.
	 */
	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Before
	public void setUp() throws Exception {
		// Clearing ApkUtil's instance and stored callback, and ApkInterFace's instance, makes
		// getInstance build fresh objects bound to this test's application. Without this, a view
		// or receiver from an earlier test would still be attached.
		field(ApkUtil.class, "signal_handler").set(null, null);
		field(ApkUtil.class, "apkcbfun").set(null, null);
		field(ApkInterFace.class, "signal_handler").set(null, null);
		ctx = RuntimeEnvironment.getApplication();
		pm = ctx.getPackageManager();
		au = ApkUtil.getInstance(ctx);
		au.ApkUtil_SetApkView(view);
	}

	/**
	 * Runs every message queued on the main looper. Asserts on ev come after this because the
	 * events are posted there.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers an installed package with fixed version, uid and sizes and the shared bitmap icon.
	 * FLAG_INSTALLED is always added, so callers pass only the system or storage flags under test.
	 */
	private void add(String p, int flags) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = p;
		pi.versionName = "1.2";
		pi.versionCode = 12;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = p;
		pi.applicationInfo.nonLocalizedLabel = "L" + p;
		pi.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		pi.applicationInfo.uid = 10050;
		PackageStats st = new PackageStats(p);
		st.codeSize = 10;
		st.dataSize = 5;
		st.cacheSize = 4;
		st.externalCodeSize = st.externalObbSize = 1;
		st.externalDataSize = 2;
		st.externalMediaSize = 1;
		st.externalCacheSize = 7;
		shadowOf(pm).addPackage(pi, st);
		shadowOf(pm).setUnbadgedApplicationIcon(p, new BitmapDrawable(ctx.getResources(), bmp));
	}

	/** code, data, cache, external code, data, cache, total: as add() gives them. */
	private static void assertSizes(ApkInfo i) {
		assertEquals(List.of(10L, 5L, 4L, 2L, 3L, 7L, 20L), List.of(i.getAppSize(), i.getDataSize(),
				i.getCacheSize(), i.getExternalCodeSize(), i.getExternalDataSize(),
				i.getExternalCacheSize(), i.getTotalSize()));
	}

	/**
	 * Builds a bare ApkInfo with only a package name and uid, which is all the force-stop call is
	 * given.
	 */
	private static ApkInfo info(String p) {
		ApkInfo i = new ApkInfo();
		i.setPackageName(p);
		i.setUid(10050);
		return i;
	}

	@Test
	public void forceStopStopsAndReportsRestartResultCode() {
		add("com.a", 0);
		// A null info is refused with 1 and sends no event. The two events at the end come only
		// from the two later stops.
		assertEquals(1, au.ApkUtil_FStopPackage(ctx, null));
		assertEquals(0, au.ApkUtil_FStopPackage(ctx, info("com.a")));
		idle();
		// The package is stopped at once, but the result comes later, through the restart-query
		// broadcast.
		assertTrue(shadowOf(ctx.getSystemService(ActivityManager.class)).isPackageForceStopped("com.a"));
		// With no receiver answering QUERY_PACKAGE_RESTART, the first stop reports false. This
		// receiver sets RESULT_OK for com.a, so the second stop reports true.
		IntentFilter f = new IntentFilter("android.intent.action.QUERY_PACKAGE_RESTART");
		f.addDataScheme("package");
		ctx.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				if ("com.a".equals(i.getStringArrayExtra(Intent.EXTRA_PACKAGES)[0]))
					setResultCode(Activity.RESULT_OK);
			}
		}, f, Context.RECEIVER_EXPORTED);
		au.ApkUtil_FStopPackage(ctx, info("com.a"));
		idle();
		assertEquals(List.of("stop com.a false", "stop com.a true"), ev);
	}

	@Test
	public void uninstallReportsReturnCodeOne() {
		add("com.a", 0);
		// Declares DELETE_PACKAGES among the test app's requested permissions before the uninstall
		// calls.
		shadowOf(pm).getInternalMutablePackageInfo(ctx.getPackageName()).requestedPermissions =
				new String[] { Manifest.permission.DELETE_PACKAGES };
		assertEquals(1, au.ApkTool_UninstallApk(ctx, null));
		assertEquals(0, au.ApkTool_UninstallApk(ctx, "com.a"));
		// An unknown package still returns 0, because the call only starts the request. Its
		// failure comes later as an event with false.
		assertEquals(0, au.ApkTool_UninstallApk(ctx, "com.none"));
		// Delivers the pending uninstall results. Their order is not fixed, so the check compares
		// a set.
		shadowOf(pm).doPendingUninstallCallbacks();
		idle();
		assertEquals(2, ev.size());
		assertEquals(Set.of("un com.a true", "un com.none false"), new HashSet<>(ev));
	}

	@Test
	@Config(shadows = ClearingPm.class)
	public void clearDataPassesObserverAnswer() {
		assertEquals(1, au.ApkTool_ClearApkData(ctx, null));
		// A return of 0 means only that the request was made. The shadow's observer then decides
		// the result: true for com.a, false for com.b.
		assertEquals(0, au.ApkTool_ClearApkData(ctx, "com.a"));
		assertEquals(0, au.ApkTool_ClearApkData(ctx, "com.b"));
		idle();
		assertEquals(List.of("clear com.a true", "clear com.b false"), ev);
	}

	@Test
	public void querySizeFillsInfoAndReportsOnlyWhenAsked() {
		add("com.a", 0);
		add("com.b", 0);
		ApkInfo asked = new ApkInfo(), asked2 = new ApkInfo(), quiet = new ApkInfo();
		// Bad arguments are rejected before any query: a null package gives 1 and a null info
		// gives 2.
		assertEquals(1, au.ApkTool_QueryApkSize(asked, null, 1));
		assertEquals(2, au.ApkTool_QueryApkSize(null, "com.a", 1));
		assertEquals(0, au.ApkTool_QueryApkSize(asked, "com.a", 1));
		assertEquals(0, au.ApkTool_QueryApkSize(asked2, "com.b", 1));
		// Flag 0 fills the info without sending an event, so sized holds only the two asked infos,
		// in call order.
		assertEquals(0, au.ApkTool_QueryApkSize(quiet, "com.a", 0));
		idle();
		assertEquals(List.of("size true", "size true"), ev);
		assertEquals(List.of(asked, asked2), sized);
		assertSizes(asked);
		assertSizes(quiet);
	}

	@Test
	public void loadListScansOnWorkerAndResendsHeldLists() throws Exception {
		add("com.user", 0);
		add("com.upd", FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP);
		add("com.sys", FLAG_SYSTEM);
		// An icon that is no bitmap is drawn into one.
		shadowOf(pm).setUnbadgedApplicationIcon(ctx.getPackageName(), new ColorDrawable(Color.RED));
		// Only com.sys and com.user get a launcher activity, and the all list ends up with exactly
		// these two.
		for (String p : new String[] { "com.sys", "com.user" }) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = p;
			ri.activityInfo.name = p + ".Main";
			ri.activityInfo.applicationInfo = pm.getApplicationInfo(p, 0);
			shadowOf(pm).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
		}
		// Flag 1 runs the scan on ApkUtil's worker thread. The test drains that thread's looper
		// first, then the main one where the events are delivered.
		au.ApkTool_LoadApkList(1);
		shadowOf(((HandlerThread) field(ApkUtil.class, "sWorkerThread").get(null)).getLooper()).idle();
		idle();
		assertEquals(List.of("all", "list"), ev);
		TreeMap<String, ApkInfo> m = new TreeMap<>();
		for (ApkInfo i : all)
			m.put(i.getPackageName(), i);
		// com.upd and the test app have no launcher entry, so they are left out of the all list.
		assertEquals(Set.of("com.sys", "com.user"), m.keySet());
		assertSame(bmp, m.get("com.sys").getIconAppDrawable());
		m.clear();
		for (ApkInfo i : list)
			m.put(i.getPackageName(), i);
		// The second list holds the non-system packages plus the updated system app com.upd. It
		// leaves out com.sys, which has FLAG_SYSTEM without the update flag.
		assertEquals(Set.of(ctx.getPackageName(), "com.upd", "com.user"), m.keySet());
		ApkInfo u = m.get("com.user");
		assertEquals(List.of("Lcom.user", "1.2", 12, 10050), List.of(u.getAppName(), u.getVersionName(),
				u.getVersionCode(), u.getUid()));
		assertSame(bmp, u.getIconAppDrawable());
		assertSizes(u);
		// The test app's ColorDrawable icon was drawn into a bitmap, so its first pixel is the red
		// fill.
		assertEquals(Color.RED, m.get(ctx.getPackageName()).getIconAppDrawable().getPixel(0, 0));
		ev.clear();
		all = list = null;
		// Flag 0 resends the lists already held without scanning, and the events arrive with no
		// looper idled.
		au.ApkTool_LoadApkList(0);
		assertEquals(List.of("all", "list"), ev);
		assertEquals(2, all.size());
		assertEquals(3, list.size());
	}

	@Test
	public void sysApkAndLocationFollowFlags() {
		add("com.user", 0);
		add("com.upd", FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP);
		add("com.sys", FLAG_SYSTEM);
		add("com.ext", FLAG_EXTERNAL_STORAGE);
		// FLAG_SYSTEM alone or with the update flag counts as system. Unknown and null package
		// names give false.
		assertEquals(List.of(false, true, true, false, false), List.of(au.ApkTool_IsSysApk(ctx, "com.user"),
				au.ApkTool_IsSysApk(ctx, "com.upd"), au.ApkTool_IsSysApk(ctx, "com.sys"),
				au.ApkTool_IsSysApk(ctx, "com.none"), au.ApkTool_IsSysApk(ctx, null)));
		// Location codes: 2 for a package on internal storage, 1 for FLAG_EXTERNAL_STORAGE and
		// also for a null name, 0 for an unknown package.
		assertEquals(List.of(2, 1, 0, 1), List.of(au.ApkTool_GetApkLocation(ctx, "com.user"),
				au.ApkTool_GetApkLocation(ctx, "com.ext"), au.ApkTool_GetApkLocation(ctx, "com.none"),
				au.ApkTool_GetApkLocation(ctx, null)));
	}

	/**
	 * Sends the four package actions for com.a plus a USB mount and removal, then drains the main
	 * looper. While receivers are registered, each call yields six events.
	 */
	private void sendAll() {
		for (String a : new String[] { Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED,
				Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_DATA_CLEARED })
			ctx.sendBroadcast(new Intent(a, Uri.parse("package:com.a")));
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")));
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/usb")));
		idle();
	}

	@Test
	public void receiversReportPackageAndMediaEventsUntilUnregistered() {
		assertEquals(1, au.ApkTool_RegEventReceiver(null));
		assertEquals(0, au.ApkTool_RegEventReceiver(ctx));
		sendAll();
		// The package actions map to codes 1 to 4 in send order. The mount reports the external
		// storage directory with 1, and the removal reports the data directory with 0, not the
		// broadcast's path.
		assertEquals(List.of("chg com.a 1", "chg com.a 2", "chg com.a 3", "chg com.a 4",
				"usb " + Environment.getExternalStorageDirectory() + " 1",
				"usb " + Environment.getDataDirectory() + " 0"), ev);
		ev.clear();
		assertEquals(0, au.ApkTool_UnRegEventReceiver(ctx));
		// Unregistering when nothing is registered still returns 0.
		assertEquals(0, au.ApkTool_UnRegEventReceiver(ctx));
		sendAll();
		assertTrue(ev.isEmpty());
		// Registering again after unregistering brings back all six events.
		au.ApkTool_RegEventReceiver(ctx);
		sendAll();
		assertEquals(6, ev.size());
	}

	@Test
	public void interFaceDropsEventsWithoutViewOrAfterLooperChange() {
		ApkInterFace f = ApkInterFace.GetInstance();
		// With no view set, the event is dropped, not held, so it never appears after the view is
		// restored.
		au.ApkUtil_SetApkView(null);
		f.Event_ApkChangeInfo("com.a", 1);
		idle();
		au.ApkUtil_SetApkView(view);
		// This event is queued on the main looper, but the looper is switched before it runs. It
		// never arrives, so messages left on the old handler are not delivered.
		f.Event_ApkChangeInfo("com.b", 1);
		HandlerThread t = new HandlerThread("other");
		t.start();
		f.RegMsgHandler(t.getLooper());
		idle();
		assertTrue(ev.isEmpty());
		// After RegMsgHandler, events are delivered only when the new thread's looper runs.
		f.Event_ApkChangeInfo("com.c", 2);
		shadowOf(t.getLooper()).idle();
		t.quit();
		assertEquals(List.of("chg com.c 2"), ev);
	}
}

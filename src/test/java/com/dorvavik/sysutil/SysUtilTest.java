/*
 * Robolectric tests that drive the SysUtil facade and its helpers (Storage, FileDB, CommTool,
 * DebugUtil) against shadowed Android services, checking both return values and the callbacks that
 * reach a recording view. Before each test, setUp clears a static signal_handler field on five
 * classes by reflection, then fetches the SysUtil instance and attaches a fresh Rec view. Rec
 * appends every callback to ev as a short string, and tests compare ev to an exact list, so the
 * order and count of view calls are part of what is checked. Each test seeds system properties,
 * StatFs stats or storage volumes to pick the branch it exercises.
 */
package com.dorvavik.sysutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import com.dorvavik.MapiVer;
import com.platform.curr.DisplayM;
import com.platform.curr.EthUtil;
import com.platform.curr.StroageDrv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SysUtilTest {
	/**
	 * addVolume and media append a volume name to this prefix, and the tests expect USB paths to
	 * be exactly prefix plus name.
	 */
	static final String USB = "/storage/external_storage/sd";
	/**
	 * ShadowStatFs reports sizes in blocks of this many bytes, so expected byte sizes are block
	 * counts times B; for example, 100 total blocks on /data gives 100L * B.
	 */
	static final int B = ShadowStatFs.BLOCK_SIZE;

	Application app;
	SysUtil su;
	/**
	 * Holds one entry per Rec callback; it is a new list for each test, so the assertions see only
	 * that test's events.
	 */
	List<String> ev = new ArrayList<>();
	/**
	 * Holds the last STBInfo given to UpdateSTBInfo, so boxInformation can check that the returned
	 * object is the one shown and that a false flag shows nothing.
	 */
	STBInfo shown;

	/**
	 * Overrides only the SysView callbacks the tests watch; the int callbacks return 0.
	 */
	class Rec extends SysView {
		public int UpdateLanguage(int l) { ev.add("lang " + l); return 0; }
		public void UpdateLangList(int[] l) { ev.add("langs " + Arrays.toString(l)); }
		public void UpdateDispResolutionList(int m, int[] r) { ev.add("reslist " + m + " " + Arrays.toString(r)); }
		public void UpdateResolution(int r) { ev.add("res " + r); }
		public void UpdateDisplayMZoomin(int c) { ev.add("in " + c); }
		public void UpdateDisplayMZoomout(int c) { ev.add("out " + c); }
		public int UpdateDisplayRate(int max, int min, int c) { ev.add("rate " + max + " " + min + " " + c); return 0; }
		public int UpdateSTBInfo(STBInfo i) { shown = i; return 0; }
		public int Event_USBInsert(int e, int p) { ev.add("usb " + e + " " + p); return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// Nulls each class's static handler so state from an earlier test does not carry over;
		// getDeclaredField throws if any of these classes stops declaring the field.
		for (Class<?> c : new Class<?>[] { SysUtil.class, Storage.class, StroageDrv.class, DisplayM.class, SysInterFace.class }) {
			Field f = c.getDeclaredField("signal_handler");
			f.setAccessible(true);
			f.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		su = SysUtil.getInstance(app);
		// The view must be attached before any test call, since every callback assertion reads
		// what Rec recorded.
		su.ApkUtil_SetApkView(new Rec());
	}

	/**
	 * Registers a volume whose path and internal path are both USB + name; the removable flag and
	 * state decide whether SysUtil counts it, as usb1AndUsb2Paths shows.
	 */
	void addVolume(String name, boolean removable, String state) {
		File f = new File(USB + name);
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume(name, f, f, name,
				false, removable, false, false, false, 0, UserHandle.of(0), null, null, state));
	}

	/**
	 * Writes under the same key and tag that LangM_SetLanguage with a save flag of 1 writes, as
	 * language() reads back.
	 */
	void saveLang(String v) {
		FileDB db = new FileDB(app, SysUtil.FILENAME, Context.MODE_PRIVATE);
		db.SetKey("KEY_LANGUAGE");
		db.SetValueByTag("TAG_LANGUAGE_SET", v);
		db.Commit();
	}

	String savedLang() {
		FileDB db = new FileDB(app, SysUtil.FILENAME, Context.MODE_PRIVATE);
		db.SetKey("KEY_LANGUAGE");
		return db.GetValueByTag("TAG_LANGUAGE_SET");
	}

	@Test
	public void version() {
		// Both values are compared exactly, so this test must change whenever either version
		// changes.
		assertEquals("Android440_20170216", MapiVer.GetVer());
		assertEquals(1, SysUtil.getCurrentJarVersion());
	}

	@Test
	public void language() {
		// Robolectric starts in Locale.US, which maps to LANG_ENGLISH_US.
		assertEquals(SysUtil.LANG_ENGLISH_US, su.LangM_GetLanguage(app));
		assertEquals(0, su.LangM_SetLanguage(app, SysUtil.LANG_CHINESE_TW, 1));
		assertEquals(Locale.TAIWAN, Locale.getDefault());
		assertEquals(SysUtil.LANG_CHINESE_TW, su.LangM_GetLanguage(app));
		assertEquals("2", savedLang());
		// setting 0 applies without saving
		assertEquals(0, su.LangM_SetLanguage(app, SysUtil.LANG_CHINESE_CN, 0));
		assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
		assertEquals("2", savedLang());
		// Recovery reapplies the saved "2", restoring Taiwan and firing the language callback
		// again.
		assertEquals(0, su.LangM_RecoveryLanguage(app, 0));
		assertEquals(Locale.TAIWAN, Locale.getDefault());
		su.LangM_SupportList();
		// Set with save gives lang 2, set without save gives lang 0, recovery gives lang 2, and
		// the support list reports ids 0 to 2.
		assertEquals(Arrays.asList("lang 2", "lang 0", "lang 2", "langs [0, 1, 2]"), ev);
	}

	@Test
	public void languageRecovery() {
		// nothing saved
		assertEquals(0, su.LangM_RecoveryLanguage(app, 0));
		// saved and same as the language at start
		saveLang("1");
		// A saved "1" matches the starting language, so recovery succeeds without changing the
		// locale or calling the view.
		assertEquals(0, su.LangM_RecoveryLanguage(app, 0));
		assertEquals(Locale.US, Locale.getDefault());
		assertTrue(ev.isEmpty());
		// saved and different
		saveLang("0");
		assertEquals(0, su.LangM_RecoveryLanguage(app, 0));
		assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
		assertEquals(Arrays.asList("lang 0"), ev);
		// not a number
		saveLang("x");
		// A stored value that is not a number makes recovery return 1 and leaves the locale as it
		// was.
		assertEquals(1, su.LangM_RecoveryLanguage(app, 0));
		assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
	}

	@Test
	public void displayPosition() {
		// Seeds the current rate at 90, so DRateInfo reports max 100, min 80, current 90; each
		// zoom out lowers it by one (90 to 89 to 88), saving writes 88 back to this property, and
		// zoom in then reports 89.
		SystemProperties.set("persist.sys.display.rate", "90");
		su.DisplayM_DRateInfo();
		su.DisplayM_Zoomout();
		su.DisplayM_Zoomout();
		assertEquals(88, su.DisplayM_GetRate());
		assertEquals(0, su.DisplayM_SavePostion());
		assertEquals("88", SystemProperties.get("persist.sys.display.rate"));
		su.DisplayM_Zoomin();
		assertEquals(Arrays.asList("rate 100 80 90", "out 89", "out 88", "in 89"), ev);
	}

	@Test
	public void zoomHeldBetweenMinAndMax() {
		// Zooming in here reports 100 and leaves the rate at the maximum, so zoom in never passes
		// it.
		su.DisplayM_Zoomin();
		assertEquals(su.DisplayM_GetMaxRate(), su.DisplayM_GetRate());
		// With the rate at 81, the first zoom out gives 80 and the second also reports 80: the
		// rate stops at the minimum.
		SystemProperties.set("sys.display.rate", "81");
		su.DisplayM_Zoomout();
		su.DisplayM_Zoomout();
		assertEquals(su.DisplayM_GetMinRate(), su.DisplayM_GetRate());
		assertEquals(Arrays.asList("in 100", "out 80", "out 80"), ev);
	}

	@Test
	public void resolution() {
		// Mode 0 lists eleven ids in this order; setting RES_720p_50HZ reports res 8 and returns
		// the id that was set.
		su.DisplayM_ResolutionList();
		assertEquals(SysUtil.RES_AUTO, su.DisplayM_GetResolution(0));
		assertEquals(SysUtil.RES_720p_50HZ, su.DisplayM_SetResolution(0, SysUtil.RES_720p_50HZ));
		assertEquals(SysUtil.RES_720p_50HZ, su.DisplayM_GetResolution(0));
		assertEquals("720p50hz", su.DisplayM_GetResolution2());
		assertEquals(SysUtil.RES_576_CVBS, su.DisplayM_SetResolution(1, SysUtil.RES_576_CVBS));
		assertEquals(SysUtil.RES_576_CVBS, su.DisplayM_GetResolution(1));
		assertEquals(SysUtil.RES_720p_50HZ, su.DisplayM_GetResolution(0));
		assertEquals(Arrays.asList("reslist 0 [0, 1, 2, 3, 4, 8, 5, 9, 6, 10, 7]", "res 8", "res 1"), ev);

		// With no sys.hdmi.disp_cap set, the name list has ten entries from "480i" to "1080p50hz";
		// once the property is set, its comma-separated names are returned instead.
		String[] all = su.DisplayM_ResolutionList2();
		assertEquals(10, all.length);
		assertEquals("480i", all[0]);
		assertEquals("1080p50hz", all[9]);
		SystemProperties.set("sys.hdmi.disp_cap", "720p,1080p");
		assertArrayEquals(new String[] { "720p", "1080p" }, su.DisplayM_ResolutionList2());
		// The name "1080p" maps to RES_1080p_60Hz for mode 0.
		su.DisplayM_SetResolution2("1080p");
		assertEquals(SysUtil.RES_1080p_60Hz, su.DisplayM_GetResolution(0));
		assertEquals("1080p", su.DisplayM_GetResolution2());
	}

	@Test
	public void cvbsListWhenNoHdmiSink() {
		// With no HDMI sink plugged in, the list switches to mode 1 and offers only ids 0 and 1.
		SystemProperties.set("sys.hdmi.plugged", "false");
		su.DisplayM_ResolutionList();
		assertEquals(Arrays.asList("reslist 1 [0, 1]"), ev);
	}

	@Test
	public void unknownResolutionChangesNothing() {
		su.DisplayM_SetResolution(0, SysUtil.RES_1080i_50HZ);
		su.DisplayM_SetResolution(1, SysUtil.RES_576_CVBS);
		// Ids outside the mode's list (11 or -1 for mode 0, 2 for mode 1) return -1 and report res
		// -1.
		assertEquals(-1, su.DisplayM_SetResolution(0, 11));
		assertEquals(-1, su.DisplayM_SetResolution(0, -1));
		assertEquals(-1, su.DisplayM_SetResolution(1, 2));
		// An unknown name changes neither mode and sends no event, so ev holds only three -1
		// entries.
		su.DisplayM_SetResolution2("4k");
		assertEquals(SysUtil.RES_1080i_50HZ, su.DisplayM_GetResolution(0));
		assertEquals(SysUtil.RES_576_CVBS, su.DisplayM_GetResolution(1));
		assertEquals(Arrays.asList("res 9", "res 1", "res -1", "res -1", "res -1"), ev);
	}

	@Test
	public void boxInformation() {
		SystemProperties.set("ro.serialno", "SN0042");
		// With true, the info is also passed to the view; the serial number comes from
		// ro.serialno.
		STBInfo i = su.PlatUtil_STBInfo(true);
		assertSame(i, shown);
		assertEquals(Build.MODEL, i.getModel());
		assertEquals(Build.HARDWARE, i.getHW());
		assertEquals(Build.DISPLAY, i.getSW());
		// The time string is formatted as year-month-day hour:minute:second.
		assertTrue(i.getRtime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(EthUtil.EthUtil_GetMacAddr(), i.getMAC());
		assertEquals("SN0042", i.getSN());
		assertEquals(Build.VERSION.RELEASE, i.getAndroidVersion());
		shown = null;
		su.PlatUtil_STBInfo(false);
		assertNull(shown);
	}

	@Test
	public void factoryToolsAndSettings() {
		su.PlatUtil_FactoryReset(app);
		// The reset request is a broadcast aimed at the "android" package, not an activity.
		Intent reset = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_FACTORY_RESET, reset.getAction());
		assertEquals("android", reset.getPackage());
		su.PlatUtil_FactoryTest(app);
		Intent test = shadowOf(app).getNextStartedActivity();
		su.PlatUtil_DoMoreSettings(app);
		Intent more = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_FACTORY_TEST, test.getAction());
		assertEquals(Settings.ACTION_SETTINGS, more.getAction());
		// Both activities are started from the application context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((test.getFlags() & more.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void storage() {
		// The arguments are total, free and available blocks; used is total minus available (100 -
		// 10 = 90), and the free size is the available count, not the free count.
		ShadowStatFs.registerStats("/data", 100, 20, 10);
		File sd = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(sd, 50, 10, 5);
		ShadowStatFs.registerStats(USB + "a1", 200, 50, 40);
		addVolume("a1", true, Environment.MEDIA_MOUNTED);

		assertEquals(0, Storage.INN_CheckStorage());
		assertEquals(100L * B, Storage.INN_GetTotalSize());
		assertEquals(10L * B, Storage.INN_GetFreeSize());
		assertEquals(90L * B, Storage.INN_GetUsedSize());
		assertEquals(0, Storage.EXT_CheckStorage());
		assertEquals(50L * B, Storage.EXT_GetTotalSize());
		assertEquals(5L * B, Storage.EXT_GetFreeSize());
		assertEquals(45L * B, Storage.EXT_GetUsedSize());

		assertEquals(sd.getPath(), su.GetStoragePath(SysUtil.STORAGE_SD));
		// CheckStorage picks the device whose sizes the later GetTotalSize, GetFreeSize and
		// GetUsedSize calls return.
		assertEquals(0, su.CheckStorage(app, SysUtil.STORAGE_SD));
		assertEquals(50L * B, su.GetTotalSize());
		assertEquals(Arrays.asList(USB + "a1"), su.getUSBPath(app));
		assertTrue(su.USBExist(app));
		assertEquals(SysUtil.USB_ISEXIST_USB1, su.ExUSBIsExisted());
		assertEquals(0, su.CheckStorage(app, SysUtil.STORAGE_USB1));
		assertEquals(200L * B, su.GetTotalSize());
		assertEquals(40L * B, su.GetFreeSize());
		// The same rule applies on USB: 200 - 40 = 160 blocks used.
		assertEquals(160L * B, su.GetUsedSize());
		// With no USB2 volume, the check returns 1 and all three sizes become 0.
		assertEquals(1, su.CheckStorage(app, SysUtil.STORAGE_USB2));
		assertEquals(0, su.GetTotalSize() + su.GetFreeSize() + su.GetUsedSize());
	}

	@Test
	public void usb1AndUsb2Paths() {
		// The unmounted a9 and the non-removable a5 are ignored, so only b counts, as USB2, and
		// USB1 stays empty until a1 is added.
		addVolume("b", true, Environment.MEDIA_MOUNTED);
		addVolume("a9", true, Environment.MEDIA_UNMOUNTED);
		addVolume("a5", false, Environment.MEDIA_MOUNTED);
		assertEquals("", su.GetStoragePath(SysUtil.STORAGE_USB1));
		assertEquals(USB + "b", su.GetStoragePath(SysUtil.STORAGE_USB2));
		assertEquals(SysUtil.USB_ISEXIST_USB2, su.ExUSBIsExisted());
		addVolume("a1", true, Environment.MEDIA_MOUNTED);
		assertEquals(USB + "a1", su.GetStoragePath(SysUtil.STORAGE_USB1));
		assertEquals(SysUtil.USB_ISEXIST_USB1_AND_USB2, su.ExUSBIsExisted());
	}

	void media(String action) {
		// Idling the main looper runs the registered receiver before the test checks ev.
		app.sendBroadcast(new Intent(action, Uri.fromFile(new File(USB + "a1"))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void usbEvents() {
		addVolume("a1", true, Environment.MEDIA_MOUNTED);
		su.USB_RegReceiver(app);
		su.USB_AddCBfun(SysUtil.CBFUN_ADD, SysInterFace.GetInstance());
		// Adding the same callback twice still gives one event per broadcast.
		su.USB_AddCBfun(SysUtil.CBFUN_ADD, SysInterFace.GetInstance());
		media(Intent.ACTION_MEDIA_MOUNTED);
		shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
		// The volume list is cleared first, so the removal is seen with no USB drive left,
		// reported as usb 1 0.
		media(Intent.ACTION_MEDIA_REMOVED);
		assertEquals(Arrays.asList("usb 0 1", "usb 1 0"), ev);
		su.USB_UnRegReceiver(app);
		media(Intent.ACTION_MEDIA_BAD_REMOVAL);
		su.USB_RegReceiver(app);
		su.USB_AddCBfun(SysUtil.CBFUN_REMOVE, SysInterFace.GetInstance());
		media(Intent.ACTION_MEDIA_UNMOUNTED);
		// Neither the broadcast after unregistering nor the one after removing the callback adds
		// an event.
		assertEquals(2, ev.size());
	}

	@Test
	public void settingsStore() {
		// SetKey picks a string entry in a SharedPreferences file, SetValueByTag stages tags, and
		// Commit writes them; Delete removes only the current key, while DeleteAll clears the
		// whole file.
		FileDB db = new FileDB(app, "T", Context.MODE_PRIVATE);
		db.SetKey("K");
		db.SetValueByTag("a", "1");
		db.SetValueByTag("b", "x y");
		db.Commit();
		db.SetKey("J");
		db.SetValueByTag("c", "3");
		db.Commit();
		db.SetKey("K");
		assertEquals("1", db.GetValueByTag("a"));
		assertEquals("x y", db.GetValueByTag("b"));
		db.Delete();
		db.SetKey("K");
		assertNull(db.GetValueByTag("a"));
		db.SetKey("J");
		assertEquals("3", db.GetValueByTag("c"));
		db.DeleteAll();
		db.SetKey("J");
		assertNull(db.GetValueByTag("c"));
	}

	@Test
	public void fileDbTagParsing() {
		// Values are stored as tag=value pairs separated by ';'; a pair splits at its first '=',
		// so url gives "a=b", and matching is exact, so n finds "" rather than xn's 5.
		app.getSharedPreferences("T", 0).edit().putString("K", "url=a=b;xn=5;n=;last=9").commit();
		FileDB db = new FileDB(app, "T", Context.MODE_PRIVATE);
		db.SetKey("K");
		assertEquals("a=b", db.GetValueByTag("url"));
		assertEquals("", db.GetValueByTag("n"));
		assertEquals("9", db.GetValueByTag("last"));
		assertNull(db.GetValueByTag("none"));
		// pending tags are not read, and Commit replaces the key's whole string
		db.SetValueByTag("z", "1");
		assertNull(db.GetValueByTag("z"));
		db.Commit();
		db.SetKey("K");
		assertEquals("1", db.GetValueByTag("z"));
		assertNull(db.GetValueByTag("last"));
	}

	@Test
	public void helpers() {
		assertEquals("1.5.6", CommTool.strRreplace(",", ".", "1,5,6"));
		// "1,5G" becomes 1.5 * 1024 = 1536, an M value passes through, and a K value gives 0.
		assertEquals(1536, CommTool.getSizeOfM("1,5G"));
		assertEquals(850, CommTool.getSizeOfM("850M"));
		assertEquals(0, CommTool.getSizeOfM("12K"));
		// ShadowLog is cleared so only these calls count; only w and e reach the tag ZHQ, with the
		// message prefixed by ">>>>>>" and the caller's tag.
		ShadowLog.clear();
		DebugUtil.v("T", "v");
		DebugUtil.d("T", "d");
		DebugUtil.i("T", "i");
		DebugUtil.w("T", "w");
		DebugUtil.e("T", "e");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ZHQ");
		assertEquals(2, logs.size());
		assertEquals(">>>>>>T:w", logs.get(0).msg);
		assertEquals(">>>>>>T:e", logs.get(1).msg);
	}
}

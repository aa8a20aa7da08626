/*
 * Wraps the package and activity managers to list installed apps, query their sizes, force-stop,
 * uninstall and clear data of packages, and watch package and storage broadcasts. Actions that
 * finish asynchronously give their observers or receivers the ApkInterFace singleton, which relays
 * results to the ApkView on its handler's looper, while the broadcast receivers here call the view
 * directly. App lists are rebuilt on a private worker thread into two lists kept on the instance.
 * Call getInstance with a context before the no-argument form, and set the view before loading
 * lists or registering receivers, or events are dropped.
 */
package com.dorvavik.apkutil;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.UserHandle;

import com.dorvavik.sysutil.DebugUtil;

import java.util.ArrayList;
import java.util.List;

public class ApkUtil {
	static final String LTAG = "ApkUtil";

	public static final int USB_MOUNT_SUCCED = 1;
	public static final int USB_MOUNT_FAILED = 0;

	public static final int APK_PACKAGE_ADDED = 1;
	public static final int APK_PACKAGE_REMOVED = 2;
	public static final int APK_PACKAGE_REPLACED = 3;
	public static final int APK_PACKAGE_DATACLEARED = 4;

	private ActivityManager mActivityManager = null;
	/**
	 * Application context from the first getInstance call; the worker reads it to list launcher
	 * apps.
	 */
	private static Context con = null;
	private PackageManager pm = null;

	/**
	 * Static view that the broadcast receivers and ApkTool_LoadApkList(0) call directly, bypassing
	 * ApkInterFace and its looper.
	 */
	private static ApkView apkcbfun = null;
	private ApkInterFace apkhandle = null;

	/**
	 * Filled by the worker with non-system and updated system packages; the same object is handed
	 * to the view, so the next reload clears and refills what the view holds.
	 */
	private List<ApkInfo> mTempAppInfoList = new ArrayList<ApkInfo>();
	/**
	 * Launcher entries from getAllApps, shared with the view the same way.
	 */
	private List<ApkInfo> mAppInfoList = new ArrayList<ApkInfo>();

	/**
	 * Guards ApkTool_UnRegEventReceiver so it only unregisters receivers after a registration.
	 */
	private boolean eventRegistered = false;

	/**
	 * Background thread started by the singleton's constructor; it runs list rebuilds one at a
	 * time in post order.
	 */
	private static HandlerThread sWorkerThread = null;
	private static Handler sWorker = null;

	private static ApkUtil signal_handler = null;

	private ApkUtil(Context context) {
		con = context;

		pm = context.getPackageManager();

		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		apkhandle = ApkInterFace.GetInstance();

		sWorkerThread = new HandlerThread("apklist_proc");
		sWorkerThread.start();
		sWorker = new Handler(sWorkerThread.getLooper());
	}

	/**
	 * Returns null for a null context without creating anything; once created, later contexts are
	 * ignored, and the application context is kept instead of the one passed.
	 */
	public static synchronized ApkUtil getInstance(Context activity) {
		DebugUtil.v(LTAG, "getInstance");

		if (null == activity) {
			return null;
		}

		if (signal_handler == null) {
			signal_handler = new ApkUtil(activity.getApplicationContext());
		}

		return signal_handler;
	}

	/**
	 * Sets both delivery paths: the static field for direct calls and ApkInterFace's view for
	 * posted events.
	 */
	public void ApkUtil_SetApkView(ApkView apkview) {
		ApkUtil.apkcbfun = apkview;
		apkhandle.RegMsgProcesser(apkview);
	}

	/**
	 * Returns null until getInstance(Context) has succeeded once.
	 */
	public static ApkUtil getInstance() {
		return signal_handler;
	}

	/**
	 * Returns 1 for a null ApkInfo and 0 otherwise; the stop is not checked here, and the outcome
	 * reaches the view later as a force-stop event from the restart query.
	 */
	public int ApkUtil_FStopPackage(Context act, ApkInfo apkinfo) {
		DebugUtil.v(LTAG, "ApkUtil_FStopPackage");

		if (null == apkinfo)
			return 1;

		mActivityManager.forceStopPackage(apkinfo.getPackageName());

		ApkUtil_CheckFStopApk(act, apkinfo);

		return 0;
	}

	/**
	 * Sends an ordered restart query for this package, uid and the user derived from that uid,
	 * with ForceStopApkReceiver as the final receiver. The initial result code is 0, so the
	 * reported flag is true only if some receiver in the chain changed it.
	 */
	public int ApkUtil_CheckFStopApk(Context act, ApkInfo apkinfo) {
		DebugUtil.v(LTAG, "ApkUtil_CheckFStopApk");

		if (null == apkinfo)
			return 1;

		Intent intent = new Intent("android.intent.action.QUERY_PACKAGE_RESTART",
				Uri.fromParts("package", apkinfo.getPackageName(), null));

		intent.putExtra("android.intent.extra.PACKAGES",
				new String[] { apkinfo.getPackageName() });
		intent.putExtra("android.intent.extra.UID", apkinfo.getUid());

		intent.putExtra("android.intent.extra.user_handle", UserHandle.getUserId(apkinfo.getUid()));

		ForceStopApkReceiver bchandler = new ForceStopApkReceiver(apkinfo);

		act.sendOrderedBroadcast(intent, null, bchandler, null, 0, null, null);

		return 0;
	}

	/**
	 * Final receiver of one restart query; it reports the result code for the package it was built
	 * with.
	 */
	private class ForceStopApkReceiver extends BroadcastReceiver {
		private ApkInfo info = null;

		public ForceStopApkReceiver(ApkInfo tinfo) {
			info = tinfo;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			boolean result = getResultCode() != 0;

			ApkUtil.this.apkhandle.Event_ForceStopApk(info.getPackageName(), result);

			info = null;
		}
	}

	/**
	 * Returns 1 for a null name and otherwise 0 at once; the delete outcome comes later through
	 * ApkDelObserver as an uninstall event.
	 */
	public int ApkTool_UninstallApk(Context activity, String pkgName) {
		DebugUtil.v(LTAG, "ApkTool_UninstallApk");

		if (null == pkgName)
			return 1;

		ApkDelObserver delob = new ApkDelObserver(pkgName, apkhandle);
		pm.deletePackage(pkgName, delob, 0);

		return 0;
	}

	/**
	 * 0 means the clear request was accepted, and 1 that the name was null or the request was
	 * refused; the real outcome arrives through ApkClearDataObserver.
	 */
	public int ApkTool_ClearApkData(Context activity, String pkgName) {
		DebugUtil.v(LTAG, "ApkTool_ClearApkData");

		if (null == pkgName)
			return 1;

		ApkClearDataObserver cdataob = new ApkClearDataObserver(pkgName, apkhandle);

		boolean res = mActivityManager.clearApplicationUserData(pkgName, cdataob);

		return res ? 0 : 1;
	}

	/**
	 * Copies label, package, version, uid and icon into a new ApkInfo and starts a size query with
	 * cbfun 0, so sizes are filled into this object later, with no event to the view.
	 */
	private ApkInfo getInfoOfApps(PackageInfo packageInfo) {
		if (null == packageInfo)
			return null;
		ApkInfo app = new ApkInfo();

		app.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
		app.setPackageName(packageInfo.packageName);
		app.setVersionName(packageInfo.versionName);
		app.setVersionCode(packageInfo.versionCode);
		app.setUid(packageInfo.applicationInfo.uid);

		Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
		Bitmap bitmap = iconBitmap(drawable);

		app.setIconAppDrawable(bitmap);

		ApkTool_QueryApkSize(app, packageInfo.packageName, 0);

		return app;
	}

	// A BitmapDrawable gives its own bitmap; any other icon is drawn into one of its size.
	private static Bitmap iconBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables without an intrinsic size report -1, and a bitmap needs positive sides, so
		// each side is at least 1: a -1 by 48 icon becomes a 1 by 48 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns 1 for a null name, 2 for a null ApkInfo, else 0 as soon as the query is sent; a
	 * nonzero cbfun also posts a size-refresh event when the stats arrive.
	 */
	public int ApkTool_QueryApkSize(ApkInfo appInfo, String pkgName, int cbfun) {
		DebugUtil.v(LTAG, "ApkTool_QueryApkSize");

		if (null == pkgName)
			return 1;

		if (null == appInfo)
			return 2;

		ApkInterFace handler = null;

		if (0 != cbfun) {
			handler = apkhandle;
		}
		ApkSizeObserver apksizeob = new ApkSizeObserver(appInfo, handler);

		pm.getPackageSizeInfo(pkgName, apksizeob);

		return 0;
	}

	/**
	 * An updated system app counts as system without reading FLAG_SYSTEM; otherwise FLAG_SYSTEM
	 * decides, and an unknown package gives false.
	 */
	public boolean ApkTool_IsSysApk(Context activity, String apkname) {
		DebugUtil.v(LTAG, "ApkTool_IsSysApk");

		if (null == apkname)
			return false;

		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(apkname, PackageManager.GET_ACTIVITIES);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
				return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			} else {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * A null name also returns 1, the same value as external storage.
	 */
	public int ApkTool_GetApkLocation(Context activity, String apkname) {
		DebugUtil.v(LTAG, "ApkTool_GetApkLocation");

		if (null == apkname)
			return 1;

		try {
			PackageInfo packageInfo = pm.getPackageInfo(apkname, 0);

			int mMoveFlags = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE;

			if (0 == mMoveFlags) {
				return 2;// 存放在内存中
			} else {
				return 1;// 存放在sdcrad中
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;// 未知
		}
	}

	/**
	 * With param 0 it replays the current lists straight to the view on the caller's thread,
	 * launcher list first, without querying again; any other value posts a full rebuild to the
	 * worker, which reports in the same order through ApkInterFace.
	 */
	public int ApkTool_LoadApkList(int param) {
		DebugUtil.v(LTAG, "ApkTool_LoadApkList + mTempAppInfoList " + mTempAppInfoList.size());

		if (0 == param) {
			if (null != apkcbfun) {
				apkcbfun.Event_RefleshAllApkList(mAppInfoList);
				apkcbfun.Event_RefleshApkList(mTempAppInfoList);
			}
			return 0;
		}

		sWorker.post(queryAppInf_rnb);

		return 0;
	}

	/**
	 * Registers a storage receiver for file-scheme mount and removal, and a package receiver for
	 * add, remove, replace and data-clear; returns 1 for a null context. Pair it with
	 * ApkTool_UnRegEventReceiver on the same context.
	 */
	public int ApkTool_RegEventReceiver(Context activity) {

		DebugUtil.v(LTAG, "ApkTool_RegEventReceiver");
		if (null == activity) {
			return 1;
		}

		IntentFilter sdcardFilter = new IntentFilter();
		sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		sdcardFilter.addDataScheme("file");
		activity.registerReceiver(mountReceiver, sdcardFilter);

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_DATA_CLEARED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		activity.registerReceiver(apkChangerReceiver, filter);
		eventRegistered = true;

		return 0;
	}

	public int ApkTool_UnRegEventReceiver(Context activity) {
		DebugUtil.v(LTAG, "ApkTool_UnRegEventReceiver");
		if (null == activity) {
			return 1;
		}

		// The receivers are unregistered at most once; repeated calls skip them, and
		// ApkTool_RegEventReceiver registers the same receivers again.
		if (eventRegistered) {
			activity.unregisterReceiver(apkChangerReceiver);
			activity.unregisterReceiver(mountReceiver);
			eventRegistered = false;
		}

		return 0;
	}

	/**
	 * Reports the external storage path with USB_MOUNT_SUCCED on mount and the data directory with
	 * USB_MOUNT_FAILED on removal, calling the view on the receiver's thread.
	 */
	private BroadcastReceiver mountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugUtil.v(LTAG, "mountReceiver");
			if (null == apkcbfun) {
				return;
			}

			String action = intent.getAction();

			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				String dirpath = Environment.getExternalStorageDirectory().toString();
				apkcbfun.Event_USBMountInfo(dirpath, ApkUtil.USB_MOUNT_SUCCED);

			} else if (action.equals(Intent.ACTION_MEDIA_REMOVED)
					|| action.equals("android.intent.action.ACTION_MEDIA_UNMOUNTED")
					|| action.equals("android.intent.action.ACTION_MEDIA_BAD_REMOVAL")) {

				String dirpath = Environment.getDataDirectory().toString();
				apkcbfun.Event_USBMountInfo(dirpath, ApkUtil.USB_MOUNT_FAILED);
			}
		}
	};

	// package add/remove/replace/data-clear events
	private BroadcastReceiver apkChangerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugUtil.v(LTAG, "apkChangerReceiver");
			if (null == apkcbfun) {
				return;
			}

			String action = intent.getAction();

			// Each package action maps to one APK_PACKAGE_* code, sent with the package name taken
			// from the package URI.
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

				String pkgName = intent.getData().getSchemeSpecificPart();// 获取安装apk的包名
				apkcbfun.Event_ApkChangeInfo(pkgName, ApkUtil.APK_PACKAGE_ADDED);

			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

				String pkgName = intent.getData().getSchemeSpecificPart();
				apkcbfun.Event_ApkChangeInfo(pkgName, ApkUtil.APK_PACKAGE_REMOVED);

			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

				String pkgName = intent.getData().getSchemeSpecificPart();
				apkcbfun.Event_ApkChangeInfo(pkgName, ApkUtil.APK_PACKAGE_REPLACED);

			} else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {

				String pkgName = intent.getData().getSchemeSpecificPart();
				apkcbfun.Event_ApkChangeInfo(pkgName, ApkUtil.APK_PACKAGE_DATACLEARED);
			}
		}
	};

	// Returns the launcher activities of all installed apps.
	public static List<ResolveInfo> getAllApps(Context context) {
		List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
		PackageManager pManager = context.getPackageManager();
		// 获取符合action的所有包或者activity
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> packlist = pManager.queryIntentActivities(mainIntent, 0);

		// Copied into a new list, so the caller owns the result.
		for (int i = 0; i < packlist.size(); i++) {
			apps.add(packlist.get(i));

		}

		return apps;
	}

	/**
	 * Runs on the worker thread: clears both lists, rebuilds them, then posts each through
	 * ApkInterFace.
	 */
	private Runnable queryAppInf_rnb = new Runnable() {
		@Override
		public void run() {
			if (null == pm) {
				return;
			}

			DebugUtil.v(LTAG, "queryAppInf_rnb");

			List<PackageInfo> packages = pm.getInstalledPackages(0);

			// Both lists are cleared first, so a view that holds them sees them empty until the
			// rebuild refills them.
			mAppInfoList.clear();
			mTempAppInfoList.clear();

			int size = packages.size();
			for (int i = 0; i < size; i++) {
				PackageInfo packageInfo = packages.get(i);
				// Keeps updated system apps and all non-system apps.
				if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
						|| ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {

					// getInfoOfApps also starts a size query, so sizes land in these entries after
					// the list has been posted.
					mTempAppInfoList.add(getInfoOfApps(packageInfo));

				}
			}

			// One entry per launcher activity, with icon, label and package only; a package with
			// two launcher activities appears twice.
			List<ResolveInfo> appList = ApkUtil.getAllApps(con);
			for (ResolveInfo rInfo : appList) {
				ApkInfo apkInfo = new ApkInfo();
				apkInfo.setIconAppDrawable(iconBitmap(rInfo.loadIcon(pm)));
				apkInfo.setAppName(rInfo.loadLabel(pm).toString());
				apkInfo.setPackageName(rInfo.activityInfo.packageName);
				mAppInfoList.add(apkInfo);
			}

			// Both fields are set at construction and never reassigned, so both lists are always
			// posted.
			if (mAppInfoList != null) {
				apkhandle.Event_RefleshAllApkList(mAppInfoList);
			}

			if (mTempAppInfoList != null) {
				apkhandle.Event_RefleshApkList(mTempAppInfoList);
			}

		}
	};
}

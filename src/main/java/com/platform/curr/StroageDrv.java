/*
 * Reports USB storage changes to registered listeners. getInstance keeps one driver per process,
 * AddCBfun fills its callback list, and Storage_Register puts a receiver on media mount, unmount
 * and removal broadcasts. On each broadcast the receiver turns the action into a plug or unplug
 * event and asks Storage for both USB paths through ExUSBIsExisted. It then passes the event and
 * the presence mask to every callback. The constructor stores the context in a static field that
 * ExUSBIsExisted reads, so getInstance must have run before any broadcast is handled.
 */
package com.platform.curr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.dorvavik.sysutil.DebugUtil;
import com.dorvavik.sysutil.Storage;
import com.dorvavik.sysutil.SysUtil;
import com.platform.USBIFace;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage driver behind Storage: the SD path, which USB ports hold a mounted disk, and the media
 * receiver that passes USB mounts and unmounts to the callbacks added by AddCBfun.
 */
public class StroageDrv {

	private static final String LTAG = "StroageDrv";

	/**
	 * Set only by the constructor, so it keeps the context of the first successful getInstance
	 * call.
	 */
	private static Context con = null;
	private static StroageDrv signal_handler = null;

	private List<USBIFace> cbList = new ArrayList<USBIFace>();
	private boolean registered = false;

	private StroageDrv(Context cont) {
		con = cont;
	}

	public static synchronized StroageDrv getInstance(Context con) {
		DebugUtil.v(LTAG, "getInstance");
		// A null context returns null and creates nothing, so a later call with a real context
		// still builds the instance.
		if (null == con)
			return null;
		if (signal_handler == null) {
			signal_handler = new StroageDrv(con);
		}
		return signal_handler;
	}

	/**
	 * Only STORAGE_SD has a path here; Storage finds the USB paths itself, so any other id gives "".
	 */
	public static String GetStroagePath(int id) {
		if (id == Storage.STORAGE_SD)
			return Environment.getExternalStorageDirectory().getPath();
		return "";
	}

	/**
	 * Builds the presence mask from Storage's paths: a port counts as present when its path is not
	 * the empty string. For example, only USB2 mounted gives USB_ISEXIST_NO | USB_ISEXIST_USB2.
	 */
	public int ExUSBIsExisted() {
		Storage storage = Storage.getInstance(con);
		// USB1 | USB2 gives USB_ISEXIST_USB1_AND_USB2.
		int ret = Storage.USB_ISEXIST_NO;
		if (!"".equals(storage.GetStoragePath(Storage.STORAGE_USB1)))
			ret |= Storage.USB_ISEXIST_USB1;
		if (!"".equals(storage.GetStoragePath(Storage.STORAGE_USB2)))
			ret |= Storage.USB_ISEXIST_USB2;
		return ret;
	}

	public void AddCBfun(int add, USBIFace inface) {
		DebugUtil.v(LTAG, "AddCBfun: " + add);
		if (add == SysUtil.CBFUN_ADD) {
			// The contains check keeps one entry per callback, so a callback added twice still
			// gets each event once.
			if (!cbList.contains(inface))
				cbList.add(inface);
		} else if (add == SysUtil.CBFUN_REMOVE) {
			// Removing a callback that was never added leaves the list unchanged.
			cbList.remove(inface);
		}
	}

	private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugUtil.v(LTAG, "onReceive: " + intent.getAction());
			// Every action other than MOUNTED (unmounted, removed, bad removal) is passed on as an
			// unplug.
			int event = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) ? SysUtil.USB_PLUG : SysUtil.USB_UNPLUG;
			// The mask is computed once per broadcast, and every callback gets the same value.
			int exist = ExUSBIsExisted();
			for (USBIFace inface : cbList) {
				inface.Event_USBInsert(event, exist);
			}
		}
	};

	public void Storage_Register(Context context) {
		DebugUtil.v(LTAG, "Storage_Register");
		// The flag stops a second registration of the same receiver, and Storage_UnRegister clears
		// it so registering again works.
		if (registered)
			return;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file URI, so the filter needs this scheme to match them.
		filter.addDataScheme("file");
		context.registerReceiver(usbReceiver, filter);
		registered = true;
	}

	public void Storage_UnRegister(Context context) {
		DebugUtil.v(LTAG, "Storage_UnRegister");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the flag guards the call.
		if (!registered)
			return;
		context.unregisterReceiver(usbReceiver);
		registered = false;
	}
}

/*
 * Funnels results from package observers and the list loader into messages on one Android Handler,
 * and replays them on that handler's looper as calls on the registered ApkView. Each Event_ method
 * packs its arguments into a Bundle under param0 and param1, tags the message with what 0 and an
 * event code in arg1, and posts it; handleMessage_syncevent unpacks them by that code. The handler
 * starts on the main looper and RegMsgHandler can move it; RegMsgProcesser sets the view, and
 * until then posted messages are consumed and dropped. Public methods lock the singleton, so posts
 * from binder, worker and main threads never interleave.
 */
package com.dorvavik.apkutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class ApkInterFace {
	/**
	 * Lazily created singleton shared by ApkUtil and the observers it hands it to.
	 */
	private static ApkInterFace signal_handler = null;
	private static final String TAG = "ApkInterFace";

	/**
	 * Replaced on each RegMsgHandler call; the Event_ methods post to whichever handler is
	 * current.
	 */
	private EventHandler MsgHandler = null;
	/**
	 * Looper of the last RegMsgHandler call, null until then, used only to tell whether the looper
	 * is changing.
	 */
	private Looper LastLooper = null;

	private ApkView MyNewView = null;

	/**
	 * Event codes carried in Message.arg1; Message.what is always 0 for these events, the only
	 * value EventHandler dispatches.
	 */
	private static final int E_ForceStopApk = 1;
	private static final int E_UninstallApk = 2;
	private static final int E_ClearApkData = 3;
	private static final int E_RefleshApkSizeInfo = 4;
	private static final int E_RefleshApkList = 5;
	private static final int E_USBMountInfo = 6;
	private static final int E_ApkChangeInfo = 7;
	private static final int E_RefleshAllApkList = 8;

	/**
	 * The lists don't go in the Bundle and are parked in these fields. A newer event overwrites
	 * them before an older message is handled, so the view always sees the latest list.
	 */
	private List<ApkInfo> Apklist = null;
	private List<ApkInfo> AllApklist = null;

	/**
	 * The first handler targets the main looper, so events reach the view on the UI thread until
	 * RegMsgHandler says otherwise.
	 */
	private ApkInterFace() {
		MsgHandler = new EventHandler(Looper.getMainLooper());
	}

	/**
	 * Synchronized on the class, so concurrent first calls from observer threads create just one
	 * instance.
	 */
	public static synchronized ApkInterFace GetInstance() {
		if (signal_handler == null) {
			signal_handler = new ApkInterFace();
		}

		return signal_handler;
	}

	/**
	 * When the looper changes, events still pending on the old handler are removed before
	 * switching; even the first call removes them, since LastLooper starts null. With the same
	 * looper they stay queued and are still delivered through the old handler.
	 */
	public synchronized void RegMsgHandler(Looper loop) {
		if ((null != MsgHandler) && (loop != LastLooper)) {

			MsgHandler.removeMessages(0);
		}

		MsgHandler = new EventHandler(loop);

		LastLooper = loop;
	}

	/**
	 * Target of every dispatched event; while it is null, dispatch drops events instead of keeping
	 * them.
	 */
	public synchronized void RegMsgProcesser(ApkView apkview) {
		MyNewView = apkview;
	}

	/**
	 * Returns 0 whether or not anything was posted; with no handler the event is lost.
	 */
	public synchronized int Event_ForceStopApk(String pkgName, boolean status) {
		if (null == MsgHandler) {
			return 0;
		}

		Message msg = MsgHandler.obtainMessage(0, E_ForceStopApk, 0);

		Bundle b = new Bundle();
		b.putString("param0", pkgName);
		b.putBoolean("param1", status);

		msg.setData(b);

		MsgHandler.sendMessage(msg);

		return 0;
	}

	public synchronized int Event_UninstallApk(String pkgName, boolean status) {
		if (null == MsgHandler) {
			return 0;
		}

		Message msg = MsgHandler.obtainMessage(0, E_UninstallApk, 0);

		Bundle b = new Bundle();
		b.putString("param0", pkgName);
		b.putBoolean("param1", status);

		msg.setData(b);

		MsgHandler.sendMessage(msg);

		return 0;
	}

	public synchronized int Event_ClearApkData(String pkgName, boolean status) {
		if (null == MsgHandler) {
			return 0;
		}

		Message msg = MsgHandler.obtainMessage(0, E_ClearApkData, 0);

		Bundle b = new Bundle();
		b.putString("param0", pkgName);
		b.putBoolean("param1", status);

		msg.setData(b);

		MsgHandler.sendMessage(msg);

		return 0;
	}

	public synchronized int Event_RefleshApkSizeInfo(ApkInfo apkinfo, boolean status) {
		if (null == MsgHandler) {
			return 0;
		}

		// The info rides in its own message. apkinfo must be non-null because its package name
		// is read.
		Message msg = MsgHandler.obtainMessage(0, E_RefleshApkSizeInfo, 0, apkinfo);

		Bundle b = new Bundle();
		b.putString("param0", apkinfo.getPackageName());
		b.putBoolean("param1", status);

		msg.setData(b);

		MsgHandler.sendMessage(msg);

		return 0;
	}

	public synchronized int Event_RefleshApkList(List<ApkInfo> list) {
		if (null == MsgHandler) {
			return 0;
		}

		Apklist = list;
		Message msg = MsgHandler.obtainMessage(0, E_RefleshApkList, 0);

		Bundle b = new Bundle();
		b.putInt("param0", 0);
		b.putInt("param1", 0);

		msg.setData(b);

		MsgHandler.sendMessage(msg);

		return 0;
	}

	public synchronized int Event_RefleshAllApkList(List<ApkInfo> list) {
		if (null == MsgHandler) {
			return 0;
		}
		// A null list is only logged; it is still stored and handed to the view as null.
		if (list == null) {
			Log.d("ApkInterFace", "list is null");
		}
		AllApklist = list;
		Message msg = MsgHandler.obtainMessage(0, E_RefleshAllApkList, 0);

		Bundle b = new Bundle();
		b.putInt("param0", 0);
		b.putInt("param1", 0);

		msg.setData(b);

		MsgHandler.sendMessage(msg);

		return 0;
	}

	public synchronized int Event_USBMountInfo(String path, int status) {
		if (null == MsgHandler) {
			return 0;
		}

		Message msg = MsgHandler.obtainMessage(0, E_USBMountInfo, 0);

		Bundle b = new Bundle();
		b.putString("param0", path);
		// param1 is an int here, so dispatch reads it with getInt rather than getBoolean.
		b.putInt("param1", status);

		msg.setData(b);

		MsgHandler.sendMessage(msg);

		return 0;
	}

	public synchronized int Event_ApkChangeInfo(String pkgname, int status) {
		if (null == MsgHandler) {
			return 0;
		}

		Message msg = MsgHandler.obtainMessage(0, E_ApkChangeInfo, 0);

		Bundle b = new Bundle();
		b.putString("param0", pkgname);
		b.putInt("param1", status);

		msg.setData(b);

		MsgHandler.sendMessage(msg);

		return 0;
	}

	/**
	 * Runs on the thread of the looper that received the message, outside the instance lock, and
	 * reads the view and list fields from there. Codes it does not know reach default and are
	 * ignored.
	 */
	private void handleMessage_syncevent(Message msg) {
		if (null == MyNewView) {
			return;
		}

		String pkgName;
		boolean bstatus;
		int istatus;
		int event = msg.arg1;

		Bundle b = msg.getData();

		switch (event) {
		case E_ForceStopApk:

			pkgName = b.getString("param0");
			bstatus = b.getBoolean("param1");

			MyNewView.Event_ForceStopApk(pkgName, bstatus);

			break;

		case E_UninstallApk:

			pkgName = b.getString("param0");
			bstatus = b.getBoolean("param1");

			MyNewView.Event_UninstallApk(pkgName, bstatus);

			break;

		case E_ClearApkData:
			pkgName = b.getString("param0");
			bstatus = b.getBoolean("param1");

			MyNewView.Event_ClearApkData(pkgName, bstatus);

			break;

		case E_RefleshApkSizeInfo:
			pkgName = b.getString("param0");
			bstatus = b.getBoolean("param1");

			// The view gets the message's ApkInfo, not the bundled package name.
			MyNewView.Event_RefleshApkSizeInfo((ApkInfo) msg.obj, bstatus);

			break;

		case E_RefleshApkList:
			MyNewView.Event_RefleshApkList(Apklist);

			break;

		case E_RefleshAllApkList:
			MyNewView.Event_RefleshAllApkList(AllApklist);

			break;

		case E_USBMountInfo:
			pkgName = b.getString("param0");
			istatus = b.getInt("param1");

			MyNewView.Event_USBMountInfo(pkgName, istatus);

			break;

		case E_ApkChangeInfo:
			pkgName = b.getString("param0");
			istatus = b.getInt("param1");

			MyNewView.Event_ApkChangeInfo(pkgName, istatus);

			break;
		default:
			break;
		}
	}

	/**
	 * Handler bound to a given looper; it forwards only messages with what 0 to the outer
	 * dispatcher and ignores the rest.
	 */
	private class EventHandler extends Handler {
		public EventHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {

			if (0 == msg.what) {
				handleMessage_syncevent(msg);
				return;
			}
		}
	};
}

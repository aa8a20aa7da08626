/*
 * Groups the box's platform actions and identity strings. Three static calls each fire one system
 * intent: a factory-reset broadcast limited to the "android" package, the factory-test activity
 * and the system settings screen. Instance getters read build constants, the ro.serialno property
 * and eth0's MAC through EthUtil. None of the members share state or need a call order.
 */
package com.platform.curr;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;

import com.dorvavik.sysutil.DebugUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The box's factory tools (reset, factory test, the system settings) and its description strings.
 */
public class PlatfUtil {

	private static final String LTAG = "PlatfUtil";

	/**
	 * Asks the system's reset receiver (package "android") to wipe the box.
	 */
	public static void FactoryReset(Context context) {
		DebugUtil.v(LTAG, "FactoryReset");
		Intent intent = new Intent(Intent.ACTION_FACTORY_RESET);
		// setPackage limits delivery to receivers in the "android" package, so no other app
		// receives the reset request.
		intent.setPackage("android");
		context.sendBroadcast(intent);
	}

	public static void FactoryTest(Context context) {
		DebugUtil.v(LTAG, "FactoryTest");
		Intent intent = new Intent(Intent.ACTION_FACTORY_TEST);
		// The context may not be an activity, and starting an activity from a non-activity context
		// needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void DoMoreSettings(Context context) {
		DebugUtil.v(LTAG, "DoMoreSettings");
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public String getManufactureModeId() {
		return Build.MODEL;
	}

	public String getManufactureHWVersion() {
		return Build.HARDWARE;
	}

	public String getManufactureSTBVersion() {
		return Build.DISPLAY;
	}

	public String getManufactureReleaseTime() {
		// Build.TIME is in milliseconds since the epoch. The pattern uses a 24-hour clock (HH) in
		// the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Build.TIME));
	}

	/**
	 * eth0's MAC as aa:bb:cc:dd:ee:ff, null without eth0.
	 */
	public String getManufactureMacAddress() {
		return EthUtil.EthUtil_GetMacAddr();
	}

	public String getManufactureSerialNumber() {
		return SystemProperties.get("ro.serialno");
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
}

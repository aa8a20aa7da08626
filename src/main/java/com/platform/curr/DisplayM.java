/*
 * A singleton that reads and writes display settings as system properties; the persist.* ones
 * survive a reboot. Resolution codes are indexes into RES_NAMES, which lets the int and name
 * setters share one range check. The picture rate has a live property and a saved one: Zoom writes
 * the live value, SavePostion copies it to the saved one, and GetRate falls back from live to
 * saved to 100.
 */
package com.platform.curr;

import android.content.Context;
import android.os.SystemProperties;

import com.dorvavik.sysutil.DebugUtil;
import com.dorvavik.sysutil.SysUtil;

import java.util.Arrays;

/**
 * Display settings kept in system properties, which the box's display and HDMI driver share: the
 * picture size (rate) in percent, the output mode and the HDMI and CVBS resolutions.
 */
public class DisplayM {

	private static final String LTAG = "DisplayM";

	private static final String PROP_RATE = "sys.display.rate";
	private static final String PROP_RATE_SAVED = "persist.sys.display.rate";
	private static final String PROP_HDMI_PLUGGED = "sys.hdmi.plugged";
	private static final String PROP_HDMI_CAP = "sys.hdmi.disp_cap";
	private static final String PROP_RES = "persist.sys.display.res";
	private static final String PROP_CVBS = "persist.sys.display.cvbs";

	private static final int MIN_RATE = 80;
	private static final int MAX_RATE = 100;

	/* One name a resolution code, in code order (SysUtil.RES_AUTO to RES_1080p_50Hz). */
	private static final String[] RES_NAMES = { "auto", "480i", "480p", "576i", "576p", "720p",
		"1080i", "1080p", "720p50hz", "1080i50hz", "1080p50hz"
	};

	/**
	 * Static, so the single instance lives for the process. Only the first context passed is kept,
	 * because later getInstance calls return the existing instance.
	 */
	private static Context con = null;
	private static DisplayM signal_handler = null;

	private DisplayM(Context cont) {
		con = cont;
	}

	public static synchronized DisplayM getInstance(Context con) {
		DebugUtil.v(LTAG, "getInstance");
		// A null context gives null even when an instance already exists.
		if (null == con)
			return null;
		if (signal_handler == null) {
			signal_handler = new DisplayM(con);
		}
		return signal_handler;
	}

	public int DisplayM_GetMinRate() {
		return MIN_RATE;
	}

	public int DisplayM_GetMaxRate() {
		return MAX_RATE;
	}

	/**
	 * The rate in effect, else the saved one, else full size.
	 */
	public int DisplayM_GetRate() {
		return SystemProperties.getInt(PROP_RATE, SystemProperties.getInt(PROP_RATE_SAVED, MAX_RATE));
	}

	/**
	 * Applies the rate plus step, held between min and max, and returns it.
	 */
	public int DisplayM_Zoom(int step) {
		// For example, rate 95 with step 10 gives 100, and 82 with step -5 gives 80; the result
		// always stays within 80 to 100.
		int rate = Math.max(MIN_RATE, Math.min(MAX_RATE, DisplayM_GetRate() + step));
		DebugUtil.v(LTAG, "DisplayM_Zoom: " + rate);
		SystemProperties.set(PROP_RATE, String.valueOf(rate));
		return rate;
	}

	public int DisplayM_SavePostion() {
		SystemProperties.set(PROP_RATE_SAVED, String.valueOf(DisplayM_GetRate()));
		return 0;
	}

	/**
	 * 0 for HDMI, 1 for CVBS when the driver reports no HDMI sink.
	 */
	public int DisplayM_CheckOutputMode() {
		// A missing property counts as plugged, so HDMI is the default.
		return SystemProperties.getBoolean(PROP_HDMI_PLUGGED, true) ? 0 : 1;
	}

	public int DisplayM_GetResultion() {
		return SystemProperties.getInt(PROP_RES, SysUtil.RES_AUTO);
	}

	/**
	 * Saves a known HDMI code and returns it; an unknown one changes nothing and gives -1.
	 */
	public int DisplayM_SetResultion(int res) {
		DebugUtil.v(LTAG, "DisplayM_SetResultion: " + res);
		// Valid codes are 0 to 10, the indexes of RES_NAMES.
		if (res < 0 || res >= RES_NAMES.length)
			return -1;
		SystemProperties.set(PROP_RES, String.valueOf(res));
		return res;
	}

	public int DisplayM_GetCvbsResultion() {
		return SystemProperties.getInt(PROP_CVBS, SysUtil.RES_480_CVBS);
	}

	public int DisplayM_SetCvbsResultion(int res) {
		DebugUtil.v(LTAG, "DisplayM_SetCvbsResultion: " + res);
		// Only the two CVBS codes are accepted; any other code gives -1 and leaves the property
		// unchanged.
		if (res != SysUtil.RES_480_CVBS && res != SysUtil.RES_576_CVBS)
			return -1;
		SystemProperties.set(PROP_CVBS, String.valueOf(res));
		return res;
	}

	/**
	 * Comma-separated names the sink takes: the driver's list, else every code but auto.
	 */
	public String DisplayM_getSupportResoulutionList() {
		String cap = SystemProperties.get(PROP_HDMI_CAP, "");
		if (cap.length() > 0)
			return cap;
		// Index 0, "auto", is dropped, giving "480i,480p,...,1080p50hz".
		return String.join(",", Arrays.copyOfRange(RES_NAMES, 1, RES_NAMES.length));
	}

	/**
	 * Saves the code of a known name; an unknown one changes nothing and gives -1.
	 */
	public int DisplayM_SetResultion2(String name) {
		// indexOf is case-sensitive and gives -1 for an unknown or null name, which SetResultion
		// rejects.
		return DisplayM_SetResultion(Arrays.asList(RES_NAMES).indexOf(name));
	}

	public String DisplayM_GetResultion2() {
		// Maps the saved code back through RES_NAMES; for example, 5 gives "720p".
		return RES_NAMES[DisplayM_GetResultion()];
	}
}

/*
 * Plain holder for set-top box details: model, hardware and software versions, MAC, serial number,
 * Android version and rtime. Each is a string left null until set, and nothing validates the
 * fields or links them.
 */
package com.dorvavik.sysutil;

public class STBInfo {
	private String model;
	private String hw;
	private String sw;
	private String mac;
	private String sn;
	private String androidVersion;
	private String rtime;

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setHW(String hw) {
		this.hw = hw;
	}

	public String getHW() {
		return hw;
	}

	public void setSW(String sw) {
		this.sw = sw;
	}

	public String getSW() {
		return sw;
	}

	public void setMAC(String mac) {
		this.mac = mac;
	}

	public String getMAC() {
		return mac;
	}

	public void setSN(String sn) {
		this.sn = sn;
	}

	public String getSN() {
		return sn;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public String getRtime() {
		return rtime;
	}
}

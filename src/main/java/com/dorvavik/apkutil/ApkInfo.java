/*
 * A plain bean for one installed package's details: names, version, uid, icon bitmap and six
 * storage sizes plus a total. Nothing is computed or checked. In particular totalSize is not
 * derived from the other sizes, so whoever fills an ApkInfo must set it; the example's ApkView
 * prints it through getTotalSize.
 */
package com.dorvavik.apkutil;

import android.graphics.Bitmap;

/**
 * Plain holder of one package's name, version, icon and sizes; each field stays unset until its
 * setter is called.
 */
public class ApkInfo {
	private String appName;
	private String packageName;
	private String versionName;
	private int versionCode;
	private int uid;
	/**
	 * Despite the name, this holds a Bitmap, not a Drawable.
	 */
	private Bitmap iconAppDrawable;
	/**
	 * All sizes are 0 until set, and each is stored exactly as given.
	 */
	private long appSize;
	private long dataSize;
	private long cacheSize;
	private long externalCodeSize;
	private long externalDataSize;
	private long externalCacheSize;
	/**
	 * Setting any of the part sizes leaves this unchanged.
	 */
	private long totalSize;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUid() {
		return uid;
	}

	public void setIconAppDrawable(Bitmap iconAppDrawable) {
		this.iconAppDrawable = iconAppDrawable;
	}

	public Bitmap getIconAppDrawable() {
		return iconAppDrawable;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public long getDataSize() {
		return dataSize;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public void setExternalCodeSize(long externalCodeSize) {
		this.externalCodeSize = externalCodeSize;
	}

	public long getExternalCodeSize() {
		return externalCodeSize;
	}

	public void setExternalDataSize(long externalDataSize) {
		this.externalDataSize = externalDataSize;
	}

	public long getExternalDataSize() {
		return externalDataSize;
	}

	public void setExternalCacheSize(long externalCacheSize) {
		this.externalCacheSize = externalCacheSize;
	}

	public long getExternalCacheSize() {
		return externalCacheSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getTotalSize() {
		return totalSize;
	}
}

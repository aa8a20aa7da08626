/*
 * Receives package size statistics, folds them into the given ApkInfo and, when a handler was
 * supplied, posts a size-refresh event for it. External code combines code and OBB sizes, and
 * external data combines data and media sizes.
 */
package com.dorvavik.apkutil;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

public class ApkSizeObserver extends IPackageStatsObserver.Stub {
	
	private long appSize;
	private long dataSize;
	private long cacheSize;
	private long externalCodeSize;
	private long externalDataSize;
	private long externalCacheSize;
	private long totalSize;
	
	private ApkInfo mAppInfo = null;
	private ApkInterFace handler = null;
	
	
	public ApkSizeObserver(ApkInfo appInfo,ApkInterFace tHandler)
	{
		mAppInfo = appInfo;
		handler = tHandler;
	}
	
	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
			throws RemoteException {
		
		appSize = pStats.codeSize;
		dataSize = pStats.dataSize;
		cacheSize = pStats.cacheSize;
		externalCodeSize = pStats.externalCodeSize + pStats.externalObbSize;
		externalDataSize = pStats.externalDataSize + pStats.externalMediaSize;
		externalCacheSize = pStats.externalCacheSize;
		// Cache sizes are left out of the total: code 10, data 5, external code 3 and external
		// data 4 give 22 even with 8 of cache.
		totalSize = appSize + dataSize + externalCodeSize + externalDataSize;
		mAppInfo.setAppSize(appSize);
		mAppInfo.setDataSize(dataSize);
		mAppInfo.setCacheSize(cacheSize);
		mAppInfo.setExternalCodeSize(externalCodeSize);
		mAppInfo.setExternalDataSize(externalDataSize);
		mAppInfo.setExternalCacheSize(externalCacheSize);
		mAppInfo.setTotalSize(totalSize);
		
		// The sizes are stored before this check, so a null handler, as ApkUtil passes for cbfun
		// 0, still fills in the ApkInfo, just without an event.
		if(null == handler)
			return ;
		
		handler.Event_RefleshApkSizeInfo(mAppInfo, succeeded);
	}

}

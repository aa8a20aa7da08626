/*
 * Receives the clear-data completion callback and forwards the callback's package name and success
 * flag to ApkInterFace, then drops its references so any later callback returns early.
 */
package com.dorvavik.apkutil;

import android.content.pm.IPackageDataObserver;

public class ApkClearDataObserver extends IPackageDataObserver.Stub {
	
	private String pkgname = null;
	private ApkInterFace mHandler = null;
	
	public ApkClearDataObserver(String apkname,ApkInterFace handler)
	{
		pkgname = apkname;
		mHandler = handler;
	}

	@Override
	public void onRemoveCompleted(String packageName, boolean succeeded) {		
		
		if(null == mHandler)
			return ;
			
		mHandler.Event_ClearApkData(packageName, succeeded);
		
		pkgname = null;
		mHandler = null;
	}

}

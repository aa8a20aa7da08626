/*
 * Receives the package-deletion callback, turns its return code into a success flag and reports it
 * to ApkInterFace under the name given at construction, not the callback's name.
 */
package com.dorvavik.apkutil;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

public class ApkDelObserver extends IPackageDeleteObserver.Stub {    
	static final String LTAG = "APKDEL";  
	
	private String Apkname = null;
	private ApkInterFace handler = null;
	
	public ApkDelObserver(String apkname,ApkInterFace tHandler)
	{
		Apkname = apkname;
		handler = tHandler;
	}
	
	@Override    
	public void packageDeleted(String packageName, int returnCode) throws RemoteException {        
		
		// Only DELETE_SUCCEEDED counts as success; any other code is reported as failure.
		boolean code = returnCode == PackageManager.DELETE_SUCCEEDED;
		
		if(null == handler)
			return ;
		
		handler.Event_UninstallApk(Apkname, code);
		
		// Clearing the handler makes any further callback return early, so each observer reports
		// at most once.
		handler = null;
	}

}

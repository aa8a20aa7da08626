/*
 * No-op callbacks for app uninstall, data clearing, force stop, size and list refreshes, USB mount
 * and package change events; a subclass overrides the ones it needs.
 */
package com.dorvavik.apkutil;

import java.util.List;

public class ApkView { 
	//卸载当前应用
	public void Event_UninstallApk(String pkgName, boolean ret) {	}
	
	//清除当前应用数据
	public void Event_ClearApkData(String pkgName,boolean ret) {}
	
	//强制停止当前应用
	public void Event_ForceStopApk(String pkgName,boolean ret) {}
	
    //获取应用占用空间 
 	public void Event_RefleshApkSizeInfo(ApkInfo apkinfo,boolean ret) { }
 	
	//获取全部应用缓存列表
 	public void Event_RefleshApkList(List<ApkInfo> ApkList) { }
 	
 	//获取全部应用列表
 	public void Event_RefleshAllApkList(List<ApkInfo> ApkList) { }
 	
 	//USB接口相关操作
 	public void Event_USBMountInfo(String Path, int event) { }
 	
	public void Event_ApkChangeInfo(String apkPkgName, int event) { }
  
}

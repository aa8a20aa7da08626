/*
 * Wraps android.util.Log so every message goes out under one fixed tag, with the caller's tag
 * folded into the text, and drops levels below DEBUG_LEVEL.
 */
package com.dorvavik.sysutil;

import android.util.Log;

public class  DebugUtil{
	
	/** 定义日志输出的标签	*/
	final static String LTAG = "ZHQ";
	
	/** 低级别日志	*/
	private final static int DEBUG_LEVEL_VERBOSE = 0;
	private final static int DEBUG_LEVEL_DEBUG = 1;
	private final static int DEBUG_LEVEL_INFO = 2;
	private final static int DEBUG_LEVEL_WARN = 3;
	private final static int DEBUG_LEVEL_ERROR = 4;
	
	/** 根据调试日志的级别选择输出	*/
	public final static int DEBUG_LEVEL = DEBUG_LEVEL_WARN;
	
	/**
	 * 低级别日志输出
	 */
	public final static void v(String tag,String msg){
		if(DEBUG_LEVEL > DEBUG_LEVEL_VERBOSE)
			return;
		Log.v(LTAG, ">>>>>>>" + tag + ":" +msg);
	}

	public final static void d(String tag,String msg){
		if(DEBUG_LEVEL > DEBUG_LEVEL_DEBUG)
			return;
		Log.d(LTAG, ">>>>>>" + tag + ":" + msg);
	}

	public final static void i(String tag,String msg){
		if(DEBUG_LEVEL > DEBUG_LEVEL_INFO)
			return;
		Log.i(LTAG, ">>>>>>" + tag + ":" + msg);
	}

	public final static void w(String tag,String msg){
		if(DEBUG_LEVEL > DEBUG_LEVEL_WARN)
			return;
		// Example: w("Net", "down") logs ">>>>>>Net:down".
		Log.w(LTAG, ">>>>>>" + tag + ":" + msg);
	}
	
	public final static void e(String tag,String msg){
		if(DEBUG_LEVEL > DEBUG_LEVEL_ERROR)
			return;
		Log.e(LTAG, ">>>>>>" + tag + ":" + msg);
	}
}

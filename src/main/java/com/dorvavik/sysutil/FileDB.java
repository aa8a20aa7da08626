/*
 * Stores groups of tag=value pairs as one string per key in a SharedPreferences file. SetKey must
 * come first: it fixes the key, loads the stored string for reads and starts an empty builder for
 * writes. SetValueByTag appends pairs, and Commit replaces the whole stored string. GetValueByTag
 * parses only the string loaded by SetKey, so values written since then show only after SetKey
 * runs again.
 */
package com.dorvavik.sysutil;

import android.content.Context;
import android.content.SharedPreferences;

public class FileDB {
	final static String LTAG = "FileDB";
	final static String TOKEN = ";";
	final static String INVALID_STR = "none";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Context context;

	
	private String fileName = "defautName";
	private StringBuilder valBuilder;
	private String currKey;
	private String currVal;
	/**
	 * Stays 0 when the context or file name is null, which turns every method into a no-op.
	 */
	private int InitOk = 0 ; //初始化成功标志

	
	public FileDB(Context ctx,String fName,int mode){
		if(null == ctx || null == fName){
			return;
		}
		context = ctx;
		fileName = fName;
		sp = context.getSharedPreferences(fileName,mode);
		editor = sp.edit();		
		
		InitOk = 1;
	}
	public void  SetKey(String key){
		if(0 == InitOk){
			return;
		}
		if(null == key){
			return;
		}
		
		/*将当前key保存，以及根据key查找已有的值*/
		currKey = key;
		valBuilder = new StringBuilder();		
		currVal = sp.getString(currKey,INVALID_STR);
	}
	public void SetValueByTag(String tag,String val){
		if(0 == InitOk){
			return;
		}
		if(null == tag || null == val){
			return;
		}
		valBuilder.append(tag);
		valBuilder.append("=");
		valBuilder.append(val);
		valBuilder.append(";");
	}
	
	public String GetValueByTag(String tag){
		if(0 == InitOk){
			return null;
		}

		if(null == tag){
			return null;
		}
		
		int start,end;
		// The TOKEN prefix lets the first tag match, and the hit index equals the tag's start in
		// currVal. For "a=1;b=2;" and tag b: index 4, value 6..7, "2".
		start = (TOKEN + currVal).indexOf(TOKEN + tag + "=");
		if(start < 0){
			return null;
		}
		start = currVal.indexOf("=",start) + 1;
		end = currVal.indexOf(TOKEN, start);
		if(end < 0){
			end = currVal.length();
		}
		return currVal.substring(start,end);
	}
	
	public void Commit(){
		if(0 == InitOk){
			return;
		}
		// Overwrites the key with only the pairs appended since SetKey; pairs not re-added are
		// lost.
		editor.putString(currKey, valBuilder.toString());
		editor.commit();
	}
	public void Delete(){
		if(0 == InitOk){
			return;
		}
		editor.remove(currKey);
		editor.commit();
	}
	public void DeleteAll(){
		if(0 == InitOk){
			return;
		}
		editor.clear();
		editor.commit();
	}

}

/*
 * Provides empty default callbacks that SysUtil and SysInterFace call to push language, display,
 * device info and USB results, so a subclass overrides only the ones it needs. The int returns are
 * always 0, and the callers shown never read them.
 */
package com.dorvavik.sysutil;

public class SysView {

	/*language view*/
	public int UpdateLanguage(int lang){
		return 0;
	}
	
	public void UpdateLangList(int[] lang){};
	
	/*Display Resolution*/
	public void UpdateDispResolutionList(int mode, int[] DRes){};
	
	public void UpdateResolution(int res){
	}
	
	/*Display ZoomIn*/
	public void UpdateDisplayMZoomin(int curr){
	}
	
	/*display ZoomOut*/
    public void UpdateDisplayMZoomout(int curr){
    }
    
	/*display rate*/
    public int UpdateDisplayRate(int max, int min, int curr){
    	return 0;
    }
	
    public int UpdateSTBInfo(STBInfo mSTBInfo){
    	return 0;
    }

    public int Event_USBInsert(int event, int params){
    	return 0;
    }

}

/*
 * Gives the app one shared object that reads and changes platform settings (UI language, display
 * rate, zoom and resolution, device info, USB storage) and pushes results to a registered SysView.
 * It must first be built with getInstance(Context); the no-argument getInstance returns null until
 * then. Getters hand values straight back, while the Update-style methods call into the view set
 * by ApkUtil_SetApkView. That same view is passed to SysInterFace, so USB insert events reach it
 * too. Language changes go through reflection on the system activity manager, can be saved in a
 * FileDB, and are reapplied from it by LangM_RecoveryLanguage.
 */
package com.dorvavik.sysutil;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;

import com.platform.USBIFace;
import com.platform.curr.DisplayM;
import com.platform.curr.PlatfUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class SysUtil {
	static final String LTAG = "SysUtil";
	
	/**
	 * Value that getCurrentJarVersion reports.
	 */
	public static final int CURRENT_JAR_VERSION = 1;
	/* LanguageM */
	public static final int LANG_CHINESE_CN = 0;/*zh-CN*/
	public static final int LANG_ENGLISH_US = 1;/*en-US*/
	public static final int LANG_CHINESE_TW = 2;/*zh-TW*/
	public static final int LANG_UNKNOW = 100;/*Unknow*/
	
	/* keep screen time*/
	public static final int SCREEN_KEEP_NON = 0;
	public static final int SCREEN_KEEP_T1 = 1;
	public static final int SCREEN_KEEP_T2 = 2;
	public static final int SCREEN_KEEP_T3 = 3;
	
	/*Resolution*/
	public static final int RES_AUTO=0;
	/**
	 * Codes are not in display order: the 50 Hz modes (8 to 10) are numbered after the 60 Hz ones
	 * (5 to 7), so RESList below holds 0,1,2,3,4,8,5,9,6,10,7.
	 */
	public static final int RES_480i_30HZ=1;
	public static final int RES_480p_60HZ=2;
	public static final int RES_576i_25HZ=3;
	public static final int RES_576p_50HZ=4;
	public static final int RES_720p_50HZ=8;
	public static final int RES_720p_60HZ=5;
	public static final int RES_1080i_50HZ=9;
	public static final int RES_1080i_60HZ=6;
	public static final int RES_1080p_50Hz=10;
	public static final int RES_1080p_60Hz=7;

	/*Resolution CVBS*/
	public static final int RES_480_CVBS=0;
	public static final int RES_576_CVBS=1;

	/*Setting DB info*/
	public static final String FILENAME = "SettingInfoDB";
	/* wifiap Db tag*/
	private static final String KEY_WIFIAP = "KEY_WIFIAP";
	/**
	 * Each key picks a section of the FileDB and each tag an entry in it; SetKey must be called
	 * before the tag is read or written.
	 */
	private static final String TAG_WIFIAP_SET = "TAG_WIFIAP_SET";
	/* language Db tag*/
	private static final String KEY_LANGUAGE = "KEY_LANGUAGE";
	private static final String TAG_LANGUAGE_SET = "TAG_LANGUAGE_SET";

    /*
     *  USB STorage
     */
    public static final int STORAGE_SD = 0;
    /**
     * Modes passed to CheckStorage and GetStoragePath.
     */
    public static final int STORAGE_USB1 = 1;
    public static final int STORAGE_USB2 = 2;	

    /**
     * Code 3 equals the bitwise OR of the two single-port codes 1 and 2.
     */
    public static final int USB_ISEXIST_NO = 0;
    public static final int USB_ISEXIST_USB1 = 1;
    public static final int USB_ISEXIST_USB2 = 2;
    public static final int USB_ISEXIST_USB1_AND_USB2 = 3;

    /**
     * Values for the add argument of USB_AddCBfun.
     */
    public static final int CBFUN_REMOVE = 0;
    public static final int CBFUN_ADD = 1;

    public static final int USB_PLUG = 0;
    public static final int USB_UNPLUG = 1;


	/* Language initial variation */
	private static int Language_init = -1;
	/**
	 * Static, so it is shared by every caller; the constructor fills it in.
	 */
	private static Context con = null;

	private static SysUtil signal_handler = null;
	private FileDB fileDB = null;
	private DisplayM displayhandler = null;
	private PlatfUtil plathandler = null;
	private Storage storagehandler = null;
	
	/* Don't fixed value source */
	private static final int[]  LangList = { LANG_CHINESE_CN,
			LANG_ENGLISH_US,
			LANG_CHINESE_TW
	};
	
	/* Don't fixed value source */
	private static final int[]  RESList = { RES_AUTO,
		RES_480i_30HZ,
		RES_480p_60HZ,
		RES_576i_25HZ,
		RES_576p_50HZ,
		RES_720p_50HZ,
		RES_720p_60HZ,
		RES_1080i_50HZ,
		RES_1080i_60HZ,
		RES_1080p_50Hz,
		RES_1080p_60Hz
	};
	
	/* Don't fixed value source */
	private static final int[]  RESCVBSList = { RES_480_CVBS,
		RES_576_CVBS
	};

	private SysView myview = null;
	private SysInterFace sysFace =null;

	/**
	 * Records the language of the current locale in Language_init first, so a later recovery can
	 * tell whether the saved language differs from the active one.
	 */
	private SysUtil(Context act){
        DebugUtil.v(LTAG, "SysUtil");
        con = act;
        Language_init = LangM_GetLanguage(act);
	    fileDB = new FileDB(act, FILENAME, Context.MODE_PRIVATE);
	    sysFace=SysInterFace.GetInstance();
	    displayhandler = DisplayM.getInstance(act);
	    plathandler =  new PlatfUtil();
		storagehandler = Storage.getInstance(act);
	}

	/**
	 * A null context returns null without creating anything. Only the first non-null context is
	 * used, and only its application context is kept; contexts passed later are ignored.
	 */
	public static synchronized SysUtil getInstance(Context activity) {
        DebugUtil.v(LTAG, "getInstance");  
		if (null == activity) {
			return null;
		}
		if(signal_handler == null){
			signal_handler = new SysUtil(activity.getApplicationContext());
		}
		return signal_handler;
	}
	
	/**
	 * Not synchronized; returns null until the Context overload has run once.
	 */
	public static SysUtil getInstance(){
		return signal_handler;
	}

	public static int getCurrentJarVersion(){
		return CURRENT_JAR_VERSION;
	}
	
	/**
	 * A null view makes SysInterFace drop USB events, and the Update calls here that check for a
	 * view skip their work.
	 */
	public void ApkUtil_SetApkView(SysView sysView)
	{
		this.myview =sysView;
		sysFace.RegMsgProcesser(myview);
	}
	
	/**
	 * With a looper, USB events are queued and handled on that looper's thread; with null,
	 * SysInterFace calls the view directly on the thread that reports the event.
	 */
	public void SysUtil_SetMsgLooper(Looper looper){
		sysFace.RegMsgHandler(looper);
	}
	
	
	/**
	 * Only an exact language and country match counts; for example en-GB or fr-FR falls back to
	 * LANG_CHINESE_CN.
	 */
	public int LangM_GetLanguage(Context act){
        DebugUtil.v(LTAG, "LangM_GetLanguage");
        int result = LANG_CHINESE_CN;
		String lan = Locale.getDefault().getLanguage();
		String coun = Locale.getDefault().getCountry();
		if("zh".equals(lan) && "CN".equals(coun))
			result = LANG_CHINESE_CN;
		else if("en".equals(lan) && "US".equals(coun))
			result =LANG_ENGLISH_US;
		else if("zh".equals(lan) && "TW".equals(coun))
			result =LANG_CHINESE_TW;
		else
			result =LANG_CHINESE_CN;	
		return result;
	}
		
	/**
	 * res is 0 on success and 1 on failure, as returned by langm_setlanguage. The view is told the
	 * requested code in every case, but Language_init changes only on success. A setting of 0
	 * applies the language without saving it. An unknown code such as 5 applies simplified
	 * Chinese, yet 5 is still what gets recorded and saved.
	 */
	public int LangM_SetLanguage(Context act, int lang, int setting){
        DebugUtil.v(LTAG, "LangM_SetLanguage");
		int res = 1;
	    switch (lang) {
		case LANG_CHINESE_CN:
			res = langm_setlanguage(Locale.SIMPLIFIED_CHINESE); 			
			break;
		case LANG_ENGLISH_US:
			res = langm_setlanguage(Locale.US); 			
			break;
		case LANG_CHINESE_TW:
			res = langm_setlanguage(Locale.TAIWAN);
			break;
		default:
			res = langm_setlanguage(Locale.SIMPLIFIED_CHINESE); 	
			break;
		}
	    
	    myview.UpdateLanguage(lang);
	    
	    if (0 == res) {
	    	Language_init = lang;
		}
	    
		if ( 0 == setting) {
			return res;
		}
       
        if (0 == res) {
		    fileDB.SetKey(KEY_LANGUAGE);
		    fileDB.SetValueByTag(TAG_LANGUAGE_SET, String.valueOf(lang));
        	fileDB.Commit();
		}
    	return res;
	}
	
	/**
	 * Reads the system-wide Configuration from the default activity manager through reflection,
	 * replaces its locale and writes it back. Any exception, such as a missing class or method or
	 * a refused call, is printed and turned into 1.
	 */
	public int langm_setlanguage(Locale locale){
		try{
			// by getting a mIActMagObj we can call the ActMag's methods
			Class clzIActMag = Class.forName("android.app.IActivityManager");
			Class clzActMagNative = Class.forName("android.app.ActivityManagerNative");
			Method getDefault = clzActMagNative.getDeclaredMethod("getDefault");
			Object objIActMag = getDefault.invoke(clzActMagNative);

			Method getConfiguration = clzIActMag.getDeclaredMethod("getConfiguration");
			Configuration config = (Configuration)getConfiguration.invoke(objIActMag);

			config.locale = locale;
			Class[] clzParams = {Configuration.class};
			Method updateConfiguration = clzIActMag.getDeclaredMethod("updateConfiguration", clzParams);
			updateConfiguration.invoke(objIActMag, config);

            return 0;

		}
		catch(Exception e){
			e.printStackTrace();
            return 1;
		}
	}

	/**
	 * Does nothing and returns 0.
	 */
	public int LangM_InitLanguage(Context act, int mode){
		return 0;
	}
	
	/**
	 * Returns 0 without any change when nothing is saved, and 1 when the saved text is not a
	 * number. The language is reapplied only when it differs from Language_init, and with setting
	 * 0 so the value is not written again. A failed reapply still returns 0.
	 */
	public int LangM_RecoveryLanguage(Context act, int mode){
        DebugUtil.v(LTAG, "LangM_RecoveryLanguage");
		fileDB.SetKey(KEY_LANGUAGE);
		String lang = fileDB.GetValueByTag(TAG_LANGUAGE_SET);
		int langint= Language_init;
	
		if (lang ==null)
			return 0;
        
        try{
            langint = Integer.parseInt(lang);
            if (Language_init != langint) {
            	LangM_SetLanguage(act, langint, 0);
            }
        }catch(Exception e){
                e.printStackTrace();
                return 1;
        }
		
		return 0;
	}
	
	/**
	 * Does nothing when no view is registered.
	 */
	public void LangM_SupportList(){
		if (null == myview ) 
			return  ;
		
		myview.UpdateLangList(LangList);
	}
	
	
	
	/*<------------------------DisPlayM function------------------->*/
	public void  DisplayM_DRateInfo(){
        // Reads the max, min and current rate from DisplayM and passes all three to the view
        // together.
        if (null == myview ) 
            return  ;

        int max = displayhandler.DisplayM_GetMaxRate();
        int min = displayhandler.DisplayM_GetMinRate();
        int curr = displayhandler.DisplayM_GetRate();

        myview.UpdateDisplayRate(max, min, curr);
    }
	
	public int DisplayM_GetRate(){
        DebugUtil.v(LTAG, "DisplayM_GetRate");
	    return  displayhandler.DisplayM_GetRate();
	}
	
	public int DisplayM_SavePostion(){
        DebugUtil.v(LTAG, "DisplayM_SavePostion");
	    return  displayhandler.DisplayM_SavePostion();
	}
	
	public int DisplayM_GetMaxRate(){
	    return displayhandler.DisplayM_GetMaxRate();
	}
	
	public int DisplayM_GetMinRate(){
	    return displayhandler.DisplayM_GetMinRate();
	}
	
	/**
	 * A step of +1 zooms in and -1 zooms out; the value DisplayM returns is passed to the view.
	 */
	public void  DisplayM_Zoomin(){
        DebugUtil.v(LTAG, "DisplayM_ZoomIn");    
        int curr = displayhandler.DisplayM_Zoom(1);
        myview.UpdateDisplayMZoomin(curr);
    }
    
    public void  DisplayM_Zoomout(){
        DebugUtil.v(LTAG, "DisplayM_ZoomIn");  
        int curr = displayhandler.DisplayM_Zoom(-1);
        myview.UpdateDisplayMZoomout(curr);
    }
    
    /**
     * Output mode 0 gets the full resolution list; any other mode gets the two CVBS entries.
     */
    public void  DisplayM_ResolutionList(){        
        if (myview == null) {
                return;
        }           
        int mode = displayhandler.DisplayM_CheckOutputMode();       
        if (mode == 0) {
                myview.UpdateDispResolutionList(mode,RESList);
        }else{
                myview.UpdateDispResolutionList(mode,RESCVBSList);
        }  
    }  

	/**
	 * Uses the same mode rule: 0 reads the main resolution, anything else reads the CVBS one.
	 */
	public int DisplayM_GetResolution(int mode){
		if (mode == 0) {
			return displayhandler.DisplayM_GetResultion();
		}else {
			return displayhandler.DisplayM_GetCvbsResultion();
		}		
	 }
	 
	/**
	 * The view receives whatever code DisplayM returns, so it is told about failures as well.
	 */
	public int DisplayM_SetResolution(int mode, int res){	
        DebugUtil.v(LTAG, "DisplayM_SetResultion: " + res);
        int resu = -1;
		if (mode == 0) {
			resu = displayhandler.DisplayM_SetResultion(res);		
		} else {
			resu = displayhandler.DisplayM_SetCvbsResultion(res);	
		}
        if (myview != null) {
              myview.UpdateResolution(resu);
		}
		return resu;
	}
	 
	/**
	 * Splits the comma-separated list; for example "a,b" gives two entries, and an empty string
	 * gives one empty entry.
	 */
	public String[] DisplayM_ResolutionList2(){
        String rs = displayhandler.DisplayM_getSupportResoulutionList();
        return rs.split(",");
	}

	public void DisplayM_SetResolution2(String rs){
		displayhandler.DisplayM_SetResultion2(rs);
	}

	public String DisplayM_GetResolution2(){
		return displayhandler.DisplayM_GetResultion2();
	}


     /*<------------------------PlatUtil---------------------------->*/
   	public void PlatUtil_FactoryReset(Context context){
      PlatfUtil.FactoryReset(context);
    }
  
    public void PlatUtil_FactoryTest(Context context){
       PlatfUtil.FactoryTest(context);
    }
  
    public void PlatUtil_DoMoreSettings(Context context){
       PlatfUtil.DoMoreSettings(context);
    }
    
    /**
     * Builds a new STBInfo on each call from the PlatfUtil manufacture fields, and hands it to the
     * view only when updateView is true.
     */
    public STBInfo PlatUtil_STBInfo(Boolean updateView){
        
        STBInfo mSTBInfo= new STBInfo();
        mSTBInfo.setModel(plathandler.getManufactureModeId());
        mSTBInfo.setHW(plathandler.getManufactureHWVersion());
        mSTBInfo.setSW(plathandler.getManufactureSTBVersion());
        mSTBInfo.setRtime(plathandler.getManufactureReleaseTime());
        mSTBInfo.setMAC(plathandler.getManufactureMacAddress());
        mSTBInfo.setSN(plathandler.getManufactureSerialNumber());
        mSTBInfo.setAndroidVersion(plathandler.getAndroidVersion());
        
        if (updateView){
        	myview.UpdateSTBInfo(mSTBInfo);
        }

        return mSTBInfo;
    }

   /*<------------------------Storage ------------------------->*/
	public boolean USBExist(Context context){
		return storagehandler.USBExist(context);
	}
	public List<String> getUSBPath(Context context){
		return storagehandler.getUSBPath(context);
	}
	public int CheckStorage(Context context,int StorageMode){
		return storagehandler.CheckStorage(context,StorageMode);
	}
	public String GetStoragePath(int StorageMode){
		return storagehandler.GetStoragePath(StorageMode);
	}
	
	public long GetUsedSize(){
		return storagehandler.GetUsedSize();
	}
	
	public long GetFreeSize(){
		return storagehandler.GetFreeSize();
	}
	public long GetTotalSize(){
		return storagehandler.GetTotalSize();
	}
	public int ExUSBIsExisted(){
		return storagehandler.ExUSBIsExisted();
	}
	/**
	 * Pairs with USB_RegReceiver; pass the same context to both.
	 */
	public void USB_UnRegReceiver(Context activity){
		storagehandler.Storage_UnRegister(activity);
	}
	public void USB_RegReceiver(Context activity){
		storagehandler.Storage_Register(activity);
	}
	
	/**
	 * add takes CBFUN_ADD or CBFUN_REMOVE.
	 */
	public void USB_AddCBfun(int add,USBIFace inface){
		storagehandler.AddCBfun( add, inface);
	}

	
}

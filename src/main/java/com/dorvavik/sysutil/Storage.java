/*
 * Reports storage capacity in bytes and finds mounted USB volumes. The static INN_ and
 * EXT_CheckStorage methods sample /data and the external storage directory with StatFs and cache
 * the results in static fields, which the matching getters return. Until a check runs, those
 * getters return 0 or the last sample. The singleton instance does the same for the SD id or
 * USB1/USB2 through GetStoragePath and CheckStorage. It also forwards USB registration and
 * existence queries to a StroageDrv built from the first Context given to getInstance.
 */
package com.dorvavik.sysutil;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.platform.USBIFace;
import com.platform.curr.StroageDrv;

import java.util.ArrayList;
import java.util.List;

public class Storage {

	private static final String LTAG = "Storage";

	private static final String INDISK_PATH = "/data";

	/**
	 * Ids accepted by GetStoragePath and CheckStorage; any other id yields an empty path.
	 */
	public static final int STORAGE_SD = 0;
	public static final int STORAGE_USB1 = 1;
	public static final int STORAGE_USB2 = 2;

	//USB接口是否存在
	public static final int USB_ISEXIST_NO = 0;		//无USB设备
	public static final int USB_ISEXIST_USB1 = 1;	//usb1  存在
	public static final int USB_ISEXIST_USB2 = 2;	//usb2	存在
	public static final int USB_ISEXIST_USB1_AND_USB2 = 3;	//usb1和usb2  存在

	//USB事件
	public static final int USB_ATTACHED = 0;  		//接入
    public static final int USB_DETACHED = 1;		//拔出

	/*内置磁盘使用情况写入字节*/
	private static StatFs mDataFile;
	/*外置磁盘使用情况写入字节*/
	private static StatFs mSDCardFile;
	private static long mTotal_INN = 0;
	private static long mFree_INN = 0;
	private static long mUsed_INN = 0;
	private static long mTotal_EXT = 0;
	private static long mFree_EXT = 0;
	private static long mUsed_EXT = 0;

	private static long TOTAL_SIZE = 0;
	private static long FREE_SIZE = 0;
	private static long USED_SIZE = 0;
	/**
	 * Set only by the first getInstance call; later Contexts do not replace it, and GetStoragePath
	 * uses it for volume lookups.
	 */
	private static Context con = null;
	private static Storage signal_handler = null;


	private Storage(Context cont) {
		con = cont;
		stroageDrv = StroageDrv.getInstance(cont);
	}

	/**
	 * A null Context returns null without creating the instance.
	 */
	public static synchronized Storage getInstance(Context con) {
		if(null == con)
			return null;
		if(signal_handler == null) {
			signal_handler = new Storage(con);
		}
		DebugUtil.v(LTAG, "synchronized EthUtil getInstance");
		return signal_handler;
	}
	/*内部存储*/
	public static int INN_CheckStorage(){
		DebugUtil.v(LTAG, "INN_CheckStorage");
		/*获取itn空间信息*/
		mDataFile = new StatFs(INDISK_PATH);
		mDataFile.restat(INDISK_PATH);
		try {
			// Casting to long before multiplying avoids int overflow: 4,000,000 blocks of 4096
			// bytes is 16,384,000,000 bytes, past Integer.MAX_VALUE.
			mTotal_INN = (long)mDataFile.getBlockCount()*mDataFile.getBlockSize();
			mFree_INN = (long)mDataFile.getAvailableBlocks()*mDataFile.getBlockSize();
			// Free counts only blocks available to apps, so used also includes any reserved
			// blocks.
			mUsed_INN = mTotal_INN - mFree_INN;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returns 1 on failure and 0 on success; the getters keep returning whatever the
			// static fields hold.
			return 1;
		}
		return  0;
	}

	/*返回的为字节*/
	public static long INN_GetTotalSize(){
		DebugUtil.v(LTAG, "INN_GetTotalSize");
		return mTotal_INN;
	}

	public static long INN_GetFreeSize(){
		DebugUtil.v(LTAG, "INN_GetFreeSize");
		return mFree_INN;
	}

	 public static long INN_GetUsedSize(){
		DebugUtil.v(LTAG, "INN_GetUsedSize");
		return mUsed_INN;
	}

	/*外部存储*/
	public static int EXT_CheckStorage(){
		DebugUtil.v(LTAG, "EXT_CheckStorage");
		/*获取sd卡空间信息	   */
		String path = Environment.getExternalStorageDirectory().toString();
		try {
			mSDCardFile = new StatFs(path);
			mSDCardFile.restat(path);
			mTotal_EXT = (long)mSDCardFile.getBlockCount()*mSDCardFile.getBlockSize();
			mFree_EXT = (long)mSDCardFile.getAvailableBlocks()*mSDCardFile.getBlockSize();
			mUsed_EXT = mTotal_EXT - mFree_EXT;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return  1;
		}

		return 0;
	}

	 public static long EXT_GetTotalSize(){
		DebugUtil.v(LTAG, "EXT_GetTotalSize");
		return mTotal_EXT;
	}

	 public static long EXT_GetFreeSize(){
		DebugUtil.v(LTAG, "EXT_GetFreeSize");
		return mFree_EXT;
	}

	 public static long EXT_GetUsedSize(){
		DebugUtil.v(LTAG, "EXT_GetUsedSize");
		return mUsed_EXT;
	}
	/**
	 * True when at least one path from getUSBPath is mounted when checked again here; an exception
	 * for one volume is logged and skipped.
	 */
	public boolean USBExist(Context context){
	    List<String> ltUSB = getUSBPath(context);
	    // An empty list makes the loop run zero times, so the result is false.
	    if(ltUSB == null)
	    	return false;
        boolean ret = false ;

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            Log.e(LTAG, "Invalid reference to StorageManager received.");
          return ret;
        }
        for(String usbStr : ltUSB)
        {
            try {
                if (storageManager.getVolumeState(usbStr).equals(Environment.MEDIA_MOUNTED))
                    ret = true;
            } catch (Exception e) {
                 Log.e(LTAG, e.toString());
            }
        }
        return ret;
	}
	public List<String> getUSBPath(Context context) {
        List<String> ltUSB = new ArrayList<String>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] volumes = storageManager.getVolumeList();
        for (int i = 0; i < volumes.length; i++) {
            StorageVolume volume = volumes[i];
             // Keeps a volume only if it is removable, its path contains
             // storage/external_storage/sd, and it is mounted now; the list may be empty.
             if (volume.isRemovable()) {
             	if(volume.getPath().contains("storage/external_storage/sd"))
             	{
            		if(storageManager.getVolumeState(volume.getPath()).equals(Environment.MEDIA_MOUNTED))
        		        ltUSB.add(volume.getPath());
             	}
            }
        }
        return ltUSB;
    }

    public int CheckStorage(Context context,int id){
		/*获取指定存储空间信息	   */
		String path = GetStoragePath(id);
		// For an unknown id or an absent USB drive, GetStoragePath returns its "" literal; the
		// cached sizes are zeroed and 1 is returned.
		if(path == "")
		{
			TOTAL_SIZE = 0;
			FREE_SIZE = 0;
			USED_SIZE = 0;
			return 1;
		}

		StatFs stat;
		try {
			stat = new StatFs(path);
		} catch (IllegalArgumentException e) {
			// A path that StatFs rejects returns 1 and leaves the previous cached sizes in place.
			e.printStackTrace();
			return 1;
		}
		// The values are widened to long before multiplying, so large volumes do not overflow.
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		long totalSize = totalBlocks * blockSize;
		long availSize = availableBlocks * blockSize;
		TOTAL_SIZE = totalSize;
		FREE_SIZE = availSize;
		USED_SIZE = totalSize - availSize;
		return 0;
    }
    public String GetStoragePath(int id){
    	// Volumes are looked up through the Context saved by the first getInstance call, not a
    	// caller's.
    	List<String> ltUSB = getUSBPath(con);
    	String path = "";

    	switch (id) {
			case STORAGE_SD:			//内置存储卡
				path = StroageDrv.GetStroagePath(STORAGE_SD);
				break;
			case STORAGE_USB1:			//外置USB 1
				if (ltUSB != null && ltUSB.size() > 0) {
					for (String usbStr : ltUSB) {
						// USB1 is the path whose last or second-to-last character is 'a', such as
						// one ending "a1"; if several match, the last in the list wins.
						if (usbStr.charAt(usbStr.length()-2) == 'a' || usbStr.charAt(usbStr.length()-1) == 'a')
							path = usbStr;
					}
				}
				break;
			case STORAGE_USB2:			//外置USB 2
				if (ltUSB != null && ltUSB.size() > 0) {
					for (String usbStr : ltUSB) {
						// The same rule with 'b' selects USB2.
						if (usbStr.charAt(usbStr.length()-2) == 'b' || usbStr.charAt(usbStr.length()-1) == 'b')
							path = usbStr;
					}
				}
				break;
			default:
				break;
		}

    	return path;
    }
	/*返回的为字节*/
	public long GetUsedSize(){
		DebugUtil.v(LTAG, "GetUsedSize");
		return USED_SIZE;
	}

	public long GetFreeSize(){
		DebugUtil.v(LTAG, "GetFreeSize");
		return FREE_SIZE;
	}

	public long GetTotalSize(){
		DebugUtil.v(LTAG, "GetTotalSize");
		return TOTAL_SIZE;
	}
	/**
	 * Created in the constructor, so the forwarding methods below work on any instance from
	 * getInstance.
	 */
	private StroageDrv stroageDrv = null;

	/**
	 * These methods only forward to StroageDrv; their results and effects come from it.
	 */
	public int ExUSBIsExisted() {
		return stroageDrv.ExUSBIsExisted();
	}

	public void	Storage_Register(Context context){
		stroageDrv.Storage_Register(context);
	}

	public void AddCBfun(int add, USBIFace inface) {
		stroageDrv.AddCBfun(add, inface);
	}

	public void	Storage_UnRegister(Context context){
		stroageDrv.Storage_UnRegister(context);
	}
}

/*
 * Declares one callback taking an event code and a parameter code, returning int.
 */
package com.platform;

/**
 * Callback that Storage.AddCBfun hands to the storage driver; it gets every USB mount or unmount
 * as Event_USBInsert(USB_PLUG or USB_UNPLUG, USB_ISEXIST_*).
 */
public interface USBIFace {
	public int Event_USBInsert(int event, int params);
}

package com.dorvavik.sysutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.platform.USBIFace;

/**
 * Process-wide singleton. It relays USB insert events to the registered SysView on the looper set
 * by RegMsgHandler, which is the main looper until then.
 */
public class SysInterFace implements USBIFace {

	/* Event HOST command message*/
	private static final int E_USBInsert = 0x01;

	private static SysInterFace signal_handler = null;

	private EventHandler MsgHandler = null;
	private Looper LastLooper = null;
	private SysView sysView = null;

	private  SysInterFace(){
		MsgHandler = new EventHandler(Looper.getMainLooper());
	}

	/**
	 * get SysInterFace instance
	 * @return SysInterFace object instance
	 */
	public static synchronized SysInterFace GetInstance() {
		if (signal_handler == null) {
			signal_handler = new SysInterFace();
		}
		return signal_handler;
	}
	
	public synchronized void RegMsgHandler(Looper looper){
		// When the looper changes, queued what=0 messages on the old handler are dropped so they
		// are not delivered on the previous thread.
		if((MsgHandler != null ) && (looper !=LastLooper)){
			MsgHandler.removeMessages(0);
		}
		if(looper != null){
			MsgHandler = new EventHandler(looper);
			LastLooper = looper;
		}else{
			// With a null looper, Event_USBInsert calls the view synchronously on the caller's
			// thread.
			MsgHandler = null;
			LastLooper = null;
		}
	}
	
	public synchronized void RegMsgProcesser(SysView sysView){
		this.sysView=sysView;
	}
	
	/**
	 * Forwards a USB insert event to the registered view, through the
	 * message handler if one is set, otherwise directly.
	 * @param event  message processing event
	 * @param params parameter
	 * @return		0
	 */
	public synchronized  int Event_USBInsert(int event, int params){
		if (MsgHandler == null) {
			// As on the queued path, an event with no view registered is discarded.
			if (sysView != null)
				sysView.Event_USBInsert(event, params);
			return 0;
		}
		
		// what=0 routes to handleMessage_syncevent. arg1 carries the event kind and the bundle
		// carries the caller's two ints.
		Message msg = MsgHandler.obtainMessage(0, E_USBInsert, 0);
		Bundle b = new Bundle();
		b.putInt("param0", event);
		b.putInt("param1", params);
		msg.setData(b);
		MsgHandler.sendMessage(msg);
		
		return  0;
	}

	private void handleMessage_syncevent(Message msg){
		// Events that arrive before a view is registered are discarded here.
		if(sysView == null)
			return;
		
		int event = msg.arg1;
		int param0 = 0;
		int param1 = 0;
		
		Bundle b = msg.getData(); 
        // A missing bundle delivers zeros for both parameters.
        if(b !=null){
            param0 = b.getInt("param0");
            param1 = b.getInt("param1");
        }
        
        switch(event){
        
        case E_USBInsert:
			sysView.Event_USBInsert(param0, param1);
			break;
       	
        }
		
	}
	
	private class EventHandler extends Handler{
		public EventHandler(Looper mainLooper) {
			super(mainLooper);
		}
		
		
		public void handleMessage(Message msg){
			switch(msg.what){
			
			case 0:
				handleMessage_syncevent(msg);
				break;
				
			}
		}
	}
	
}

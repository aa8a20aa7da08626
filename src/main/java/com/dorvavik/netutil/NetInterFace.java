/*
 * A singleton that relays network events to the registered NetView. Each Event_ method either
 * calls the view directly on the caller's thread, when no handler is registered, or posts a
 * message to an EventHandler on the chosen Looper. The handler starts on the main looper. Queued
 * messages always have what 0 and the event code in arg1, with two ints in a Bundle under "param0"
 * and "param1". The handler's handleMessage_syncevent unpacks them and calls the matching view
 * method. An AccessPoint or a scan list cannot go in the Bundle, so it is passed through fields
 * instead.
 */
package com.dorvavik.netutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class NetInterFace {

	/**
	 * Created lazily; GetInstance is synchronized, so concurrent first calls build only one
	 * instance.
	 */
	private static NetInterFace signal_handler = null;
	/**
	 * Where events are queued; null means every Event_ call reaches the view synchronously and
	 * returns 1.
	 */
	private EventHandler MsgHandler = null;
	/**
	 * Looper given to the last RegMsgHandler call. It is null at first, even though the
	 * constructor already builds a main-looper handler.
	 */
	private Looper LastLooper = null;
	private NetView MyNewView = null;

	/**
	 * Event codes carried in msg.arg1; msg.what is always 0, the only value EventHandler
	 * dispatches.
	 */
	private static final int E_PPPoeStateChange = 1;
	private static final int E_AcpConnectInfo = 2;
	private static final int E_WifiStateChange = 3;
	private static final int E_AcpStateChange = 4;
	private static final int E_WifiApStateChange = 5;
	private static final int E_NetConnect = 6;
	private static final int E_WifiScanResult = 7;
	private static final int E_EthStateChange = 9;

	//event
	private AccessPoint Event_AccessPoint = null;
	/**
	 * Payloads that do not fit in the Bundle. They are read when the message is handled, not when
	 * it is sent, so a later event of the same kind replaces the value that a still-queued message
	 * will see.
	 */
	private List<AccessPoint> accessPointsList = null;

	/**
	 * Until RegMsgHandler is called, events are queued to the main (UI) thread.
	 */
	private NetInterFace() {
		//创建Handler对象
		MsgHandler = new EventHandler(Looper.getMainLooper());
	}

	public static synchronized NetInterFace GetInstance() {
		if (signal_handler == null) {
			signal_handler = new NetInterFace();
		}
		return signal_handler;
	}

	/**
	 * Switching to a different looper first removes what-0 messages still queued on the old
	 * handler, so those pending events are dropped. Re-registering the same looper keeps them, and
	 * the replaced handler still delivers them. Passing null makes later events run synchronously.
	 */
	public synchronized void RegMsgHandler(Looper looper) {
		if (MsgHandler != null && looper != LastLooper) { //如果已经有注册过的消息处理线程，则先清空事件队列。
			MsgHandler.removeMessages(0);
		}
		if (looper != null) {
			MsgHandler = new EventHandler(looper);
			LastLooper = looper;
		} else { //不存在事件后处理线程。
			MsgHandler = null;
			LastLooper = null;
		}
	}

	public synchronized void RegMsgProcesser(NetView netview) {
		MyNewView = netview;
	}

	/*插拔Ppoe 事件*/
	public synchronized int Event_PPPoeStateChange(int state, int param) {
		// Direct path: the view must already be registered. It returns 1; the queued path returns
		// 0.
		if (MsgHandler == null) {
			MyNewView.Event_PPPoeStateChange(state, param);
			return 1;
		} else {
			// Example: state 2, param 5 becomes what 0, arg1 1, Bundle {param0: 2, param1: 5}.
			Message msg = MsgHandler.obtainMessage(0, E_PPPoeStateChange, 0);
			Bundle b = new Bundle();
			b.putInt("param0", state);
			b.putInt("param1", param);
			msg.setData(b);
			MsgHandler.sendMessage(msg);
			return 0;
		}
	}

	/*ACP 更新事件 */
	public synchronized int Event_AcpConnectInfo(AccessPoint acp, int state, int param) {
		if (MsgHandler == null) {
			MyNewView.Event_AcpConnectInfo(acp, state, param);
			return 1;
		} else {
			Event_AccessPoint = acp;
			Message msg = MsgHandler.obtainMessage(0, E_AcpConnectInfo, 0);
			Bundle b = new Bundle();
			b.putInt("param0", state);
			b.putInt("param1", param);
			msg.setData(b);
			MsgHandler.sendMessage(msg);
			return 0;
		}
	}

	/*WIFI Mode插拔事件*/
	public synchronized int Event_WifiStateChange(int event, int param) {
		if (MsgHandler == null) {
			MyNewView.Event_WifiStateChange(event, param);
			return 1;
		} else {
			Message msg = MsgHandler.obtainMessage(0, E_WifiStateChange, 0);
			Bundle b = new Bundle();
			b.putInt("param0", event);
			b.putInt("param1", param);
			msg.setData(b);
			MsgHandler.sendMessage(msg);
			return 0;
		}

	}

	/*Connect WIFI  事件*/
	public synchronized int Event_AcpStateChange(int event, int param) {
		if (MsgHandler == null) {
			MyNewView.Event_AcpStateChange(event, param);
			return 1;
		} else {
			Message msg = MsgHandler.obtainMessage(0, E_AcpStateChange, 0);
			Bundle b = new Bundle();
			b.putInt("param0", event);
			b.putInt("param1", param);
			msg.setData(b);
			MsgHandler.sendMessage(msg);
			return 0;
		}
	}

	public synchronized int Event_WifiApStateChange(int event, int param) {
		if (MsgHandler == null) {
			MyNewView.Event_WifiApStateChange(event, param);
			return 1;
		} else {
			Message msg = MsgHandler.obtainMessage(0, E_WifiApStateChange, 0);
			Bundle b = new Bundle();
			b.putInt("param0", event);
			b.putInt("param1", param);
			msg.setData(b);
			MsgHandler.sendMessage(msg);
			return 0;
		}
	}

	/*连接可用网络 连接网络类型更新，参数：类型，启用状态*/
	public synchronized int Event_NetConnect(int type, int state) {
		if (MsgHandler == null) {
			MyNewView.Event_NetConnect(type, state);
			return 1;
		} else {
			Message msg = MsgHandler.obtainMessage(0, E_NetConnect, 0);
			Bundle b = new Bundle();
			// type travels as param0 and state as param1, and both are handed back to
			// Event_NetConnect in that order.
			b.putInt("param0", type);
			b.putInt("param1", state);
			msg.setData(b);
			MsgHandler.sendMessage(msg);
			return 0;
		}
	}

	/*Eth connect mode：插拔*/
	public synchronized int Event_EthStateChange(int event, int param) {
		if (MsgHandler == null) {
			MyNewView.Event_EthStateChange(event, param);
			return 1;
		} else {
			Message msg = MsgHandler.obtainMessage(0, E_EthStateChange, 0);
			Bundle b = new Bundle();
			b.putInt("param0", event);
			b.putInt("param1", param);
			msg.setData(b);
			MsgHandler.sendMessage(msg);
			return 0;
		}
	}

	public synchronized int Event_WifiScanResult(List<AccessPoint> accessPointsList) {
		if (MsgHandler == null) {
			MyNewView.Event_WifiScanResult(accessPointsList);
			return 1;
		} else {
			// Only the list reference is kept. The message carries no Bundle, and the handler
			// reads this field.
			this.accessPointsList = accessPointsList;
			Message msg = MsgHandler.obtainMessage(0, E_WifiScanResult, 0);
			MsgHandler.sendMessage(msg);
			return 0;
		}
	}

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			if (0 == msg.what) {
				NetInterFace.this.handleMessage_syncevent(msg);
			} else {
				return;
			}
		}
	}

	/**
	 * Runs on the handler's looper thread; with no registered view, the event is silently dropped.
	 */
	private void handleMessage_syncevent(Message msg) {
		if (MyNewView == null) {
			return;
		}

		int event = msg.arg1;
		int state = 0;
		int param = 0;
		// getData creates an empty Bundle when none was set, so for the scan event both ints read
		// as 0.
		Bundle b = msg.getData();
		if (b != null) {
			state = b.getInt("param0");
			param = b.getInt("param1");
		}
		switch (event) {
		case E_PPPoeStateChange:
			MyNewView.Event_PPPoeStateChange(state, param);
			break;
		case E_AcpConnectInfo:
			MyNewView.Event_AcpConnectInfo(Event_AccessPoint,state,param);
			break;
		case E_WifiStateChange:
			MyNewView.Event_WifiStateChange(state, param);
			break;
		case E_AcpStateChange:
			MyNewView.Event_AcpStateChange(state, param);
			break;
		case E_WifiApStateChange:
			MyNewView.Event_WifiApStateChange(state, param);
			break;
		case E_NetConnect:
			MyNewView.Event_NetConnect(state, param);
			break;
		case E_EthStateChange:
			MyNewView.Event_EthStateChange(state, param);
			break;
		case E_WifiScanResult:
			MyNewView.Event_WifiScanResult(accessPointsList);
			break;
		default:
			break;
		}
	}
}

/*
 * Default NetView: every callback ignores its arguments, and those returning int return 0, so a
 * subclass overrides only the ones it needs. NetInterFace calls eight of the Event_ methods,
 * directly or from its handler, and discards their return values.
 */
package com.dorvavik.netutil;

import com.platform.PlatformView;

import java.util.List;

public class NetView implements PlatformView {

	/**
	 * The Update callbacks receive configuration snapshots such as addresses, proxy, PPPoE and
	 * access point details; NetInterFace invokes none of them.
	 */
	public int UpdateBaseInfo(String name, String macAddr) {
		return 0;
	}

	public int UpdateIpInfo(int NetMode,String ip,String gateway,String dns,String submask) {
		return 0;
	}

	public int UpdateProxyInfo(int on,String host,String port,String excl){
		return 0;
	}

	public int UpdatePPPoeInfo(int EnPPPoe, String user, String password) {
		return 0;
	}
	public int UpdatePPPoeIpInfo(String ipaddr,String gateway,String dns1,String netmask){
		return 0;
	}
	public int UpdateWifiApInfo(int EnWifiAp,String ssid,String pwd,int security) {
		return 0;
	}

	public int UpdateCurrNetType(int currNetType,boolean connect) {
		return 0;
	}

	public int UpdateShutNet(int ShutNetState){
		return 0;
	}

	public int UpdateAcpState(AccessPoint acp,int state,int ch){
		return 0;
	}

	public int UpdateCurrAcpInfo(AccessPoint acp) {
		return 0;
	}

	public int UpdateAcpBaseInfo(String ssid,int rssi, int state, String macaddr) {
		return 0;
	}
	public int UpdateAcpIpInfo(int IPflag,String Address, String MaskCode, String GateWay, String dnsServer) {
		return 0;
	}

	public int UpdateAcpProxyInfo(int enable,String host, String port, String excl) {
		return 0;
	}

	public int UpdateAcpSecurityType(int type,int param0, int param1) {
		return 0;
	}

	public int UpdateAcpSecutityInfo(String CaCert,String ClientCert,String Id, String anyId) {
		return 0;
	}

	/**
	 * For these event callbacks, event receives NetInterFace's first int and error_reason its
	 * second (param1).
	 */
	public int Event_PPPoeStateChange(int event,int error_reason) {
		return 0;
	}

	public void UpdateIPoeIpInfo(NetInfo netInfo) {

	}

	public int Event_AcpConnectInfo(AccessPoint acp,int event,int error_reason) {
		return 0;
	}

	public int Event_WifiStateChange(int event,int error_reason) {
		return 0;
	}

	public int Event_AcpStateChange(int event,int error_reason) {
		return 0;
	}

	public int Event_WifiApStateChange(int event,int error_reason) {
		return 0;
	}

	public int Event_WifiScanResult(List<AccessPoint> acp) {
		return 0;
	}

	/**
	 * Receives NetInterFace's type as type and its state as event.
	 */
	public int Event_NetConnect(int type,int event) {
		return 0;
	}

	/**
	 * NetInterFace does not call this one; like the rest, it does nothing until overridden.
	 */
	public void Event_EthConnectMode(int mode,Boolean enable,NetInfo netInfo) {
		return;
	}

	public int Event_EthStateChange(int event,int error_reason) {
		return 0;
	}

	public int Event_switchTooMore(int event,int error_reason) {
		return 0;
	}

}

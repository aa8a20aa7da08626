/*
 * Three int-returning callbacks; EthUtil always passes 0 as error_reason for Ethernet events.
 */
package com.platform;

/**
 * What EthUtil reports to; NetView implements it, so a caller hands its NetView in through
 * NetUtil_SetPlatformView.
 */
public interface PlatformView {

	int UpdateIpInfo(int NetMode, String ip, String gateway, String dns, String submask);

	int Event_EthStateChange(int event, int error_reason);

	int Event_PPPoeStateChange(int event, int error_reason);
}

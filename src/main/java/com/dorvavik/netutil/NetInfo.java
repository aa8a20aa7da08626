/*
 * Holds one network configuration as four strings (IP address, DNS, netmask, gateway). Each stays
 * null until its setter runs, and no format is checked, so the getters return exactly what was
 * set.
 */
package com.dorvavik.netutil;

public class NetInfo {
	private String ipaddr = null;
	private String dns = null;
	private String netmask = null;
	private String gateway = null;

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public void setDns(String dns) {
		this.dns = dns;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public String getDns() {
		return dns;
	}

	public String getNetmask() {
		return netmask;
	}

	public String getGateway() {
		return gateway;
	}
}

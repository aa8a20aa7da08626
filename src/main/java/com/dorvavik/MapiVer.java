/*
 * Exposes a fixed build identifier string through a constant and getter.
 */
package com.dorvavik;

public class MapiVer {
	public static final String Version = "Android440_20170216";
	
	public static final String GetVer()
	{
		return Version;
	}
}

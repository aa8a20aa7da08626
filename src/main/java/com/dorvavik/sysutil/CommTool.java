/*
 * Static string helpers; getSizeOfM uses strRreplace to turn comma decimals into dots before
 * parsing.
 */
package com.dorvavik.sysutil;

import java.util.StringTokenizer;

/**
 * 公共方法：包括字符串的处理等等，全部设为静态方法
 *
 */
public class CommTool {
	/**
	 * 字符串替换，
	 * @param from 原字符串，到替换字符串
	 * @param to 替换字符串，到原字符串
	 * @param source 要操作的字符串
	 */
	public static String strRreplace(String from, String to, String source) {
		StringBuffer bf = new StringBuffer("");
		// Each character of from is a delimiter returned as a one-character token, so a token
		// equals from only when from is one character; ",", ".", "1,5G" gives "1.5G".
		StringTokenizer st = new StringTokenizer(source, from, true);
		while (st.hasMoreTokens()) {
			String tmp = st.nextToken();
			if (tmp.equals(from))
				bf.append(to);
			else
				bf.append(tmp);
		}
		return bf.toString();
	}
	/**
	 * 将类似850G 850M转化为M为单位的整型
	 */
	public static int getSizeOfM(String size) {
		double res = 0;
		size = strRreplace(",", ".", size);
	    if(size.contains("G"))
	    {
			// "1,5G" gives 1.5 * 1024 = 1536 and "850M" gives 850; text with neither letter gives
			// 0, and fractions are truncated.
			res = Double.parseDouble(size.substring(0, size.lastIndexOf("G")));
			res *=1024;
	    }
	    else if(size.contains("M"))
	    {
			res = Double.parseDouble(size.substring(0, size.lastIndexOf("M")));
	    }
	    return (int)res;
	}
}

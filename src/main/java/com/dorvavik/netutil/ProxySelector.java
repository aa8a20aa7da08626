/*
 * Validates manual proxy input with two regular expressions and a numeric port range, and reports
 * problems as small int codes instead of exceptions.
 */
package com.dorvavik.netutil;

import java.util.regex.Pattern;

/**
 * Checks the values of a manual proxy before they are stored.
 */
public class ProxySelector {
    public static final int PROXY_VALID = 0;
    public static final int PROXY_HOSTNAME_EMPTY = 1;
    public static final int PROXY_HOSTNAME_INVALID = 2;
    public static final int PROXY_PORT_INVALID = 3;
    public static final int PROXY_EXCLLIST_INVALID = 4;

    // A host name or IPv4 address: dot-separated labels of letters, digits and inner hyphens.
    private static final String HOSTNAME = "[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)*";
    private static final Pattern HOSTNAME_PATTERN = Pattern.compile(HOSTNAME);
    /**
     * A comma-separated list of such hosts with no spaces and no empty items: "a.com,b.local"
     * passes, while "a.com, b" and "a.com," fail.
     */
    private static final Pattern EXCLLIST_PATTERN = Pattern.compile("(" + HOSTNAME + ")(," + HOSTNAME + ")*");

    /**
     * Returns PROXY_VALID, or the code of the first value found wrong. An empty exclusion list is
     * valid.
     */
    public static int validate(String host, String port, String exclList) {
        if (host == null || host.length() == 0) {
            return PROXY_HOSTNAME_EMPTY;
        }
        if (!HOSTNAME_PATTERN.matcher(host).matches()) {
            return PROXY_HOSTNAME_INVALID;
        }
        int portVal;
        // A null or non-numeric port throws NumberFormatException here and gives
        // PROXY_PORT_INVALID, the same code as 0 or 70000.
        try {
            portVal = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            return PROXY_PORT_INVALID;
        }
        if (portVal < 1 || portVal > 65535) {
            return PROXY_PORT_INVALID;
        }
        if (exclList != null && exclList.length() != 0
                && !EXCLLIST_PATTERN.matcher(exclList).matches()) {
            return PROXY_EXCLLIST_INVALID;
        }
        return PROXY_VALID;
    }
}

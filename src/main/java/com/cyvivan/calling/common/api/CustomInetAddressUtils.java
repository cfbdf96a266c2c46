package com.cyvivan.calling.common.api;

import java.util.regex.Pattern;

/**
 * Text checks for IP address literals.
 */
public class CustomInetAddressUtils {

    /**
     * Four dot-separated decimal parts, each 0 to 255 without extra leading zeros, e.g.
     * "192.168.1.20". Anything else, including an IPv6 literal, is not IPv4.
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    public static boolean isIPv4Address(String input) {
        return input != null && IPV4_PATTERN.matcher(input).matches();
    }
}

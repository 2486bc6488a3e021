/*
 * Holds the update download address as a single public, reassignable static string.
 */
package com.cyrenix.mitest.base;

public class NetAddress {

    public static String UPDATE_URL = "http://update.example/data/shoudiantong.asp";
}

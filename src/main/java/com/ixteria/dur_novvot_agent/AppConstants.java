/*
 * Holds shared static strings, including the version Splash compares with the server's reply to
 * decide whether the update screen opens.
 */
package com.ixteria.dur_novvot_agent;

public class AppConstants {
    public static String app_version = "1.0";
    public static String phpExtension = ".php";


    public static String in_savl = "in_savl";
    public static String gt_jvb = "gt_jvb";
    public static String in_buy = "in_buy";
    public static String in_tlv = "in_tlv";
    public static String get_z_raqam = "get_z_raqam";

}

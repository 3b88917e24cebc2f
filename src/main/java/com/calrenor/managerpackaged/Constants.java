/*
 * Holds the two request endpoints and app IDs that the splash screen tries in order: the first
 * pair, then the fallback pair.
 */
package com.calrenor.managerpackaged;

public class Constants {
    /**
     * app接口请求地址
     * get\正式地址
     */
    public static String URL1 = "https://api.portal.example/index.php/Admin/interface/get";
    public static String URL2 = "https://api.portal.example/index.php/Admin/interface/get";
    public static String APPID1 = "YOUR_APP_ID";
    public static String APPID2 = "YOUR_APP_ID";

}

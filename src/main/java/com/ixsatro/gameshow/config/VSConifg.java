/*
 * Holds fixed identifiers for the game category, project name, ad sign and QQ and WX keys; the
 * non-final fields can be reassigned at run time.
 */
package com.ixsatro.gameshow.config;

public class VSConifg {

    public static String GAME_CID = "5804";
    public static String PROJECT_NAME = "vg";
    public static final String QQ_ID = "YOUR_QQ_ID";
    public static final String QQ_KEY = "YOUR_QQ_KEY";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_SECRET = "YOUR_WX_SECRET";
    public static String AD_SIGN = "xrspz";

}

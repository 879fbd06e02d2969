package com.ZaldaTo.common;

/**
 * Server addresses of the SDK. Not final: the app assigns them at start (GameShowApp.onCreate),
 * and a run may point them at another server afterwards.
 */
public class Constants {

    public static String DOMAIN = "videoapp.example";
    public static String API_HOST = "http://gapi." + DOMAIN;
    public static String WAP_HOST = "http://www." + DOMAIN;
    public static String SHARE_HOST = "http://wap." + DOMAIN;
}

// Stand-in for Umeng social share's RequestType (not the real library).
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}

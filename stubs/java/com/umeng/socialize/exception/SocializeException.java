// Stand-in for Umeng social share's SocializeException (not the real library).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    public SocializeException(String message) {
        super(message);
    }
}

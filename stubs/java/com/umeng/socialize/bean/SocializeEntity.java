// Stand-in for Umeng social share's SocializeEntity (not the real library): names the service a
// share went through.
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }
}

// Stand-in for Umeng social share's UMServiceFactory (not the real library).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

public class UMServiceFactory {

    /**
     * A new service on every call, so listeners registered for one share never hear another
     * share made through the same descriptor.
     */
    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UMSocialService(descriptor);
    }
}

// Stand-in for loading the native engine library (not the real library): AppRecordManager's static
// initializer loads libapprecorder.so, which the host does not have. Under Robolectric
// ShadowAppRecorder plays the engine, so this shadow skips the load.
package com.dordero.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppRecordManager.class)
public class ShadowAppRecordManager {

    @Implementation
    protected static void __staticInitializer__() {
    }
}

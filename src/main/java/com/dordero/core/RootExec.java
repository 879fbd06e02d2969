package com.dordero.core;

/**
 * Shell access for AppRecorder.startLuyoucap (the root / adb capture path of old devices).
 * Recording here goes through MediaProjection, so this answers that neither adb shell nor root is
 * available and never runs a command.
 */
public class RootExec {

    public boolean isAdbShellEnable() {
        return false;
    }

    public boolean isRootReady() {
        return false;
    }

    /**
     * Never executes; -1 means the command was not run.
     */
    public int exec(String cmd) {
        return -1;
    }
}

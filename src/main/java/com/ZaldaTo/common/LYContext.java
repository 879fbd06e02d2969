package com.ZaldaTo.common;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context handed to the UI and toolbar plug-ins. Plug-ins are loaded with the app's class loader,
 * so it only wraps the host context.
 */
public class LYContext extends ContextWrapper {

    public LYContext(Context base) {
        super(base);
    }

    /**
     * The host context this plug-in context wraps.
     */
    public Context getContainerContext() {
        return getBaseContext();
    }
}

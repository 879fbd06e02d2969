package com.ixsatro.gameshow;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by the player screens (BasePlayerActivity) while they are open; it does no work of its own.
 */
public class GameShowVideoService extends Service {

    private final IBinder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

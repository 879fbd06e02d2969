package com.dordero.core;

import android.content.Context;

/**
 * The recplay_toolbar plug-in: RecPlay.showToolBar only builds it, and building it turns the
 * floating record button of RecorderUI on for the screen in front and the ones that follow.
 */
public class RecorderToolbar {

    public RecorderToolbar(Context context) {
        new RecorderUI(context).showUI(1);
    }
}

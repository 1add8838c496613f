package com.fineboost.core.plugin;

import android.app.Application;

/** Stand-in for the ad SDK core's AppStart: the game's application, set by the game's start. */
public class AppStart {
    public static Application mApp;
}

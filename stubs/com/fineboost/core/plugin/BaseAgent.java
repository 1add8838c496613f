package com.fineboost.core.plugin;

import android.app.Activity;

/** Stand-in for the ad SDK core's BaseAgent: the game's current activity, set by the game's start. */
public class BaseAgent {
    public static Activity currentActivity;
}

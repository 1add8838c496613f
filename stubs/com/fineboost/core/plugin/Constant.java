package com.fineboost.core.plugin;

/** Stand-in for the ad SDK core's Constant: whether the user agreed to the privacy policy, set by the game's start. */
public class Constant {
    public static boolean agreePolicy;
}

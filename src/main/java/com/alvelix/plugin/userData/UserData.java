package com.alvelix.plugin.userData;

import android.content.Context;

import com.fineboost.core.plugin.AppStart;

/**
 * The user's data, kept in the app's SharedPreferences ("UserData").
 */
public class UserData {
    private static UserData instance;

    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    public Editor updateUserData(){
        return new Editor();
    }

    /** Stores each value at once. */
    public class Editor {
        public Editor putInt(String key, int value){
            AppStart.mApp.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
            return this;
        }
    }
}

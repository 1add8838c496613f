package com.alvelix.plugin.system;

/**
 * Hands the plugin's events to the game, through the listener that the game registers
 * (a Unity game through a Java proxy).
 */
public class EventSystem {
    private static EventSystem instance;
    private OnEventListener listener = null;

    public interface OnEventListener{
        void onReceiveEvent(int eventId, String msg);
    }

    public static EventSystem getInstance() {
        if (instance == null) {
            instance = new EventSystem();
        }
        return instance;
    }

    public void setListener(OnEventListener listener){
        this.listener = listener;
    }

    public void onReceiveEvent(int eventId, String msg){
        if (listener != null)
            listener.onReceiveEvent(eventId, msg);
    }
}

/*
 * Tracks whether the screen is on through a lazily made singleton receiver. The constructor seeds
 * the static screenOn from PowerManager. register and unRegister attach the receiver to the
 * application context. onReceive updates screenOn and forwards the new state to one optional
 * listener. destroy clears the listener and the singleton but does not unregister; unRegister is a
 * separate call.
 */
package com.lorlavan.alvatia.ScreenOnOffBroadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * One shared receiver for screen on and off, registered on the application context. It keeps the
 * last state seen for {@link #isScreenOn()}.
 */
public class ScreenOnOffBroadCast extends BroadcastReceiver {

    private static ScreenOnOffBroadCast sharedInstance;
    /**
     * This field is static and true until the first instance reads the real state, so isScreenOn
     * answers true before any instance exists.
     */
    private static boolean screenOn = true;
    private final Context context;
    private ScreenOnOffBroadCastListener listener;
    private boolean registered;

    private ScreenOnOffBroadCast(Context context) {
        // Registering on the application context keeps the receiver from being tied to the
        // lifetime of the caller's activity.
        this.context = context.getApplicationContext();
        screenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /**
     * The check-then-create is not synchronized, so it expects calls from a single thread such as
     * the main thread.
     */
    public static ScreenOnOffBroadCast getSharedInstacne(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new ScreenOnOffBroadCast(context);
        }
        return sharedInstance;
    }

    public static boolean isScreenOn() {
        return screenOn;
    }

    public void setScreenOnOffListener(ScreenOnOffBroadCastListener listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered in code, so this runtime
        // registration is required.
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unRegister() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // isRegister lets callers check first.
        context.unregisterReceiver(this);
        registered = false;
    }

    public boolean isRegister() {
        return registered;
    }

    /** Drops the shared instance; the next getSharedInstacne makes a new one. */
    public void destroy() {
        listener = null;
        sharedInstance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Given the filter, the only other action is SCREEN_OFF, which sets false.
        screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        if (listener != null) {
            listener.screenOnOff(this, screenOn);
        }
    }
}

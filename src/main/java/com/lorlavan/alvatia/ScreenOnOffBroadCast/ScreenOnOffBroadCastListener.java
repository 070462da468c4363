package com.lorlavan.alvatia.ScreenOnOffBroadCast;

/**
 * Told by {@link ScreenOnOffBroadCast} when the screen turns on or off.
 */
public interface ScreenOnOffBroadCastListener {
    void screenOnOff(ScreenOnOffBroadCast sender, boolean isScreenOn);
}

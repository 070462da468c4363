/*
 * Receives the notification's pause and play broadcasts and steers the given service's sound
 * meter. Pause sets the service's paused-from-notification flag and pauses recording. Play clears
 * that flag and starts recording again, but only while the screen is off and SoundMeter reports no
 * measurement running. The receiver writes the service's fields directly, so it must be built with
 * a live service.
 */
package com.lorlavan.alvatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlavan.alvatia.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import com.logger.log.AppLogger;

/**
 * Pauses or resumes the service's listening on ACTION_DIALOG_PAUSE / ACTION_DIALOG_PLAY.
 */
public class ButtonAction extends BroadcastReceiver {

    private static final String TAG = ButtonAction.class.getSimpleName();
    private final WhistleMonitoringService service;

    public ButtonAction(WhistleMonitoringService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.d(TAG, "onReceive " + intent.getAction());
        // Any action other than these two is logged above and otherwise ignored.
        if ("ACTION_DIALOG_PAUSE".equals(intent.getAction())) {
            service.isPausedFromNotification = true;
            service.soundMeterInstance.pauseRecording();
        } else if ("ACTION_DIALOG_PLAY".equals(intent.getAction())) {
            service.isPausedFromNotification = false;
            // Listening runs only while the screen is off, as the service's screen listener does.
            if (!ScreenOnOffBroadCast.isScreenOn() && !SoundMeter.isMeasuring()) {
                service.soundMeterInstance.startRecording();
            }
        }
    }
}

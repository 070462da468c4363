package com.lorlavan.alvatia.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlavan.alvatia.SoundMeter;
import com.lorlavan.alvatia.WhistleMonitoringService;
import com.logger.log.AppLogger;

/**
 * NotificationSoundReceiver receives the broadcast sent on click of the sound notification to stop the sound
 */

public class NotificationSoundReceiver extends BroadcastReceiver {

    /**
     * Constant for logging usage of the class
     */
    private static final String TAG = NotificationSoundReceiver.class.getSimpleName();

    /**
     * Context received with the last broadcast
     */
    private Context context;

    /**
     * Service Object
     */
    private WhistleMonitoringService whistleMonitoringService;

    private Intent intentForClapMonitor;

    /**
     * Only the pause-sound action is handled; any other action is just logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.d(TAG, "NotificationSoundReceiver");

        // keeping the Context
        this.context = context;

        // checking and acting based upon the type of action sent
        if(intent.getAction().equals(SoundMeter.KEY_REMOVE_NOTIFICATION)){

            // Unregistering on the pause action means this instance gets no further broadcasts. It
            // must have been registered dynamically on this context, or unregisterReceiver throws
            // IllegalArgumentException.
            context.unregisterReceiver(this);

            // pausing the sound
            SoundMeter.getInstance(context).pauseSong();
        }



    }
}

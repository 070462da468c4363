package com.lorlavan.alvatia.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lorlavan.alvatia.R;
import com.lorlavan.alvatia.Utility;
import com.lorlavan.alvatia.WhistleMonitoringService;
import com.logger.log.AppLogger;

/**
 * EnableServiceOnSilentMode class extending the {@link BroadcastReceiver} class providing the feature to stop or start the Whistle To Find Service as soon as the state of the phone changes, the Whistle To Find Service is also based upon the  state of the {@link EnableServiceOnSilentMode} saved in the SharedPreferences
 *
 */
public class EnableServiceOnSilentMode extends BroadcastReceiver {

    /**
     * String constant {@link String} for logging usage of the EnableServiceOnSilentMode class
     */
    private static final String TAG = EnableServiceOnSilentMode.class.getSimpleName();

    /**
     * Does nothing unless the enable-on-silent checkbox is set. Silent and vibrate both start the
     * service, normal stops it, and any other ringer mode is only logged.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {


        String checkBoxName = context.getResources().getString(R.string.enable_on_silent_mode_key);
        boolean isEnableOnSilentSelected = Utility.getCheckBoxStateFromPreferences(context, checkBoxName);



        // When the option is off the service is left in whatever state it is in.
        if (isEnableOnSilentSelected) {

            // Getting the Audio Manager Instance
            final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    AppLogger.d(TAG, "PHONE IS SILENT");
                    startServiceIfCan(context);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    AppLogger.d(TAG, "PHONE IS VIBRATING");
                    startServiceIfCan(context);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    AppLogger.d(TAG, "PHONE IS NORMAL");
                    stopServiceIfCan(context);
                    break;
                default:
                    AppLogger.d(TAG, "PHONE IS AT DEFAULT STATE");
                    break;
            }
        }
    }


    /**
     * core method for stopping the Whistle To Find Service if the service is running, updates the global variable {@link Utility#fromRingerMode} as well
     *
     * @param context context of activity of application
     */
    private void stopServiceIfCan(final Context context) {
        // Guarded by the shared started flag, so repeated ringer broadcasts stop the service only
        // once.
        if (Utility.isServiceStarted()) {
            AppLogger.d(TAG, "START SERVICE - INSIDE");

            // The flag and fromRingerMode are updated before stopService, so they already hold the
            // new state when the service shuts down.
            Utility.setServiceStarted(false);

            // mark that the service was stopped because of the ringer mode
            Utility.fromRingerMode = true;
            context.stopService(new Intent(context, WhistleMonitoringService.class));
        }
    }


    /**
     * core method for starting the Whistle To Find Service if the service is not running
     *
     * @param context context of activity of application
     */
    private void startServiceIfCan(final Context context) {
        // Guarded by the shared started flag, so repeated silent or vibrate broadcasts start the
        // service only once.
        if (!Utility.isServiceStarted()) {
            AppLogger.d(TAG, "START SERVICE - INSIDE");

            // The flag is set before startService, so it is already true when the service starts.
            Utility.setServiceStarted(true);

            // creating the intent for service
            Intent intentForService = new Intent(context, WhistleMonitoringService.class);

            intentForService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // starting the service
            context.startService(new Intent(context, WhistleMonitoringService.class));
        }
    }
}

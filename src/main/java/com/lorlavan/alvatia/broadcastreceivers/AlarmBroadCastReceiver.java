package com.lorlavan.alvatia.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlavan.alvatia.Utility;
import com.lorlavan.alvatia.WhistleMonitoringService;
import com.logger.log.AppLogger;

import java.util.Calendar;

/**
 * AlarmBroadCastReceiver that receives the broadcast sent by the alarms for starting and stopping the {@link WhistleMonitoringService}, on received action from alarm broadcast
 * sends a broadcast with "whistlemonitoring.alarm.receiver.on" or "whistlemonitoring.alarm.receiver.off" to start and stop the {@link WhistleMonitoringService}
 */

public class AlarmBroadCastReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmBroadCastReceiver.class.getSimpleName();

    /**
     * Constant variable that is sent along with the {@link Intent} object when creating {@link android.app.PendingIntent} for alarm start
     */
    public static final  String ALARM_ACTION_START = "alvatia.alarmboradcast.action.start";

    /**
     * Constant variable that is sent along with the {@link Intent} object when creating {@link android.app.PendingIntent} for alarm stop
     */
    public static final  String ALARM_ACTION_STOP = "alvatia.alarmboradcast.action.stop";

    private int[] weekdays;

    /**
     * Acts only on ALARM_ACTION_START and ALARM_ACTION_STOP, and forwards either one only when
     * today is enabled in the weekday settings; other actions do nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // get the day of the week from the calendar instance
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // Reloaded on every alarm, so weekday changes apply from the next alarm. Indexed by
        // DAY_OF_WEEK minus one: 1 (Sunday) maps to 0 and 7 (Saturday) to 6, so the array needs
        // seven entries.
        weekdays = Utility.getWeekDaysForAlarm(context);

        Log.d("weekdayalarm","out"+weekdays+intent.getAction().equals("Start Time")+Utility.getAutoEnableDisableButton()+(weekdays[day-1]==1));
        // On Receive of Start Time
        if (intent.getAction().equals(ALARM_ACTION_START)) {


            // A value of 1 marks today as enabled; any other value skips today's start alarm.
            if(weekdays[day-1]==1)
            {
                AppLogger.d(TAG,"Start Time");
                // Creating an Intent to send broadcast to {@link WhistleMonitoringService} via "whistlemonitoring.alarm.receiver.on" to start the {@link WhistleMonitoringService}
                Intent onService = new Intent(WhistleMonitoringService.ALARM_BROADCAST_ON_ACTION);

                // Sending broad cast from the context from where Alarm broadcast has been received
                context.sendBroadcast(onService);
                Utility.isMyServiceRunning(WhistleMonitoringService.class,context);
                Log.d("weekday","no"+Utility.isMyServiceRunning(WhistleMonitoringService.class,context));
            }else{
                Log.d("weekday","nodone");
            }
        }
        // On Receive of value of Stop Time
        else if(intent.getAction().equals(ALARM_ACTION_STOP)){

            // The stop alarm is gated by the same weekday entry as the start alarm.
            if(weekdays[day-1]==1)
            {
                AppLogger.d(TAG,"Stop Time");
                Log.d("weekday","yes");
                // Creating an Intent to send broadcast to {@link WhistleMonitoringService} via "whistlemonitoring.alarm.receiver.off" to stop the {@link WhistleMonitoringService}
                Intent offService = new Intent(WhistleMonitoringService.ALARM_BROADCAST_OFF_ACTION);
                // Sending broad cast from the context from where Alarm broadcast has been received
                context.sendBroadcast(offService);
            }



        }
    }

}

/*
 * Foreground service that keeps whistle detection running. onCreate registers receivers for alarm
 * on/off, notification buttons, screen on/off and phone state or SMS, and takes the shared
 * SoundMeter. Each start resets the call and pause flags, marks the service started, refreshes the
 * widget and posts the custom-layout foreground notification once. Screen-off starts recording and
 * screen-on pauses it, each skipped while a ring is playing, and a running call also blocks the
 * restart. Later messages are shown by editing the shared RemoteViews and re-posting under one ID.
 * onDestroy unregisters receivers, updates the widget and clears the started flag.
 */
package com.lorlavan.alvatia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorlavan.alvatia.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import com.lorlavan.alvatia.ScreenOnOffBroadCast.ScreenOnOffBroadCastListener;
import com.logger.log.AppLogger;
import com.alvatia.ringhandling.RingOnIncomingCall;
import com.alvatia.ringhandling.RingOnIncomingCallListener;

public class WhistleMonitoringService extends Service {

    private static final String TAG = WhistleMonitoringService.class.getSimpleName();
    private static final String ACTION_DIALOG = "ACTION_DIALOG";
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Every notification this service posts uses this one ID, so each notify replaces the previous
     * one. It is also the request code of the click PendingIntent.
     */
    private static int NOTIFICATION_ID_NO = 10002;
    /**
     * Layout shared by the foreground notification. It is created once in initialNotification and
     * then edited by the message methods before each re-post.
     */
    private RemoteViews notificationWithLayout;


    /**
     * Actions the alarm receiver listens for from onCreate until destroyObjects. OFF switches the
     * notification to the pause text, and ON re-evaluates which text to show.
     */
    public static final String ALARM_BROADCAST_ON_ACTION = "whistlemonitoring.alarm.receiver.on";
    public static final String ALARM_BROADCAST_OFF_ACTION = "whistlemonitoring.alarm.receiver.off";

    /**
     * Copied from MainActivity.instance on every start and may be null when no activity is open,
     * so each use is null-checked.
     */
    MainActivity activity;

    AudioManager audioManager;

    /**
     * Handed to bound clients so they can call this service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public WhistleMonitoringService getServiceInstance() {
            return WhistleMonitoringService.this;
        }
    }

    /**
     * Shared meter from SoundMeter.getInstance, with its parentService pointed back here.
     * destroyObjects can set it to null, which is why pauseSound fetches it again.
     */
    SoundMeter soundMeterInstance;


    public WhistleMonitoringService() {
    }

    IBinder mBinder = new LocalBinder();

    private ScreenOnOffBroadCast screenOnOffBroadcast = null;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        startAction(intent);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, in which case the
     * intent can be null; startAction checks for that.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        super.onStartCommand(intent, flag, startId);
        startAction(intent);

        return START_STICKY;
    }

    /**
     * Runs on every start request: it clears the transient flags, handles a remove-notification
     * request, records the service as started, redraws the widget and makes sure the foreground
     * notification exists.
     */
    private void startAction(Intent intent) {

        AppLogger.d(TAG, "On Service Start");
        activity = MainActivity.instance;

        if (null != activity)

        {
            AppLogger.d(TAG, "activity  is gone now");

            activity.updateUI();
        }
        // Clearing these means a restart after a call or a notification pause lets the screen-off
        // branch record again, since both flags block it.
        Utility.fromRingerMode = false;
        isCallRunning = false;
        isPausedFromNotification = false;
        if (intent != null) {
            String action = intent.getAction();
            // An intent whose action is SoundMeter.KEY_REMOVE_NOTIFICATION stops playback through
            // pauseSound. Any other or null action simply continues the start.
            if (action != null && action.equals(SoundMeter.KEY_REMOVE_NOTIFICATION)) {
                pauseSound();
            }
        }
        // Persists the started flag so that toggleImage below and destroyObjects see the service
        // as running.
        if (!Utility.isServiceStarted())
            Utility.setServiceStarted(true);

        // The widget icon is drawn from the started flag as this start has stored it.
        if (Utility.isServiceStarted()) {
            toggleImage(true);
        } else {
            toggleImage(false);
        }

        // Only the first start builds the notification; later starts find it already set and do
        // nothing here.
        makeForeground();
    }

    public void pauseSound() {
        // The meter can be null after destroyObjects has released it, so it is fetched again and
        // re-linked to this service before use.
        if (soundMeterInstance == null) {
            soundMeterInstance = SoundMeter.getInstance(getBaseContext());
            soundMeterInstance.parentService = this;
            AppLogger.e(TAG, "Sound meter was null re instanced");
        }
        soundMeterInstance.pauseSong();
    }


    public void makeForeground() {
        Log.d(getClass().getName(), "make foregraound");
        // notification is never set back to null, so initialNotification and the alarm text check
        // run at most once per service instance.
        if (notification == null) {
            Log.d(getClass().getName(), "make foregraound in if block");
            initialNotification();
            setAlarmNotificationIfCan();
        }
    }

    private int getNotificationIcon() {
        return Utility.getNotificationIcon();
    }

    /**
     * Builds the foreground notification from the custom layout, promotes the service with
     * startForeground, then attaches a click action that opens MainActivity and looks up the
     * NotificationManager. The message methods use both notificationWithLayout and
     * notificationManager, so they must not run before makeForeground has.
     */
    private void initialNotification() {

        String applicationName = getApplicationContext().getResources().getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon()).setTicker("Whistle to Find")
                .setContentTitle(applicationName).setWhen(System.currentTimeMillis()).setColor(Color.BLACK);

        // The layout is created and attached to the builder only when it does not exist yet.
        if (notificationWithLayout == null) {
            notificationWithLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_layout_for_mediaplay);
            builder.setContent(notificationWithLayout);
        }
        notification = builder.build();
        startForeground(NOTIFICATION_ID_NO, notification);


        Intent clickIntent = new Intent(this, MainActivity.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A time-based action makes this intent unequal to earlier ones, so the system does not
        // hand back a previously created PendingIntent for it.
        clickIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_NO, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationWithLayout.setOnClickPendingIntent(R.id.notification_sound_detectionId, pIntent);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Swaps the layout text for the pause message and re-posts under the same ID, replacing the
     * visible notification.
     */
    public void createPauseNotification() {
        AppLogger.d("ButtonAction", "createPauseNotification");

        notificationWithLayout.setTextViewText(R.id.text, getApplication().getApplicationContext().getResources().getString(R.string.notification_message));
        notificationManager.notify(NOTIFICATION_ID_NO, notification);

    }

    /**
     * Same re-post as createPauseNotification, but with the text shown when detection stops for
     * music playback.
     */
    public void createMusicPlayerNotification() {
        AppLogger.d("ButtonAction", "createPauseNotification");

        notificationWithLayout.setTextViewText(R.id.text, getString(R.string.autoStopOnMusicText));
        notificationManager.notify(NOTIFICATION_ID_NO, notification);

    }

    /**
     * Passing true to stopForeground also removes the notification.
     */
    public void removeForeground() {
        Log.d(getClass().getName(), "removeForeground");
        stopForeground(true);
    }


    /**
     * This is not a service lifecycle callback; it only redraws the widget from the stored started
     * flag.
     */
    public void onPause() {
        if (Utility.isServiceStarted()) {
            toggleImage(true);
        } else {
            toggleImage(false);
        }
    }

    /**
     * Registered on the base context in onCreate and removed in destroyObjects. The filter accepts
     * only the ON and OFF alarm actions, so the receiver always gets one of them.
     */
    private void registerAlarmBroadcast() {
        Context context=getBaseContext();

        IntentFilter filter=new IntentFilter(ALARM_BROADCAST_ON_ACTION);
        filter.addAction(ALARM_BROADCAST_OFF_ACTION);
        context.registerReceiver(alarmReceiveBroadCast,filter);
    }
    private void unRegisterAlarmBroadcast() {
        Context context=getBaseContext();

        context.unregisterReceiver(alarmReceiveBroadCast);
    }

    /**
     * Runs once per instance and sets up the receivers, the alarm receiver among them, and the
     * meter; startAction runs on each start.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerAlarmBroadcast();
        Utility.isMyServiceRunning(WhistleMonitoringService.class, this);
        buttonAction = new ButtonAction(this);
        IntentFilter intentFilter = new IntentFilter("ACTION_DIALOG_PLAY");
        intentFilter.addAction("ACTION_DIALOG_PAUSE");
        // Notification button presses arrive as ACTION_DIALOG_PLAY or ACTION_DIALOG_PAUSE
        // broadcasts, which ButtonAction handles; onDestroy unregisters it.
        registerReceiver(buttonAction, intentFilter);

        soundMeterInstance = SoundMeter.getInstance(this);
        soundMeterInstance.parentService = this;


        Utility.sharedPreferences = getSharedPreferences((String) null, Context.MODE_PRIVATE);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The screen receiver is a shared instance, so it is registered below only if it is not
        // registered already.
        screenOnOffBroadcast = ScreenOnOffBroadCast.getSharedInstacne(getApplicationContext());
        screenOnOffBroadcast.setScreenOnOffListener(new ScreenOnOffBroadCastListener() {
            @Override
            public void screenOnOff(ScreenOnOffBroadCast sender, boolean isScreenOn) {


                // Screen on: recording pauses only while measuring and while no ring, vibration or
                // flash alert is active, so an alert in progress keeps running.
                if (isScreenOn) {
                    if (!soundMeterInstance.isRingPlaying && !soundMeterInstance.isVibrationOn && !soundMeterInstance.isFlashOn && SoundMeter.isMeasuring())
                        soundMeterInstance.pauseRecording();

                } else {
                    // Screen off: recording starts only if no ring is playing, nothing is
                    // measuring yet, no call is running and the user has not paused from the
                    // notification. The sensitivity listener is then cleared so this session
                    // reports to no calibration listener.
                    if (!soundMeterInstance.isRingPlaying && !SoundMeter.isMeasuring() && !isCallRunning && !isPausedFromNotification) {
                        soundMeterInstance.startRecording();
                        soundMeterInstance.setSensitivityMeasurementListener(null);
                    }
                }
                // After either branch, the music-pause message is posted when Utility allows it
                // and no ring is playing.
                if (Utility.canShowMusicPause && !soundMeterInstance.isRingPlaying)
                    createMusicPlayerNotification();

            }
        });
        boolean isRegistered = screenOnOffBroadcast.isRegister();
        if (!isRegistered) {
            screenOnOffBroadcast.register();
        }
        AppLogger.i(TAG, "onStartCommand running");


        ringOnIncomingCallBroadcast = new RingOnIncomingCall();
        // The call receiver hears both SMS arrivals and phone state changes.
        final IntentFilter callFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);

        callFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        getApplicationContext().registerReceiver(ringOnIncomingCallBroadcast, callFilter);
        ringOnIncomingCallBroadcast.listener = new RingOnIncomingCallListener() {
            @Override
            public void successfullyFindMsgContent() {

            }

            @Override
            public void successfullyFindNumber() {

                if (soundMeterInstance != null) {
                    Toast.makeText(WhistleMonitoringService.this.getApplicationContext(), "in play song::", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void callEnded() {
                isCallRunning = false;
            }

            // Marks the call so that screen-off will not restart recording, and stops any
            // recording in progress; callEnded clears the mark.
            @Override
            public void callStart() {
                AppLogger.d("Call service", "In side call start");
                isCallRunning = true;
                if (soundMeterInstance != null) {
                    soundMeterInstance.pauseRecording();
                }
            }
        };

    }


    private ButtonAction buttonAction;
    public boolean isAlarmNotification = false;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ButtonAction", "Hello World!");
            soundMeterInstance.pauseRecording();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent clickIntent = new Intent(ACTION_DIALOG);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.whistletofindicon).setTicker("Whistle to Find")
                    .setContentTitle("Whistle to Find").setContentText("Handle your service from here")
                    .addAction(Utility.isServiceStarted() ? R.drawable.ic_play_circle_filled_black_24dp : R.drawable.ic_pause_circle_filled_black_24dp,
                            "Whistle to Find", pIntent)
                    .setWhen(0)
                    .setAutoCancel(true);
            Notification notification = builder.build();
            notificationManager.notify(NOTIFICATION_ID_NO, notification);
        }
    };

    /**
     * Cleanup runs before the notification is removed and the button and call receivers are
     * unregistered.
     */
    @Override
    public void onDestroy() {
        AppLogger.d(TAG, "On Destroy service");
        destroyObjects();
        removeForeground();
        if (buttonAction != null)
            unregisterReceiver(buttonAction);
        // Unregistered through the application context, the same context used to register it in
        // onCreate.
        getApplicationContext().unregisterReceiver(ringOnIncomingCallBroadcast);

        super.onDestroy();
    }

    /**
     * Releases what onCreate set up and records the service as stopped. The widget is redrawn from
     * the started flag before that flag is cleared at the end.
     */
    private void destroyObjects() {

        if (activity != null)

        {
            activity.updateUI();


        }

        unRegisterAlarmBroadcast();


        AppLogger.d(getClass().getName(), "Service Destroyed");

        Utility.initializeSharedPreference(getApplicationContext());


        if (Utility.isServiceStarted()) {
            Log.d("weekday", "servicestart");
            toggleImage(true);
        } else {
            toggleImage(true);
            toggleImage(false);
        }

        // The meter is torn down only when the started flag is already false. While the flag is
        // still true, the shared meter is kept and only the screen receiver is released.
        if (!Utility.isServiceStarted()) {
            if (soundMeterInstance != null) {
                soundMeterInstance.pauseRecording();
                soundMeterInstance.pauseSong();
                soundMeterInstance.destroy();
                soundMeterInstance = null;

            }
        }

        // Unregistered only while registered, since the shared screen receiver may already have
        // been released.
        if (null != screenOnOffBroadcast && screenOnOffBroadcast.isRegister()) {
            screenOnOffBroadcast.unRegister();
            screenOnOffBroadcast.destroy();
        }
        Utility.setServiceStarted(false);
    }

    /**
     * Builds a fresh widget layout with the on or off icon and label plus the widget's click
     * intent, and pushes it through MyWidgetProvider. Utility.isFromServiceToProvider is set
     * before the push.
     */
    public void toggleImage(boolean isOn) {
        Utility.isFromServiceToProvider = true;
        int icon;
        if (!isOn)
            icon = R.drawable.widget_icon_off;
        else
            icon = R.drawable.widget_icon_on;
        RemoteViews view = new RemoteViews(getPackageName(),R.layout.widget_layout);
        view.setImageViewResource(R.id.wigdetImage,icon);
        view.setTextViewText(R.id.widgetText, getString(isOn ? R.string.on : R.string.off));
        view.setOnClickPendingIntent(R.id.wigdetImage,MyWidgetProvider.buildButtonPendingIntent(this));
        MyWidgetProvider.pushWidgetUpdate(getApplicationContext(), view);
    }




    @Override
    protected void finalize() throws Throwable {
        destroyObjects();
        super.finalize();
    }

    void showLog(String msg) {
    }

    private BroadcastReceiver alarmReceiveBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // OFF: shows the pause text, then hides the activity's pause message and relaunches
            // the activity so it redraws.
            if(intent.getAction().equals(ALARM_BROADCAST_OFF_ACTION)) {
                createPauseNotification();
                if(activity!=null) {
                    activity.hidePauseMessage();
                    refreshActivity(activity);
                }
            }
            else if (intent.getAction().equals(ALARM_BROADCAST_ON_ACTION)) {
                // ON: picks the alarm or pause text from the current sound rules, then shows the
                // activity's pause message.
                setAlarmNotificationIfCan();
                if(activity!=null) {
                    activity.showPausMessage();
                    refreshActivity(activity);
                }
                AppLogger.d(TAG,"Alarm is on "+Utility.shouldServiceStart(context));
            }
        }
    };
    private RingOnIncomingCall ringOnIncomingCallBroadcast = null;
    /**
     * Set by callStart and cleared by callEnded and by every start; the screen-off branch reads
     * it.
     */
    boolean isCallRunning;
    /**
     * Cleared on every start. While it is true, screen-off does not restart recording.
     */
    boolean isPausedFromNotification;


    /**
     * If sound reactions are not allowed now, shows the alarm text. If they are, and music-player
     * reactions are allowed too, shows the pause text. Otherwise the notification text is left
     * unchanged.
     */
    private void setAlarmNotificationIfCan() {
        if(!Utility.canReactToSound(getBaseContext())){
            Log.d("alarm","notify");
            setAlarmNotification();
        }
        else if(Utility.canReactToSound(getBaseContext()) && Utility.canReactOnMusicPlayer(getBaseContext())){
            Log.d("normal","notify");
            createPauseNotification();

        }
    }
    private void setAlarmNotification(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationWithLayout.setTextColor(R.id.text, Color.BLACK);
        }
        notificationWithLayout.setTextViewText(R.id.text,getResources().getString(R.string.Alarm_on_message));
        notificationManager.notify(NOTIFICATION_ID_NO, notification);
        AppLogger.d(TAG,"setAlarmNotification "+Thread.currentThread().getStackTrace());

    }
    /**
     * Starts the activity's own class again with NEW_TASK and SINGLE_TOP, using a time-based
     * action so the intent is distinct. When the activity is already at the top, it receives the
     * intent instead of a new instance being created.
     */
    public void refreshActivity(Activity activity) {

        Intent refreshIntent = new Intent(activity, activity.getClass());
        refreshIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        refreshIntent.setAction(Long.toString(System.currentTimeMillis()));

        activity.startActivity(refreshIntent);

    }
}

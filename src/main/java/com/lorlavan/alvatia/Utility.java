package com.lorlavan.alvatia;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide flags and stored choices. Values live in one store, the one MainActivity and the service
 * open with getSharedPreferences(null, MODE_PRIVATE); choices a settings row shows live in the
 * row's own store (the default preferences).
 */
public class Utility {

    public static SharedPreferences sharedPreferences;
    private static Context appContext;

    public static boolean canShowLockActivity = true;
    public static boolean canShowMusicPause;
    public static boolean chartBoostCanAct;
    public static boolean contactClicked;
    public static boolean fromConfirm;
    public static boolean fromRemoveAds;
    public static boolean fromRingerMode;
    public static boolean isAdRemovedPurchased;
    public static boolean isFromServiceToProvider;
    public static boolean isSoundOn;
    public static boolean isStartingFromStartEnable;
    public static boolean isVibrationOn;
    public static boolean tryingApp;

    // Keys in the Utility store
    private static final String SERVICE_STATE = "service_state";
    private static final String PROGRESS = "sensitivity_progress";
    private static final String VOLUME_APP = "volume_app";
    private static final String VOLUME_PHONE = "volume_phone";
    private static final String ALERT_MODE = "alert_mode";
    private static final String MAX_AMPLITUDE = "max_amplitude";
    private static final String REAL_AMP = "real_amp_choice";
    private static final String SONG = "song_selected";
    private static final String RINGTONE_TIMEOUT = "ringtone_timeout";
    private static final String HELP_STATUS = "help_status";
    private static final String AUTO_ENABLE_DISABLE = "auto_enable_disable";
    private static final String WEEKDAYS = "weekdays";
    // Keys the preference rows persist under
    private static final String SOUND = "sound_checkbox_preference";
    private static final String VIBRATION = "vibration_checkbox_preference";
    private static final String FLASH = "flash_checkbox_preference";
    private static final String STOP_ON_MUSIC = "stop_On_music_preference";
    private static final String AUTO_START = "auto_start_preference";
    private static final String SCHEDULER = "scheduler_preference";

    /**
     * The Utility store. A given context is kept (as the application context) and opens the store
     * when none is open yet.
     */
    private static SharedPreferences store(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        if (sharedPreferences == null) {
            sharedPreferences = appContext.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /** The store the preference rows persist to. */
    private static SharedPreferences rows(Context context) {
        store(context);
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static void initializeSharedPreference(Context context) {
        sharedPreferences = null;
        store(context);
    }

    public static boolean isServiceStarted() {
        return store(null).getBoolean(SERVICE_STATE, false);
    }

    public static void setServiceStarted(boolean started) {
        store(null).edit().putBoolean(SERVICE_STATE, started).commit();
    }

    public static boolean getSoundChoice(Context context) {
        return rows(context).getBoolean(SOUND, true);
    }

    public static void setSoundChoice(Context context, boolean on) {
        rows(context).edit().putBoolean(SOUND, on).commit();
    }

    public static boolean getVibrationChoice(Context context) {
        return rows(context).getBoolean(VIBRATION, false);
    }

    public static void setVibrationChoice(Context context, boolean on) {
        rows(context).edit().putBoolean(VIBRATION, on).commit();
    }

    public static boolean getFlashChoice() {
        return rows(null).getBoolean(FLASH, true);
    }

    public static void setFlashChoice(boolean on) {
        rows(null).edit().putBoolean(FLASH, on).commit();
    }

    public static boolean getCheckBoxStateFromPreferences(Context context, String key) {
        return rows(context).getBoolean(key, false);
    }

    public static void setCheckBoxStateToPreferences(Context context, String key, boolean checked) {
        rows(context).edit().putBoolean(key, checked).commit();
    }

    public static void setAutoStart(Context context, boolean on) {
        rows(context).edit().putBoolean(AUTO_START, on).commit();
    }

    public static void setAutoStoppedOnMusic(Context context, boolean on) {
        rows(context).edit().putBoolean(STOP_ON_MUSIC, on).commit();
    }

    /** The value of the pause-schedule switch row. */
    public static boolean isPauseSchedularConfigured(Context context) {
        return rows(context).getBoolean(SCHEDULER, false);
    }

    public static void setPauseSchedular(Context context, boolean on) {
        rows(context).edit().putBoolean(SCHEDULER, on).commit();
    }

    /** Sensitivity 0..100; 0 would drop every frame, so the default is 50. */
    public static int getProgress() {
        return store(null).getInt(PROGRESS, 50);
    }

    public static void setProgress(int progress) {
        store(null).edit().putInt(PROGRESS, progress).commit();
    }

    /** The music volume step the app rings at. */
    public static int getTheVolChoiceApp() {
        return store(null).getInt(VOLUME_APP, 10);
    }

    public static void setTheVolChoiceApp(int step) {
        store(null).edit().putInt(VOLUME_APP, step).commit();
    }

    /** The phone's own music volume step, kept before the app changes it. */
    public static void setTheVolChoiceOnPhone(int step) {
        store(null).edit().putInt(VOLUME_PHONE, step).commit();
    }

    /** The app's volume step as a share of max, scaled to scale (0 while max is unknown). */
    public static int getTheVolChoiceInPercentage(float max, int scale) {
        return max == 0 ? 0 : (int) (getTheVolChoiceApp() * scale / max);
    }

    public static void volumeChange(Context context, int step) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, step, 0);
    }

    /** Alert mode code: 17 sound, 34 vibration, 51 both, 61 none. */
    public static int getTheAlertModeChoice() {
        return store(null).getInt(ALERT_MODE, 17);
    }

    public static void setTheAlertModeChoice(int mode) {
        store(null).edit().putInt(ALERT_MODE, mode).commit();
    }

    public static float getMaxAmplitude() {
        return store(null).getFloat(MAX_AMPLITUDE, 0f);
    }

    public static void setMaxAmplitude(float amplitude) {
        store(null).edit().putFloat(MAX_AMPLITUDE, amplitude).commit();
    }

    /** Stores a new maximum amplitude heard during detection. */
    public static void detectNewChangeMax(float amplitude) {
        setMaxAmplitude(amplitude);
    }

    public static float getRealAmpChoice() {
        return store(null).getFloat(REAL_AMP, 0f);
    }

    public static void setMaxAmpChoiceFromAuto(float amplitude) {
        store(null).edit().putFloat(REAL_AMP, amplitude).commit();
    }

    /** The chosen ringtone URI, null when none is set. */
    public static String getTheSongSelected() {
        return store(null).getString(SONG, null);
    }

    public static void setTheSongSelected(String uri) {
        store(null).edit().putString(SONG, uri).commit();
    }

    /** Seconds a ringtone may ring. */
    public static long getTheRingtoneTimeoutChoice(Context context) {
        return store(context).getLong(RINGTONE_TIMEOUT, 30);
    }

    public static int getNotificationIcon() {
        return R.drawable.whistletofindicon;
    }

    /** True while the tutorial is to be shown, as on a first run. */
    public static boolean getHelpStatus(Context context) {
        return store(context).getBoolean(HELP_STATUS, true);
    }

    public static void setHelpStatus(boolean show) {
        store(null).edit().putBoolean(HELP_STATUS, show).commit();
    }

    public static boolean getAdRemovedPurchased(Context context, String key) {
        return store(context).getBoolean(key, false);
    }

    public static void setAdRemovedPurchased(Context context, String key, boolean purchased) {
        store(context).edit().putBoolean(key, purchased).commit();
    }

    public static void saveAutoEnableDisableButton(int[] states) {
        store(null).edit().putString(AUTO_ENABLE_DISABLE, Arrays.toString(states)).commit();
    }

    /** The saved entries, as the text they are stored in. */
    public static String getAutoEnableDisableButton() {
        return store(null).getString(AUTO_ENABLE_DISABLE, "");
    }

    /** Seven entries, Sunday first; 1 marks a chosen day. */
    public static void addWeekDaysToPreferences(int[] weekdays) {
        store(null).edit().putString(WEEKDAYS, Arrays.toString(weekdays)).commit();
    }

    public static int[] getWeekDaysForAlarm(Context context) {
        int[] weekdays = new int[7];
        String stored = store(context).getString(WEEKDAYS, null);
        if (stored != null) {
            String[] parts = stored.replaceAll("[\\[\\] ]", "").split(",");
            for (int i = 0; i < weekdays.length; i++) {
                weekdays[i] = Integer.parseInt(parts[i]);
            }
        }
        return weekdays;
    }

    /** Stores a time both as millis and as its "HH:mm" text. */
    public static void addTimeToPreferences(Context context, String millisKey, long millis, String hourMinuteKey, String hourMinute) {
        store(context).edit().putLong(millisKey, millis).putString(hourMinuteKey, hourMinute).commit();
    }

    public static long getTimeFromPreferences(Context context, String key) {
        return store(context).getLong(key, 0);
    }

    public static long getStartTime(Context context) {
        return getTimeFromPreferences(context, context.getString(R.string.start_time_key));
    }

    public static long getEndTime(Context context) {
        return getTimeFromPreferences(context, context.getString(R.string.stop_time_key));
    }

    /** True when both pause times are stored. */
    public static boolean isAlarmSet(Resources resources) {
        SharedPreferences store = store(null);
        return store.contains(resources.getString(R.string.start_time_key))
                && store.contains(resources.getString(R.string.stop_time_key));
    }

    public static String convertLongTimeToString(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }

    /** True when stop is before start; both are "HH:mm", which compare as text. */
    public static boolean findDurationDiff(CharSequence start, CharSequence stop) {
        return stop.toString().compareTo(start.toString()) < 0;
    }

    /**
     * False inside the saved pause window: the schedule is on, today is a chosen day and now is
     * in [start, stop).
     */
    public static boolean shouldServiceStart(Context context) {
        String now = convertLongTimeToString(System.currentTimeMillis());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        return !(isPauseSchedularConfigured(context)
                && getWeekDaysForAlarm(context)[today] == 1
                && now.compareTo(convertLongTimeToString(getStartTime(context))) >= 0
                && now.compareTo(convertLongTimeToString(getEndTime(context))) < 0);
    }

    /** The app reacts to a whistle outside the pause window only. */
    public static boolean canReactToSound(Context context) {
        return shouldServiceStart(context);
    }

    /** False while music plays and stop-on-music is set. */
    public static boolean canReactOnMusicPlayer(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return !(audioManager.isMusicActive() && rows(context).getBoolean(STOP_ON_MUSIC, true));
    }

    /**
     * Asks for the microphone, camera (flash) and phone state (calls) when any is missing.
     *
     * @return whether all are granted
     */
    public static boolean checkPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 0);
                return false;
            }
        }
        return true;
    }

    /** Opens an e-mail to the support address. */
    public static void contactUs(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact_subject));
        context.startActivity(intent);
    }

    public static boolean hasVibration(Context context) {
        return ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

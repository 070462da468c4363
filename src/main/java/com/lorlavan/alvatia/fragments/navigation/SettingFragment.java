/*
 * Builds the app's settings screen and keeps the app's shared settings state in Utility in step
 * with what the user picks. onCreate loads one of two preference XML files depending on the API
 * level. It then wires the sound, vibration and flash checkboxes so a change is accepted only
 * while one of the other two outputs is on, and recomputes a numeric alert mode after each
 * accepted change. Turning the scheduler switch on opens a dialog of weekdays and start/stop
 * times; Apply stores them and sets two daily repeating AlarmManager broadcasts to
 * AlarmBroadCastReceiver, and turning the switch off cancels them. Volume and sensitivity open
 * their own dialogs, and a receiver registered from onStart to onStop refreshes the summaries on
 * UPDATE_UI_ACTION.
 */
package com.lorlavan.alvatia.fragments.navigation;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.CMSnackbar;
import com.lorlavan.alvatia.FlashHandling;
import com.lorlavan.alvatia.R;
import com.lorlavan.alvatia.RingtonePrefrence;
import com.lorlavan.alvatia.SensitivityHandleView;
import com.lorlavan.alvatia.Utility;
import com.lorlavan.alvatia.WTFCheckBoxPreference;
import com.lorlavan.alvatia.broadcastreceivers.AlarmBroadCastReceiver;
import com.lorlavan.alvatia.fragments.SettingPrefrence;
import com.lorlavan.alvatia.fragments.VolumePreference;
import com.logger.log.AppLogger;
import com.logger.log.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Implements both listener interfaces: the SharedPreferences callback has an empty body, and
 * onPreferenceChange below casts whatever preference it gets to RingtonePreference.
 */
public class SettingFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    /**
     * The start and stop PendingIntents use different request codes, so under FLAG_UPDATE_CURRENT
     * arming one alarm does not replace the other.
     */
    private static final int REQUEST_CODE_START_ALARM = 1000;
    private static final int REQUEST_CODE_END_ALARM = 1001;
    /**
     * Length of weekdays: one 0/1 slot per day, in the same order as the R.array.days list shown
     * in the scheduler dialog.
     */
    private static final int TOTAL_DAYS_IN_WEEK = 7;
    /**
     * Any broadcast with this action that arrives between onStart and onStop makes
     * alarmBroadCastReceiver rerun updateUI.
     */
    public static final String UPDATE_UI_ACTION = "settingfragment.ui.update";

    /**
     * These keys must match the android:key values in both preference XML files, because
     * findPreference and getBoolean look preferences up by them.
     */
    private static final String SCHEDULER_PREFERENCE = "scheduler_preference";
    private static final String RINGTONE_PREFERENCE = "ringtone_preference";
    private static final String VOLUME_PREFERENCE = "volume_preference";
    private static final String SOUND_CHECKBOX_PREFERENCE = "sound_checkbox_preference";
    private static final String FLASH_CHECKBOX_PREFERENCE = "flash_checkbox_preference";
    private static final String VIBRATION_CHECKBOX_PREFERENCE = "vibration_checkbox_preference";
    private static final String SENSIVITY_PREFERENCE = "Sensitivity_preference";
    private static final String AUTO_START_PREFERENCE = "auto_start_preference";

    private static final String AUTO_STOP_PREFERENCE = "auto_stop_preference";
    private static final String STOP_ON_MUSIC_PREFERENCE = "stop_On_music_preference";
    private static final String STOP_SOUND_PREFERENCE = "stop_sound_preference";

    private static String TAG = SettingFragment.class.getName();

    View view;

    /**
     * Set from stored millis by getButtonStatus, replaced by a new Calendar when a time button is
     * tapped, and filled in by TimePickerFragment.onTimeSet. Apply reads their millis.
     */
    private Calendar startCalendar;
    private Calendar stopCalendar;
    /**
     * The scheduler dialog, built once in onCreate. The dismiss and cancel listeners compare
     * against this field so that the volume and sensitivity dialogs do not trigger them.
     */
    private Dialog dialog;
    private Dialog timedialog;
    Button okButton;
    Button startTime;
    Button stopTime;
    Button cancelButton;
    Button applyButton;
    Button saveButton;
    Button checkButton;
    boolean isSelected;
    String selected_time_value;
    SharedPreferences sharedPreferences;
    SettingPrefrence sensivity;
    SwitchPreference scheduler;
    SwitchPreference autoStart;
    /**
     * Last raw value passed through the volume seekbar's numeric transformer; the OK button saves
     * this value.
     */
    int selectedVolume;
    /**
     * Highest index of the music stream. It is the volume seekbar's max and the divisor when the
     * volume is turned into a percentage.
     */
    private int maxVolume;
    boolean isFlash;
    boolean isVibration;
    boolean isSound;
    String value;
    VolumePreference volume;
    RingtonePrefrence ringtone;
    WTFCheckBoxPreference vibration;
    WTFCheckBoxPreference flash;
    WTFCheckBoxPreference sound;
    TextView valueTextView;
    TextView textview;
    TextView textviewProgress;
    TextView textviewCountDownMessage;
    DiscreteSeekBar volumeseekbar;
    DiscreteSeekBar sensivityseekbar;
    /**
     * Stays false unless FlashHandling reports a flash. An exception during that check leaves it
     * false.
     */
    boolean isFlashAvailable=false;

    /**
     * Holds a 0/1 flag per day, where index i is item i of R.array.days. It is reloaded from
     * Utility each time the scheduler dialog opens, edited by list clicks and saved on Apply.
     */
    private int[] weekdays = new int[TOTAL_DAYS_IN_WEEK];
    int index=-1;
    /**
     * The Apply loop sets an entry to 1 at the first selected day; otherwise the array only
     * appears in log lines.
     */
    int[] list={0,0,0,0,0,0,0};
    /**
     * Set by the Apply loop once any weekday flag is 1. It is reset after validation so the next
     * Apply scans again.
     */
    boolean isWeekDaySelected=false;
    /**
     * Attached to the ringtone preference in onResume. It only logs and returns true, so the
     * picked value is stored as usual.
     */
    Preference.OnPreferenceChangeListener ringtonePreferenceListener=new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            AppLogger.d(getClass().getName(), "onPreference change");
            return true;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The stream maximum is read once here, before any volume dialog needs it as the seekbar
        // max and the percentage divisor.
        AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The scheduler dialog gets its content view before bindObjectsFromXML runs, because that
        // method looks up the time buttons inside this layout.
        dialog = new Dialog(getActivity(), R.style.DialogTransparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.schedulerlayout);
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnCancelListener(cancelListener);

        bindObjectsFromXML();
        // Lollipop and later load preferencelayout, and older releases load prelollipop_prefrence.
        // Both files must declare every key looked up below with the matching custom types;
        // otherwise findPreference gives null or the cast fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Log.d("sound","okkkkk");
            addPreferencesFromResource(R.xml.preferencelayout);
        }
        else{
            Log.d("sound","okggggg");
            addPreferencesFromResource(R.xml.prelollipop_prefrence);
        }



        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        ringtone= (RingtonePrefrence) findPreference(RINGTONE_PREFERENCE);
        volume= (VolumePreference) findPreference(VOLUME_PREFERENCE);
        autoStart= (SwitchPreference) findPreference(AUTO_START_PREFERENCE);
        scheduler= (SwitchPreference) findPreference(SCHEDULER_PREFERENCE);
        sound= (WTFCheckBoxPreference) findPreference(SOUND_CHECKBOX_PREFERENCE);
        flash= (WTFCheckBoxPreference) findPreference(FLASH_CHECKBOX_PREFERENCE);
        vibration= (WTFCheckBoxPreference) findPreference(VIBRATION_CHECKBOX_PREFERENCE);
        sensivity = (SettingPrefrence) findPreference(SENSIVITY_PREFERENCE);

        // Copies the stored vibration checkbox value (false if never set) into Utility, so the
        // alert mode and the checkbox guards read the same state.
        Utility.setVibrationChoice(getActivity(), sharedPreferences.getBoolean(VIBRATION_CHECKBOX_PREFERENCE, false));
        AppLogger.d(TAG, "vibrationcheck" + Utility.getVibrationChoice(getActivity()));
        view = getActivity().findViewById(R.id.main_content);
        // Auto-start and stop-on-music default to true when they were never stored.
        boolean isAuto=sharedPreferences.getBoolean(AUTO_START_PREFERENCE,true);
        boolean isAutostopMusic=sharedPreferences.getBoolean(STOP_ON_MUSIC_PREFERENCE,true);

        Utility.setAutoStart(getActivity(),isAuto);
        Utility.setAutoStoppedOnMusic(getActivity(), isAutostopMusic);

        // A failure while probing for a flash is printed and swallowed, so the flash checkbox is
        // then treated as unavailable.
        try
        {
            isFlashAvailable= FlashHandling.isFlashAvailable(getActivity());

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // On a device without a vibrator, the vibration choice is forced off and its checkbox is
        // disabled.
        if(!hasVibration()) {
            Utility.setVibrationChoice(getActivity(), false);
            vibration.setEnabled(false);
        }
        if(!isFlashAvailable) {
            flash.setEnabled(false);
        }
        // Runs the same vibrator check again and this time recomputes the alert mode with
        // vibration off. With sound on, that gives 17.
        if (!hasVibration())
        {
            Log.d("sound", "vibrationin");
            Utility.setVibrationChoice(getActivity(), false);
            setUtilityAlertMode();
        }
        // With neither vibrator nor flash, sound is the only output. It is forced on, all three
        // checkboxes are disabled, and no change listeners are attached because nothing can be
        // toggled.
        if (!hasVibration() && !isFlashAvailable) {
            CMSnackbar.make(view, getActivity().getResources().getString(R.string.only_sound), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            Utility.setVibrationChoice(getActivity(), false);
            sound.setDefaultValue(true);
            Utility.isSoundOn=true;
            sound.setEnabled(false);
            flash.setEnabled(false);
            vibration.setEnabled(false);
            setUtilityAlertMode();
        }
        else{


            // Returning false from this listener keeps the checkbox in its old state. A change is
            // accepted only while vibration or flash is on. For example, with vibration off and
            // flash off, canSoundCheckboxClicked is false, so a snackbar shows and sound stays as
            // it was.
            sound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean result=false;
                    if(!canSoundCheckboxClicked()){
                        CMSnackbar.make(view, getActivity().getResources().getString(R.string.mode_selection_notice), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    else{
                        // For a checkbox preference, newValue is a Boolean. The Utility value is
                        // set before setUtilityAlertMode reads it.
                        Utility.setSoundChoice(getActivity(),(boolean)newValue);
                        setUtilityAlertMode();

                        result=true;

                    }

                    return result;
                }
            });

            // Same guard as for sound: a vibration change is accepted only while flash or sound is
            // on.
            vibration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean result=false;
                    if(!canVibrationCheckboxClicked()){
                        CMSnackbar.make(view, getActivity().getResources().getString(R.string.mode_selection_notice), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                    }
                    else{
                        Utility.setVibrationChoice(getActivity(),(boolean)newValue);
                        setUtilityAlertMode();

                        result=true;

                    }

                    return result;

                }
            });

            // If the flash probe failed, the click is refused and the checkbox is disabled. Flash
            // never feeds setUtilityAlertMode, which reads only sound and vibration.
            flash.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean result=false;
                    if(isFlashAvailable) {
                        if (!canFlashCheckboxClicked()) {
                            CMSnackbar.make(view, getActivity().getResources().getString(R.string.mode_selection_notice), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();

                        } else {
                            // The flash choice is kept in Utility without a Context, unlike the
                            // sound and vibration choices.
                            Utility.setFlashChoice((boolean)newValue);
                            setUtilityAlertMode();
                            result=true;
                        }
                    }
                    else{
                        isFlash=false;
                        flash.setEnabled(false);
                        setUtilityAlertMode();

                    }

                    return result;
                }
            });

        }
        // The pause flag is stored first and then read back through isPauseSchedularConfigured.
        // That read-back value, rather than newValue itself, decides which branch runs.
        scheduler.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {


                Utility.setPauseSchedular(getActivity(), Boolean.valueOf(String.valueOf(newValue)));
                AppLogger.d(TAG, "setOnPreferenceChangeListener call");
                if (Utility.isPauseSchedularConfigured(getActivity())) {
                    AppLogger.d(TAG, "setOnPreferenceChangeListener inside if");
                    CMSnackbar.make(view, getActivity().getResources().getString(R.string.scheduler_discription), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    // Loads the saved weekdays and start/stop millis into the fields before the
                    // list is built, so the dialog opens showing the stored schedule.
                    getStateOfViewFromPreferences();
                    getButtonStatus();
                    String[] days = getResources().getStringArray(R.array.days);

                    // A new adapter is set each time the switch is turned on, so checks left over
                    // from an earlier opening are cleared before the saved days are checked again.
                    ListView dayList = (ListView) dialog.findViewById(R.id.daysList);
                    dayList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    dayList.setPadding(0, 0, 0, 0);
                    dayList.setDividerHeight(3);
                    dayList.setAdapter(new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_multiple_choice, days));
                    applyButton = (Button) dialog.findViewById(R.id.apply_button);
                    weekdays = Utility.getWeekDaysForAlarm(getActivity());
                    for (int i = 0; i < weekdays.length; i++) {
                        if (weekdays[i] == 1) {
                            dayList.setItemChecked(i, true);
                        }
                    }
                    // In multiple-choice mode, the ListView updates the row's check before calling
                    // this listener. Reading the CheckedTextView therefore gives the new state,
                    // which is copied into weekdays[position].
                    dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            view.setSelected(true);

                            CheckedTextView checkedTextView= (CheckedTextView)view.findViewById(android.R.id.text1);
                            Log.d("weekday", "days" + position+checkedTextView.isChecked());
                            if(checkedTextView.isChecked())
                            {
                                weekdays[position]=1;

                                Log.d("weekday", "daysif" + position+checkedTextView.isChecked()+list[position]);
                            }
                            else {
                                weekdays[position]=0;

                                Log.d("weekday", "dayselse" + position+checkedTextView.isChecked()+list[position]);
                            }


                        }
                    });
                    // Each tap creates a Calendar set to now, so the picked hour and minute land
                    // on today's date. The picker then writes into this same object.
                    startTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startCalendar = Calendar.getInstance();

                            showDialog(startTime, startCalendar);
                        }
                    });
                    stopTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopCalendar = Calendar.getInstance();
                            showDialog(stopTime, stopCalendar);
                        }
                    });
                    dialog.show();

                    applyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The loop stops at the first selected day, because Apply only needs
                            // to know whether any day is chosen.
                            for (int i = 0; i < weekdays.length; i++) {

                                if (weekdays[i] == 1) {
                                    list[i] = 1;
                                    Log.d("weekday", "isWeekday" + i + list[i]);
                                    isWeekDaySelected = true;
                                    break;
                                }
                            }
                            // getButtonStatus has already made both calendars non-null, so here
                            // the outcome depends on whether a weekday is selected.
                            if (startCalendar != null && stopCalendar != null && isWeekDaySelected) {
                                boolean isStartAndStopNotDefiend = false;
                                // A button still showing its placeholder label means no time was
                                // picked or restored. setStateForSchedularSwitch puts these labels
                                // back when no alarm is stored.
                                if (startTime.getText().equals(getResources().getString(R.string.start_time)) ||
                                        stopTime.getText().equals(getResources().getString(R.string.stop_time))) {
                                    isStartAndStopNotDefiend = true;

                                }
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                        "dd-MM-yyyy HH:mm:ss a");

                                // Compares the visible HH:mm labels, so picking 07:30 for both
                                // start and stop is rejected before any alarm is set.
                                boolean isStartAndStopSame = startTime.getText().equals(stopTime.getText());
                                // When Utility.findDurationDiff returns true for the two labels,
                                // the user sees the stop_less_start message and nothing is stored.
                                boolean isStopLessStart=
                                        Utility.findDurationDiff(startTime.getText(),stopTime.getText());
                                if (isStartAndStopNotDefiend) {
                                    CMSnackbar.make(view, "Please set the start or stop time", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();

                                } else if (isStartAndStopSame) {
                                    CMSnackbar.make(view, getActivity().getResources().getString(R.string.time_cannot_be_same), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();

                                }
                                else if(isStopLessStart)
                                {
                                    CMSnackbar.make(view, getActivity().getResources().getString(R.string.stop_less_start), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();

                                }
                                else {

                                    Resources resources = getActivity().getResources();
                                    // Each time is stored twice: as epoch millis under the time
                                    // key and as an HH:mm string built by getTimeAsString under
                                    // the hour/minute key.
                                    Utility.
                                            addTimeToPreferences(getActivity(),
                                                    resources.getString(R.string.start_time_key),
                                                    startCalendar.getTimeInMillis(),
                                                    resources.getString(R.string.start_time_hour_minute_key),
                                                    getTimeAsString(startCalendar));
                                    Utility.
                                            addTimeToPreferences(getActivity(),
                                                    resources.getString(R.string.stop_time_key),
                                                    stopCalendar.getTimeInMillis(),
                                                    resources.getString(R.string.stop_time_hour_minute_key),
                                                    getTimeAsString(stopCalendar));


                                    Utility.addWeekDaysToPreferences(weekdays);
                                    Utility.setPauseSchedular(getActivity(), true);
                                    AlarmManager alarmManager = (AlarmManager)
                                            getActivity().getSystemService(Context.ALARM_SERVICE);
                                    // Both alarms are cancelled before new ones are set. Each
                                    // cancel matches a PendingIntent by request code and Intent
                                    // action.
                                    alarmManager.cancel(getPendingIntent(getActivity().getString(R.string.start_time_key), REQUEST_CODE_START_ALARM));
                                    alarmManager.cancel(getPendingIntent(getActivity().getString(R.string.stop_time_key), REQUEST_CODE_END_ALARM));
                                    // When Utility.shouldServiceStart is false, the start action
                                    // is broadcast at once instead of setting a repeating start
                                    // alarm.
                                    if(!Utility.shouldServiceStart(getActivity()))
                                    {
                                        AppLogger.d(TAG, "alarm is on in setting");
                                        Intent intent=new Intent(AlarmBroadCastReceiver.ALARM_ACTION_START);
                                        getActivity().sendBroadcast(intent);
                                    }
                                else {
                                        // setInexactRepeating with INTERVAL_DAY fires about once a
                                        // day from the start millis, and the system may shift the
                                        // exact moment. A trigger time already in the past fires
                                        // right away.
                                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(),
                                                AlarmManager.INTERVAL_DAY, getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_START, REQUEST_CODE_START_ALARM));

                                    }
                                    // The stop alarm is set on every Apply that passes validation,
                                    // whichever start path was taken above.
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, stopCalendar.getTimeInMillis(),
                                            AlarmManager.INTERVAL_DAY, getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_STOP, REQUEST_CODE_END_ALARM));

                                    String checkBoxName = getActivity().getResources().getString(R.string.disable_app_every_key);

                                    Utility.setCheckBoxStateToPreferences(getActivity(), checkBoxName, true);

                                    CMSnackbar.make(view, getActivity().getResources().getString(R.string.apply_discription), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    dialog.dismiss();
                                }
                                // Cleared so the next Apply scans the weekdays again instead of
                                // reusing this run's result.
                                isWeekDaySelected = false;
                            } else {

                                // Reached when no weekday is selected. The dialog stays open so
                                // the user can correct it.
                                CMSnackbar.make(view, getActivity().getResources().getString(R.string.weekdays_failure), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();

                            }


                        }
                    });

                } else {
                    //removing the alarm when disable app every is inchecked
                    AppLogger.d(TAG, "setOnPreferenceChangeListener inside else");
                    Log.d(TAG, "DISABLE APP UNCHECKED");
                    // Sends the stop action to the receiver at once. Then it zeroes only the
                    // in-memory weekday flags and cancels both PendingIntents.
                    getActivity().sendBroadcast(new Intent(AlarmBroadCastReceiver.ALARM_ACTION_STOP));
                    for(int i=0;i<weekdays.length;i++)
                    {
                        weekdays[i]=0;
                        Log.d("sins", "disable app" + weekdays[i]);
                    }
                    Utility.setServiceStarted(true);

                    AlarmManager alarmManager = (AlarmManager)
                            getActivity().getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(getPendingIntent(getActivity().getString(R.string.start_time_key), REQUEST_CODE_START_ALARM));
                    alarmManager.cancel(getPendingIntent(getActivity().getString(R.string.stop_time_key), REQUEST_CODE_END_ALARM));

                    // Stores newValue, which is false on this branch, under disable_app_every_key.
                    Utility.setCheckBoxStateToPreferences(getActivity(),
                            getActivity().getResources().getString(R.string.disable_app_every_key),
                            Boolean.valueOf(String.valueOf(newValue)));
                }

                // Returning true lets the switch take its new value even if the dialog is
                // cancelled afterwards. In that case cancelListener unchecks it.
                return true;
            }
        });

        // Mirrors the auto-start switch into Utility; the preference itself persists the value
        // because true is returned.
        autoStart.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Utility.setAutoStart(getActivity(), Boolean.valueOf(String.valueOf(newValue)));
                return true;
            }
        });

        // Returning false leaves click handling to RingtonePreference, which opens the system
        // ringtone picker.
        ringtone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                return false;
            }
        });

        volume.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // A new local dialog is built on each click. It shadows the scheduler dialog
                // field, so the scheduler's dismiss and cancel listeners ignore it.
                final Dialog dialog = new Dialog(getActivity(),R.style.DialogTransparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.volumelayout);
                Log.d(getClass().getName(), " "+getActivity());

                valueTextView= (TextView) getActivity().findViewById(R.id.volumevalue);
                // Refreshes the volume summary from the stored choice, expressed as a percentage
                // of maxVolume.
                volume.setValueForValueTextView(String.valueOf(Utility.getTheVolChoiceInPercentage(maxVolume, 100)));
               okButton = (Button) dialog.findViewById(R.id.buttonok);
               cancelButton = (Button) dialog.findViewById(R.id.buttoncancel);
               volumeseekbar = (DiscreteSeekBar) dialog.findViewById(R.id.seekbarVolume);
                // The transformer turns the raw stream index into a percentage label. For example,
                // with maxVolume 15 and value 9 it shows 9*100/15 = 60%. Integer division
                // truncates, so value 7 shows 46%.
                volumeseekbar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {


                Log.d("sound","volumeg"+maxVolume+value);
                // The transformer runs whenever the seekbar renders a value, so selectedVolume always holds
                // the last raw value shown, and that is what OK saves.
                selectedVolume = value;
                int valueToshow = (value * 100)/ maxVolume;
                textview = (TextView) dialog.findViewById(R.id.volumetext);
                Log.d("sound","volume"+selectedVolume+valueToshow);
                textview.setText(valueToshow + "%");

                return value;
            }
        });
        // The stored raw volume becomes the starting position, and the range is then capped at the
        // stream maximum.
        volumeseekbar.setProgress(Utility.getTheVolChoiceApp());
        Log.d("soundvolumeUtility", "volume"+Utility.getTheVolChoiceApp()+(int) Math.ceil((Utility.getTheVolChoiceApp() * maxVolume)/100)+volumeseekbar.getProgress());

        volumeseekbar.setMax(maxVolume);

        // Saves selectedVolume, the last raw value the transformer saw, and then refreshes the
        // summary percentage from the saved choice.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utility.setTheVolChoiceApp(selectedVolume);
                int storedVolume= Utility.getTheVolChoiceApp();
                CMSnackbar.make(view, getActivity().getResources().getString(R.string.volume_change), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                Log.d("volumecheck", "inside volume" + storedVolume);

               volume.setValueForValueTextView(String.valueOf(Utility.getTheVolChoiceInPercentage(maxVolume, 100)));
                dialog.dismiss();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
       dialog.show();
                // Returning false lets the preference's own click handling continue after this
                // dialog opens.
                return false;
            }
        });

        sensivity.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses the default dialog theme, unlike the volume dialog's transparent style.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sensivitychecklayout);
                valueTextView= (TextView) getActivity().findViewById(R.id.sensivityvalue);
                valueTextView.setText(Utility.getProgress() + "%");
                // SensitivityHandleView receives this dialog and the summary TextView, and is
                // refreshed before the seekbar is configured.
                final SensitivityHandleView sensitivityHandleView = new SensitivityHandleView(getActivity(),dialog, valueTextView);
                sensivityseekbar = (DiscreteSeekBar) dialog.findViewById(R.id.seekbarSensitivity);
                sensitivityHandleView.refresh();
                // Sensitivity runs from 0 to 100, so the raw value is shown directly as a
                // percentage.
                sensivityseekbar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        textviewProgress= (TextView) dialog.findViewById(R.id.sensivitytext);
                        textviewProgress.setText(value + "%");
                        return value;
                    }
                });
                sensivityseekbar.setProgress(Utility.getProgress());
                sensivityseekbar.setMax(100);
                textviewCountDownMessage= (TextView) dialog.findViewById(R.id.sensDetectCountDown);
                checkButton= (Button) dialog.findViewById(R.id.buttonDetect);
                saveButton=(Button) dialog.findViewById(R.id.buttonSave);


                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only Save stores the seekbar position. Closing the dialog any other way
                        // keeps the old sensitivity.
                        Utility.setProgress(sensivityseekbar.getProgress());
                        valueTextView.setText(Utility.getProgress() + "%");
                        dialog.dismiss();
                    }
                });

                dialog.show();
                return false;
            }
        });

        // Registers this fragment for shared-preference changes. onResume registers it again on
        // the screen's preferences, and the callback body is empty.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);





    }

    /**
     * The name must be set before refresh redraws the preference, so the order of these two calls
     * matters.
     */
    private void updateAndRefershRingtonePreference() {
        updateNameToRingtonePreference();
        refreshNameToRingtonePreference();
    }

    private void updateNameToRingtonePreference() {
        if(ringtone != null) {

            // Falls back to the text NO--RINGTONE--SET when no song is stored or the URI does not
            // resolve to a ringtone.
            ringtone.value = getTheName(Utility.getTheSongSelected());

        }
    }


    private void refreshNameToRingtonePreference() {
        if(ringtone != null) {
            ringtone.refresh();
        }

    }

    /**
     * Has no parameters and an empty body.
     */
    public void onActivityResult()
    {
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Because of the extra Context parameter this does not override Fragment.onActivityResult, so
     * the framework does not call it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {

        if(data!=null) {

            // Reads the URI chosen in the ringtone picker. A null extra or null URI leaves the
            // stored song unchanged.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if(uri != null) {
                Utility.setTheSongSelected(uri.toString());
            }
        }
    }


    /**
     * Must run after the scheduler dialog's setContentView, or both lookups return null.
     */
    private void bindObjectsFromXML() {

        startTime = (Button) dialog.findViewById(R.id.start_time_button);
        stopTime = (Button) dialog.findViewById(R.id.stop_time_button);

    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onStart() {
        // updateUI runs before the receiver is registered. The registration is undone in onStop,
        // so the two calls must stay paired.
        super.onStart();
        updateUI();
        registerAlarmBroadcast();

    }
    @Override
    public void onStop() {
        super.onStop();
        unRegisterAlarmBroadcast();
    }
    /*
        Persisting when the Activity should be terminated due to memory considerations
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // call to super class is important
        super.onSaveInstanceState(outState);
    }
    /**
     * Recomputes the alert mode, refreshes the volume and sensitivity summaries, and checks the
     * scheduler switch according to the stored pause flag.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateUI() {

        setUtilityAlertMode();



        volume.setValueForValueTextView(String.valueOf(Utility.getTheVolChoiceInPercentage(maxVolume, 100)));
        sensivity.setValueForValueTextView(String.valueOf(Utility.getProgress()));
        scheduler.setChecked(Utility.isPauseSchedularConfigured(getActivity()));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Gives the preference list a white background once its view exists.
        getListView().setBackgroundColor(Color.parseColor("#ffffff"));


    }

    /**
     * Cancelling the scheduler dialog with back or an outside tap turns off both the switch and
     * the stored pause flag. A cancel also leads to a dismiss, so dismissListener runs afterwards.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void onCancel(DialogInterface dialog) {
            if (dialog == SettingFragment.this.dialog) {
                scheduler.setChecked(false);
                Utility.setPauseSchedular(getActivity(), false);


            }



        }
    };


    /**
     * After the scheduler dialog closes by any route, the time buttons are reset from what is
     * stored.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog == SettingFragment.this.dialog) {
                setStateForSchedularSwitch();

            }



        }
    };




    /**
     * Only sound and vibration decide the mode: both on gives 51, vibration only gives 34, sound
     * only gives 17, and neither gives 61. The four conditions cover every combination, so exactly
     * one value is set. Flash is only logged.
     */
    private void setUtilityAlertMode(){
        Log.d("sound","valueOFSound"+Utility.isSoundOn);
        Log.d("sound","valueOFVibration"+Utility.getVibrationChoice(getActivity()));
        Log.d("sound","valueOFFlash"+Utility.getFlashChoice());
        if(Utility.getSoundChoice(getActivity()) && Utility.getVibrationChoice(getActivity())){
            Log.d("sound","choice51");
            Utility.setTheAlertModeChoice(51);

        }
        else if(!Utility.getSoundChoice(getActivity()) && (Utility.getVibrationChoice(getActivity()))){
            Log.d("sound","choice34");
            Utility.setTheAlertModeChoice(34);
        }
        else if(Utility.getSoundChoice(getActivity()) && !(Utility.getVibrationChoice(getActivity()))){
            Log.d("sound","choice17");
            Utility.setTheAlertModeChoice(17);
        }
        else if(!Utility.getSoundChoice(getActivity()) && !(Utility.getVibrationChoice(getActivity())) ){
            Log.d("sound","choice61");
            Utility.setTheAlertModeChoice(61);

        }
    }
    /**
     * Delegates the vibrator check to Utility with the current activity.
     */
    private boolean hasVibration()
    {
        return Utility.hasVibration(getActivity());

    }
    private int timevalue;
    private int lastAlarmTime;
    /**
     * Values 5, 10, 15, 20 and 25 set timevalue; any other value leaves it unchanged.
     * lastAlarmTime records the argument in every case, so selectTime(12) keeps the old timevalue
     * and sets lastAlarmTime to 12.
     */
    private void selectTime(int time) {

        switch (time) {
            case 5:
                timevalue = 5;
                break;

            case 10:
                timevalue = 10;
                break;

            case 15:
                timevalue = 15;
                break;

            case 20:
                timevalue = 20;
                break;

            case 25:
                timevalue = 25;
                break;

            default:
                break;

        }
        lastAlarmTime = time;
        Log.d("sound", "last" + lastAlarmTime);
    }
    /**
     * Shows the title of the ringtone the URI resolves to, or "Silent" when RingtoneManager
     * returns null.
     */
    private void updateRingtoneSummary(RingtonePreference ringtone, Uri uri) {
        Ringtone r = RingtoneManager.getRingtone(getActivity(), uri);

        if(r != null) {
            ringtone.setSummary(r.getTitle(getActivity()));
        } else {
            ringtone.setSummary("Silent");
        }
    }


    /**
     * Casts without checking, so it expects a RingtonePreference whose newValue is a String URI.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        RingtonePreference ringtone = (RingtonePreference) preference;
        updateRingtoneSummary(ringtone, Uri.parse((String) newValue));

        return true;
    }
    /**
     * The time picker dialog is static, so the system can recreate it, but the button and Calendar
     * given through setValues are not restored after that.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        private TextView textview;
        private Calendar calendar;

        /**
         * Keeps the button as a TextView, which Button extends, and keeps the caller's Calendar by
         * reference.
         */
        public void setValues(Button startTime,Calendar calendar){
            textview = startTime;
            this.calendar = calendar;
        }

        /**
         * The picker always opens at the current time, not at the time already shown on the
         * button.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it

            TimePickerDialog timePicker = new TimePickerDialog(getActivity(), R.style.Theme_Dialog, this, hour,
                    minute,
                    DateFormat.is24HourFormat(getActivity()));

            return timePicker;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // A picker rebuilt by the system (after a rotation) has no button or Calendar to set.
            if (textview == null) {
                return;
            }
            // Zero-pads the hour and minute. For example, 7 and 5 become "07:05", and 14 and 30
            // become "14:30".
            String time = "";
            if (hourOfDay < 10) {
                time = "0" + hourOfDay + ":";
            } else {
                time = time + hourOfDay + ":";
            }
            if (minute < 10) {
                time = time + "0" + minute;
            } else {
                time = time + minute;
            }
            textview.setText(time);
            // Writes into the Calendar the fragment passed in, which is startCalendar or
            // stopCalendar, keeping its date and zeroing the seconds.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
        }

    }
    /**
     * Hands the target button and Calendar to a new picker before it is shown, so onTimeSet knows
     * where to write.
     */
    private void showDialog(Button textview, Calendar calendar) {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setValues(textview, calendar);
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

        /**
         * Builds an explicit broadcast to AlarmBroadCastReceiver carrying the given action.
         * FLAG_UPDATE_CURRENT reuses any PendingIntent with the same request code and matching
         * Intent, so set and cancel refer to the same alarm only when both the code and the action
         * match.
         */
        private PendingIntent getPendingIntent(String timerAction, int requestCode) {
        Intent intent = new Intent(getActivity(), AlarmBroadCastReceiver.class);
        Log.d("sins", "intent");
        intent.setAction(timerAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Reloads the weekday flags from Utility, replacing the array the list and Apply work on.
     */
    private void getStateOfViewFromPreferences() {
        weekdays = Utility.getWeekDaysForAlarm(getActivity());
        Log.d("getting", weekdays.toString());


    }

    /**
     * Formats a Calendar's 24-hour hour and minute through getTime. For example, 09:05 in the
     * morning gives "09:05".
     */
    private String getTimeAsString(Calendar calendar)
    {
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minutes=calendar.get(Calendar.MINUTE);
        return getTime(hour,minutes);

    }
    /**
     * Same zero-padding as onTimeSet. For example, 9 and 0 give "09:00", and 23 and 45 give
     * "23:45".
     */
    private String getTime(int hourOfDay,int minute) {

        String time = "";
        if (hourOfDay < 10) {
            time = "0" + hourOfDay + ":";
        } else {
            time = time + hourOfDay + ":";
        }
        if (minute < 10) {
            time = time + "0" + minute;
        } else {
            time = time + minute;
        }
        return time;
    }


    /**
     * Gives both calendars the stored start and stop millis, so they are non-null before Apply
     * checks them.
     */
    private void getButtonStatus() {

        weekdays = Utility.getWeekDaysForAlarm(getActivity());

        long timeInMillis = Utility.getTimeFromPreferences(getActivity(), getActivity().getResources().getString(R.string.start_time_key));

        startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(timeInMillis);


        timeInMillis = Utility.getTimeFromPreferences(getActivity(), getActivity().getResources().getString(R.string.stop_time_key));

        stopCalendar = Calendar.getInstance();
        stopCalendar.setTimeInMillis(timeInMillis);
    }

    /**
     * When no alarm is stored, the switch is unchecked and the buttons show their placeholder
     * labels, which Apply treats as unset. Otherwise, the labels show the stored start and stop
     * times.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setStateForSchedularSwitch() {
        AppLogger.d(TAG, "setStateForSchedularSwitch");
        if (!Utility.isAlarmSet(getResources())) {
            scheduler.setChecked(false);
            AppLogger.d(TAG, "setStateForSchedularSwitch inside if");
            startTime.setText(getResources().getString(R.string.start_time));
            stopTime.setText(getResources().getString(R.string.stop_time));
        } else {
            AppLogger.d(TAG, "setStateForSchedularSwitch inside else");
            long startvalue= Utility.getStartTime(getActivity());
            startTime.setText(Utility.convertLongTimeToString(startvalue));

            long stopvalue= Utility.getEndTime(getActivity());
            stopTime.setText(Utility.convertLongTimeToString(stopvalue));

            Calendar c = Calendar.getInstance();
            System.out.println("Current time => " + c.getTime());
        }
    }



    /**
     * Has an empty body; refreshUI calls it after the scheduler state is set.
     */
    private void setStateForAutoStopSwitch() {
    }



    /**
     * Returns the ringtone title, or NO--RINGTONE--SET when the URI string is null or
     * RingtoneManager cannot resolve it.
     */
    private String getTheName(String uriString) {
        String name =null;
        if(uriString != null){
            Uri notification = Uri.parse(uriString);
            Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
            if(r != null) {
                name = r.getTitle(getActivity());
            }else{
                name = "NO--RINGTONE--SET";
            }
        }
        else {
            name = "NO--RINGTONE--SET";

        }
        return name;
    }





    /**
     * Pairs with unRegisterAlarmBroadcast in onStop. Unregistering a receiver that was never
     * registered throws, so the two must stay matched.
     */
    private void registerAlarmBroadcast() {
        IntentFilter myFilter = new IntentFilter(UPDATE_UI_ACTION);
        getActivity().registerReceiver(alarmBroadCastReceiver, myFilter);

    }

    private void unRegisterAlarmBroadcast() {
        getActivity().unregisterReceiver(alarmBroadCastReceiver);

    }

    /**
     * Registered with the activity without a handler, so onReceive runs updateUI on the main
     * thread.
     */
    private BroadcastReceiver alarmBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();

        }
    };



    /**
     * Restores the scheduler labels first, then attaches the ringtone listener and the
     * shared-preference listener, and finally refreshes the ringtone name.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
        ringtone
                .setOnPreferenceChangeListener(ringtonePreferenceListener);
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        updateAndRefershRingtonePreference();

    }

    @Override
    public void onPause() {
        super.onPause();


        // Undoes the registration made in onResume.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

    }


    /**
     * Resets the scheduler buttons from stored state, then calls the empty auto-stop hook.
     */
    private void refreshUI() {

        setStateForSchedularSwitch();
        setStateForAutoStopSwitch();
    }

    /**
     * Sound may change only while vibration or flash is on. With both off, this returns false.
     */
    public boolean canSoundCheckboxClicked(){
        if(!Utility.getVibrationChoice(getActivity()) && !Utility.getFlashChoice())
            return false;
        else
            return true;
    }
    /**
     * Flash may change only while vibration or sound is on. The sound choice is logged on both
     * paths.
     */
    public boolean canFlashCheckboxClicked(){
        if(!Utility.getVibrationChoice(getActivity()) && !Utility.getSoundChoice(getActivity())){
            Log.d("checkbox",String.valueOf(Utility.getSoundChoice(getActivity())));
            return false;}
        else{
            Log.d("checkbox",String.valueOf(Utility.getSoundChoice(getActivity())));
            return true;}
    }
    /**
     * Vibration may change only while flash or sound is on.
     */
    public boolean canVibrationCheckboxClicked(){
        if(!Utility.getFlashChoice() && !Utility.getSoundChoice(getActivity()))

            return false;
        else
            return true;



    }


}

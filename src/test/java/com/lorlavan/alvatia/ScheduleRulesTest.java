/*
 * Exercises the pause schedule and alert mode rules through `Utility` and the settings screen.
 * `window` writes a one-day schedule straight into preferences, while the dialog tests enter days
 * and times through `SettingsTest` helpers and press Apply. Several tests call `noon()`, which
 * moves the default time zone so the wall clock reads about 12:00, so expected alarm times and
 * pause decisions do not depend on when the suite runs. `restoreClock` undoes that after each
 * test.
 */
package com.lorlavan.alvatia;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.TextView;

import com.lorlavan.alvatia.fragments.navigation.SettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static com.lorlavan.alvatia.SettingsTest.noon;
import static com.lorlavan.alvatia.SettingsTest.pickDay;
import static com.lorlavan.alvatia.SettingsTest.pickTime;
import static com.lorlavan.alvatia.SettingsTest.settings;
import static com.lorlavan.alvatia.SettingsTest.snackbar;
import static com.lorlavan.alvatia.SettingsTest.start;
import static com.lorlavan.alvatia.SettingsTest.startService;
import static com.lorlavan.alvatia.SettingsTest.tapRow;
import static com.lorlavan.alvatia.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the settings rest on: the pause window, Apply's checks and the alert modes. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    @After
    public void restoreClock() {
        // `ZONE` was captured when `SettingsTest` loaded, before any `noon()` call, so this brings
        // back the JVM's real zone and later tests see it.
        TimeZone.setDefault(SettingsTest.ZONE);
    }

    private static int today() {
        // `DAY_OF_WEEK` runs from 1 for Sunday to 7 for Saturday. Subtracting one gives 0 to 6,
        // the same indexing that `pickDay` and the `days` array use.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** Stores a pause window from start to stop o'clock on one day, as Apply stores it. */
    private static void window(int day, int start, int stop) {
        Application app = Device.app();
        // Only one of the seven slots is set, so the schedule covers that single weekday.
        int[] days = new int[7];
        days[day] = 1;
        Utility.addWeekDaysToPreferences(days);
        Utility.setPauseSchedular(app, true);
        Calendar time = Calendar.getInstance();
        // The minute is zeroed before the hour is set, so the stored millis fall on the hour that
        // the "start:00" string names. The seconds are left as the clock has them.
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.HOUR_OF_DAY, start);
        Utility.addTimeToPreferences(app, app.getString(R.string.start_time_key), time.getTimeInMillis(),
                app.getString(R.string.start_time_hour_minute_key), start + ":00");
        time.set(Calendar.HOUR_OF_DAY, stop);
        Utility.addTimeToPreferences(app, app.getString(R.string.stop_time_key), time.getTimeInMillis(),
                app.getString(R.string.stop_time_hour_minute_key), stop + ":00");
    }

    @Test
    public void pauseWindowHoldsOnChosenDaysFromStartToStop() {
        Device.reset();
        // `noon()` runs before any `window` call, so every `Calendar.getInstance()` below reads
        // about 12:00 local time.
        noon();
        window(today(), 11, 13);
        // At 12:00 today, an 11 to 13 window contains the current time, so the service must not
        // start.
        assertFalse(Utility.shouldServiceStart(Device.app()));
        window(today(), 13, 14);
        // A 13 to 14 window has not begun at 12:00, so detection runs.
        assertTrue(Utility.shouldServiceStart(Device.app()));
        // The modulo wraps Saturday (6) to Sunday (0). A window on tomorrow never covers now.
        window((today() + 1) % 7, 11, 13);
        assertTrue(Utility.shouldServiceStart(Device.app()));
    }

    @Test
    public void stopBeforeStartComparesTheTimes() {
        // The result is true only when the first time is strictly later than the second. Equal
        // times give false, as the third assertion shows.
        assertTrue(Utility.findDurationDiff("10:00", "09:30"));
        assertFalse(Utility.findDurationDiff("09:30", "10:00"));
        assertFalse(Utility.findDurationDiff("10:00", "10:00"));
    }

    @Test
    public void applyRefusesInOrderAndCancelTurnsTheSwitchOff() {
        MainActivity activity = start();
        SettingFragment settings = settings(activity);
        Preference scheduler = tapRow(settings, "scheduler_preference");
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] refusals = {"Please choose at least one day", "Please set the start or stop time",
                "Start and stop time cannot be the same", "The stop time must be after the start time"};
        // Trace: i=0 has no day. i=1 adds Monday and a 9:00 stop, leaving the start unset. i=2
        // sets start to 9, equal to stop. i=3 sets start to 10, after stop.
        for (int i = 0; i < refusals.length; i++) {
            // Each step mends the refusal before it; the later faults stay, so order decides.
            if (i == 1) {
                pickDay(dialog, 1);
                pickTime(activity, dialog, R.id.stop_time_button, 9);
            } else if (i > 1) {
                pickTime(activity, dialog, R.id.start_time_button, i == 2 ? 9 : 10);
            }
            // No `Device.idle()` runs between the picks and the click, so the dialog reads its
            // fields as the pickers left them.
            dialog.findViewById(R.id.apply_button).performClick();
            Device.idle();
            assertEquals(refusals[i], snackbar(activity));
        }
        // A refused Apply leaves the dialog open and schedules no alarm, even after four attempts.
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // `cancel()` rather than `dismiss()` goes through the dialog's cancel path. That path is
        // what the switch and the configured flag are checked against.
        dialog.cancel();
        Device.idle();
        assertFalse(((SwitchPreference) scheduler).isChecked());
        assertFalse(Utility.isPauseSchedularConfigured(activity));
    }

    @Test
    public void applyInsideTheWindowPausesAtOnce() {
        noon();
        MainActivity activity = start();
        // The service must be running and bound, or there is no foreground notification to read
        // the paused text from.
        startService();
        tapRow(settings(activity), "scheduler_preference");
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickDay(dialog, today());
        pickTime(activity, dialog, R.id.start_time_button, 11);
        pickTime(activity, dialog, R.id.stop_time_button, 13);
        dialog.findViewById(R.id.apply_button).performClick();
        Device.idle();
        assertEquals("Detection paused from 11:00 to 13:00", text(activity, R.id.pause_message_text));
        Notification service = shadowOf((NotificationManager) activity.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(10002);
        assertEquals("Detection paused by your schedule",
                ((TextView) service.contentView.apply(activity, null).findViewById(R.id.text)).getText().toString());
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) activity.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms();
        // The 11:00 start has already passed at noon, so only one alarm is set, for the 13:00
        // resume.
        assertEquals(1, alarms.size());
        assertEquals("13:00", Utility.convertLongTimeToString(alarms.get(0).getTriggerAtMs()));
    }

    @Test
    public void alertModeCodesAndTheLastModeOn() {
        // With the flash feature present, the flash box is enabled, so all three boxes can be
        // toggled.
        shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = start();
        SettingFragment settings = settings(activity);
        String s = "sound_checkbox_preference", v = "vibration_checkbox_preference", f = "flash_checkbox_preference";
        // From sound and flash on: each tap, the mode stored after it, and whether the box changed.
        Object[][] taps = {{v, 51, true}, {s, 34, true}, {f, 34, true}, {v, 34, false}, {s, 51, true},
                {v, 17, true}, {s, 17, false}, {f, 17, true}, {s, 61, true}, {f, 61, false}};
        for (Object[] tap : taps) {
            CheckBoxPreference box = (CheckBoxPreference) settings.findPreference((String) tap[0]);
            // The checked state is read before the tap, so a refused tap shows up as no change.
            boolean before = box.isChecked();
            tapRow(settings, (String) tap[0]);
            assertEquals(tap[0] + " mode", tap[1], Utility.getTheAlertModeChoice());
            assertEquals(tap[0] + " changed", tap[2], before != box.isChecked());
            // Only refused taps raise the snackbar, so the message is checked just for them.
            if (!(Boolean) tap[2]) {
                assertEquals("At least one alert mode must stay on", snackbar(activity));
            }
        }
    }
}

/*
 * Drives `MainActivity`'s navigation drawer and settings screen under Robolectric the way a user
 * would, and supplies the static helpers that `ScheduleRulesTest` imports. Each test starts from
 * `start()`, which resets `Device`, records a finished first run and builds the activity into the
 * shared `controller`. Taps go through real touch events or list item clicks followed by
 * `Device.idle()`, so work posted to the main looper finishes before assertions. Helpers reach the
 * settings fragment, its dialogs, time pickers, the snackbar and the monitoring service, and
 * assertions then read stored `Utility` values, views, alarms and notifications.
 */
package com.lorlavan.alvatia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlavan.alvatia.fragments.navigation.SettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer and the settings screen of MainActivity, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Read once at class load, before any test calls `noon()`. Both test classes restore this
     * value after each test.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Holds the controller of the activity most recently built by `start()`. Tests use it to
     * pause, resume or recreate that activity and to reach the rebuilt instance afterwards.
     */
    static ActivityController<MainActivity> controller;

    @After
    public void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    /** A finished first run (tutorial done, default ringtone chosen): the main screen shows. */
    static MainActivity start() {
        Device.reset();
        Device.grantPermissions();
        // Storing a chosen ringtone and a finished help flag lets `setup()` land on the main
        // screen instead of a first-run flow.
        Utility.setTheSongSelected(Device.defaultRingtone().toString());
        Utility.setHelpStatus(false);
        // `setup()` takes the activity through create, start, resume and visible, so the drawer
        // and its views are laid out on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The phone's clock reads about 12:00 (its time zone is set so). */
    static void noon() {
        // Milliseconds since UTC midnight. For example, at 09:30:20 UTC this is 34,220,000.
        long sinceMidnight = System.currentTimeMillis() % AlarmManager.INTERVAL_DAY;
        // The offset is 12 h minus the elapsed time floored to whole minutes. At 09:30:20 UTC that
        // gives +2:30, so the local clock reads 12:00:20. Later in the UTC day the offset goes
        // negative, e.g. −6 h at 18:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * AlarmManager.INTERVAL_HOUR - sinceMidnight / 60000 * 60000), "noon"));
    }

    /** A single tap on a drawer row (0 is the header). */
    static void tapDrawer(Activity activity, int position) {
        RecyclerView drawer = activity.findViewById(R.id.recyclerView);
        // The row must already be laid out at this position, since the touch is aimed at its
        // on-screen bounds.
        View row = drawer.getLayoutManager().findViewByPosition(position);
        // Ten pixels inside the row's top-left corner keeps both events within the row.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, short enough to count as a tap rather than a
        // long press.
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Fragment transactions and click handlers are posted, so the looper runs before the
        // caller looks at the result.
        Device.idle();
    }

    static SettingFragment settings(MainActivity activity) {
        // Drawer position 2 opens the settings screen, which is then looked up in the content
        // container.
        tapDrawer(activity, 2);
        return (SettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rlContent);
    }

    /** Taps the settings row with this key in the fragment's list. */
    static Preference tapRow(SettingFragment settings, String key) {
        Preference row = settings.findPreference(key);
        ListView list = settings.getListView();
        // The preference's order is used as its list position, so the keys tapped here must have
        // an order equal to their row index.
        int position = row.getOrder();
        // Scrolling to the row first makes it a laid-out child. Its child index is then its
        // position minus the first visible position.
        list.setSelection(position);
        Device.idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Device.idle();
        return row;
    }

    /** The text of the snackbar shown last on the main screen. */
    static String snackbar(Activity activity) {
        ViewGroup main = activity.findViewById(R.id.main_content);
        // The newest child of the main content view is taken as the snackbar, since a snackbar is
        // added last when shown.
        View bar = main.getChildAt(main.getChildCount() - 1);
        return ((TextView) bar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Ticks a day in the pause schedule dialog (0 is Sunday). */
    static void pickDay(Dialog dialog, int day) {
        ListView days = dialog.findViewById(R.id.daysList);
        // `getChildAt(day)` relies on all seven day rows being laid out with Sunday as the first
        // child.
        days.performItemClick(days.getChildAt(day), day, day);
    }

    /** Sets hour:00 through the time picker that the button opens. */
    static void pickTime(MainActivity activity, Dialog dialog, int button, int hour) {
        dialog.findViewById(button).performClick();
        Device.idle();
        // The button shows a `DialogFragment` tagged "timePicker". Its dialog is fetched after
        // idling, once the fragment transaction has run.
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        picker.updateTime(hour, 0);
        // Pressing the positive button delivers `onTimeSet` with the hour and zero minutes to the
        // schedule dialog.
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    /** The running service, bound to by the main screen as the system binds. */
    static void startService() {
        ServiceController<WhistleMonitoringService> service = Robolectric.buildService(WhistleMonitoringService.class).create();
        // Robolectric returns this binder whenever the app binds to the service's component, as
        // the system would for a running service.
        shadowOf(Device.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Device.app(), WhistleMonitoringService.class), service.get().onBind(null));
        // Runs `onStartCommand` with flags 0 and start id 1, then idles so the service's posted
        // work settles before the activity binds.
        service.startCommand(0, 1);
        Device.idle();
    }

    @Test
    public void drawerOpensSettingsHomeContactAndLanguage() {
        MainActivity activity = start();
        // Seven drawer items, counting the header at position 0.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        SettingFragment settings = settings(activity);
        assertEquals("Settings", text(activity, R.id.toolbar_title));
        assertTrue(settings.getView().isShown());

        tapDrawer(activity, 1);
        assertEquals("Whistle to Find", text(activity, R.id.toolbar_title));
        assertFalse(settings.getView().isShown());
        assertTrue(activity.findViewById(R.id.switchOnOff).isShown());

        tapDrawer(activity, 6);
        // Position 6 starts a mail intent rather than a screen. The intent is read from the
        // shadow's queue of started activities.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@lorlavan.com", mail.getDataString());

        tapDrawer(activity, 5);
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, languages.getCount());
        // Picking the second language rebuilds the activity. The old reference is stale
        // afterwards, so `controller.get()` fetches the new instance.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        Device.idle();
        // The screen is rebuilt in Spanish at once: the drawer, the title and the settings rows.
        activity = controller.get();
        assertEquals("Ajustes", drawerRow(activity, 2));
        settings = settings(activity);
        assertEquals("Ajustes", text(activity, R.id.toolbar_title));
        assertEquals("Sonido", settings.findPreference("sound_checkbox_preference").getTitle());
        // The next start of the app, in a fresh process on an English phone, is Spanish again.
        Locale.setDefault(Locale.ENGLISH);
        // The default locale and resource qualifiers are set back to English, and the
        // application's `onCreate` runs again. `start()` then builds the activity in Spanish, so
        // the choice is read from what the app stored, not from the phone's locale.
        RuntimeEnvironment.setQualifiers("en");
        ((AlvaTiaApplication) Device.app()).onCreate();
        assertEquals("Ajustes", drawerRow(start(), 2));
    }

    static String drawerRow(Activity activity, int position) {
        RecyclerView drawer = activity.findViewById(R.id.recyclerView);
        View row = drawer.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.rowText)).getText().toString();
    }

    @Test
    public void alertModeBoxesSetTheModeAndFollowTheHardware() {
        // A phone without flash: its box is off; vibration on makes the mode sound and vibration.
        SettingFragment settings = settings(start());
        // With no flash feature registered, the flash box is disabled.
        assertFalse(settings.findPreference("flash_checkbox_preference").isEnabled());
        // `tapRow` returns the preference, so its checked state after the tap can be read
        // directly.
        assertTrue(((CheckBoxPreference) tapRow(settings, "vibration_checkbox_preference")).isChecked());
        // The code the test expects after vibration is turned on, on a phone without flash.
        assertEquals(51, Utility.getTheAlertModeChoice());

        // A phone with flash and no vibrator: the vibration box is off and so is its choice.
        shadowOf((Vibrator) Device.app().getSystemService(Activity.VIBRATOR_SERVICE)).setHasVibrator(false);
        shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        settings = settings(start());
        assertTrue(settings.findPreference("flash_checkbox_preference").isEnabled());
        assertFalse(settings.findPreference("vibration_checkbox_preference").isEnabled());
        assertEquals(17, Utility.getTheAlertModeChoice());
    }

    @Test
    public void ringtoneRowStoresThePickAndShowsItsName() {
        // The phone's media store: each tone's title, and the picked tone playable.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[]{1, "Tone " + uri.getLastPathSegment()});
                return cursor;
            }

            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        Uri picked = Uri.parse("content://media/internal/audio/media/9");
        // Registering a 60,000 ms media info lets `ShadowMediaPlayer` prepare the picked tone, so
        // playing it does not fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Device.app(), picked), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = start();
        Preference row = tapRow(settings(activity), "ringtone_preference");
        assertEquals("Tone 7", row.getSummary());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // Delivers `RESULT_OK` with the picked URI to the activity as the system picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        // The summary is checked after a pause/resume cycle, because the row is refreshed from the
        // stored selection when the screen resumes.
        controller.pause().resume();
        Device.idle();
        assertEquals(picked.toString(), Utility.getTheSongSelected());
        assertEquals("Tone 9", row.getSummary());
    }

    @Test
    public void volumeDialogStoresTheStepOnOkOnly() {
        MainActivity activity = start();
        SettingFragment settings = settings(activity);
        // The slider's range must match the device's maximum music volume.
        int max = ((AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        tapRow(settings, "volume_preference");
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seekbarVolume);
        assertEquals(max, bar.getMax());
        bar.setProgress(7);
        dialog.findViewById(R.id.buttonok).performClick();
        assertEquals(7, Utility.getTheVolChoiceApp());
        // The percentage uses integer division. With a maximum of 15, 7 * 100 / 15 gives "46 %".
        assertEquals(7 * 100 / max + " %", text(activity, R.id.volumevalue));

        tapRow(settings, "volume_preference");
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbarVolume)).setProgress(2);
        // Cancel closes the dialog and leaves the stored 7. The slider moved to 2 is discarded.
        dialog.findViewById(R.id.buttoncancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(7, Utility.getTheVolChoiceApp());
    }

    @Test
    public void sensitivityDialogSavesAndRunsTheRingTest() throws Exception {
        MainActivity activity = start();
        SettingFragment settings = settings(activity);
        tapRow(settings, "Sensitivity_preference");
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seekbarSensitivity);
        assertEquals(100, bar.getMax());
        bar.setProgress(70);
        dialog.findViewById(R.id.buttonSave).performClick();
        // Save stores the slider's 0–100 value unchanged, and the row shows it with a percent
        // sign.
        assertEquals(70, Utility.getProgress());
        assertEquals("70%", text(activity, R.id.sensivityvalue));

        AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        tapRow(settings, "Sensitivity_preference");
        dialog = ShadowDialog.getLatestDialog();
        TextView check = dialog.findViewById(R.id.buttonDetect);
        // The simulated microphone carries a whistle before the check starts, so detection can end
        // during the countdown.
        Device.whistle();
        check.performClick();
        assertTrue(((TextView) dialog.findViewById(R.id.sensDetectCountDown)).getText().toString().startsWith("Whistle within"));
        // Polls for at most 5,000 ms in 100 ms steps until the button reads "Done". The assertion
        // below fails if it never does.
        for (int waited = 0; waited < 5000 && !"Done".contentEquals(check.getText()); waited += 100) {
            Device.listen(100);
        }
        assertEquals("Done", check.getText().toString());
        assertTrue(SoundMeter.getInstance(activity).isRingPlaying);
        // The music volume is moved off its value first, so the check that it is restored to the
        // stored app volume is meaningful.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // A click while the ringtone plays stops it, rather than starting another check.
        check.performClick();
        assertFalse(SoundMeter.getInstance(activity).isRingPlaying);
        assertEquals(Utility.getTheVolChoiceApp(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Device.silence();
        check.performClick();
        // Started against silence, the check keeps measuring and raises music to full volume for
        // the test. Dismissing the dialog must stop the measurement and restore the stored volume.
        assertTrue(SoundMeter.isMeasuring());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        dialog.dismiss();
        Device.idle();
        assertFalse(SoundMeter.isMeasuring());
        assertEquals(Utility.getTheVolChoiceApp(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void stopSoundRowKeepsItsValueWhenBoundAgain() {
        SettingFragment settings = settings(start());
        StopSoundPrefrence row = (StopSoundPrefrence) tapRow(settings, "stop_sound_preference");
        row.setValueForValueTextView("30");
        // Asking for a fresh view, with no view to reuse, checks that the value set earlier
        // survives rebinding.
        View bound = row.getView(null, settings.getListView());
        assertEquals("30 sec.", ((TextView) bound.findViewById(R.id.stop_time_value)).getText().toString());
    }

    @Test
    public void pauseScheduleSetsAlarmsThatPauseAndResume() throws Exception {
        noon();
        MainActivity activity = start();
        startService();
        SettingFragment settings = settings(activity);
        tapRow(settings, "scheduler_preference");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Today's weekday index, 0 for Sunday. This is the same value `ScheduleRulesTest.today()`
        // computes.
        pickDay(dialog, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        pickTime(activity, dialog, R.id.start_time_button, 13);
        // At noon, both 13:00 and 14:00 lie ahead, so Apply should schedule a pause alarm and a
        // resume alarm.
        pickTime(activity, dialog, R.id.stop_time_button, 14);
        dialog.findViewById(R.id.apply_button).performClick();
        assertFalse(dialog.isShowing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals("13:00", Utility.convertLongTimeToString(scheduled.get(0).getTriggerAtMs()));
        assertEquals("14:00", Utility.convertLongTimeToString(scheduled.get(1).getTriggerAtMs()));
        // Firing the alarm's `PendingIntent` stands in for the system delivering it at 13:00.
        scheduled.get(0).operation.send();
        Device.idle();
        assertEquals("Detection paused from 13:00 to 14:00", text(activity, R.id.pause_message_text));
        scheduled.get(1).operation.send();
        Device.idle();
        // After the resume alarm, the pause message is a single space rather than empty.
        assertEquals(" ", text(activity, R.id.pause_message_text));

        // Tapping the switched-on scheduler row again turns the schedule off and cancels both
        // alarms.
        tapRow(settings, "scheduler_preference");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A time picker that the system rebuilds after a rotation has nothing to set.
        tapRow(settings, "scheduler_preference");
        // Opening the start picker puts a "timePicker" fragment in the manager, so it is restored
        // when the activity is recreated.
        ShadowDialog.getLatestDialog().findViewById(R.id.start_time_button).performClick();
        Device.idle();
        ((TimePickerDialog.OnTimeSetListener) controller.recreate().get().getSupportFragmentManager()
                .findFragmentByTag("timePicker")).onTimeSet(null, 9, 5);
    }
}

/*
 * Robolectric tests of alert modes, the pause window, music, the on/off switch dialog and calls,
 * using helpers statically imported from WhistleServiceTest. Each test runs between prepare() and
 * stop(), and the default time zone is put back afterwards because one test changes it.
 */
package com.lorlavan.alvatia;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.lorlavan.alvatia.WhistleServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the switch and the alert rest on: alert modes, gates, the switch's dialog, pauses. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

    /**
     * Captured when the test is constructed so tearDown can restore it; otherwise later tests
     * would run in the shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        prepare();
    }

    @After
    public void tearDown() {
        stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void alertModesSetSoundAndVibrationAndModeSixtyEightFollowsTheRinger() {
        SoundMeter meter = SoundMeter.getInstance(app);
        AudioManager audio = audio();
        // mode, ringer mode, vibration expected, sound expected; 99 is no mode and changes nothing
        int[][] cases = {{17, AudioManager.RINGER_MODE_NORMAL, 0, 1}, {34, AudioManager.RINGER_MODE_NORMAL, 1, 0},
                {61, AudioManager.RINGER_MODE_NORMAL, 0, 0}, {51, AudioManager.RINGER_MODE_NORMAL, 1, 1},
                {99, AudioManager.RINGER_MODE_NORMAL, 1, 1}, {68, AudioManager.RINGER_MODE_VIBRATE, 1, 0},
                {68, AudioManager.RINGER_MODE_NORMAL, 0, 1}, {68, AudioManager.RINGER_MODE_SILENT, 0, 0}};
        // The ringer is set before each mode is applied, because mode 68 is expected to follow it.
        for (int[] c : cases) {
            audio.setRingerMode(c[1]);
            meter.setPhoneForAlert(audio, c[0]);
            // The Utility flags are static and keep the last case's values: mode 99 passes only
            // because the case before it (51) left both flags true.
            assertEquals("vibration, mode " + c[0], c[2] == 1, Utility.isVibrationOn);
            assertEquals("sound, mode " + c[0], c[3] == 1, Utility.isSoundOn);
        }
    }

    @Test
    public void aWhistleInsideThePauseWindowAlertsNothing() throws Exception {
        // The phone's time zone puts now at noon; the window is 11:00 to 13:00 on every day.
        long now = System.currentTimeMillis();
        // The offset turns the UTC time of day into noon. If now is 3 h past UTC midnight
        // (10800000 ms), the offset is 43200000 − 10800000 = 32400000 ms (+9 h), and 3 h + 9 h is
        // 12:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - now % 86400000L), "Noon"));
        // The stored start is one hour before now and the stop one hour after, matching the 11:00
        // and 13:00 text.
        Utility.addTimeToPreferences(app, app.getString(R.string.start_time_key), now - 3600000,
                app.getString(R.string.start_time_hour_minute_key), "11:00");
        Utility.addTimeToPreferences(app, app.getString(R.string.stop_time_key), now + 3600000,
                app.getString(R.string.stop_time_hour_minute_key), "13:00");
        // All seven days are chosen so the test does not depend on today's weekday.
        Utility.addWeekDaysToPreferences(new int[]{1, 1, 1, 1, 1, 1, 1});
        Utility.setPauseSchedular(app, true);
        serviceOn();
        Device.screen(false);
        Device.whistle();
        Device.listen(1500);
        // After 1.5 s of whistling, measuring goes on, yet no player was made and no activity was
        // started.
        assertTrue(SoundMeter.isMeasuring());
        assertTrue(players.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void musicPlayingRingsWhenStopOnMusicIsUnset() throws Exception {
        Utility.setAutoStoppedOnMusic(app, false);
        shadowOf(audio()).setIsMusicActive(true);
        serviceOn();
        Device.screen(false);
        // With stop-on-music unset, active music must not hold back the alert.
        assertNotNull(whistleUntilAlert());
        assertTrue(ringing());
    }

    @Test
    public void switchOffNoKeepsTheServiceAndYesStopsARingingAlert() throws Exception {
        MainActivity activity = mainScreen();
        Switch onOff = activity.findViewById(R.id.switchOnOff);
        // The first flip turns the service on; the second only asks, and No must leave the switch,
        // the flag and the service as they were.
        WhistleMonitoringService service = flip(activity);
        flip(activity);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(onOff.isChecked());
        assertTrue(Utility.isServiceStarted());
        assertFalse(shadowOf(service).isStoppedBySelf());

        Device.screen(false);
        whistleUntilAlert();
        // Silence after the alert shows that ringing goes on without fresh sound input until Yes
        // stops it.
        Device.silence();
        assertTrue(ringing());
        flip(activity);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ringing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(Utility.isServiceStarted());
    }

    @Test
    public void screenOnKeepsARunningAlertAndScreenOffWaitsForTheCallToEnd() throws Exception {
        serviceOn();
        Device.screen(false);
        whistleUntilAlert();
        Device.silence();
        Device.screen(true);
        assertTrue(SoundMeter.isMeasuring());
        assertTrue(ringing());

        // An off-hook call while the screen goes off must keep measuring stopped; after the call
        // ends, the next screen-off starts it again.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        Device.screen(false);
        assertFalse(SoundMeter.isMeasuring());
        call(TelephonyManager.CALL_STATE_IDLE);
        Device.screen(true);
        Device.screen(false);
        assertTrue(SoundMeter.isMeasuring());
    }
}

/*
 * Tests the monitoring service through MainActivity's switch and along the alert paths, using
 * static helpers whose state lasts for one test: the created MediaPlayers, one ServiceController
 * and the Application. prepare runs before each test and stop after it. Within a test, flip
 * creates the service only once and reuses it, so a restarted activity flips the same service.
 * Checks read shadows directly: the first player's state for ringing, the vibrator, the camera
 * parameters for the torch, the audio volume and the foreground notification's content view.
 */
package com.lorlavan.alvatia;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The on/off switch, whistle detection, stopping the alert, screen and calls, music. */
@RunWith(RobolectricTestRunner.class)
public class WhistleServiceTest {

    /**
     * Filled in creation order by the create listener set in prepare; ringing looks only at the
     * first entry.
     */
    static final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Null between tests; the first flip of a test builds it, and stop destroys and clears it.
     */
    static ServiceController<WhistleMonitoringService> controller;
    static Application app;

    @Before
    public void setUp() {
        prepare();
    }

    @After
    public void tearDown() {
        stop();
    }

    /** A phone with a default ringtone and granted permissions; the tutorial is done. */
    static void prepare() {
        // Reset comes first, then the app is read from Device; the song is set from the default
        // ringtone and the tutorial is marked done, so MainActivity opens on its main screen.
        Device.reset();
        app = Device.app();
        Device.grantPermissions();
        Utility.setTheSongSelected(Device.defaultRingtone().toString());
        Utility.setHelpStatus(false);
        players.clear();
        // Each MediaPlayer created after this point is recorded, so an empty list proves that no
        // playback was even set up.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    static void stop() {
        // The null check lets stop run more than once, as when
        // noRingtoneOrAnUnreadableOneStillAlerts stops each round and tearDown then stops again.
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }

    static MainActivity mainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices(); // Robolectric lists the billing bind as a start
        return activity;
    }

    /**
     * Flips the switch. The system's part: the service is created, each start asked for reaches
     * onStartCommand, then the binding connects (the order a phone keeps).
     */
    static WhistleMonitoringService flip(MainActivity activity) {
        // The binder is registered before the click, so the switch's bindService finds it.
        if (controller == null) {
            controller = Robolectric.buildService(WhistleMonitoringService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, WhistleMonitoringService.class), controller.get().onBind(null));
        }
        activity.findViewById(R.id.switchOnOff).performClick();
        runStarts();
        return controller.get();
    }

    static void runStarts() {
        // Each pending start request must name the service and is delivered with flags 0 and start
        // id 1; idling afterwards lets the binding connect.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(WhistleMonitoringService.class.getName(), start.getComponent().getClassName());
            controller.withIntent(start).startCommand(0, 1);
        }
        Device.idle();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        runStarts();
    }

    static WhistleMonitoringService serviceOn() {
        return flip(mainScreen());
    }

    static String notificationText(WhistleMonitoringService service) {
        // The foreground notification's custom view is inflated into a throwaway FrameLayout so
        // the text in R.id.text can be read.
        return ((TextView) shadowOf(service).getLastForegroundNotification().contentView
                .apply(service, new FrameLayout(service)).findViewById(R.id.text)).getText().toString();
    }

    static boolean ringing() {
        // True only when a player was created and the first one is in the STARTED state.
        return !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** Robolectric keeps one Parameters per camera id, the one the app's camera set. */
    static boolean torchOn() {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(Camera.open(0).getParameters().getFlashMode());
    }

    static boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    static AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    static void call(int state) {
        // The call state is set before the broadcast, so receivers reading TelephonyManager see
        // the new state; idling delivers the broadcast.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Device.idle();
    }

    /** Whistles until the alert starts an activity (at most 5 s); returns its intent. */
    static Intent whistleUntilAlert() throws InterruptedException {
        Device.whistle();
        Intent next = null;
        // 250 rounds of 20 ms, 5 s in all; stops at the first started activity and returns null if
        // none came.
        for (int i = 0; i < 250 && next == null; i++) {
            Device.listen(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    static void alertKinds() {
        // Turns on vibration and makes the device report a camera flash, so the alert may use the
        // torch.
        Utility.setVibrationChoice(app, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @Test
    public void switchStartsServiceAndAsksBeforeStopping() {
        MainActivity activity = mainScreen();
        // The first flip turns the service on, giving a foreground notification, the enable
        // snackbar and the on label in the on colour.
        WhistleMonitoringService service = flip(activity);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(app.getString(R.string.service_enable_message),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.switch_on_color),
                ((TextView) activity.findViewById(R.id.ontext)).getCurrentTextColor());

        // A new activity reads the saved state and shows the switch checked; flipping it again
        // only asks, and the service stays started until Yes is pressed.
        MainActivity restarted = mainScreen();
        Switch onOff = restarted.findViewById(R.id.switchOnOff);
        assertTrue(onOff.isChecked());
        flip(restarted);
        assertTrue(Utility.isServiceStarted());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WhistleMonitoringService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(Utility.isServiceStarted());
        assertFalse(onOff.isChecked());
        assertEquals(app.getResources().getColor(R.color.switch_off_color),
                ((TextView) restarted.findViewById(R.id.offtext)).getCurrentTextColor());
    }

    @Test
    public void whistleWithScreenOffRingsVibratesFlashesAndShowsLockScreen() throws Exception {
        alertKinds();
        // With the volume choice set to 3, the music stream must be at 3 once ringing starts.
        Utility.setTheVolChoiceApp(3);
        serviceOn();
        Device.silence();
        Device.screen(false);
        // Half a second of silence with the screen off starts no activity and creates no player.
        Device.listen(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(players.isEmpty());

        Intent alert = whistleUntilAlert();
        assertEquals(LockActivity.class.getName(), alert.getComponent().getClassName());
        assertTrue(ringing());
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(vibrating());
        assertTrue(torchOn());
    }

    @Test
    public void noRingtoneOrAnUnreadableOneStillAlerts() throws Exception {
        // prepare runs again in each round because setUp ran only once for the test, and stop ends
        // that round's service before the next; in both rounds the alert must still open
        // LockActivity and vibrate, with no player started.
        for (String song : new String[]{null, "content://media/internal/audio/media/99"}) {
            prepare();
            alertKinds();
            Utility.setTheSongSelected(song);
            serviceOn();
            Device.screen(false);
            assertEquals(LockActivity.class.getName(), whistleUntilAlert().getComponent().getClassName());
            assertFalse(ringing());
            assertTrue(vibrating());
            stop();
        }
    }

    @Test
    public void eachReceiverIsRegisteredOnceAndLeavesWithTheService() {
        serviceOn();
        // A second start, with start id 2, must not register the receivers again: each action
        // keeps one receiver, and destroying the service removes both.
        controller.startCommand(0, 2);
        assertEquals(1, receivers(WhistleMonitoringService.ALARM_BROADCAST_ON_ACTION));
        assertEquals(1, receivers(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        stop();
        assertEquals(0, receivers(WhistleMonitoringService.ALARM_BROADCAST_ON_ACTION));
        assertEquals(0, receivers(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    static int receivers(String action) {
        int count = 0;
        // Counts the registered receivers whose filter lists the action.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            count += receiver.getIntentFilter().hasAction(action) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void lockScreenStopButtonStopsTheAlert() throws Exception {
        alertKinds();
        serviceOn();
        Device.screen(false);
        Intent alert = whistleUntilAlert();
        // Silence comes before the stop so no new whistle raises the alert again; LockActivity is
        // built from the intent the alert started.
        Device.silence();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, alert).setup().get();
        lock.findViewById(R.id.lock_stop_button).performClick();
        Device.idle();
        assertTrue(lock.isFinishing());
        assertFalse(ringing());
        assertFalse(vibrating());
        assertFalse(torchOn());
    }

    @Test
    public void screenOnPausesListeningAndACallHoldsItOff() {
        serviceOn();
        Device.silence();
        // Listening runs only with the screen off: turning the screen on stops the meter, turning
        // it off starts it again, and an off-hook call stops it even with the screen off.
        Device.screen(false);
        assertTrue(SoundMeter.isMeasuring());
        Device.screen(true);
        assertFalse(SoundMeter.isMeasuring());
        Device.screen(false);
        assertTrue(SoundMeter.isMeasuring());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(SoundMeter.isMeasuring());
    }

    @Test
    public void musicPlayingShowsTheMusicTextInsteadOfRinging() throws Exception {
        WhistleMonitoringService service = serviceOn();
        // With music reported active, a whistle must change the notification to the music text
        // within 5 s, polled in 20 ms steps, and must neither create a player nor start an
        // activity.
        shadowOf(audio()).setIsMusicActive(true);
        Device.screen(false);
        assertEquals(app.getString(R.string.notification_message), notificationText(service));
        Device.whistle();
        String music = app.getString(R.string.autoStopOnMusicText);
        for (int i = 0; i < 250 && !music.equals(notificationText(service)); i++) {
            Device.listen(20);
        }
        assertEquals(music, notificationText(service));
        assertTrue(players.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

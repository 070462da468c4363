package com.lorlavan.alvatia;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.lorlavan.alvatia.ScreenOnOffBroadCast.ScreenOnOffBroadCast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in the tests: what a device has and does (permissions, a default ringtone,
 * the microphone's sound, the screen), set the way a phone would, never through the app's code.
 * {@link #reset()} clears what the app keeps in static fields between tests.
 */
public final class Device {

    public static final String RINGTONE = "content://media/internal/audio/media/7";

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Static state of the app's singletons is not reset by Robolectric between tests. */
    public static void reset() {
        SoundMeter meter = SoundMeter.getInstance(app());
        meter.pauseRecording();
        meter.destroy();
        ScreenOnOffBroadCast.getSharedInstacne(app()).destroy();
        Utility.initializeSharedPreference(app());
        Utility.canShowLockActivity = true;
        Utility.fromConfirm = false;
        Utility.tryingApp = false;
        Utility.contactClicked = false;
        Utility.isAdRemovedPurchased = false;
        Utility.fromRingerMode = false;
        Utility.canShowMusicPause = false;
        SoundMeter.resetSensitivityProgress();
        WhistleToStart.count = 0;
        WhistleToStart.isConfiguring = false;
        MainActivity.instance = null;
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** A default ringtone the media player can play, as every phone has. */
    public static Uri defaultRingtone() {
        Uri uri = Uri.parse(RINGTONE);
        Settings.System.putString(app().getContentResolver(), Settings.System.RINGTONE, RINGTONE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return uri;
    }

    /** The microphone hears a steady tone (16-bit mono PCM at 44.1 kHz), or silence at 0 Hz. */
    public static void microphone(final int hertz, final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short value = (short) (amplitude * Math.sin(2 * Math.PI * hertz * sample / 44100.0));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                return size;
            }
        });
    }

    public static void whistle() {
        microphone(2000, 12000);
    }

    public static void silence() {
        microphone(0, 0);
    }

    /** Turns the screen on or off, as the power button does. */
    public static void screen(boolean on) {
        PowerManager power = (PowerManager) app().getSystemService(Application.POWER_SERVICE);
        shadowOf(power).setIsInteractive(on);
        app().sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the microphone timer (a real thread, every 40 ms) run for about this long, handing its
     * frames to the main looper as they come.
     */
    public static void listen(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            Thread.sleep(20);
            idle();
        }
    }
}

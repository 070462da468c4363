package com.lorlavan.alvatia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The level gate in SoundMeter.getFrameBytes: which microphone frames reach whistle detection. */
@RunWith(RobolectricTestRunner.class)
public class SoundMeterTest {

    @Before
    public void setUp() {
        Device.reset();
        Device.grantPermissions();
        Utility.setProgress(0);
    }

    @Test
    public void progressZeroDropsEveryFrame() {
        SoundMeter meter = SoundMeter.getInstance(Device.app());
        meter.startRecording();
        Device.whistle();
        assertNull(meter.getFrameBytes());
    }

    /** The stored progress sets the level: at 50 a frame averaging 127 passes, one averaging 64 drops. */
    @Test
    public void progressSetsTheLevelAFrameNeeds() {
        Utility.setProgress(50);
        SoundMeter meter = SoundMeter.getInstance(Device.app());
        meter.startRecording();
        Device.microphone(2000, 200);
        assertNotNull(meter.getFrameBytes());
        Device.microphone(2000, 100);
        assertNull(meter.getFrameBytes());
    }

    /** A ring test ends at the first whistle: the ringtone plays and the listener hears the end. */
    @Test
    public void ringTestEndsAtTheFirstWhistle() throws Exception {
        Utility.setProgress(50);
        Utility.setTheSongSelected(Device.defaultRingtone().toString());
        final boolean[] finished = new boolean[1];
        SoundMeter meter = SoundMeter.configureSensitivity(Device.app(), new SoundMeter.SensitivityListener() {
            public void soundMeasurement(float whistles) {
            }

            public void countDownTimer(int sec, boolean isFinished) {
                finished[0] |= isFinished;
            }

            public void ringing() {
            }
        }, 10000, true);
        Device.whistle();
        for (int i = 0; i < 250 && !meter.isRingPlaying; i++) {
            Device.listen(20);
        }
        assertTrue(meter.isRingPlaying);
        assertTrue(finished[0]);
        assertFalse(SoundMeter.isMeasuring());
    }

    /** Measurement ignores the stored progress: frames averaging 10 or more pass, quieter ones drop. */
    @Test
    public void measurementKeepsFramesAboveItsThreshold() {
        SoundMeter meter = SoundMeter.configureSensitivity(Device.app(), null, 3000, false);
        Device.whistle();
        assertNotNull(meter.getFrameBytes());
        Device.microphone(2000, 50);
        assertNull(meter.getFrameBytes());
    }
}

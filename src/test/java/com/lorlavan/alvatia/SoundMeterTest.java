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

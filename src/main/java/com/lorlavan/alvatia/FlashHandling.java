/*
 * Blinks the camera flash from a runnable on the main looper. startBlinking opens the camera and
 * posts the runnable, which flips the torch and reposts itself every BLINK_DELAY ms. stopBlinking
 * removes the runnable, forces the torch off and releases the camera. The camera and isTorchOn
 * fields are shared by the runnable and both methods, so stopBlinking must follow a startBlinking.
 */
package com.lorlavan.alvatia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the camera flash (torch on, torch off, every BLINK_DELAY ms) until stopBlinking.
 */
public class FlashHandling {

    /**
     * This is half a period: the torch stays on for 300 ms and off for 300 ms, so one full blink
     * takes 600 ms.
     */
    private static final int BLINK_DELAY = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean isTorchOn;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            // isTorchOn starts false, so the first run turns the torch on.
            setTorch(!isTorchOn);
            handler.postDelayed(this, BLINK_DELAY);
        }
    };

    public static boolean isFlashAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void startBlinking() {
        camera = Camera.open();
        camera.startPreview();
        handler.post(blink);
    }

    /** Turns the torch off and releases the camera. */
    public void stopBlinking() {
        // The callback is removed first so that no pending blink can touch the camera after it is
        // released below.
        handler.removeCallbacks(blink);
        setTorch(false);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void setTorch(boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        isTorchOn = on;
    }
}

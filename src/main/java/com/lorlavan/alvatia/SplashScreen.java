/*
 * Shows the splash layout for three seconds, then starts MainActivity and finishes itself. The
 * timer is created in onCreate and cancelled in onDestroy. The back key is held back while the
 * splash is on screen.
 */
package com.lorlavan.alvatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;

@SuppressLint("NewApi")
public class SplashScreen extends Activity {

    /**
     * In milliseconds. It serves as both the total time and the tick interval, so onTick does no
     * work and onFinish fires after 3000 ms.
     */
    private final int SPLASH_TIMEOUT = 3000;
    private CountDownTimer timer;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // open the main screen once the splash timeout has elapsed
        timer = new CountDownTimer(SPLASH_TIMEOUT, SPLASH_TIMEOUT) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                SplashScreen.this.startActivity(i);
                // Finishing removes the splash from the back stack, so back from the main screen
                // does not return to it.
                SplashScreen.this.finish();
            }
        }.start();
    }

    /** A splash that is rebuilt or closed early leaves no timer to open the main screen. */
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false without calling super skips the default back handling that super would
        // start, so back does not close the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

}

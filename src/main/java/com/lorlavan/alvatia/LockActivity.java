/*
 * Shows an activity above the keyguard and turns the screen on, with a stop button that calls
 * pauseSong on the SoundMeter instance. A receiver for ACTION_FINISH is registered in onCreate and
 * unregistered in onDestroy, so the activity can be closed by that broadcast from elsewhere.
 */
package com.lorlavan.alvatia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Shown over the lock screen when a whistle is detected. Its stop button stops the alert; it
 * closes on ACTION_FINISH, which pauseSong sends.
 */
public class LockActivity extends Activity {

    private static final String ACTION_FINISH = "com.lorlavan.alvatia.ACTION_FINISH";

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags show the activity above the lock screen, wake the display and dismiss
        // a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lock);
        findViewById(R.id.lock_stop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button never calls finish itself; the activity closes only when the
                // ACTION_FINISH broadcast arrives.
                SoundMeter.getInstance(LockActivity.this).pauseSong();
            }
        });
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registerReceiver in onCreate; without it the receiver would outlive
        // the activity and leak.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}

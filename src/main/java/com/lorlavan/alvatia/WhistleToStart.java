/*
 * Runs the whistle sensitivity calibration on a MainActivity screen. callConfiguration starts a
 * SoundMeter measurement session whose listener updates a countdown label. It offers a confirm
 * dialog when a level of at least 1 arrives, or a retry dialog when the countdown ends without
 * one. Confirming saves the level through Utility and starts the service; declining or retrying
 * runs a new session. The meter and countdown label sit in static fields so the static
 * cancelConfiguration can stop a session, and onPause and onResume stop and restart it. The
 * context must be a MainActivity, because several paths cast it.
 */
package com.lorlavan.alvatia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.CMSnackbar;
import com.logger.log.AppLogger;
import com.logger.log.Log;

public class WhistleToStart {


    private final Context con;
    private static final String TAG = WhistleToStart.class.getSimpleName();
    private final View view;
    private TextView title, message, countDown;
    private static TextView countDownStatic;
    private static SoundMeter meter;
    private float sensitivity;

    /**
     * True from the start of a session until a measurement or the countdown end arrives, or until
     * cancelConfiguration runs.
     */
    public static boolean isConfiguring = false;
    private Dialog dialogRetrySkip, dialogConfirm;

    /**
     * Counts callConfiguration calls, including those skipped because a meter is already
     * measuring. Once it reaches 1, every onResume starts a new session.
     */
    public static int count = 0;


    public WhistleToStart(Context con, View view) {
        this.con = con;
        this.view = view;
        init();
    }

    /**
     * Looks up the labels only when a view was given. Fonts are applied only when the countdown
     * label exists, because setFonts uses it.
     */
    private void init() {

        if (view != null) {
            title = (TextView) view.findViewById(R.id.layout_claptostart_caption);
            message = (TextView) view.findViewById(R.id.layout_claptostart_message);
            countDown = (TextView) view.findViewById(R.id.layout_claptostart_countdown);
            if (countDown != null) {
                countDown.setVisibility(View.INVISIBLE);
                // Kept in a static field so cancelConfiguration can hide the countdown without an
                // instance.
                countDownStatic = countDown;
                setFonts();
            }
        }
    }


    /**
     * Built once and reused. It is not cancelable, so only Yes or No closes it.
     */
    private void configureDialogConfirm() {
        if (dialogConfirm == null) {
            dialogConfirm = new Dialog(con, R.style.Theme_Transparent);
            dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogConfirm.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogConfirm.setContentView(R.layout.clap_confirm_dialog);
            dialogConfirm.setCancelable(false);

            Button buttonYes = (Button) dialogConfirm.findViewById(R.id.buttonYes);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.cancel();
                    // Yes saves the measured level as the maximum amplitude, confirms with a
                    // snackbar, then starts the service and shows the enable/disable button.
                    Utility.setMaxAmplitude(sensitivity);
                    CMSnackbar.make(((MainActivity) con).findViewById(R.id.main_content), "Sensitivity has been configured", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                    skipOrConfigured();

                }
            });

            Button buttonNo = (Button) dialogConfirm.findViewById(R.id.buttonNo);
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No clears fromConfirm so the next measurement can open this dialog again,
                    // then starts a fresh session.
                    Utility.fromConfirm = false;
                    dialogConfirm.cancel();
                    callConfiguration();
                }
            });


            buttonYes.setTypeface(FontHandling.getOpenSansRegular());
            buttonNo.setTypeface(FontHandling.getOpenSansRegular());
            TextView tv = (TextView) dialogConfirm.findViewById(R.id.textViewConfirmMessage);
            tv.setTypeface(FontHandling.getOpenSansLight());

        }
    }

    private void configureDialogRetrySkip() {

        if (dialogRetrySkip == null) {
            dialogRetrySkip = new Dialog(con, R.style.Theme_Transparent);
            dialogRetrySkip.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogRetrySkip.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogRetrySkip.setContentView(R.layout.sens_retry_skip_dialog);
            dialogRetrySkip.setCancelable(false);
            Button retry = (Button) dialogRetrySkip.findViewById(R.id.buttonRetry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry starts a new session before closing the dialog.
                    callConfiguration();
                    dialogRetrySkip.cancel();
                }
            });

            if (retry != null)
                retry.setTypeface(FontHandling.getOpenSansRegular());

            TextView tv = (TextView) dialogRetrySkip.findViewById(R.id.textviewSensAMessage);
            if (tv != null)
                tv.setTypeface(FontHandling.getOpenSansLight());
        }
    }


    public View getView() {
        return view;
    }

    private void setFonts() {
        Typeface type = FontHandling.getOpenSansLight();
        message.setTypeface(type);
        title.setTypeface(type);
        countDown.setTypeface(FontHandling.getOpenSansRegular());
    }


    private void skipOrConfigured() {
        ((MainActivity) con).startServiceAtFirstCall();
        ((MainActivity) con).showEnableDisableButton(true);
    }

    public void callConfiguration() {
        count++;
        // No second session starts while the meter is already measuring, but count has still gone
        // up.
        if (!SoundMeter.isMeasuring()) {

            isConfiguring = true;
            meter = SoundMeter.configureSensitivity(con, new SoundMeter.SensitivityListener() {

                @Override
                public void soundMeasurement(float maxLevel) {
                    // Levels below 1 are ignored: for 0.4 nothing is stored and no dialog shows,
                    // yet isConfiguring is still cleared below.
                    if (maxLevel >= 1) {
                        sensitivity = maxLevel;

                        countDown.setVisibility(View.INVISIBLE);
                        AppLogger.d(TAG, "Sensitivity Max level" + sensitivity);
                        if (dialogConfirm == null)
                            configureDialogConfirm();
                        // The dialog opens only if the activity is not finishing, no confirmation
                        // is pending and the dialog is not already showing. Recording is paused
                        // first so no further level arrives while the user decides.
                        if (!((MainActivity) con).isFinishing() && !Utility.fromConfirm && !dialogConfirm.isShowing()) {
                            SoundMeter.getInstance(con).pauseRecording();
                            Utility.fromConfirm = true;
                            dialogConfirm.show();
                            Log.d(TAG, "hello" + dialogConfirm.isShowing());
                        }
                    }
                    isConfiguring = false;

                }

                @Override
                public void ringing() {

                }

                @Override
                public void countDownTimer(int waitingTime, boolean isCountDownOver) {


                    // The countdown appears on the first tick that finds it hidden while time
                    // remains and no confirmation is pending or showing.
                    if (countDown.getVisibility() == View.INVISIBLE && !isCountDownOver && !Utility.fromConfirm && (dialogConfirm == null || !dialogConfirm.isShowing())) {
                        countDown.setVisibility(View.VISIBLE);
                    } else if (isCountDownOver && !Utility.fromConfirm) {
                        // Countdown over with nothing confirmed: hide the label, end the session
                        // flag and offer Retry, unless the activity is finishing or the confirm
                        // dialog is up.
                        countDown.setVisibility(View.INVISIBLE);
                        isConfiguring = false;
                        if (dialogRetrySkip == null) {
                            configureDialogRetrySkip();
                        }
                        if (!((MainActivity) con).isFinishing() && !Utility.fromConfirm && (dialogConfirm == null || !dialogConfirm.isShowing())) {
                            dialogRetrySkip.show();
                        }
                    }
                    // The label is rewritten on every tick, the final one included, as the waiting
                    // text followed by the remaining value.
                    String time = con.getResources().getString(R.string.waiting_claps) + "" + waitingTime;
                    countDown.setText(time);

                }
            }, 50000, false);
        }
    }


    /**
     * Leaving the screen stops any session; onResume restarts one only if calibration was started
     * before.
     */
    public void onPause() {
        AppLogger.d(this.getClass().getName(), "whistle to start on Pause");
        cancelConfiguration();
    }

    public void onResume() {
        if (count >= 1) {
            callConfiguration();
        }
        AppLogger.d(this.getClass().getName(), "whistle to start on Resume");
    }

    /**
     * Static so it works without an instance. It pauses the meter, detaches the listener and drops
     * the reference, so a repeated call only hides the countdown.
     */
    public static void cancelConfiguration() {

        if (meter != null) {
            meter.pauseRecording();
            meter.setSensitivityMeasurementListener(null);
            meter = null;
            isConfiguring = false;
        }

        if (countDownStatic != null) {
            countDownStatic.setVisibility(View.INVISIBLE);
        }
    }

}

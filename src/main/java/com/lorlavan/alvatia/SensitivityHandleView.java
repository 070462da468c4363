/*
 * Drives a dialog that calibrates whistle sensitivity. Its detect button either starts a
 * SoundMeter measurement or, if a ringtone from an earlier measurement is still playing, stops it.
 * Starting a measurement raises the music stream to its maximum and hides the buttons behind a
 * countdown. SoundMeter's listener callbacks then bring the buttons back, store an accepted
 * amplitude through Utility and refresh the cached values. The soundMeter field holds the meter
 * from the last successful start, and the button and the close listeners read it to find a playing
 * ringtone. Utility.canShowLockActivity is cleared on each click and set back on several later
 * paths.
 */
package com.lorlavan.alvatia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavan.alvatia.fragments.navigation.SettingFragment;
import com.logger.log.AppLogger;
import com.logger.log.Log;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SensitivityHandleView implements SoundMeter.NotifyMaxAmpChoice {
  Context context;
  AudioManager audioManager;
  /**
   * Stays null until configureSensitivity gets a non-null meter back. The stop branch of the
   * button sets it to null again, so the next click starts a new measurement instead of stopping
   * one.
   */
  private SoundMeter soundMeter = null;
  private Dialog dialog;
  private Button buttonDetect;
  private Button saveButton;
  /**
   * Reread from Utility in the constructor and in refresh; it is not read anywhere else here.
   */
  private float maxProgress;
  private float selectedSensitivity;
  private TextView textviewCountDownMessage;
  private Fragment fragment;
  private TextView textviewProgress;
  private TextView textviewSensMessage;
  private DiscreteSeekBar seekbarSensitivity;
  TextView textView;
  private int  currentVolume;
  private float maxVolume;
  private SettingFragment settingFragment;
  /**
   * Static, so all instances share it. The button's stop branch sets it to true and each new
   * measurement sets it to false.
   */
  public static boolean isRingStoppedByUser = false;



  public SensitivityHandleView(Context context, Dialog dialog, TextView textView) {
    this.dialog = dialog;
    this.context = context;
    this.textView = textView;
    maxProgress = Utility.getMaxAmplitude();
    buttonDetect = (Button) dialog.findViewById(R.id.buttonDetect);
    saveButton = (Button) dialog.findViewById(R.id.buttonSave);
    seekbarSensitivity =
        (DiscreteSeekBar) dialog.findViewById(R.id.seekbarSensitivity);
   // Clicks are ignored while SoundMeter reports a measurement in progress, so taps during the
   // countdown cannot start a second one.
   buttonDetect.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
          // Cleared on every click. The stop branch sets it back only when the button showed the
          // done text.
          Utility.canShowLockActivity = false;
        Log.d("valueg", "inside Button");
        if (!SoundMeter.isMeasuring()) {
          // A playing ringtone means the last measurement has ended, so this click stops the sound
          // rather than measuring again.
          if (soundMeter != null && soundMeter.isRingPlaying) {
            soundMeter.pauseSong();
            soundMeter = null;
            if (buttonDetect.getText().equals(context.getResources().getString(R.string.done_string))) {
              Log.d("sound", "doneYes");
                Utility.canShowLockActivity = true;
            }
            buttonDetect.setText(context.getResources().getString(R.string.check_text));
            saveButton.setVisibility(View.VISIBLE);
            // Shows the stored progress as a percentage, e.g. a progress of 40 gives "40%".
            textView.setText(Utility.getProgress()+"%");
            Log.d("valueg", "myturn"+seekbarSensitivity.getProgress());
            isRingStoppedByUser = true;
            reqireFullVol(false);
          } else {
              isRingStoppedByUser = false;
            // configureSensitivity copies the seek bar value into SoundMeter before starting. The
            // volume is then raised so the ringtone plays at full level.
            configureSensitivity();
            reqireFullVol(true);
            buttonDetect.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
            // The countDownTimer callback writes the remaining ticks into this view until the
            // measurement ends.
            textviewCountDownMessage.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    // Cancel and dismiss both stop any measurement and ringtone and allow the lock activity again.
    // Closing the dialog by either path leaves no sound running and the volume as it was stored.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialog) {
          Utility.canShowLockActivity = true;
        SoundMeter.cancelConfiguration();
        stopSoundIfCan();
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
          Utility.canShowLockActivity = true;
        SoundMeter.cancelConfiguration();
        stopSoundIfCan();
      }
    });
    // Looked up after the click listener is set, which works because clicks can only arrive once
    // the constructor has returned.
    textviewCountDownMessage = (TextView) dialog.findViewById(R.id.sensDetectCountDown);
    refresh();
    // Registers this object so that maxAmpChanged triggers refresh whenever SoundMeter reports a
    // new maximum.
    SoundMeter.setNotifyAmpChangeListener(this, context);
  }

  /**
   * Pauses only a playing ringtone and puts the volume back, and keeps the meter reference, unlike
   * the button path, which clears it.
   */
  private void stopSoundIfCan() {
    if (soundMeter != null && soundMeter.isRingPlaying) {
      soundMeter.pauseSong();
        Utility.canShowLockActivity = true;
      reqireFullVol(false);
    }
  }

  /**
   * Reloads both cached values from Utility. It runs after an accepted auto configuration and on
   * each maxAmpChanged call.
   */
  public void refresh() {
    maxProgress = Utility.getMaxAmplitude();
    selectedSensitivity = Utility.getRealAmpChoice();
    AppLogger.d("Max progress", maxProgress + "");
  }


  public void configureSensitivity() {
    if (!SoundMeter.isMeasuring()) {
      // Passed through a static field. resetSensitivityProgress clears it when ringing starts or
      // when a measurement result arrives.
      SoundMeter.sensitivityProgress = seekbarSensitivity.getProgress();
      // This local shadows the field and only replaces it when non-null, so a null return keeps
      // the previous meter.
      SoundMeter soundMeter =
          SoundMeter.configureSensitivity(context, new SoundMeter.SensitivityListener() {

            @Override public void soundMeasurement(float sensitivityMaxLevel) {
              if (isAmpChoiceAcceptableFromAutoConfiguration(sensitivityMaxLevel)) {

                Toast.makeText(context, "Sensitivity has been configured", Toast.LENGTH_SHORT)
                    .show();
                  Log.d("soundsense","configursensvity");
                Utility.setMaxAmpChoiceFromAuto(sensitivityMaxLevel);
                refresh();
                AppLogger.d("Maximum Amp callback", sensitivityMaxLevel + "");
              } else {
                Toast.makeText(context, "Your whistle sound is so weak \n Please try again",
                    Toast.LENGTH_SHORT).show();
              }

              // Both outcomes, accepted or rejected, bring the buttons back and hide the
              // countdown.
              buttonDetect.setVisibility(View.VISIBLE);
              saveButton.setVisibility(View.VISIBLE);
              textviewCountDownMessage.setVisibility(View.INVISIBLE);
              SoundMeter.resetSensitivityProgress();
            }

            @Override public void countDownTimer(int tick, boolean isFinished) {

              if (isFinished) {
                // Qualified to reach the field, which only holds the new meter after
                // configureSensitivity has assigned it.
                if (SensitivityHandleView.this.soundMeter != null
                    && SensitivityHandleView.this.soundMeter.isRingPlaying) {
                  // A ringtone still playing when the countdown ends turns the button into done,
                  // so the next click takes the stop branch.
                  buttonDetect.setText(context.getString(R.string.done_string));
                    Utility.canShowLockActivity = true;
                  SoundMeter.resetSensitivityProgress();
                } else {
                  // Ended or cancelled with nothing ringing: the raised volume goes back.
                  reqireFullVol(false);
                }

                textviewCountDownMessage.setVisibility(View.INVISIBLE);
                buttonDetect.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
              } else {
                // For example, a tick of 3 shows the waiting text followed by " 3".
                String msg = context.getString(R.string.waiting_string) + " " + tick;
                textviewCountDownMessage.setText(msg);
              }
            }

            // Leaves the UI in the same state as a countdown that finished with the ringtone
            // playing.
            @Override public void ringing() {
              textviewCountDownMessage.setVisibility(View.INVISIBLE);
              buttonDetect.setText(context.getString(R.string.done_string));
              buttonDetect.setVisibility(View.VISIBLE);
              saveButton.setVisibility(View.VISIBLE);
                Utility.canShowLockActivity = true;
              SoundMeter.resetSensitivityProgress();
            }
          }, 100000, true);
      if (soundMeter != null) {
        this.soundMeter = soundMeter;
      }
    }
  }


  /**
   * The fraction is truncated before the comparison: 2.99 becomes 2 and is rejected, while 3.0 is
   * accepted.
   */
  public static boolean isAmpChoiceAcceptableFromAutoConfiguration(float choice) {
    return (int) choice > 2;
  }

  @Override public void maxAmpChanged() {
    refresh();
  }

  /**
   * Acts only while a measurement runs. It cancels the measurement and brings back the detect
   * button, but leaves the save button as it is.
   */
  public void suspendApp() {
    if (SoundMeter.isMeasuring()) {
      SoundMeter.cancelConfiguration();
      buttonDetect.setVisibility(View.VISIBLE);
      textviewCountDownMessage.setText("");
      textviewCountDownMessage.setVisibility(View.INVISIBLE);
    }
  }

  public void resetValues() {
    buttonDetect.setText(context.getString(R.string.check_text));
  }
    /**
     * Reads the stream maximum and the stored app volume on every call. For example, with a
     * maximum of 15 and a stored choice of 7, true sets the stream to 15 and false sets it to 7.
     * The flags are 0, so no volume UI is shown.
     */
    public void reqireFullVol(boolean require){
        Log.d("soundsense", "ringtone");
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume =  Utility.getTheVolChoiceApp();
        if(require){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) maxVolume, 0);
        }
        else{
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }
}

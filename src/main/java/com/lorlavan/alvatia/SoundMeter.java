package com.lorlavan.alvatia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorlavan.alvatia.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import com.lorlavan.alvatia.broadcastreceivers.NotificationSoundReceiver;
import com.logger.log.AppLogger;
import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shared microphone listener that checks frames for whistles and responds with ringtone,
 * vibration, flash and notifications. It also runs timed sensitivity measurements and ring tests.
 * isSoundMeterOn is static, so only one session can hold the mic at a time.
 */
public class SoundMeter {

    private static final String FLASH_CHECKBOX_PREFERENCE = "flash_checkbox_preference";
    private final static String SOUND_CHECKBOX_PREFERENCE = "sound_checkbox_preference";
    private final static String VIBRATION_CHECKBOX_PREFERENCE = "vibration_checkbox_preference";

    public static int sensitivityProgress = -1;
    private static SoundMeter sharedInstance = null;
    public static NotificationManager notificationManager;
    public static final String KEY_REMOVE_NOTIFICATION = "com.lorlavan.alvatia.soundMeter.pausesound";
    private final static double EMA_FILTER = 0.5;
    private static final int NUMBER_OF_CLAPS = 1;
    private final static String TAG = SoundMeter.class.getSimpleName();
    Runnable runnable;
    int countOfClaps;
    private final static int clapDivisor = 25;
    private static final int DELAY_FOR_CLAP_RESET = 600;
    public WhistleMonitoringService parentService;
    public boolean isRingPlaying;
    public boolean isVibrationOn;
    public boolean isFlashOn;
    Vibrator vibrator;
    PowerManager.WakeLock wakeLock;
    Handler mHandler;
    private AudioRecord mRecorder;
    private boolean isForMeasurement;
    private boolean respondByRing;
    private FlashHandling flashHandling;//instance of handling flash torch
    private int noOfCallRequiredInMeasurement;
    private int call;
    private float mEMA = 0.0f;
    private float maximumAmp;//to get max amplitdue of ambient
    boolean isFromClap;
    private int channelConfiguration;
    private int audioEncoding;
    private int sampleRate;
    private int frameByteSize;
    byte[] buffer;
    private NotifyMaxAmpChoice changedMaxAmpListener;
    //----------for whistle detection-----------------
    private WhistleApi whistleApi;
    private WaveHeader waveHeader;
    private LinkedList<Boolean> whistleResultList;
    private int numWhistles;
    private int whistleCheckLength;
    private int whistlePassScore;
    static boolean isStarted;
    MediaPlayer mediaPlayerInstance;
    float ampDetected;
    TimerTask timerTask;
    Timer timer;
    boolean isReadyToDetect;
    CountDownTimer mCountDownTimerCountClaps;
    SharedPreferences sharedPreferences;
    private static boolean isSoundMeterOn;
    boolean canReturnNull;
    private SensitivityListener sensitivityListener;
    private boolean isSound;
    private boolean isFlash;
    private boolean isVibration;
    float amplitudePrevious;
    boolean isClapTimerStarted;
    CountDownTimer countDownTimer;
    public boolean isRecording;
    Context context;

    private SoundMeter(Context context) {
        isForMeasurement = false;
        respondByRing = false;
        flashHandling = null;
        noOfCallRequiredInMeasurement = 10;
        call = 0;
        mEMA = 0.0f;
        maximumAmp = 0f;
        isFromClap = false;
        channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        sampleRate = 44100;
        // 2048 bytes holds 1024 samples of 16-bit PCM.
        frameByteSize = 2048;

        whistleResultList = new LinkedList<>();
        //for whistle detection
        whistleCheckLength = 3;
        whistlePassScore = 3;
        isReadyToDetect = true;
        sensitivityListener = null;
        this.context = context;
        mHandler = new Handler();
        countOfClaps = 0;
        //obtain previously selected configuration of options by the user
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Sound and flash count as on when the user has never set them.
        isSound = this.sharedPreferences.getBoolean(SOUND_CHECKBOX_PREFERENCE, true);
        isFlash = this.sharedPreferences.getBoolean(FLASH_CHECKBOX_PREFERENCE, true);
        isVibration = Utility.getVibrationChoice(context);
        Utility.isVibrationOn = isVibration;
        Utility.isSoundOn = isSound;
        Log.d("sound", String.valueOf(Utility.isSoundOn));
        Log.d("sound", "vibration" + String.valueOf(Utility.isSoundOn));
    }

    /**
     * Initialize the AudioRecord method with the best known configuration.
     */
    public void initializeAudioRecorder() {
        if (this.mRecorder == null) {
            AppLogger.d("soundsense", "recorder is null" + this.mRecorder);
            int[] mSampleRates = new int[]{8000, 11025, 16000, 22050, 44100};
            for (int rate : mSampleRates) {
                int recBufSize = AudioRecord.getMinBufferSize(rate,
                        this.channelConfiguration, this.audioEncoding);
                if (recBufSize > 0) {
                    if (this.mRecorder != null) this.mRecorder.release();
                    this.mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                            this.channelConfiguration, this.audioEncoding, recBufSize);
                    this.buffer = new byte[this.frameByteSize];
                }
            }
        }
        initializeWhistleApi();
    }

    /**
     * Initialize the whistleApi method with the given configurations
     */
    public void initializeWhistleApi() {
        com.logger.log.Log.d("soundsense", "in  whistle");
        //----------for whistle detection---------------------
        if (this.waveHeader == null) {
            int bitsPerSample = 0;
            if (this.mRecorder.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) {
                Log.d("soundsense", "in start whistle");
                bitsPerSample = 16;
            } else if (this.mRecorder.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT) {
                bitsPerSample = 8;
                Log.d("soundsense", "in start whistle 8");
            }

            int channel = 0;
            // Any channel setting other than mono leaves the count at 0. In the same way, an
            // encoding other than 8 or 16 bit leaves bitsPerSample at 0.
            if (this.mRecorder.getChannelConfiguration() == AudioFormat.CHANNEL_IN_MONO) {
                channel = 1;
            }

            this.waveHeader = new WaveHeader();
            this.waveHeader.setChannels(channel);
            this.waveHeader.setBitsPerSample(bitsPerSample);
            this.waveHeader.setSampleRate(this.mRecorder.getSampleRate());

            whistleApi = new WhistleApi(this.waveHeader);
        }
    }

    public static SoundMeter getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SoundMeter(context);
        }
        // Every call resets the measurement and ring flags and the ambient maximum, so callers
        // such as configureSensitivity must set their mode after getInstance, not before.
        sharedInstance.isForMeasurement = false;//by default at most time it is not used for measurement
        sharedInstance.respondByRing = false;//by default at most time it is not used for measurement
        sharedInstance.maximumAmp = 0f;//initialize with 0
        return sharedInstance;
    }

    /**
     * starts the recording and start checking whether there are peek amplitude change or not
     */
    protected void startRecording() {
        com.logger.log.Log.d("soundsense", "in start recording");
        AppLogger.d(TAG, "in start recording");
        try {
            initializeAudioRecorder();
            com.logger.log.Log.d("soundsense", "inside recording");
            isRecording = true;

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mRecorder.startRecording();
        isSoundMeterOn = true;
        mEMA = 0.0f;//reset for each instance
        setPhoneForAlert((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), Utility.getTheAlertModeChoice());
        detectSound();
        // Created after detectSound has started the timer. The runnable is posted through
        // mHandler, so when this method runs on the handler's thread, the first tick runs after it
        // returns and this timer already exists.
        mCountDownTimerCountClaps = new CountDownTimer(DELAY_FOR_CLAP_RESET, 50) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Claps not followed by another within 600 ms are forgotten.
                countOfClaps = 0;
                isClapTimerStarted = false;
                mCountDownTimerCountClaps.cancel();
            }
        };
    }

    private void displayPlayingNotification() {
        //==========================notification=========================
        //get an instance of the notification Manager
        //this class allows you to inform the user,without interrupting what they are currently doing
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.sound_detection_notification_layout);
        //Remote view is the layout for the notification
        //its the view for remote process
        //we cannot access the element of the view directly

        NotificationCompat.Builder builderNotification;
        builderNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(Utility.getNotificationIcon())
                .setTicker("Whistle to Find")
                .setWhen(System.currentTimeMillis())
                .setColor(Color.BLACK)
                .setAutoCancel(true)
                .setContent(contentView);
        //before actually throwing the notification,we need tp specify what we do when the notification is selected
        Intent pauseSongIntent = new Intent(KEY_REMOVE_NOTIFICATION);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 0, pauseSongIntent, 0);
        builderNotification.setContentIntent(pausePendingIntent);
        Notification songPlayingNotification = builderNotification.build();
        // FLAG_NO_CLEAR keeps the notification from being swiped away. pauseSong removes it by the
        // same id 0.
        songPlayingNotification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationSoundReceiver notificationSoundReceiver = new NotificationSoundReceiver();
        notificationManager.notify(0, songPlayingNotification);
        //register the receiver so that it can process the action of the notification
        context.registerReceiver(notificationSoundReceiver, new IntentFilter(KEY_REMOVE_NOTIFICATION));
    }

    /**
     * <p>Called from {@link #reactToSound() reactToSound()} after a whistle has been confirmed in {@link #detectSound() detectSound()}.</p>
     * <p>It is responsible for checking which mode the user want to be responded and if it can respond. </p>
     * <p>If it can respond, it will allocate the respective ringtone/flashlight/vibration with respect to the user's choice<br>
     * For the ringtone, it will then set the volume according to the user's choice. <br>
     * If no, nothing will be done</p>
     */

    //====================default option============
    public void playSong() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Stores the phone's current music volume before the app's own volume choice is applied.
        Utility.setTheVolChoiceOnPhone(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        Utility.canShowMusicPause = false;
        AppLogger.d(TAG, "soundOn " + Utility.canReactToSound(context));
        String song = Utility.getTheSongSelected();
        Uri songUri = song == null ? null : Uri.parse(song);
        // The player is created only when sound is chosen or a ring test is running, a song is
        // stored, and none exists yet. pauseSong releases it and sets it back to null.
        if (Utility.getSoundChoice(context) || respondByRing) {
            if (mediaPlayerInstance == null && songUri != null) {
                AppLogger.d(TAG, "soundOn1");
                mediaPlayerInstance = MediaPlayer.create(context, songUri);
                // create returns null for a ringtone that is missing or cannot be read.
                if (mediaPlayerInstance != null) {
                    mediaPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    Utility.volumeChange(context, Utility.getTheVolChoiceApp());
                }
            }
        }

        if (!isRingPlaying && mediaPlayerInstance != null && !mediaPlayerInstance.isPlaying()) {
            AppLogger.d(TAG, "soundstart");
            mediaPlayerInstance.setLooping(true);
            mediaPlayerInstance.start();
            isRingPlaying = true;
        }
        //start vib
        if (Utility.getVibrationChoice(context) && !respondByRing) {
            startThePhoneVib();
        } else {
            isVibrationOn = false;
        }
        unlockScreen();
        //----------start flash
        try {
            AppLogger.d(TAG, "flashHandling" + Utility.getFlashChoice());
            if (FlashHandling.isFlashAvailable(context) && Utility.getFlashChoice() && !respondByRing) {

                flashHandling = new FlashHandling();
                flashHandling.startBlinking();
                isFlashOn = true;
            }
        } catch (Exception ex) {
        }


        if (sensitivityListener != null && respondByRing) {//for ring alert
            Log.d("soundsense", "ringing");
            sensitivityListener.ringing();
        }

    }

    /**
     * <p>This method is responsible to pause the vibration/ring when {@link #reactToSound() reactToSound()}, {@link #startThePhoneVib() startThePhoneVib()}, and
     * {@link #playSong() playSong()} are called</p>
     * <p>It will check if any of the vibration/ring is on and pause it.</p>
     * <p>In addition, it will also turn off the flashlight if it is blinking.</p>
     */
    public void pauseSong() {
        Intent finishingIntent = new Intent("com.lorlavan.alvatia.ACTION_FINISH");
        // The finish broadcast is sent before any output is stopped.
        context.sendBroadcast(finishingIntent);
        isRingPlaying = false;
        if (notificationManager != null) {
            notificationManager.cancel(0);
        }
        // The player is released only while it is playing. A stopped player that still exists
        // stays allocated.
        if (mediaPlayerInstance != null && mediaPlayerInstance.isPlaying()) {//pause the ringtone
            mediaPlayerInstance.stop();
            mediaPlayerInstance.reset();
            mediaPlayerInstance.release();
            mediaPlayerInstance = null;
        }
        if (vibrator != null) {
            vibrator.cancel();//stop the vibration
            isVibrationOn = false;
        }
        if (flashHandling != null) {//stop flashHandling
            flashHandling.stopBlinking();
            flashHandling = null;
            isFlashOn = false;
        }
        lockScreen();
        countOfClaps = 0;
        // Only runs while the meter is on. pauseRecording clears isSoundMeterOn before it calls
        // pauseSong, which keeps the two methods from looping.
        if (ScreenOnOffBroadCast.isScreenOn() && isSoundMeterOn) {
            pauseRecording();
        }
    }

    /**
     * <p>Cancels the countDownTimer and the timerTask, and releases the AudioRecord object, mRecorder.
     * This method is responsible to close the mic to prevent junk data and save battery life.</p>
     */
    public void pauseRecording() {
        AppLogger.d("Call service", "In side PauseRecording");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        // stop() can throw if the recorder never started. That is ignored so release() still runs.
        if (mRecorder != null && isSoundMeterOn) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
            }

            mRecorder.release();
        }
        mRecorder = null;
        isSoundMeterOn = false;

        // pauseSong calls back into pauseRecording, but isSoundMeterOn is already false by this
        // point, so that call does nothing and the recursion stops here.
        if (!isForMeasurement && !respondByRing) {
            pauseSong();//according to the user choice to decide the response
        }
        // Measurement mode ends with every pause, but respondByRing is cleared only by the ring
        // branch of the detection runnable.
        isForMeasurement = false;
    }


    private void lockScreen() {
        if (wakeLock != null) {
            if (wakeLock.isHeld())
                wakeLock.release();
        }
    }

    /**
     * <p>Initial the whistle detection counter to 0 and length of whistle detection check set length</p>
     */
    private void initBuffer() {
        numWhistles = 0;
        whistleResultList.clear();
        // The list always holds exactly whistleCheckLength entries, which is 3. The runnable
        // removes one entry and adds one per tick, so getFirst and removeFirst never see an empty
        // list.
        for (int i = 0; i < whistleCheckLength; i++) {
            whistleResultList.add(false);
        }
    }

    /**
     * @return the recorded frame, or null when its average level is below the sensitivity threshold
     */
    public byte[] getFrameBytes() {
        if (this.mRecorder != null) {
            mRecorder.read(buffer, 0, frameByteSize);

        }
        //------for collecting data
        int totalAbsValue = 0;
        for (int i = 0; i < frameByteSize; i += 2) {
            totalAbsValue += Math.abs((short) ((buffer[i] & 0xff) | buffer[i + 1] << 8));
            AppLogger.d(TAG, "totalAbsValue" + totalAbsValue);
        }
        AppLogger.d(TAG, "total" + totalAbsValue);
        int progressValue = 0;
        if (SoundMeter.sensitivityProgress == -1) {
            progressValue = Utility.getProgress();
        }
        else {
            progressValue = SoundMeter.sensitivityProgress;
        }
        AppLogger.d(TAG, "progressValue" + progressValue);
        if (this.isForMeasurement) {
            progressValue = 100;
        }
        // Integer division happens before the float conversion. For example, a total of 81920
        // gives 81920 / 2048 = 40, then 40 / 2 = 20.0.
        float averageAbsValue = (totalAbsValue / this.frameByteSize) / 2;
        AppLogger.d(TAG, "averageAbsValue " + averageAbsValue + " sensitiviy flag ");
        if (progressValue == 0) {
            this.canReturnNull = true;
        } else {//consider the ratio of sensitivy
            // Threshold on the frame's average level, falling linearly from 27 to 10 as progress
            // rises from 1 to 100. For example, progress 50 gives (50 * 18) / 100 + 10 = 19, so a
            // frame averaging below 19 is dropped. Progress 0 drops every frame, and measurement
            // mode forces 100, so its threshold is 10.
            this.canReturnNull = averageAbsValue < (( (100 - progressValue) * (28 - 10)) / 100 + 10);
        }
        byte[] result;
        if (this.canReturnNull) {
            AppLogger.d(TAG, "canReturnNull" + canReturnNull);
            result = null;
        } else {
            AppLogger.d(TAG, "buffer" + buffer);
            // The caller gets the shared buffer array itself, not a copy, so the next read
            // overwrites its contents.
            result = buffer;
        }

        return result;
    }

    /**
     * Reads frames from the microphone every 40 ms, runs whistle detection on them and
     * reacts once a whistle is detected. In measurement or ring mode it also reports progress
     * to the sensitivity listener.
     */
    private void detectSound() {
        if (isForMeasurement || respondByRing) {
            com.logger.log.Log.d("soundsense", "detectSound");
            // Since call is reset to 0, the check below always passes, and the listener's first
            // report is noOfCallRequiredInMeasurement / 25.
            call = 0;
            if (call % 25 == 0 && sensitivityListener != null) {
                sensitivityListener.countDownTimer((noOfCallRequiredInMeasurement - call) / 25, false);
                com.logger.log.Log.d("soundsense", "countDown");
            }
        }
        maximumAmp = 0f;//initialized with zero
        initBuffer();

        runnable = new Runnable() {

            boolean isWhistle = false;

            @Override
            public void run() {
                //whistle detection
                byte[] buffer = getFrameBytes();

                if (buffer != null) {
                    isWhistle = whistleApi.isWhistle(buffer);

                    whistleResultList.removeFirst();
                    whistleResultList.add(isWhistle);
                    if (isWhistle) {
                        numWhistles++;
                    }

                    if (!isWhistle) {
                        isStarted = true;
                    }
                } else {
                    isStarted = false;

                    whistleResultList.removeFirst();
                    whistleResultList.add(false);
                }
                //for clap reset
                if (countOfClaps > 0 && !isClapTimerStarted) {//start the timer that resets the clap count
                    mCountDownTimerCountClaps.start();
                    isClapTimerStarted = true;
                }
                //measurement or ring mode
                if (isForMeasurement || respondByRing) {
                    com.logger.log.Log.d("soundsense", "measure" + numWhistles);
                    call++;
                    if (sensitivityListener != null && !respondByRing && !Utility.fromConfirm) {//for sensitivyt measure
                        sensitivityListener.soundMeasurement(numWhistles);//give back the number of whistles
                    }
                    if (call >= noOfCallRequiredInMeasurement) {
                        pauseRecording();//turn off the recording
                    }
                    // Reports the remaining count in units of 25 ticks. For example, with 25
                    // required calls the listener receives 1 at the start and 0 with isFinished
                    // true at call 25.
                    if (call % 25 == 0 && sensitivityListener != null) {
                        int downTimer = noOfCallRequiredInMeasurement - call;
                        boolean isFinished = (downTimer == 0);
                        Log.v("sundsense: ", "" + (downTimer / 25));
                        sensitivityListener.countDownTimer(downTimer / 25, isFinished);
                    }
                }
                AppLogger.d(TAG, "outside is whistle " + isWhistle + "Number of whistle " + numWhistles);
                if (mRecorder != null && isSoundMeterOn && !isForMeasurement) {//for normal workflow

                    if (isWhistle && isSoundMeterOn) {
                        if (mCountDownTimerCountClaps != null && isClapTimerStarted) {
                            mCountDownTimerCountClaps.cancel();
                            isClapTimerStarted = false;
                        }
                        ampDetected = 1;
                        AppLogger.d(TAG, "inside is whistle " + isWhistle + "Number of whistle " + numWhistles);
                        // numWhistles is only reset by initBuffer, so the first whistle frame
                        // after a reset is enough to react. initBuffer runs first so that the next
                        // detection starts from an empty window.
                        if (numWhistles >= 1) {
                            initBuffer();
                            com.logger.log.Log.d("soundsense", "react to sound");
                            reactToSound();
                            isWhistle = false;

                            // In ring mode a single detection ends the session, even when
                            // reactToSound has already paused recording. The listener gets -1 with
                            // isFinished true, the same signal cancelConfiguration sends.
                            if (respondByRing) {
                                pauseRecording();
                                respondByRing = false;//close back to false
                                if (sensitivityListener != null) {
                                    sensitivityListener.countDownTimer(-1, true);
                                }
                            }
                        }

                    }
                }
            }
        };
        timerTask = new TimerTask() {
            public void run() {
                // The timer thread only posts the frame work to mHandler, so all detection state
                // is read and changed on the handler's thread.
                mHandler.post(runnable);
            }
        };
        timer = new Timer();
        // pauseRecording cancels the Timer, which also ends its thread.
        timer.scheduleAtFixedRate(timerTask, 0, 40);//every 40 ms
    }

    private void startThePhoneVib() {
        // The Vibrator is fetched again on every call, and vibrate with a repeat index keeps going
        // until pauseSong cancels it.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            long dash = 500;
            long medium_gap = 1000;
            // 0.5 second on and 1 second off, repeating from index 1
            long[] pattern = {0, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash,
                    medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash,
                    medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash,
                    medium_gap, dash, medium_gap, dash, medium_gap, dash, medium_gap, dash};
            // Repeating from index 1 skips the leading zero delay on every cycle after the first.
            vibrator.vibrate(pattern, 1);
            isVibrationOn = true;
        } else {
            Toast.makeText(context, "This device does not support vibrate", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * <p>This should notify the user when the system has alerted him/her</p>
     * according to the user preference <br>
     */

    private void reactToSound() {
        AppLogger.d(TAG, "react to sound out " + Utility.canReactToSound(context));
        if (Utility.canReactToSound(context)) {
            if(!Utility.canReactOnMusicPlayer(context)){
                if (parentService != null) {
                    parentService.createMusicPlayerNotification();
                }
                Log.d(TAG, "false react to sound  Music");
            }else {
                if (parentService != null) {
                    parentService.createPauseNotification();
                    if (parentService.activity != null) {
                        parentService.activity.hidePauseMessage();
                    }
                }
                countOfClaps = 0;
                if (Utility.canShowLockActivity) {
                    Intent activityIntent = new Intent(context.getApplicationContext(), LockActivity.class);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Each intent gets a unique action, so repeated alerts are not treated as the
                    // same intent. SINGLE_TOP sends them to an existing top LockActivity instead
                    // of stacking new ones.
                    activityIntent.setAction(Long.toString(System.currentTimeMillis()));
                    context.startActivity(activityIntent);
                }
                AppLogger.d(TAG, "react to sound in");
                isFromClap = false;
                if (!isRingPlaying && !isVibrationOn) {//start ringtone
                    playSong();
                    AppLogger.d(TAG, "react to sound both");
                    unlockScreen();
                }

                // After a successful playSong above, isRingPlaying is true, so the else-if branch
                // runs instead and pauses recording while the screen is on.
                if (!isRingPlaying && !Utility.getVibrationChoice(context)) {//vibration off, start ringtone
                    Log.d("soundsense", "playsong");
                    playSong();
                    unlockScreen();
                    isReadyToDetect = false;//not to detect in order to avoid lastSavedMaxAmp sound
                } else if (isRingPlaying || Utility.getVibrationChoice(context)) {//ringtone playing , vibration is on
                    Log.d("soundsense", "notplaysong" + isVibrationOn);
                    if (ScreenOnOffBroadCast.isScreenOn()) {
                        pauseRecording();
                    }
                    isReadyToDetect = false;//not to detect in order to avoid lastSavedMaxAmp sound
                }
                float lastSavedMaxAmp = Utility.getMaxAmplitude();
                if (maximumAmp > lastSavedMaxAmp) {
                    Utility.detectNewChangeMax(maximumAmp);
                    if (this.changedMaxAmpListener != null) {//for maximum change
                        com.logger.log.Log.d("soundsense", "imaxchange");
                        this.changedMaxAmpListener.maxAmpChanged();
                    }
                }
                maximumAmp = 0f;//initialize again;
            }
        }
    }

    /**
     * wake the screen of the device and keep it on
     */
    private void unlockScreen() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is created once and reused for every alert.
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        }
        if (wakeLock != null) {
            // Acquiring only when not held keeps the reference count at one at most, so the single
            // release in lockScreen frees the lock.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Set the initial alert mode before the application starts
     */
    public void setPhoneForAlert(AudioManager audioManager, int alertModeSelected) {
        // Any value not listed leaves the current Utility flags unchanged.
        switch (alertModeSelected) {
            case 17:
                Utility.isVibrationOn = false;//turn off vibration
                Utility.isSoundOn = true;//turn on sound
                break;
            case 34:
                Utility.isVibrationOn = true;//turn on vibration
                Utility.isSoundOn = false;//turn off sound
                break;
            case 51:
                Utility.isVibrationOn = true;//turn on vibration
                Utility.isSoundOn = true;//turn on sound
                break;
            case 61:
                Utility.isVibrationOn = false;//turn off vibration
                Utility.isSoundOn = false;//turn off sound
                break;
            case 68:
                // This mode follows the phone's ringer: vibration only in vibrate mode, sound only
                // in normal mode, and both off when silent.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    Utility.isVibrationOn = true;//turn on vibration
                } else {
                    Utility.isVibrationOn = false;//turn off vibration
                }
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    Utility.isSoundOn = true;//turn on sound
                } else {
                    Utility.isSoundOn = false;//turn off sound
                }
                break;
        }
    }

    private void createAndStartTheCountDownTimer(long sec) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Seconds are converted with a long multiply, so 30 becomes 30000 ms.
        long milisecs = sec * 1000L;
        countDownTimer = new CountDownTimer(milisecs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // When the alert did not come from a clap, recording is stopped. It restarts right
                // away only while the screen is off.
                if (!isFromClap) {
                    pauseRecording();
                    if (!ScreenOnOffBroadCast.isScreenOn()) {
                        com.logger.log.Log.d("soundsense", "detect form whistle not" + isFromClap);
                        startRecording();//start recording
                    }

                } else {
                    com.logger.log.Log.d("soundsense", "detect form whistle" + isFromClap);
                    isReadyToDetect = true;
                }
            }
        };
        countDownTimer.start();
    }

    public void setSensitivityMeasurementListener(SensitivityListener listener) {
        Log.d("soundsense", "listener");
        this.sensitivityListener = listener;
    }

    public static void resetSensitivityProgress() {
        SoundMeter.sensitivityProgress = -1;
    }

    public static SoundMeter configureSensitivity(Context context, SensitivityListener listener, float millisec, boolean respondBySound,
                                                  int sensitivityProgress) {
        //while other screen is controlling the mic, it wont be accessible to other sooon
        return configureSensitivity(context, listener, millisec, respondBySound);
    }

    public static SoundMeter configureSensitivity(Context context, SensitivityListener listener, float millisec, boolean respondBySound) {
        SoundMeter soundMeter = null;
        // Runs only when the mic is not already in use. Otherwise it returns null and leaves the
        // running session untouched.
        if (!isSoundMeterOn) {
            // Values below 3000 are rejected, so at least 75 ticks are always required.
            if (millisec < 3000) {
                throw new RuntimeException("SoundMeter: Millisec should not less than 3000 in configureSensitivity()");
            }
            soundMeter = SoundMeter.getInstance(context);
            // Number of 40 ms runnable ticks before measurement stops. For example, 3000 ms gives
            // 75 and 10000 ms gives 250.
            soundMeter.noOfCallRequiredInMeasurement = (int) (millisec / 40);
            if (respondBySound) {
                soundMeter.respondByRing = respondBySound;//turn the respondByRing to true
                Log.d("soundsense", "soundmeterconfigursensvity");
            } else {
                soundMeter.isForMeasurement = true;//turn the measurement flag to true
            }
            soundMeter.setSensitivityMeasurementListener(listener);
            soundMeter.startRecording();
        }
        return soundMeter;
    }

    public static void cancelConfiguration() {
        if (SoundMeter.isSoundMeterOn) {
            if (SoundMeter.sharedInstance != null) {
                SoundMeter.sharedInstance.pauseRecording();
            }
        }
        if (SoundMeter.sharedInstance != null && SoundMeter.sharedInstance.sensitivityListener != null) {
            // The listener receives the same finished signal as a completed ring test, and is then
            // dropped.
            SoundMeter.sharedInstance.sensitivityListener.countDownTimer(-1, true);
            SoundMeter.sharedInstance.sensitivityListener = null;
        }
    }

    public interface SensitivityListener {
        void soundMeasurement(float whistles);

        void countDownTimer(int sec, boolean isFinished);

        void ringing();
    }

    public static boolean isMeasuring() {
        return isSoundMeterOn;
    }

    public static void setNotifyAmpChangeListener(NotifyMaxAmpChoice listener, Context context) {
        // This creates the shared meter if none exists yet.
        SoundMeter soundMeter = getInstance(context);
        soundMeter.changedMaxAmpListener = listener;
    }

    public interface NotifyMaxAmpChoice {
        void maxAmpChanged();
    }

    public void destroy() {
        Log.d("weekday", "sound destroy");
        // Only the static reference is cleared. The next getInstance builds a new meter, which
        // reads its preferences again.
        sharedInstance = null;
    }
}

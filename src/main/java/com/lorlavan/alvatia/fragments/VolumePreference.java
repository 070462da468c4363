/*
 * Shows a chosen volume as a percentage of the device's maximum music-stream volume in the
 * R.id.volumevalue TextView of a preference row. onBindView binds the TextView, asks AudioManager
 * for the STREAM_MUSIC maximum and stores it in maxVolume. It then recomputes value and the shown
 * text through Utility.getTheVolChoiceInPercentage, so both use the real maximum only after a
 * bind.
 */
package com.lorlavan.alvatia.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorlavan.alvatia.R;
import com.lorlavan.alvatia.Utility;
import com.logger.log.Log;

/**
 * Volume Preference class that manages the view showing the chosen volume in percent of the maximum music stream volume
 */
public class VolumePreference extends Preference {

    /**
     * Zero until the first onBindView, because a float field defaults to 0f.
     */
    private float maxVolume;
    private TextView valueTextView;
    /**
     * Field initializers run before any constructor body, so this first value is computed with
     * maxVolume at 0f; onBindView replaces it.
     */
    public String value = String.valueOf(Utility.getTheVolChoiceInPercentage(maxVolume,100));

    public VolumePreference(Context context) {
        super(context);
    }

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VolumePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        bindViews(view);

        AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        value = String.valueOf(Utility.getTheVolChoiceInPercentage(maxVolume,100));

        setInitialValues();
    }

    private void bindViews(View view) {
        valueTextView = (TextView) view.findViewById(R.id.volumevalue);
    }

    /**
     * Writes the percent sign with no space before it, while setValueForValueTextView puts a space
     * before it.
     */
    private void setInitialValues() {
        if (valueTextView != null) {
            valueTextView.setText(String.valueOf(Utility.getTheVolChoiceInPercentage(maxVolume,100)) + "%");
        }
    }

    public void setValueForValueTextView(String value)
    {
        if(valueTextView!=null)
        {
            valueTextView.setText(value + " %");
            Log.d("soundvolumeget",value + String.valueOf(Utility.getTheVolChoiceInPercentage(maxVolume,100)));
        }
        else
        {
            this.value = value;
        }
    }

    /**
     * Needs a prior onBindView: before that, valueTextView is null and this call throws
     * NullPointerException.
     */
    public String getValueOfValueTextView(){
       return valueTextView.getText().toString();
    }
}

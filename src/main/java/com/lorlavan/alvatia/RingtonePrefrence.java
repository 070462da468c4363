package com.lorlavan.alvatia;

import android.content.Context;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

/**
 * Ringtone row that shows the chosen ringtone's name as its summary. A tap opens the system
 * picker through the activity (RingtonePreference.onClick).
 */
public class RingtonePrefrence extends RingtonePreference {

    /** The ringtone's name, shown by refresh(). */
    public String value;

    public RingtonePrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        setSummary(value);
    }
}

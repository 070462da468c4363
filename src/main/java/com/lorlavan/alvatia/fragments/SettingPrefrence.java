/*
 * Shows a percentage from Utility.getProgress in the R.id.sensivityvalue TextView of a preference
 * row. Each onBindView finds the TextView again and writes the current progress into it, so a
 * rebind replaces any text set earlier through setValueForValueTextView.
 */
package com.lorlavan.alvatia.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorlavan.alvatia.R;
import com.lorlavan.alvatia.Utility;

public class SettingPrefrence extends Preference
{

    /**
     * Read once at construction; after that it changes only through setValueForValueTextView while
     * no view is bound.
     */
    public String value = String.valueOf(Utility.getProgress());
    private TextView valueTextView;

    public SettingPrefrence(Context context) {
        super(context);
    }

    public SettingPrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPrefrence(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingPrefrence(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        bindViews(view);
        setInitialValues();
    }

    private void bindViews(View view)
    {
        valueTextView = (TextView) view.findViewById(R.id.sensivityvalue);
    }

    private void setInitialValues()
    {
        // If the bound layout has no R.id.sensivityvalue, findViewById returns null and no text is
        // written.
        if (valueTextView != null)
        {
            valueTextView.setText(String.valueOf(Utility.getProgress()) + " %");
        }
    }

    public void setValueForValueTextView(String value)
    {
        if(valueTextView!=null)
        {
            valueTextView.setText(value + " %");
        }
        else
        {
            // Before binding, the value is only kept here; the next bind shows
            // Utility.getProgress() instead of this string.
            this.value = value;
        }
    }
}

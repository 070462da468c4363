/*
 * A preference row that shows a number of seconds in its stop_time_value text view. The value is
 * kept as a string, "0" by default. It is written to the view on every bind, and straight away
 * when it is set while a row is bound.
 */
package com.lorlavan.alvatia;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class StopSoundPrefrence extends Preference {

  private TextView valueTextView;
  /**
   * Raw text without the unit; the suffix is added on display, so "5" shows as "5 sec.".
   */
  public String value = "0";

  public StopSoundPrefrence(Context context) {
    super(context);
  }

  public StopSoundPrefrence(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StopSoundPrefrence(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public StopSoundPrefrence(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override protected void onBindView(View view) {
    super.onBindView(view);
    bindViews(view);
    // bindViews must run first so that setInitialValues finds the view. Each rebind of a row
    // writes the text again from value.
    setInitialValues();
  }

  private void bindViews(View view) {
    valueTextView = (TextView) view.findViewById(R.id.stop_time_value);
  }

  private void setInitialValues() {
    // The view is null when the row layout has no stop_time_value view, and then nothing is shown.
    if (valueTextView != null) {
      valueTextView.setText(value + " sec.");
    }
  }

  /**
   * The value is stored for the next onBindView, and a bound row shows it at once.
   */
  public void setValueForValueTextView(String value) {
    this.value = value;
    if (valueTextView != null) {
      valueTextView.setText(value + " sec.");
    }
  }

  /**
   * Returns the displayed text, suffix included, e.g. "5 sec.", not the raw value. It needs a
   * prior onBindView to have set the view.
   */
  public String getValueOfValueTextView() {
    return valueTextView.getText().toString();
  }
}

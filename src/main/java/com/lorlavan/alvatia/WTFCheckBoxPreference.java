/*
 * A checkbox preference that, on each bind, sets its title to a fixed pixel size and colors it
 * grey when the title is enabled; the constructors only pass through to the parent.
 */
package com.lorlavan.alvatia;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class WTFCheckBoxPreference extends CheckBoxPreference {

  public WTFCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public WTFCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public WTFCheckBoxPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WTFCheckBoxPreference(Context context) {
    super(context);
  }


  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    setTextTheme(view);
  }

  private void setTextTheme(View view) {
    TextView txtView = (TextView) view.findViewById(android.R.id.title);
    // Skipped when the row layout has no standard title view.
    if (txtView != null) {
      // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted the dimension
      // to pixels; the default sp unit would scale it a second time.
      txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          getContext().getResources().getDimensionPixelSize(R.dimen.setting_fragment_left_text_size));
      // A disabled title keeps whatever color the base theme gives it.
      if (txtView.isEnabled()) {
        txtView.setTextColor(getContext().getResources().getColor(R.color.text_grey_color));
      }
    }
  }
}

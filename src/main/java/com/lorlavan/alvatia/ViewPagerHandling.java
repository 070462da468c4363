/*
 * Sets up the help and tutorial ViewPager of the activity: its adapter, page transformer and
 * caption text. Page changes update the caption, and they start or interrupt whistle configuration
 * around page 6. A touch listener on page 5 turns leftward drags into an overscroll animation.
 * show and hide toggle the pager layout, and they store the help status through Utility. Fragment
 * callbacks from the adapter are passed on to a listener that is set later.
 */
package com.lorlavan.alvatia;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CMSnackbar;
import com.lorlavan.alvatia.adapters.ScreenSlidePagerAdapter;
import com.lorlavan.alvatia.bottom_slide_view_controller.BottomSlidingView;
import com.lorlavan.alvatia.fragments.navigation.FragmentInteractionSupport;
import com.lorlavan.alvatia.fragments.navigation.OnFragmentInteractionListener;
import com.lorlavan.alvatia.fragments.tutorial.Tutorial6;
import com.lorlavan.alvatia.viewpagerAnimation.DepthPageTransformer;
import com.lorlavan.alvatia.viewpagerAnimation.ZoomOutPageTransformer;
import com.logger.log.Log;

public class ViewPagerHandling implements ViewPager.OnPageChangeListener, FragmentInteractionSupport{

  private BottomSlidingView slidingView;
  private Activity parentActivity;
  private RelativeLayout parentLayout;
  private String[] helpText;
  View view;
  private boolean isHidden;
  private TextView textViewHelp;
  private OnFragmentInteractionListener fragmentInteractionListener;
  ViewPager viewPager;

  private float downX =0.0f, upX=0.0f;


  public ViewPagerHandling(Activity activity) {

    viewPager = (ViewPager) activity.findViewById(R.id.viewPagerHelp);
    // The adapter receives this object as its FragmentInteractionSupport, which is how fragments
    // reach performInteractionCallback. The cast requires the activity to be a FragmentActivity.
    viewPager.setAdapter(new ScreenSlidePagerAdapter(((FragmentActivity) activity).getSupportFragmentManager(), activity, true, this));
    parentActivity = activity;
    viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    viewPager.setPageTransformer(true, new DepthPageTransformer());
    parentLayout = (RelativeLayout) activity.findViewById(R.id.layoutPager);
    helpText = activity.getResources().getStringArray(R.array.help_text);
    textViewHelp = (TextView) activity.findViewById(R.id.textviewhelpText);
    // The page listener is added only at the end of the constructor, so page 0's caption has to be
    // set here.
    textViewHelp.setText(Html.fromHtml(helpText[0]));
    view = activity.findViewById(R.id.main_content);
    viewPager.setOnTouchListener(touchListener);
    viewPager.addOnPageChangeListener(this);
  }

  /**
   * Static, so all instances share it. A non-null value marks a countdown started on page 6 that
   * is still pending.
   */
  private static CountDownTimer timer;

  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override public boolean onTouch(View v, MotionEvent event) {



      int currentIndex = viewPager.getCurrentItem();
      // Only page 5 gets custom touch handling; every other page scrolls normally.
      if (currentIndex == 5) {

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:

            downX = event.getX();
            // Resetting upX makes each new gesture start with a delta of zero.
            upX=downX;
            Log.d(getClass().getName(), "actionDown");

            break;

          case MotionEvent.ACTION_MOVE:
            upX=event.getX();

            // Positive when the finger moves left. For example, down at 300 and a move to 280
            // gives 20, which triggers the animation. Returning true consumes the move, so the
            // pager stays on page 5.
            float deltaX = downX - upX;
            Log.d(getClass().getName(), deltaX+"");
            if(deltaX>0 ){
              ScreenSlidePagerAdapter pagerAdapter = (ScreenSlidePagerAdapter) viewPager.getAdapter();
              // Depends on the adapter returning a Tutorial6 at index 5; any other type fails the
              // cast.
              Tutorial6 fragment = (Tutorial6) pagerAdapter.getItem(5);
              fragment.animateOverScroll();
              viewPager.setCurrentItem(5);
              return true;
            }

            break;

          case MotionEvent.ACTION_UP:


            break;

        }
      }
      // Every event not consumed above goes on to the pager's own handling.
      return false;

    }
  };

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {

    boolean interrupted = false;
      // Captions exist only for pages 0 to 4, so helpText needs at least five entries. For
      // example, page 2 shows helpText[2].
      if(position < 5){
          textViewHelp.setVisibility(View.VISIBLE);
          textViewHelp.setText(Html.fromHtml(helpText[position]));
      }
      else{
        textViewHelp.setVisibility(View.INVISIBLE);
      }

    // Arriving on page 6 without a configuration in progress shows a notice and starts a
    // one-second timer. The timer only logs when it finishes.
    if (position == 6) {
      if (!WhistleToStart.isConfiguring) {
        timer = new CountDownTimer(1000, 1000) {
          @Override public void onTick(long millisUntilFinished) {

          }

          @Override public void onFinish() {
            Log.i("onPageSelected", "onFinish");
          }
        };
        CMSnackbar.make(view, "         Configuration will be started in 3 sec", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        timer.start();
      }
    } else {
      // Leaving for any other page counts as an interruption if a configuration is running or a
      // timer is pending, e.g. swiping from 6 back to 5.
      if (WhistleToStart.isConfiguring) {
        interrupted = true;
      } else if (timer != null) {
        timer.cancel();
        timer = null;
        interrupted = true;
      }
    }
    if (interrupted) {
      WhistleToStart.cancelConfiguration();
      CMSnackbar.make(view, "           Configuration has been interrupted", Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  private void setFonts() {
    Typeface openSansLight = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
  }

  /**
   * Also cancels configuration, so it does not keep running behind the hidden pager.
   */
  public void hide() {
    parentLayout.setVisibility(View.GONE);
    textViewHelp.setVisibility(View.GONE);
    isHidden = true;
    Utility.setHelpStatus(false);
    WhistleToStart.cancelConfiguration();
  }

  /**
   * Does not restart a configuration that hide cancelled.
   */
  public void show() {
    parentLayout.setVisibility(View.VISIBLE);
    textViewHelp.setVisibility(View.VISIBLE);
    isHidden = false;
    Utility.setHelpStatus(true);
  }

  public boolean isHidden() {
    return isHidden;
  }

  /**
   * Callbacks are dropped while no listener has been set.
   */
  @Override public void performInteractionCallback(Fragment fragment, int requestCode) {
    if (fragmentInteractionListener != null) {
      fragmentInteractionListener.onFragmentInteraction(fragment, requestCode);
    }
  }

  @Override public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
    fragmentInteractionListener = listener;
  }
}

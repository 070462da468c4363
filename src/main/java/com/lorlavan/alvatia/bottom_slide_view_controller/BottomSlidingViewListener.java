/*
 * Callback that receives a BottomSlidingView together with an integer state value.
 */
package com.lorlavan.alvatia.bottom_slide_view_controller;

public interface BottomSlidingViewListener {
    void bottomSlideViewChangeState(BottomSlidingView bottomSlidingView, int state);
}

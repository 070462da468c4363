/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.lorlavan.alvatia.bottom_slide_view_controller;

public class BottomSlidingView {
}

/*
 * Stand-in for the crash reporting SDK: collects and sends nothing.
 */
package com.crashlytics.android;

/**
 * The crash reporting kit handed to Fabric.with.
 */
public class Crashlytics {
}

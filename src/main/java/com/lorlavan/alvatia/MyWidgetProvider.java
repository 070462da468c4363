/*
 * Keeps a home-screen widget in step with the stored service-started flag. onUpdate and the toggle
 * path both call buildViews. buildViews reads the flag to pick the icon and the on/off label, and
 * attaches a broadcast PendingIntent that sends ACTION_WIDGET_TOGGLE back to this provider. On
 * that action, onReceive flips the flag, stops or starts the service, then pushes fresh views.
 * pushWidgetUpdate sends one RemoteViews to every instance of the widget through its
 * ComponentName.
 */
package com.lorlavan.alvatia;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget: the icon shows whether the service runs, and a tap starts or stops it.
 */
public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * The widget's tap sends this custom action, and onReceive compares against it to tell taps
     * apart from system widget broadcasts.
     */
    private static final String ACTION_WIDGET_TOGGLE = "com.lorlavan.alvatia.WIDGET_TOGGLE";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        pushWidgetUpdate(context, buildViews(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A widget broadcast may start a fresh process: open the store first.
        Utility.initializeSharedPreference(context);
        // super dispatches standard widget actions such as an update to onUpdate; the toggle
        // action falls through to the check below.
        super.onReceive(context, intent);
        if (ACTION_WIDGET_TOGGLE.equals(intent.getAction())) {
            Intent service = new Intent(context, WhistleMonitoringService.class);
            // The flag is set before the start: the service draws the icon from the stored flag.
            if (Utility.isServiceStarted()) {
                Utility.setServiceStarted(false);
                context.stopService(service);
            } else {
                Utility.setServiceStarted(true);
                context.startService(service);
            }
            // The views are rebuilt after the flag changes so that the icon and label show the new
            // state.
            pushWidgetUpdate(context, buildViews(context));
        }
    }

    private static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setImageViewResource(R.id.wigdetImage,
                Utility.isServiceStarted() ? R.drawable.widget_icon_on : R.drawable.widget_icon_off);
        views.setTextViewText(R.id.widgetText, context.getString(Utility.isServiceStarted() ? R.string.on : R.string.off));
        views.setOnClickPendingIntent(R.id.wigdetImage, buildButtonPendingIntent(context));
        return views;
    }

    public static PendingIntent buildButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, MyWidgetProvider.class);
        intent.setAction(ACTION_WIDGET_TOGGLE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on each build instead
        // of creating new ones.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void pushWidgetUpdate(Context context, RemoteViews views) {
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, MyWidgetProvider.class), views);
    }
}

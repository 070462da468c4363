/*
 * Robolectric tests that send the app system-style broadcasts, build its widget and service, and
 * check the service intents the shadow application records along with the Utility service flag.
 * They cover enable-on-silent, the weekday gate of start and stop alarms, the widget's icon and
 * toggle, and the notification tap. Device.reset runs before each test, and the widget test swaps
 * in a shadow that delivers provider updates to every widget.
 */
package com.lorlavan.alvatia;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.lorlavan.alvatia.broadcastreceivers.AlarmBroadCastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enable-on-silent, the widget, the notification, and the rules of the ringer and alarm receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversAndWidgetTest {

    private final Application app = Device.app();

    @Before
    public void setUp() {
        Device.reset();
    }

    /**
     * Sets the mode, sends the change broadcast the system would send, and runs the main looper so
     * the receivers have handled it before this returns.
     */
    private void ringer(int mode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        Device.idle();
    }

    private void enableOnSilent(boolean on) {
        // commit() writes at once, so the next broadcast sees the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.enable_on_silent_mode_key), on).commit();
    }

    private static String serviceOf(Intent intent) {
        // Gives the started or stopped service's class name, or null when nothing was recorded.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** With the box set, silent starts the service and normal stops it. */
    @Test
    public void silentStartsAndNormalStopsService() {
        enableOnSilent(true);
        ringer(AudioManager.RINGER_MODE_SILENT);
        // Each getNext call takes the recorded intent off the queue, so later checks see only new
        // ones.
        assertEquals(WhistleMonitoringService.class.getName(), serviceOf(shadowOf(app).getNextStartedService()));
        assertTrue(Utility.isServiceStarted());
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(WhistleMonitoringService.class.getName(), serviceOf(shadowOf(app).getNextStoppedService()));
        assertFalse(Utility.isServiceStarted());
    }

    /** Vibrate starts it too, once; with the box unset no ringer mode changes anything. */
    @Test
    public void ringerRules() {
        enableOnSilent(true);
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(WhistleMonitoringService.class.getName(), serviceOf(shadowOf(app).getNextStartedService()));
        ringer(AudioManager.RINGER_MODE_SILENT);
        // A second quiet mode while the service is already started starts nothing new.
        assertNull(shadowOf(app).getNextStartedService());

        enableOnSilent(false);
        ringer(AudioManager.RINGER_MODE_NORMAL);
        // With the box unset, normal neither stops the service nor clears its flag.
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(Utility.isServiceStarted());
    }

    /**
     * Clears the recorded broadcasts first so only this alarm's forwards count; returns true when
     * any sent broadcast carries the forwarded action.
     */
    private boolean alarmForwards(int[] days, String action, String forwarded) {
        Utility.addWeekDaysToPreferences(days);
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(app, AlarmBroadCastReceiver.class).setAction(action));
        Device.idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (forwarded.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Start and stop alarms are handed on only on a chosen day (today's DAY_OF_WEEK, Sunday first). */
    @Test
    public void alarmWeekdayGate() {
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so minus one gives index 0 to 6; Wednesday, 4, becomes
        // index 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        int[] chosen = new int[7];
        chosen[today] = 1;
        int[] others = {1, 1, 1, 1, 1, 1, 1};
        // Every day except today, so the alarm falls on an unchosen day.
        others[today] = 0;
        String on = WhistleMonitoringService.ALARM_BROADCAST_ON_ACTION;
        String off = WhistleMonitoringService.ALARM_BROADCAST_OFF_ACTION;
        assertTrue(alarmForwards(chosen, AlarmBroadCastReceiver.ALARM_ACTION_START, on));
        assertTrue(alarmForwards(chosen, AlarmBroadCastReceiver.ALARM_ACTION_STOP, off));
        assertFalse(alarmForwards(others, AlarmBroadCastReceiver.ALARM_ACTION_START, on));
        assertFalse(alarmForwards(others, AlarmBroadCastReceiver.ALARM_ACTION_STOP, off));
    }

    private static int icon(ImageView image) {
        // The resource id the image's drawable was created from, compared with the two widget
        // icons.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * The home screen's part that Robolectric lacks: an update for the provider goes to each of
     * its widgets, as the system's widget service does.
     */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @RealObject
        private AppWidgetManager manager;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the views to each widget id of the provider through the id-array overload.
            manager.updateAppWidget(manager.getAppWidgetIds(provider), views);
        }
    }

    /** The widget shows the service state and a tap toggles the service. */
    @Test
    @Config(shadows = HomeScreen.class)
    public void widgetShowsStateAndTapToggles() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget runs the provider's update, which must show the off icon.
        int id = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        ImageView image = (ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.wigdetImage);
        assertEquals(R.drawable.widget_icon_off, icon(image));

        image.performClick();
        Device.idle();
        assertEquals(WhistleMonitoringService.class.getName(), serviceOf(shadowOf(app).getNextStartedService()));
        // The image is looked up again because each update replaces the widget's views.
        image = (ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.wigdetImage);
        assertEquals(R.drawable.widget_icon_on, icon(image));

        image.performClick();
        Device.idle();
        assertEquals(WhistleMonitoringService.class.getName(), serviceOf(shadowOf(app).getNextStoppedService()));
        image = (ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.wigdetImage);
        assertEquals(R.drawable.widget_icon_off, icon(image));
    }

    /** Tapping the service's notification brings MainActivity forward. */
    @Test
    public void notificationTapOpensMainActivity() {
        ServiceController<WhistleMonitoringService> service = Robolectric.buildService(
                WhistleMonitoringService.class, new Intent(app, WhistleMonitoringService.class)).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        FrameLayout parent = new FrameLayout(app);
        // apply inflates the notification's RemoteViews into a real view; clicking it fires its
        // pending intent.
        notification.contentView.apply(app, parent).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Single-top reuses a MainActivity already at the top instead of stacking a new one.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Destroys the service so it does not carry into the next test.
        service.destroy();
    }
}

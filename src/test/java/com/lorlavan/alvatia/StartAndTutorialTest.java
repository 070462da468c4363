/*
 * Drives the app's start, the first-run tutorial pager and the whistle calibration under
 * Robolectric. Device state is reset before each test so stored choices and shadows do not leak
 * between tests. Calibration tests follow a fixed order: grant permissions, call Device.whistle or
 * Device.silence, build MainActivity, move the pager to its last page and tap start, poll for a
 * dialog, then answer it. The confirm helper plays the system's part for the service: it creates
 * it, registers its binder, replays each start request into onStartCommand and only then lets the
 * binding connect.
 */
package com.lorlavan.alvatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lorlavan.alvatia.Localization.LocalizationModel;
import com.lorlavan.alvatia.fragments.tutorial.WhistleToStartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, the first-run tutorial and the calibration, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartAndTutorialTest {

    @Before
    public void setUp() {
        // Reset runs first so the ringtone set next lands on a fresh Device; a test that needs no
        // ringtone clears the system setting afterwards, as
        // calibrationOnAPhoneWithoutDefaultRingtone does.
        Device.reset();
        Device.defaultRingtone();
    }

    @Test
    public void splashOpensMainAfterThreeSecondsWithSavedLanguage() {
        AlvaTiaApplication app = (AlvaTiaApplication) Device.app();
        new LocalizationModel(app).setSelectedLanguageCode("es");
        // onCreate runs again on the same application, so the language saved a line above must be
        // read back and applied to both the default Locale and the resources' configuration.
        app.onCreate(); // the next start of the app
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNotNull(app.getCrashLytics());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // The timer's boundary: after 2900 ms nothing has started, and the next 100 ms bring the
        // clock to 3000 ms, when MainActivity must be started and the splash must be finishing.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartShowsTutorialAndDragOnLastPagePulsesButton() {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.viewPagerHelp);
        TextView help = main.findViewById(R.id.textviewhelpText);
        String[] texts = main.getResources().getStringArray(R.array.help_text);
        // Six pages, indices 0 to 5; the loop checks the help text for pages 1 to 4 only, since on
        // page 5 the text is hidden, as asserted below.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Lost your phone? Whistle and it rings.", help.getText().toString());
        for (int page = 1; page <= 5; page++) {
            pager.setCurrentItem(page);
            Device.idle();
            if (page < 5) {
                assertEquals(texts[page], help.getText().toString());
            }
        }
        // On the last page the help text, the slider and the app bar are invisible and the drawer
        // is locked closed, so only the start button is in reach.
        assertEquals(View.INVISIBLE, help.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layoutSlider).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.appbar).getVisibility());

        View pulsed = (View) main.findViewById(R.id.startButton).getParent();
        assertNull(pulsed.getAnimation());
        // A leftward drag from x 300 to x 100 on the last page has no page to reach: the pager
        // stays on 5, and the start button's parent gets an animation it lacked before.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertNotNull(pulsed.getAnimation());
        assertEquals(5, pager.getCurrentItem());

        // Back steps the tutorial back a page, its text shown as on the first start, and leaves
        // from the first page.
        for (int page = 4; page >= 0; page--) {
            // Each Back press is consumed (returns true) and moves one page, from 5 to 4 and on
            // down to 0; the text is compared through Html.fromHtml because the array entries may
            // hold markup that the view shows rendered.
            assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            Device.idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(Html.fromHtml(texts[page]).toString(), help.getText().toString());
            assertFalse(main.isFinishing());
        }
        // A sixth Back press, on page 0, finishes the activity instead of moving the pager.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // The calibration page selected while a calibration already runs arms no timer.
        WhistleToStart.isConfiguring = true;
        // Page 6 lies past the six-page adapter; the call only has to return with isConfiguring
        // set, and the test asserts nothing further.
        new ViewPagerHandling(main).onPageSelected(6);
    }

    @Test
    public void calibrationConfirmedShowsWholeMainScreen() throws Exception {
        Device.grantPermissions();
        Device.whistle();
        MainActivity main = main();
        pressStart(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layoutPager) instanceof WhistleToStartFragment);
        // await polls for up to 15 s of listening; the buttonNo view marks the confirm dialog,
        // which the measurement raises once it hears the whistle.
        Dialog confirm = await(R.id.buttonNo);
        ServiceController<WhistleMonitoringService> service = confirm(confirm);

        assertFalse(confirm.isShowing());
        assertEquals(1f, Utility.getMaxAmplitude(), 0); // the first whistle frame opened the dialog
        assertEquals(Device.RINGTONE, Utility.getTheSongSelected());
        // After Yes, the seven-entry list reads all zeros, the chosen song is Device.RINGTONE and
        // the service counts as started.
        assertEquals("[0, 0, 0, 0, 0, 0, 0]", Utility.getAutoEnableDisableButton());
        assertTrue(Utility.isServiceStarted());
        // The latest dialog is now a different one, holding tryAppMessage, shown over the main
        // screen after the confirm dialog closed.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tryAppMessage));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(((Switch) main.findViewById(R.id.switchOnOff)).isChecked());
        for (int id : new int[]{R.id.layoutSlider, R.id.textviewLayout, R.id.appbar, R.id.adview}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // The pager container is gone and the drawer is unlocked: the opposite of the first-start
        // state checked in the tutorial test.
        assertEquals(View.GONE, main.findViewById(R.id.layoutPager).getVisibility());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        // Opened without animation, so a single idle lays out the rows.
        drawer.openDrawer(GravityCompat.START, false);
        Device.idle();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, rows.getVisibility());
        String[] titles = main.getResources().getStringArray(R.array.drawer_list_string);
        // The list holds one more child than there are titles: child 0 carries no title, so title
        // i is read from child i + 1; three titles, for example, give four children.
        assertEquals(titles.length + 1, rows.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i + 1).findViewById(R.id.rowText)).getText().toString());
        }
        service.destroy();
    }

    @Test
    public void calibrationOnAPhoneWithoutDefaultRingtone() throws Exception {
        // A null RINGTONE setting models a phone with no default ringtone; calibration must still
        // finish, leaving the selected song null and the switch on.
        Settings.System.putString(Device.app().getContentResolver(), Settings.System.RINGTONE, null);
        Device.grantPermissions();
        Device.whistle();
        MainActivity main = main();
        pressStart(main);
        confirm(await(R.id.buttonNo)).destroy();
        assertNull(Utility.getTheSongSelected());
        assertTrue(((Switch) main.findViewById(R.id.switchOnOff)).isChecked());
    }

    /**
     * Taps Yes in the confirm dialog. The system's part: the service exists, each start reaches
     * onStartCommand, then the binding connects.
     */
    private static ServiceController<WhistleMonitoringService> confirm(Dialog confirm) {
        // The service is created before Yes is tapped, so the bindService made by the tap finds
        // the binder registered for this component.
        ServiceController<WhistleMonitoringService> service = Robolectric.buildService(WhistleMonitoringService.class).create();
        shadowOf(Device.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Device.app(), WhistleMonitoringService.class), service.get().onBind(null));
        // Clearing earlier start requests leaves only those caused by the tap to be replayed
        // below.
        shadowOf(Device.app()).clearStartedServices();
        confirm.findViewById(R.id.buttonYes).performClick();
        // Drains every start request in order; each must target WhistleMonitoringService and is
        // delivered with flags 0 and start id 1.
        for (Intent start; (start = shadowOf(Device.app()).getNextStartedService()) != null; ) {
            assertEquals(WhistleMonitoringService.class.getName(), start.getComponent().getClassName());
            service.withIntent(start).startCommand(0, 1);
        }
        // Idling after the starts lets the binding connection and any posted work run, keeping the
        // order of creation, then start, then bind.
        Device.idle();
        return service;
    }

    @Test
    public void permissionDeniedWithoutRationaleOffersAppSettings() {
        MainActivity main = main();
        pressStart(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Every requested permission is answered as denied, however many were asked for.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Round one denies with a rationale allowed and must show no snackbar; round two denies
        // with no rationale, and only then does the snackbar offering app settings appear.
        for (boolean rationale : new boolean[]{true, false}) {
            assertNull(main.findViewById(android.support.design.R.id.snackbar_text));
            for (String permission : asked.requestedPermissions) {
                shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
            }
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
            pressStart(main);
        }
        assertEquals(main.getString(R.string.enable_permission),
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // No calibration fragment is attached, so the denial kept calibration from starting.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.layoutPager));
        // The snackbar's action opens the app's details screen, addressed by a package: URI built
        // from the package name.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void noInConfirmDialogMeasuresAgain() throws Exception {
        Device.grantPermissions();
        Device.whistle();
        pressStart(main());
        Dialog confirm = await(R.id.buttonNo);
        // While the confirm dialog shows, the meter is stopped; No must hide the dialog and start
        // measuring again, and the same dialog instance must come back when the whistle is heard
        // again.
        assertFalse(SoundMeter.isMeasuring());
        confirm.findViewById(R.id.buttonNo).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(SoundMeter.isMeasuring());
        assertSame(confirm, await(R.id.buttonNo));
    }

    @Test
    public void noWhistleShowsRetryDialog() throws Exception {
        Device.grantPermissions();
        Device.silence();
        MainActivity main = main();
        pressStart(main);
        TextView countDown = main.findViewById(R.id.layout_claptostart_countdown);
        // The countdown starts at 50, shown right after the waiting text.
        assertEquals(main.getString(R.string.waiting_claps) + "50", countDown.getText().toString());
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // Fifty seconds of silence: the meter's 40 ms ticks, run at once.
        Field shared = SoundMeter.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        Runnable tick = ((SoundMeter) shared.get(null)).runnable;
        int ticks = 0;
        // At 40 ms per tick, 50 s is 1250 ticks; the loop stops once the meter stops measuring or
        // at 2000 ticks, and a count above 1200 ticks (48 s) shows the meter did not give up
        // early.
        for (; ticks < 2000 && SoundMeter.isMeasuring(); ticks++) {
            tick.run();
        }
        assertTrue(ticks > 1200);
        // Once the silence has run out, a dialog with a retry button shows, measuring has stopped
        // and the countdown is hidden.
        assertNotNull(await(R.id.buttonRetry));
        assertFalse(SoundMeter.isMeasuring());
        assertEquals(View.INVISIBLE, countDown.getVisibility());
    }

    private static MainActivity main() {
        // setup runs create, start and resume; the idle that follows lets posted layout and pager
        // work settle before the test reads any views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        return main;
    }

    private static void pressStart(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewPagerHelp)).setCurrentItem(5);
        Device.idle();
        main.findViewById(R.id.startButton).performClick();
        Device.idle();
    }

    /** The shown dialog holding this view, once the measurement has brought it up (bounded wait). */
    private static Dialog await(int viewId) throws InterruptedException {
        // Up to 150 rounds of 100 ms, 15 s in all; the first showing dialog that contains viewId
        // is returned, so an older or closed dialog is skipped.
        for (int waited = 0; waited < 15000; waited += 100) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
            Device.listen(100);
        }
        // Reached only when no matching dialog has shown within 15 s.
        throw new AssertionError("no dialog");
    }
}

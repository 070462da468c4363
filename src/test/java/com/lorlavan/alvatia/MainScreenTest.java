/*
 * Robolectric tests that open MainActivity after a first run, drive its drawer rows, options menu
 * and dialogs as a user does, and check the banner, the stored remove-ads answer and the started
 * intents. The billing stub's answer (a response code and an optional pending intent) is chosen
 * per test and reset before and after each one, so a paid answer cannot leak into the next test.
 * Device.reset clears the app's static state before each open.
 */
package com.lorlavan.alvatia;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.lorlavan.alvatia.fragments.navigation.HelpFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases, the menu, the ads and the detection check on the main screen after a first run. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so a test can pause, resume or destroy the activity and open a fresh one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Device.reset();
        Device.grantPermissions();
        // Code 3 with no intent is neither 0 nor 7, which GoogleInAppModel.buyItem reports as a
        // failed purchase, so by default every purchase answers unpaid.
        IInAppBillingService.Stub.setAnswerForTest(3, null);
        Utility.setHelpStatus(false);
        open();
    }

    @After
    public void unpaid() {
        IInAppBillingService.Stub.setAnswerForTest(3, null);
    }

    private void open() {
        // setup() runs the activity to resumed and visible; idle then runs anything it posted to
        // the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Device.idle();
    }

    /** Taps the drawer row with this title as a finger does: down and up on it. */
    private void tapRow(String title) {
        // Only laid-out children are searched, so the row must be on screen in the drawer list.
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.rowText);
            if (text != null && title.equals(text.getText().toString())) {
                // The centre of the row, in the list's own coordinates, because the events go to
                // the list.
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // Up follows down after 50 ms, well short of a long press, so it counts as a tap.
                rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                Device.idle();
                return;
            }
        }
        // Fails loudly rather than passing a test whose tap never happened.
        throw new AssertionError("no drawer row " + title);
    }

    private RelativeLayout adArea() {
        return (RelativeLayout) activity.findViewById(R.id.adview);
    }

    private boolean bannerShows() {
        // Shown only when the area is visible and holds exactly one TextView reading "Ad", the
        // placeholder banner.
        return adArea().getVisibility() == View.VISIBLE && adArea().getChildCount() == 1
                && "Ad".equals(((TextView) adArea().getChildAt(0)).getText().toString());
    }

    /** The stored answer: null when none came, else whether remove-ads is bought. */
    private Boolean storedAsBought() {
        String key = activity.getString(R.string.remove_ads_key);
        SharedPreferences store = activity.getSharedPreferences((String) null, 0);
        // Three states: null when the key is missing, else the stored boolean.
        return store.contains(key) ? store.getBoolean(key, false) : null;
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks only at the latest dialog and only while it shows.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private void resumeAgain() {
        // A pause and resume runs the activity's resume-time checks again.
        controller.pause().resume();
        Device.idle();
    }

    /** Shows the try dialog as calibration's end does and answers Yes. */
    private void tryAppYes() {
        activity.tryUsingApp();
        // Yes on the try dialog, then a resume, must bring up the contact-us dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        resumeAgain();
        assertTrue(dialogShows(activity.getString(R.string.contact_us_message)));
    }

    /** Remove Ads and Restore Purchases answer unpaid: the ads stay, nothing is stored. */
    @Test
    public void removeAdsAndRestoreAnswerUnpaid() {
        tapRow("Remove Ads");
        tapRow("Restore Purchases");
        assertTrue(bannerShows());
        // Unpaid still writes an answer: the key exists and holds false.
        assertEquals(Boolean.FALSE, storedAsBought());
    }

    /** A paid purchase hides the banner, also after a restart; a cancelled purchase screen does not. */
    @Test
    public void paidAnswerHidesBannerForGood() {
        PendingIntent purchaseScreen = PendingIntent.getActivity(activity, 0,
                new Intent("purchase screen"), PendingIntent.FLAG_IMMUTABLE);
        // Code 0 with a purchase screen makes buyItem launch that screen for a result.
        IInAppBillingService.Stub.setAnswerForTest(0, purchaseScreen);
        tapRow("Remove Ads");
        // The request code the model used, BUY_REQUEST_CODE, read from the recorded launch.
        int request = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // A cancel with null data reports failure, so the banner stays.
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(bannerShows());

        tapRow("Remove Ads");
        // RESULT_OK with RESPONSE_CODE 0 is the only answer the model reports as a success.
        shadowOf(activity).callOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertEquals(View.GONE, adArea().getVisibility());
        assertEquals(Boolean.TRUE, storedAsBought());

        // Device.reset sets Utility.isAdRemovedPurchased to false, so the banner staying gone
        // after reopening must come from stored state.
        controller.pause().stop().destroy();
        Device.reset();
        open();
        assertEquals(View.GONE, adArea().getVisibility());
    }

    /** An owned item: Remove Ads says it is already bought, Restore says it is restored. */
    @Test
    public void ownedItemShowsItsDialog() {
        // Code 7 makes buyItem report the item as already owned.
        IInAppBillingService.Stub.setAnswerForTest(7, null);
        tapRow("Remove Ads");
        assertTrue(dialogShows(activity.getString(R.string.already_purchased)));
        // An owned item also hides the banner.
        assertEquals(View.GONE, adArea().getVisibility());
        tapRow("Restore Purchases");
        assertTrue(dialogShows(activity.getString(R.string.restored)));
        // Restoring an owned item stores it as bought.
        assertEquals(Boolean.TRUE, storedAsBought());
    }

    /** Share, Help and More apps in the options menu. */
    @Test
    public void optionsMenu() {
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser wrapping the share text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));

        // Help replaces the content area with HelpFragment and retitles the toolbar.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Device.idle();
        assertEquals("Help", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rlContent) instanceof HelpFragment);

        shadowOf(activity).clickMenuItem(R.id.more_Apps);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // More apps opens a store search for the package prefix.
        assertEquals("market://search?q=com.lorlavan", store.getDataString());
    }

    /** The banner placeholder shows; Detected shows the interstitial and ends the check. */
    @Test
    public void adsShowAndDetectedShowsInterstitial() {
        assertTrue(bannerShows());
        tryAppYes();
        // Detected on the contact-us dialog shows the interstitial, a dialog holding "Ad".
        ShadowDialog.getLatestDialog().findViewById(R.id.detected).performClick();
        assertTrue(dialogShows("Ad"));
        // Clearing the recorded dialogs makes the next check see only dialogs made after the
        // resume.
        ShadowDialog.reset();
        resumeAgain();
        // After Detected, a resume asks nothing more.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** Yes makes the next resume ask; Contact us opens an e-mail and stops the asking. */
    @Test
    public void tryAppThenContactUs() {
        tryAppYes();
        ShadowDialog.getLatestDialog().findViewById(R.id.contactUs).performClick();
        // Contact us starts a mail intent to the contact address.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.contact_email), mail.getDataString());
        ShadowDialog.reset();
        resumeAgain();
        // After Contact us, a resume asks nothing more either.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}

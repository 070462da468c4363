/*
 * Buys in-app items through the Play Store billing service. onCreate binds to the service and the
 * connection stores its interface; buyItem asks it for a buy intent and either launches the
 * purchase screen or answers at once. The activity must pass its results to onActivityResult,
 * which reports success or failure for BUY_REQUEST_CODE, and onDestroy unbinds. The needed order
 * is setCallbacks, onCreate, then buyItem after the service has connected; any earlier buyItem
 * fails at once.
 */
package com.lorlavan.alvatia.in_app_model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.logger.log.AppLogger;

/**
 * Buys through Google Play's billing service (API version 3).
 */
public class GoogleInAppModel implements IInAppModel {

    private static final String TAG = GoogleInAppModel.class.getSimpleName();
    /** Request code of the purchase screen. */
    public static final int BUY_REQUEST_CODE = 10001;
    /**
     * Billing response codes: 0 is success and 7 is an item the user already owns.
     */
    private static final int RESULT_OK_CODE = 0;
    private static final int ITEM_ALREADY_OWNED = 7;

    private final Activity activity;
    private InAppCallbacks callbacks;
    /**
     * Null until the connection comes up and again after it drops; buyItem checks it.
     */
    private IInAppBillingService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            AppLogger.d(TAG, "billing service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public GoogleInAppModel(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setCallbacks(InAppCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Implicit service intents need an explicit package on newer Android, and this also limits
        // the bind to the Play Store app.
        intent.setPackage("com.android.vending");
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Paid items go on through the purchase screen; owned or failed ones are answered at once.
     */
    @Override
    public void buyItem(String sku) {
        if (service == null) {
            callbacks.inAppFailedToPurchase(this);
            return;
        }
        try {
            // The sku is also sent as the developer payload; any RESPONSE_CODE other than 0 or 7
            // falls through to failure.
            Bundle answer = service.getBuyIntent(3, activity.getPackageName(), sku, "inapp", sku);
            int response = answer.getInt("RESPONSE_CODE");
            AppLogger.d(TAG, "buy intent response " + response);
            if (response == RESULT_OK_CODE) {
                PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
                // The purchase screen's answer comes back to the activity's onActivityResult under
                // BUY_REQUEST_CODE.
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
            } else if (response == ITEM_ALREADY_OWNED) {
                callbacks.inAppIsAlredyOwned(this);
            } else {
                callbacks.inAppFailedToPurchase(this);
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            callbacks.inAppFailedToPurchase(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the activity may pass every result here.
        if (requestCode != BUY_REQUEST_CODE) {
            return;
        }
        // Both conditions must hold; a missing extra reads as -1 and fails. A cancelled result
        // short-circuits before data is read, so null data is fine then.
        if (resultCode == Activity.RESULT_OK && data.getIntExtra("RESPONSE_CODE", -1) == RESULT_OK_CODE) {
            callbacks.inAppSuccessfullyPurchased(this);
        } else {
            callbacks.inAppFailedToPurchase(this);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the bind in onCreate.
        activity.unbindService(connection);
    }
}

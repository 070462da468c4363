/*
 * Stand-in for Google Play's billing service AIDL: nothing here serves Play billing, so every
 * purchase answers unpaid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    abstract class Stub {

        /** 3 is BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE. */
        private static int responseCode = 3;
        private static PendingIntent buyIntent;

        /**
         * For tests only: the next purchases answer responseCode (0 with buyIntent as BUY_INTENT,
         * 7 already owned); setAnswerForTest(3, null) goes back to unpaid.
         */
        public static void setAnswerForTest(int code, PendingIntent intent) {
            responseCode = code;
            buyIntent = intent;
        }

        /**
         * The binder, null under Robolectric, is not used: the answers come from here.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new IInAppBillingService() {
                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                           String developerPayload) {
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", responseCode);
                    answer.putParcelable("BUY_INTENT", buyIntent);
                    return answer;
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            };
        }
    }
}

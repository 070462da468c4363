/*
 * The three outcomes a store model reports, each naming the model that reports it.
 */
package com.lorlavan.alvatia.in_app_model;

/**
 * Results of a purchase.
 */
public interface InAppCallbacks {
    void inAppSuccessfullyPurchased(IInAppModel inAppModel);

    void inAppFailedToPurchase(IInAppModel inAppModel);

    void inAppIsAlredyOwned(IInAppModel inAppModel);
}

/*
 * Store model whose lifecycle and result hooks do nothing and whose buyItem reports a failed
 * purchase straight away through the callbacks.
 */
package com.lorlavan.alvatia.in_app_model;

import android.app.Activity;
import android.content.Intent;

/**
 * There is no Amazon store here, so every purchase fails.
 */
public class AmazonInAppModel implements IInAppModel {

    private InAppCallbacks callbacks;

    public AmazonInAppModel(Activity activity) {
    }

    @Override
    public void setCallbacks(InAppCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void buyItem(String sku) {
        // setCallbacks must have been called first, or this throws a NullPointerException.
        callbacks.inAppFailedToPurchase(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}

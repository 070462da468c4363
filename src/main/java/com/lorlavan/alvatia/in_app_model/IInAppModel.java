package com.lorlavan.alvatia.in_app_model;

import android.content.Intent;

/**
 * A store that sells in-app items and reports results through InAppCallbacks.
 */
public interface IInAppModel {
    void setCallbacks(InAppCallbacks callbacks);

    void onCreate();

    void buyItem(String sku);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}

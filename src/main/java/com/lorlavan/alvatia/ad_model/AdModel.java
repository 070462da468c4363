/*
 * Wraps the ad objects for one activity, which calls its lifecycle methods in step. onCreate makes
 * the interstitial, and showAdMobInterstitial shows it unless Utility.isAdRemovedPurchased is set.
 * setBannerLayout adds a banner view to a given layout under the same check, and onDestroy
 * destroys the banner if one was made. showMoreApps opens the store URI from the string resources.
 */
package com.lorlavan.alvatia.ad_model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorlavan.alvatia.R;
import com.lorlavan.alvatia.Utility;

/**
 * Banner, interstitial and the maker's store page; no ads once remove-ads is bought.
 */
public class AdModel {

    private final Activity activity;
    private AdView adView;
    private InterstitialAd interstitialAd;

    public AdModel(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        // showAdMobInterstitial uses this object, so onCreate must run before it.
        interstitialAd = new InterstitialAd(activity);
    }

    // The placeholder banner has nothing to start, resume, pause or stop.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // adView stays null when the banner was skipped after a purchase, hence the check.
        if (adView != null) {
            adView.destroy();
        }
    }

    public void setBannerLayout(RelativeLayout layout) {
        // The static flag is read at the time of the call, so a purchase made later does not
        // remove a banner already added.
        if (!Utility.isAdRemovedPurchased) {
            adView = new AdView(activity);
            layout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void showAdMobInterstitial() {
        if (!Utility.isAdRemovedPurchased) {
            interstitialAd.show();
        }
    }

    public void showMoreApps() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_uri))));
    }
}

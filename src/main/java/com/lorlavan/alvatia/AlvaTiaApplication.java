/*
 * Application entry that installs multidex support when the base context is attached. In onCreate
 * it applies the saved locale, sets up Crashlytics through Fabric, and stores itself in a static
 * field so other code can reach the localization model through ILocaleApplication.
 */
package com.lorlavan.alvatia;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.lorlavan.alvatia.Localization.ILocaleApplication;
import com.lorlavan.alvatia.Localization.LocalizationModel;

import io.fabric.sdk.android.Fabric;

public class AlvaTiaApplication extends MultiDexApplication implements ILocaleApplication {

    private LocalizationModel localizationModel;
    private static AlvaTiaApplication sharedInstance;
    private Crashlytics crashlytics;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
         // The locale is applied first, ahead of the Crashlytics setup and super.onCreate.
         setupLocalization();
        //Set up Crashlytics

            crashlytics=new Crashlytics();

        sharedInstance = this;
        Fabric.with(this, crashlytics,new Crashlytics());

        super.onCreate();
    }

    private void setupLocalization() {
        localizationModel = new LocalizationModel(getApplicationContext());
        localizationModel.setAppLocaleToSelected();
    }

    public Crashlytics getCrashLytics() {
        return crashlytics;
    }

    /**
     * Returns null until onCreate has assigned sharedInstance.
     */
    public static ILocaleApplication getSharedApplication() {
        return sharedInstance;
    }

    @Override
    public LocalizationModel getLocalizationModel() {
        return localizationModel;
    }

}

/*
 * Shows an AlertDialog listing R.array.language_names. A tap takes the code at the same index in
 * R.array.language_codes and saves it through the application's LocalizationModel. It then applies
 * the code and recreates the activity, so the views inflate again with the new resources.
 */
package com.lorlavan.alvatia.Localization.language_selection_dialog_controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lorlavan.alvatia.Localization.ILocaleApplication;
import com.lorlavan.alvatia.Localization.LocalizationModel;
import com.lorlavan.alvatia.R;

/**
 * Lists the app languages; a pick is kept, applied at once and the activity is rebuilt in it.
 */
public class LanguageDialogController {

    private final Activity activity;
    private final ILocaleApplication localeApplication;

    public LanguageDialogController(Activity activity, ILocaleApplication localeApplication) {
        this.activity = activity;
        this.localeApplication = localeApplication;
    }

    public void showDialog() {
        // The two arrays are matched by index, so language_codes needs an entry for each name;
        // tapping item 2 saves codes[2].
        final String[] codes = activity.getResources().getStringArray(R.array.language_codes);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_language)
                .setItems(R.array.language_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocalizationModel model = localeApplication.getLocalizationModel();
                        model.setSelectedLanguageCode(codes[which]);
                        model.setAppLocaleToSelected();
                        // Recreating reloads every string on this screen; without it the screen
                        // would keep its old language.
                        activity.recreate();
                    }
                })
                .show();
    }
}

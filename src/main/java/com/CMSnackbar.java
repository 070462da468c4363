package com;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * A thin wrapper of the design library's Snackbar. Durations are Snackbar's: -2 indefinite,
 * -1 short, 0 long.
 */
public class CMSnackbar {

    private final Snackbar snackbar;

    private CMSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static CMSnackbar make(View view, String text, int duration) {
        return new CMSnackbar(Snackbar.make(view, text, duration));
    }

    public CMSnackbar setAction(String text, View.OnClickListener listener) {
        snackbar.setAction(text, listener);
        return this;
    }

    public void show() {
        snackbar.show();
    }
}

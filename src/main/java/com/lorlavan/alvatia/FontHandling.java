package com.lorlavan.alvatia;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the Open Sans typefaces once from assets/fonts/open_sans/; init must run before the getters.
 */
public class FontHandling {

    private static Typeface openSansRegular;
    private static Typeface openSansLight;

    public static void init(Context context) {
        openSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans/OpenSans-Regular.ttf");
        openSansLight = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
    }

    public static Typeface getOpenSansRegular() {
        return openSansRegular;
    }

    public static Typeface getOpenSansLight() {
        return openSansLight;
    }
}

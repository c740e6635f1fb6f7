package com.selrorex.app;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Display names of codes, in the locale that the resources are configured with.
 */
public final class Texts {

    private Texts() {
    }

    public static String getLanguageName(Resources resources, String code) {
        return new Locale(code).getDisplayLanguage(resources.getConfiguration().locale);
    }

    public static String getLocationName(Resources resources, String code) {
        return new Locale("", code).getDisplayCountry(resources.getConfiguration().locale);
    }
}

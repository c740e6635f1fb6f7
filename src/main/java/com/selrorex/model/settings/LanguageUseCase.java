/*
 * Keeps the chosen language code and applies it to the default Locale and the app resources. The
 * constructor reapplies a stored code, and it runs in the Application's onCreate, so resources are
 * already in that language before any activity starts.
 */
package com.selrorex.model.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.selrorex.app.R;

import java.util.Locale;

public final class LanguageUseCase extends SettingUseCase<LanguageUseCase.Subscriber> {

    private static final String KEY = "language";

    public interface Subscriber {
        void onLanguage(@Nullable String[] languages, @Nullable String language, boolean byUser);
    }

    public LanguageUseCase(Context context) {
        super(context);
        String language = preferences.getString(KEY, null);
        if (language != null) {
            apply(language);
        }
    }

    /**
     * Stores the language and applies it to the app.
     */
    public void setLanguage(String language, boolean byUser) {
        // Applied before saving, so subscribers told in save already see resources in the new
        // locale: code de then displays as Deutsch, not German.
        apply(language);
        save(preferences.edit().putString(KEY, language), byUser);
    }

    @Override
    protected void notify(Subscriber subscriber, boolean byUser) {
        // The current language is null until one is chosen.
        subscriber.onLanguage(context.getResources().getStringArray(R.array.languages),
                preferences.getString(KEY, null), byUser);
    }

    private void apply(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

package com.evvotra.mistrichacha_customer.service_app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's resources to a language code such as "en", "hi" or "mr". The code itself is
 * kept in PrefManager by the caller.
 */
public class LocaleHelper {

    /**
     * Sets the locale on the given context's resources and on the application's, so a screen
     * started afterwards uses it too. Returns the same context.
     */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
        return context;
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

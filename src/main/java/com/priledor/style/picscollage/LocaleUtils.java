package com.priledor.style.picscollage;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The language the app's resources are shown in (the first locale of the application's
 * configuration, or the default locale when it has none).
 */
public final class LocaleUtils {

    public static String getLanguage() {
        Configuration configuration = AppContext.getContext().getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
        return (locale != null ? locale : Locale.getDefault()).getLanguage();
    }
}

package com.privilin.hmcp.language;

import android.text.TextUtils;

import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.utils.LogUtils;

/**
 * Keeps the language config the app passes in ("language_config" or Control.languageConfig) as
 * the current Language that every request body carries.
 */
public abstract class AbsLanguageManager {

    private static final String TAG = "AbsLanguageManager";

    /**
     * An empty config keeps the current language.
     *
     * @param languageConfig language config from the app, e.g. "en"
     * @param source         where the config came from, for the log
     * @param manager        the manager making the change
     */
    public void updateLanguage(String languageConfig, String source, AbsLanguageManager manager) {
        if (TextUtils.isEmpty(languageConfig)) {
            LogUtils.d(TAG, source + ": language config is empty, keep " + Language.getCurrentLanguage());
            return;
        }
        Language.setCurrentLanguage(new Language(languageConfig));
        LogUtils.d(TAG, source + ": language updated to " + languageConfig + " by " + manager);
    }
}

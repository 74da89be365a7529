package com.privilin.hmcp.business;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;

import java.util.Locale;

/**
 * Gives the SDK's strings (R.string) from the application context set by init.
 */
public class ResourceManager {
    private static final String TAG = "ResourceManager";
    private static final ResourceManager sInstance = new ResourceManager();
    private volatile Context mContext;

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return sInstance;
    }

    /**
     * @param language a language tag such as "en" for the strings; empty follows the app's locale.
     */
    public void init(Context context, String language) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!TextUtils.isEmpty(language)) {
            Configuration config = new Configuration(appContext.getResources().getConfiguration());
            config.setLocale(Locale.forLanguageTag(language));
            appContext = appContext.createConfigurationContext(config);
        }
        mContext = appContext;
    }

    /**
     * Returns "" before init.
     */
    public static String getString(int resId) {
        Context context = sInstance.mContext;
        if (context == null) {
            LogUtils.e(TAG, "getString before init, resId=" + resId);
            return "";
        }
        return context.getString(resId);
    }
}

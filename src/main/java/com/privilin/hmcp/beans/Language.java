package com.privilin.hmcp.beans;

/**
 * The language the SDK asks the server for. Every request body carries the current config
 * (PostJson.language); the language manager replaces it when the app sets "language_config".
 */
public class Language {

    private static volatile Language sCurrentLanguage = new Language(null);

    /**
     * Language config as the app gave it, e.g. "en" or "zh-CN"; null until one is set.
     */
    private final String config;

    public Language(String config) {
        this.config = config;
    }

    public static Language getCurrentLanguage() {
        return sCurrentLanguage;
    }

    /**
     * A null language resets to the unset one.
     */
    public static void setCurrentLanguage(Language language) {
        sCurrentLanguage = language != null ? language : new Language(null);
    }

    public String getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return "Language{config='" + config + "'}";
    }
}

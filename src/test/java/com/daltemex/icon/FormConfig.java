package com.daltemex.icon;

import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

/**
 * The device form of the run, for every Robolectric test (a plugin named in
 * META-INF/services): -Dform=tablet gives the sw600dp configuration before the application
 * starts, so R.bool.isTablet picks the tablet screens; otherwise a phone. A test's own @Config
 * still wins.
 */
public class FormConfig implements GlobalConfigProvider {
    public static final String TABLET = "sw600dp-w960dp-h600dp-land";

    @Override
    public Config get() {
        Config.Builder config = new Config.Builder();
        if ("tablet".equals(System.getProperty("form"))) {
            config.setQualifiers(TABLET);
        }
        return config.build();
    }
}

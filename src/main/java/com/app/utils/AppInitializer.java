/*
 * Creates one shared instance on first use, but every getInstance call replaces the stored
 * context, so init always passes the most recently supplied context to SdkConfig.initDeepLinkApp.
 */
package com.app.utils;

import android.content.Context;

import com.lantenor.ifrfu.SdkConfig;

public class AppInitializer {
    private static AppInitializer instance;
    private static Context context;

    private AppInitializer() {}

    public static AppInitializer getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppInitializer();
        }
        context = ctx;
        return instance;
    }

    public void init() {
        SdkConfig.initDeepLinkApp(context);
    }
}

/*
 * Stores the Application in SdkConfig.application before any activity is created.
 */
package com.lantenor.ifrfu;

import android.app.Application;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkConfig.application = this;
    }
}

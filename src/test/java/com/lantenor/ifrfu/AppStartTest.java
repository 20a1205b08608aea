/*
 * Launches AppActivity as Android would and checks the static references it leaves in SdkConfig.
 */
package com.lantenor.ifrfu;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAsAndroidStartsIt() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Robolectric creates GameApplication first, whose onCreate fills SdkConfig.application
        // before the activity's onCreate fills appContext.
        assertSame(RuntimeEnvironment.getApplication(), SdkConfig.application);
        assertSame(GameApplication.class, SdkConfig.application.getClass());
        assertSame(activity, SdkConfig.appContext);
    }
}

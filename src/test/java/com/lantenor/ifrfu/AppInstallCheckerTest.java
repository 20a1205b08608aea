/*
 * Checks AppInstallChecker.isInstallApp against Robolectric's package manager: the app's own
 * package counts as installed, and an unknown name does not.
 */
package com.lantenor.ifrfu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstallCheckerTest {
    @Test
    public void isInstallAppAsksThePackageManager() {
        Context context = RuntimeEnvironment.getApplication();
        // The test app's own package is always registered under Robolectric, so it serves as a
        // known installed name.
        assertTrue(AppInstallChecker.isInstallApp(context, context.getPackageName()));
        assertFalse(AppInstallChecker.isInstallApp(context, "com.example.missing"));
    }
}

/*
 * Reports whether a package with the given name is installed, by asking the PackageManager for its
 * package info.
 */
package com.lantenor.ifrfu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInstallChecker {

    public static boolean isInstallApp(Context context, String packageStr) {

        PackageManager pm = context.getPackageManager();
        boolean isInstalled=false;
        try {
            // An unknown name throws NameNotFoundException, which is caught below, so the method
            // returns false instead of failing.
            PackageInfo packageInfo = pm.getPackageInfo(packageStr,PackageManager.GET_GIDS);
            if(packageInfo != null){
                isInstalled=true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isInstalled;
    }
}

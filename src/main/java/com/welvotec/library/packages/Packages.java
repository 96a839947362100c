/*
 * Reads this app's own package record from the PackageManager and reports whether the app was
 * built debuggable.
 */
package com.welvotec.library.packages;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Packages {
    public static PackageInfo getPackage(Context appContext) throws PackageManager.NameNotFoundException {
        PackageManager pm = appContext.getPackageManager();
        return pm.getPackageInfo(appContext.getPackageName(), 0);
    }

    public static boolean isDevelopmentBuild(Context appContext) throws PackageManager.NameNotFoundException {
        PackageInfo thisPackage = getPackage(appContext);
        int debugBits = ApplicationInfo.FLAG_DEBUGGABLE;
        int flags = thisPackage.applicationInfo.flags;
        // FLAG_DEBUGGABLE is a single bit in the flags mask, so any non-zero result of the AND
        // means the app is debuggable.
        boolean isDebuggable = (flags & debugBits) != 0;
        return isDebuggable;
    }
}

/*
 * Builds paths under the folder that ImageCropper.getCachePath reports, and reads file sizes.
 */
package com.app.utils;

import android.content.Context;

import com.lantenor.ifrfu.ImageCropper;

import java.io.File;

public class FileUtils {
    /** The path of name in the app's disk cache folder. */
    public static String getDiskCacheDirOutPath(Context context, String name) {
        return ImageCropper.getCachePath(context) + File.separator + name;
    }

    /** The file's length, 0 when there is no such file. */
    public static long getFileSize(String path) {
        // An empty file also gives 0, so callers can't tell it apart from a missing one.
        return new File(path).length();
    }
}

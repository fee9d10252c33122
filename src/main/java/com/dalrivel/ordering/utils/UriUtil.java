/*
 * Makes a cache file for a photo and a content URI through which another app can write it.
 */
package com.dalrivel.ordering.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalrivel.ordering.App;

import java.io.File;
import java.io.IOException;

public class UriUtil {
    /**
     * An empty file in the app's cache for the camera to write a photo into.
     */
    public static File createTmpFileForPic() throws IOException {
        File dir = new File(App.context().getCacheDir(), "pictures");
        // Creates the folder only when missing; if that fails it throws IOException instead of
        // returning a file in a missing folder.
        if (!dir.exists() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
        return File.createTempFile("pic_", ".jpg", dir);
    }

    /**
     * A content URI that the camera app may write to, through the app's FileProvider.
     */
    public static Uri fromFile(Context context, File file) {
        // The authority must match the app's declared FileProvider, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}

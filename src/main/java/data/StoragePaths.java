/*
 * Returns the media and preview base URLs from string resources; callers append a key and a file
 * extension.
 */
package data;

import android.content.Context;

import plmaster.wallpaper.horse.R;

public class StoragePaths {

    public static String getMediaBaseUrl(Context context) {
        return context.getString(R.string.media_base_url);
    }

    public static String getPreviewBaseUrl(Context context) {
        return context.getString(R.string.preview_base_url);
    }
}

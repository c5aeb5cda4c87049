/*
 * Stores one URI in the "wallpaper" preferences; reads fall back to a fixed android.resource URI
 * when none is stored.
 */
package app.wallpaper;

import android.content.Context;

// The video LWPService plays: the built-in one until another is set.
public class WallpaperPrefs {

    public static void setWallpaperUri(Context context, String uri) {
        // apply saves in the background, but an immediate getWallpaperUri already sees the new
        // value.
        context.getSharedPreferences("wallpaper", 0).edit().putString("uri", uri).apply();
    }

    public static String getWallpaperUri(Context context) {
        return context.getSharedPreferences("wallpaper", 0).getString("uri", "android.resource://plmaster.wallpaper.horse/2131820544");
    }
}

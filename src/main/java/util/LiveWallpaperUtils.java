/*
 * Static helpers around the live wallpaper: a connectivity check and a toast for the online
 * gallery, a test of whether this app's LWPService is the current live wallpaper, and a launcher
 * for the system picker preset to a given component.
 */
package util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.plmaster.wallpaper.engine.LWPService;

public class LiveWallpaperUtils {

    public static boolean canOpenGallery(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network this is null, so the result is false.
        return network != null && network.isConnected();
    }

    public static void showGalleryUnavailable(Context context) {
        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
    }

    public static boolean isLiveWallpaperActive(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // getWallpaperInfo is null while a static image is the wallpaper, which also gives false.
        return info != null && info.getComponent().equals(new ComponentName(context, LWPService.class));
    }

    public static void openLiveWallpaperPicker(Context context, ComponentName componentName) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        context.startActivity(intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName));
    }
}

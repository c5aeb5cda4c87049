package android.app.wallpaper;

// Robolectric 4.18.1 needs this API 36 class for WallpaperManager.
public class WallpaperDescription {
}

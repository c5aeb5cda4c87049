/*
 * Maps each URL to a file in cacheDir/images named by the hex of url.hashCode(), so two URLs with
 * equal hash codes share one file. save writes a decoded bitmap as PNG, while prefetch copies the
 * raw response bytes on a new thread. isCached and getCachedPath look only at that file.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Downloaded images, one file per URL in the app's cache.
public class ImageCache {

    private static File file(Context context, String url) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public static boolean isCached(Context context, String url) {
        return file(context, url).exists();
    }

    public static String getCachedPath(Context context, String url) {
        return file(context, url).getPath();
    }

    public static void save(Context context, String url, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(file(context, url))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void prefetch(Context context, String url) {
        new Thread(() -> {
            // The file exists as soon as FileOutputStream opens it, before any byte arrives, so
            // isCached can be true while a download is still running or after one that failed.
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file(context, url))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }
}

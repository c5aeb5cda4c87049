/*
 * Keeps saved keys in the "saved" preferences as one newline-joined string; addKey reads the list,
 * appends and rewrites the whole string.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The saved wallpaper keys, in the order saved, one per line.
public class SavedWallpaperStore {

    public static List<String> getSavedKeys(Context context) {
        String saved = context.getSharedPreferences("saved", 0).getString("keys", "");
        // A stored "a\nb" gives [a, b]. The emptiness check keeps a never-saved store from
        // yielding one blank key, and the ArrayList copy lets addKey append.
        return new ArrayList<>(saved.isEmpty() ? Arrays.asList() : Arrays.asList(saved.split("\n")));
    }

    public static void addKey(Context context, String key) {
        List<String> keys = getSavedKeys(context);
        keys.add(key);
        context.getSharedPreferences("saved", 0).edit().putString("keys", TextUtils.join("\n", keys)).apply();
    }
}

/*
 * Passes the result code unchanged to the given activity's setResult.
 */
package app.wallpaper;

import android.app.Activity;

public class ActivityResultHelper {

    public static void handleResult(Activity activity, int resultCode) {
        activity.setResult(resultCode);
    }
}

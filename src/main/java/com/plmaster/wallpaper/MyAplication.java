/*
 * Application subclass whose only member is the static adsTestMode flag.
 */
package com.plmaster.wallpaper;

import android.app.Application;

public class MyAplication extends Application {

    public static boolean adsTestMode;
}

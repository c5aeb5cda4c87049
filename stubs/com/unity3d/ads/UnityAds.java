// Stand-in for the Unity Ads SDK, which no registry serves: what OpenAdLauncher calls, with the
// callbacks posted to the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED }

    private static boolean initialized;
    private static String loaded;

    /**
     * Ignores context and testMode and contacts no server, unlike the real SDK; any non-empty game
     * id succeeds.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        post(() -> {
            if (gameId.isEmpty()) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "no game id");
                return;
            }
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized");
                return;
            }
            loaded = placementId;
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    /**
     * Displays no ad, unlike the real SDK: start and completion are reported back to back.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        boolean ready = placementId.equals(loaded);
        loaded = null;
        post(() -> {
            if (!ready) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not loaded");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}

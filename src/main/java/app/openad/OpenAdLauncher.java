/*
 * Shows a Unity Ads placement before sending the user on to the live wallpaper picker, or back out
 * of the app when returnToBackground is set. start() initializes the SDK, and its callback starts
 * loading the placement. showAndLaunch() saves the chosen screen, asks for the ad, and opens a
 * progress dialog with a three-second fallback timer. The flags adLoaded, adLoadFailed and
 * showRequested are shared between showAd and the SDK callbacks, so an ad that finishes loading
 * after it was requested is still shown. Ad completion, show failure and the timer each end in
 * launchLiveWallpaper, which cancels the timer and dialog; call start before showAndLaunch, and
 * release when the activity goes away.
 */
package app.openad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Handler;
import android.widget.Toast;

import com.plmaster.wallpaper.MyAplication;
import com.plmaster.wallpaper.engine.LWPService;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import util.LiveWallpaperUtils;

import app.wallpaper.ActivityResultHelper;
import app.wallpaper.WallpaperPrefs;

import plmaster.wallpaper.horse.R;

public class OpenAdLauncher {

    /**
     * Same placement id is passed to both load and show, so they must stay in step.
     */
    private final String adPlacement = "OpenLWP";
    private Activity activity;
    private ProgressDialog loadingDialog;
    private Handler handler;
    private boolean adLoadFailed;
    private boolean adLoaded;
    /**
     * Set by showAd so the load callback can show an ad that was requested before it had finished
     * loading.
     */
    private boolean showRequested;
    private String screen;
    /**
     * When true, launching moves the task back and finishes the activity instead of opening the
     * picker.
     */
    private boolean returnToBackground;

    public OpenAdLauncher(Activity activity) {
        this(activity, false);
    }

    public OpenAdLauncher(Activity activity, boolean returnToBackground) {
        this.activity = activity;
        this.returnToBackground = returnToBackground;
    }

    /**
     * Removes the pending fallback and dismisses the dialog so the delayed launch cannot run
     * against an activity that is going away.
     */
    public void release() {
        cancelPendingTasks();
    }

    public void hideLoading() {
        dismissLoading();
    }

    /**
     * Must run before showAndLaunch, which reads screen and relies on the load started here.
     */
    public void start(String screen) {
        this.screen = screen;
        initializeAds();
    }

    public void showAndLaunch() {
        // Saved before any ad path runs, so the choice is stored however the launch is reached.
        WallpaperPrefs.setWallpaperUri(activity, this.screen);
        showAd();

        // Repeated taps open no second dialog or timer, though showAd above has already run again.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = ProgressDialog.show(activity, "", "Loading... Please wait...", true, false);
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // the main thread.
        handler = new Handler();
        // Falls back to launching the wallpaper if no ad has finished within three seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) return;
                // Clearing the request stops an ad that finishes loading later from showing after
                // the fallback has fired.
                showRequested = false;
                if (!activity.getWindow().getDecorView().getRootView().isShown()) return;
                launchLiveWallpaper();
            }
        }, 3 * 1000);
    }

    /**
     * Nulls the handler after clearing its queue so the next showAndLaunch starts a fresh timer.
     */
    private void cancelPendingTasks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        dismissLoading();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets every flag so each start begins from nothing; if initialization fails, only the
     * fallback timer can launch.
     */
    private void initializeAds() {
        adLoadFailed = false;
        adLoaded = false;
        showRequested = false;
        IUnityAdsInitializationListener initializationListener = new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                loadAd();
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

            }
        };
        UnityAds.initialize(activity, activity.getResources().getString(R.string.unity_ads), MyAplication.adsTestMode, initializationListener);
    }

    private void loadAd() {
        IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // If a show was already requested, the ad is shown as soon as it arrives.
                adLoaded = true;
                if (showRequested) {
                    showAd();
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // Only recorded here; the next showAd call retries the load.
                adLoadFailed = true;
            }
        };
        UnityAds.load(adPlacement, loadListener);
    }

    private void showAd() {
        if (adLoadFailed) {
            adLoadFailed = false;
            loadAd();
        }
        showRequested = true;
        // Without a loaded ad the request stays remembered, and the load callback or the timer
        // finishes the flow.
        if (!adLoaded) return;
        if (activity == null || activity.isFinishing()) return;
        IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                launchLiveWallpaper();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // Runs for every completion state, so skipped and finished ads both continue to
                // the wallpaper.
                launchLiveWallpaper();
            }
        };
        UnityAds.show(activity, adPlacement, showListener);
    }

    private void launchLiveWallpaper() {
        // Stops the fallback first, so it cannot launch a second time after this call.
        cancelPendingTasks();

        ActivityResultHelper.handleResult(activity, 2520);
        if (returnToBackground) {
            if (activity != null && !activity.isFinishing()) {
                activity.moveTaskToBack(true);
                activity.finish();
            }
            return;
        }

        // If the live wallpaper is already active, only a toast is shown; otherwise the picker
        // opens for LWPService.
        if (LiveWallpaperUtils.isLiveWallpaperActive(activity)) {
            Toast.makeText(activity, "New Live Wallpaper!", Toast.LENGTH_LONG).show();
        } else {
            ComponentName componentName = new ComponentName(activity, LWPService.class);
            LiveWallpaperUtils.openLiveWallpaperPicker(activity, componentName);
        }
    }
}

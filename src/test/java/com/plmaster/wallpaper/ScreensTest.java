/*
 * Drives the app's screens under Robolectric against an HttpServer on localhost:8080 that answers
 * every path with the same png bytes, so image loads and prefetches succeed. Helpers jump to
 * pages, click views, report which activity and extras were started, and describe what a view
 * shows. The tests cover the main pager, gallery prefetching, saving, the Set flow with its ad
 * fallback, and the wallpaper engine picking up a new URI.
 */
package com.plmaster.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static plmaster.wallpaper.horse.R.id.*;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.plmaster.wallpaper.engine.LWPService;
import com.plmaster.wallpaper.gallery.ActivityGallery;
import com.plmaster.wallpaper.livewallpaper.ActivityWallpaper;
import com.plmaster.wallpaper.saved.ActivitySaved;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.openad.OpenAdLauncher;
import app.wallpaper.WallpaperPrefs;
import imaging.ImageCache;
import util.SavedWallpaperStore;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The assertions expect the app's media and preview base URLs to begin with these.
     */
    static final String MEDIA = "http://localhost:8080/media/", PREVIEWS = "http://localhost:8080/previews/";
    static HttpServer server;

    @BeforeClass
    public static void serve() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPojtIGAAKEARGT4+LrAAAAAElFTkSuQmCC");
        // The port is fixed: if 8080 is in use, create throws and every test in the class fails.
        server = HttpServer.create(new InetSocketAddress(8080), 0);
        // The root context matches every path, so any request gets status 200 and the same bytes.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds, and idles the main looper each
     * round so posted callbacks and image loads can finish. The final assert fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Jumps without animation and idles so the pager lays out. It then asks the inner
     * RecyclerView's layout manager for that position's view, which is null if the page is not
     * attached.
     */
    static View page(Activity main, int position) {
        ViewPager2 pager = main.findViewById(activity_main_pager);
        pager.setCurrentItem(position, false);
        idleMainLooper();
        return ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(position);
    }

    /**
     * Clicks the view, pops the next started intent, and returns its simple class name followed by
     * each named extra, space-separated, or "nothing". Ask for extras only when an intent is
     * expected, because intent is null otherwise.
     */
    static String opens(Activity activity, View view, String... extras) {
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The greedy .*\. strips everything up to the last dot, leaving for example
        // ActivityGallery.
        String opened = intent == null ? "nothing" : intent.getComponent().getClassName().replaceAll(".*\\.", "");
        for (String extra : extras) opened += " " + intent.getExtras().get(extra);
        return opened;
    }

    // What a view shows: its text, its video, or the image Glide was asked to load.
    static String shows(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof PlayerView) return ((PlayerView) view).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
        // String.valueOf turns a missing tag into "null", so later contains checks fail instead of
        // throwing.
        return String.valueOf(view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    static ActivityController<ActivityWallpaper> wallpaper() {
        // Mirrors the extras ActivityGallery sends for key a. The controller is not yet created,
        // so each caller chooses how far to run the lifecycle.
        Intent intent = new Intent().putExtra("u1", MEDIA + "a.mp4").putExtra("u2", MEDIA + "a.jpg").putExtra("u3", "a");
        return Robolectric.buildActivity(ActivityWallpaper.class, intent);
    }

    @Test
    public void pagerPagesPlayAndOpenScreens() throws Exception {
        Activity main = Robolectric.setupActivity(ActivityMain.class);
        View builtIn = main.findViewById(activity_main_item_background);
        // Equal to the fallback URI in WallpaperPrefs.
        String resource = "android.resource://plmaster.wallpaper.horse/2131820544";
        assertEquals(resource, shows(main.findViewById(activity_main_item_video)));
        // Robolectric decodes no video: the player's listeners hear of a first frame as they would.
        Player player = ((PlayerView) main.findViewById(activity_main_item_video)).getPlayer();
        ReflectionHelpers.<ListenerSet<Player.Listener>>getField(player, "listeners").sendEvent(-1, Player.Listener::onRenderedFirstFrame);
        // After the first frame the built-in page's background is hidden, and clicking it opens
        // ActivityWallpaper with the playing URI as u1.
        assertEquals(View.GONE, builtIn.getVisibility());
        assertEquals("ActivityWallpaper " + resource, opens(main, builtIn, "u1"));

        // Page 1 is the Meadow category; its background view is what opens the gallery.
        View meadow = page(main, 1), click = meadow.findViewById(activity_main_item_background);
        var pages = ((RecyclerView) meadow.getParent()).getLayoutManager();
        float dp = main.getResources().getDisplayMetrics().density;
        assertEquals(View.VISIBLE, builtIn.getVisibility());
        assertEquals("Meadow", shows(main.findViewById(activity_main_title)));
        // Position 2 is attached because of the offscreen limit. The transformer shrinks it to
        // 0.75 and shifts it 44 dp left, and the decoration gives each page 16 dp on the left,
        // hence the density scaling.
        assertEquals(0.75f, pages.findViewByPosition(2).getScaleY(), 0);
        assertEquals(-44 * dp, pages.findViewByPosition(2).getTranslationX(), 0);
        assertEquals(16 * dp, pages.getLeftDecorationWidth(meadow), 0);
        assertEquals("Run free. 12 wallpapers", shows(meadow.findViewById(activity_main_item_tv_quote)) + " " + shows(meadow.findViewById(activity_main_item_tv_count)));
        assertEquals(MEDIA + "meadow.mp4", shows(meadow.findViewById(activity_main_item_video)));
        // ImageCache creates the file before its bytes arrive, so only a non-zero length shows
        // that the header download finished.
        waitFor(() -> new java.io.File(ImageCache.getCachedPath(main, MEDIA + "meadow.jpg")).length() > 0);
        assertEquals("ActivityGallery Meadow " + MEDIA + "meadow.jpg", opens(main, click, "f1", "f3"));
        // With no active network, the same click must start nothing.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("nothing", opens(main, click));
    }

    /**
     * Opening Meadow prefetches previews 01 to 10 but not 11. The gallery built from the started
     * intent shows all 12 and loads the first from its cache path, and its last preview opens
     * wallpaper meadow12.
     */
    @Test
    public void galleryPagePrefetchesPreviewsForGallery() throws Exception {
        Activity main = Robolectric.setupActivity(ActivityMain.class);
        page(main, 1).findViewById(activity_main_item_background).performClick();
        waitFor(() -> ImageCache.isCached(main, PREVIEWS + "meadow01.webp") && ImageCache.isCached(main, PREVIEWS + "meadow10.webp"));
        assertFalse(ImageCache.isCached(main, PREVIEWS + "meadow11.webp"));
        Activity gallery = Robolectric.buildActivity(ActivityGallery.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup previews = gallery.findViewById(activity_gallery_previews);
        assertEquals("Run free.", shows(gallery.findViewById(activity_gallery_quote)));
        assertEquals(12, previews.getChildCount());
        // The trailing comma keeps a longer path that merely starts with this one from matching.
        assertTrue(shows(previews.getChildAt(0)).contains(ImageCache.getCachedPath(main, PREVIEWS + "meadow01.webp") + ","));
        assertEquals("ActivityWallpaper " + MEDIA + "meadow12.mp4 " + MEDIA + "meadow12.jpg meadow12",
                opens(gallery, previews.getChildAt(11), "u1", "u2", "u3"));
    }

    /**
     * A key saved from the wallpaper screen must reach both the saved gallery, which starts empty,
     * and page 0's count after each screen restarts. With a second key stored, page 0 opens
     * ActivitySaved.
     */
    @Test
    public void wallpaperScreenPlaysAndSaves() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityController<ActivitySaved> saved = Robolectric.buildActivity(ActivitySaved.class).setup();
        ViewGroup previews = saved.get().findViewById(activity_gallery_previews);
        assertEquals(0, previews.getChildCount());
        Activity activity = wallpaper().setup().get();
        assertEquals(MEDIA + "a.mp4", shows(activity.findViewById(activity_wallpaper_video)));
        assertTrue(shows(activity.findViewById(activity_wallpaper_image)).contains(MEDIA + "a.jpg"));
        activity.findViewById(activity_wallpaper_save).performClick();
        // restart then start reruns onStart without onCreate, so ActivitySaved rebuilds its
        // previews in the same container captured above.
        main.pause().stop().restart().start();
        saved.pause().stop().restart().start();
        assertEquals("1 wallpaper", shows(main.get().findViewById(activity_main_item_tv_count)));
        assertTrue(shows(previews.getChildAt(0)).contains(PREVIEWS + "a.webp"));
        SavedWallpaperStore.addKey(activity, "b");
        main.pause().stop().restart().start();
        assertEquals("ActivitySaved", opens(main.get(), main.get().findViewById(activity_main_item_background)));
    }

    /**
     * While LWPService is not the live wallpaper, Set stores the video URI, leaves the ad dialog
     * closed, sets the expected result code and opens the picker for LWPService. Once it is
     * active, Set shows a toast and starts nothing.
     */
    @Test
    public void setWallpaperShowsAdThenPicker() throws Exception {
        Activity activity = wallpaper().setup().get();
        View set = activity.findViewById(activity_wallpaper_set);
        ComponentName service = new ComponentName(activity, LWPService.class);
        set.performClick();
        idleMainLooper();
        assertEquals(MEDIA + "a.mp4", WallpaperPrefs.getWallpaperUri(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2520, shadowOf(activity).getResultCode());
        assertEquals(service, shadowOf(activity).getNextStartedActivity().getExtras().get(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // setWallpaperComponent needs this permission; afterwards the service counts as the active
        // live wallpaper.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(activity).setWallpaperComponent(service);
        set.performClick();
        idleMainLooper();
        assertEquals("New Live Wallpaper!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The fallback launch fires at 3000 ms: nothing has started after 2900 ms, and an activity has
     * after 100 ms more. The hidden activity, created but never started, launches nothing, and the
     * three calls leave two dialogs shown.
     */
    @Test
    public void fallbackLaunchesAfterThreeSeconds() {
        Activity activity = wallpaper().setup().get(), hidden = wallpaper().create().get();
        OpenAdLauncher launcher = new OpenAdLauncher(activity);
        launcher.showAndLaunch();
        launcher.showAndLaunch();
        new OpenAdLauncher(hidden).showAndLaunch();
        idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(hidden).getNextStartedActivity());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Forcing adLoadFailed makes showAndLaunch clear the flag and finish the activity instead of
     * starting another one.
     */
    @Test
    public void returnToBackgroundFinishes() {
        Activity activity = wallpaper().setup().get();
        OpenAdLauncher launcher = new OpenAdLauncher(activity, true);
        ReflectionHelpers.setField(launcher, "adLoadFailed", true);
        launcher.showAndLaunch();
        assertFalse(ReflectionHelpers.getField(launcher, "adLoadFailed"));
        idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The engine loads the fallback URI when its surface is created. After a new URI is stored,
     * becoming visible must reload it and set playWhenReady.
     */
    @Test
    public void liveWallpaperSwitchesToSavedUri() {
        var engine = Robolectric.setupService(LWPService.class).onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        Player player = ReflectionHelpers.getField(engine, "player");
        WallpaperPrefs.setWallpaperUri(RuntimeEnvironment.getApplication(), MEDIA + "a.mp4");
        engine.onVisibilityChanged(true);
        assertTrue(player.getPlayWhenReady());
        assertEquals(MEDIA + "a.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
    }
}

/*
 * Serves the app's live wallpaper. Each VideoEngine builds a muted, looping ExoPlayer on its
 * surface, loads the URI stored by WallpaperPrefs, and releases the player together with the
 * surface. When the engine becomes visible, it reloads if the stored URI differs from the one last
 * loaded. It plays while visible and pauses while hidden.
 */
package com.plmaster.wallpaper.engine;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.wallpaper.WallpaperPrefs;

public class LWPService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {

        private ExoPlayer player;
        /**
         * URI last handed to the player; it is compared with the stored one on each visibility
         * change.
         */
        private String uri;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            player = new ExoPlayer.Builder(LWPService.this).build();
            player.setVideoSurface(holder.getSurface());
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            player.setVolume(0);
            playSavedUri();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible && !WallpaperPrefs.getWallpaperUri(LWPService.this).equals(uri)) playSavedUri();
            // Requires onSurfaceCreated to have run first, because player is assigned only there.
            player.setPlayWhenReady(visible);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            player.release();
            super.onSurfaceDestroyed(holder);
        }

        private void playSavedUri() {
            uri = WallpaperPrefs.getWallpaperUri(LWPService.this);
            player.setMediaItem(MediaItem.fromUri(uri));
            player.prepare();
        }
    }
}

/*
 * Previews one wallpaper. The u2 image shows until the looping u1 video renders its first frame,
 * and is then hidden. Save appends the u3 key to SavedWallpaperStore, and Set hands over to an
 * OpenAdLauncher that was already started with the video URI. Stopping hides the launcher's
 * loading state, and destroying releases the launcher and then the player.
 */
package com.plmaster.wallpaper.livewallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.openad.OpenAdLauncher;
import app.wallpaper.viewer.WallpaperItemFragment;
import player.BasePlayer;
import util.SavedWallpaperStore;

import plmaster.wallpaper.horse.R;

public class ActivityWallpaper extends Activity {

    private BasePlayer player;
    private OpenAdLauncher launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        String videoUri = getIntent().getStringExtra("u1");
        ImageView imageView = findViewById(R.id.activity_wallpaper_image);
        WallpaperItemFragment.loadImage(this, getIntent().getStringExtra("u2"), imageView);
        // The anonymous subclass overrides BasePlayer's empty onPlaybackStarted hook, which fires
        // from onRenderedFirstFrame.
        player = new BasePlayer(this, findViewById(R.id.activity_wallpaper_video)) {
            @Override
            public void onPlaybackStarted() {
                imageView.setVisibility(View.GONE);
            }
        };
        player.play(videoUri, true);
        launcher = new OpenAdLauncher(this);
        launcher.start(videoUri);

        // Each click appends again, because addKey does not skip a key that is already saved.
        findViewById(R.id.activity_wallpaper_save).setOnClickListener(v -> SavedWallpaperStore.addKey(this, getIntent().getStringExtra("u3")));
        findViewById(R.id.activity_wallpaper_set).setOnClickListener(v -> launcher.showAndLaunch());
    }

    @Override
    protected void onStop() {
        super.onStop();
        launcher.hideLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        launcher.release();
        player.release();
    }
}

/*
 * Shows one category. onCreate fills the title, quote and header image from the f1, f2 and f3
 * extras, and onStart rebuilds a row of preview images, one per key from getKeys. Each preview
 * loads the preview base plus key plus ".webp". When clicked, it opens ActivityWallpaper with the
 * .mp4 and .jpg under the media base plus the key itself. Subclasses change where the keys come
 * from by overriding getKeys.
 */
package com.plmaster.wallpaper.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.plmaster.wallpaper.livewallpaper.ActivityWallpaper;

import java.util.List;

import app.wallpaper.viewer.WallpaperItemFragment;
import data.StoragePaths;

import plmaster.wallpaper.horse.R;

public class ActivityGallery extends Activity {

    public static int videoStartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        ((TextView) findViewById(R.id.activity_gallery_title)).setText(getIntent().getStringExtra("f1"));
        ((TextView) findViewById(R.id.activity_gallery_quote)).setText(getIntent().getStringExtra("f2"));
        String imageUrl = getIntent().getStringExtra("f3");
        if (imageUrl != null) WallpaperItemFragment.loadImage(this, imageUrl, findViewById(R.id.activity_gallery_header));
    }

    @Override
    protected void onStart() {
        super.onStart();

        LinearLayout previews = findViewById(R.id.activity_gallery_previews);
        // Clearing first and rebuilding in onStart picks up key changes each time the screen
        // returns, without adding duplicates.
        previews.removeAllViews();
        for (String key : getKeys()) {
            ImageView preview = new ImageView(this);
            previews.addView(preview);
            WallpaperItemFragment.loadImage(this, StoragePaths.getPreviewBaseUrl(this) + key + ".webp", preview);
            String media = StoragePaths.getMediaBaseUrl(this) + key;
            // Example: key meadow12 gives u1 = media base + meadow12.mp4, u2 = media base +
            // meadow12.jpg, and u3 = meadow12.
            preview.setOnClickListener(v -> startActivity(new Intent(this, ActivityWallpaper.class)
                    .putExtra("u1", media + ".mp4").putExtra("u2", media + ".jpg").putExtra("u3", key)));
        }
    }

    /**
     * Reads the f4 string list; when that extra is absent this gives null, and the loop in onStart
     * throws.
     */
    protected List<String> getKeys() {
        return getIntent().getStringArrayListExtra("f4");
    }
}

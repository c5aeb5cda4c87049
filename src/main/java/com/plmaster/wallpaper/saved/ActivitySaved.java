/*
 * Gallery screen whose previews come from the saved keys, re-read on every onStart, instead of
 * from the f4 extra.
 */
package com.plmaster.wallpaper.saved;

import com.plmaster.wallpaper.gallery.ActivityGallery;

import java.util.List;

import util.SavedWallpaperStore;

public class ActivitySaved extends ActivityGallery {

    @Override
    protected List<String> getKeys() {
        return SavedWallpaperStore.getSavedKeys(this);
    }
}

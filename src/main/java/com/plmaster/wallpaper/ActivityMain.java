/*
 * Builds the main screen. readCatalog parses assets/wallpapers.json into one WallpaperItem per
 * category, onCreate replaces the first item's keys with the saved ones, and a ViewPager2 adapter
 * turns each position into a WallpaperItemFragment. Neighbouring pages stay laid out and are
 * scaled, shifted and spaced by the ViewPagerUtils transformer and MarginItemDecoration. Selecting
 * a page animates that item's title into the shared title view.
 */
package com.plmaster.wallpaper;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.wallpaper.viewer.MarginItemDecoration;
import app.wallpaper.viewer.ViewPagerUtils;
import app.wallpaper.viewer.WallpaperItemFragment;
import data.WallpaperItem;
import util.SavedWallpaperStore;

import plmaster.wallpaper.horse.R;

// Page 0 is the built-in wallpaper with the saved keys; each page's type is its position.
public class ActivityMain extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        List<WallpaperItem> items = readCatalog();
        // Runs once per onCreate. items.get(0) throws if the catalog array is empty, so the JSON
        // must hold at least one category.
        items.get(0).wallpaperKeys = SavedWallpaperStore.getSavedKeys(this);
        TextView titleView = findViewById(R.id.activity_main_title);
        ViewPager2 pager = findViewById(R.id.activity_main_pager);
        // The adapter and the page callback both index the same items list by position, so catalog
        // order is page order.
        pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return WallpaperItemFragment.newInstance(position, items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // Keeps one page on each side attached; the tests read position 2's scale while page 1 is
        // shown.
        pager.setOffscreenPageLimit(1);
        pager.setPageTransformer(ViewPagerUtils.createPageTransformer(this));
        pager.addItemDecoration(new MarginItemDecoration(this));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                ViewPagerUtils.animateText(titleView, items.get(position).title);
            }
        });
    }

    private List<WallpaperItem> readCatalog() {
        List<WallpaperItem> items = new ArrayList<>();
        try (Scanner scanner = new Scanner(getAssets().open("wallpapers.json"))) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            JSONArray catalog = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject category = catalog.getJSONObject(i);
                WallpaperItem item = new WallpaperItem();
                item.title = category.getString("title");
                item.quote = category.getString("quote");
                item.fileKey = category.getString("fileKey");
                item.wallpaperKeys = new ArrayList<>();
                JSONArray keys = category.getJSONArray("wallpaperKeys");
                for (int k = 0; k < keys.length(); k++) item.wallpaperKeys.add(keys.getString(k));
                items.add(item);
            }
        } catch (Exception e) {
            // An unreadable file, malformed JSON or any missing field aborts the whole catalog,
            // and onCreate fails with this exception.
            throw new IllegalStateException(e);
        }
        return items;
    }
}

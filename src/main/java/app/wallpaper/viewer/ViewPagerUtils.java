/*
 * Helpers for a ViewPager2 carousel: a transformer that pulls neighbouring pages inward and
 * shrinks them vertically, and a slide-down fade-in for changing text.
 */
package app.wallpaper.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import plmaster.wallpaper.horse.R;

public class ViewPagerUtils {

    public static ViewPager2.PageTransformer createPageTransformer(Context context) {
        Resources resources = context.getResources();

        final float nextItemVisibleOffset = resources.getDimension(R.dimen.viewpager_next_item_visible);
        final float currentItemHorizontalMargin = resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin);
        // With a peek of 20 and a margin of 10, this is 20 + 10 + 5 = 35, so the page at position
        // 1 shifts 35 px toward the centre.
        final float pageTranslationX = nextItemVisibleOffset + currentItemHorizontalMargin + currentItemHorizontalMargin / 2;

        return (page, position) -> {
            page.setTranslationX(-pageTranslationX * position);
            final float scaleFactor = 0.25f;
            // Position 0 keeps full height, and position ±1 is scaled to 0.75.
            page.setScaleY(1 - (scaleFactor * Math.abs(position)));
        };
    }

    public static void animateText(TextView textView, String s) {
        textView.setAlpha(0f);
        // Starts one current view height above its place, then animates down while fading in.
        textView.setTranslationY(-textView.getHeight());
        textView.setText(s);
        textView.animate().translationY(0).alpha(1);
    }
}

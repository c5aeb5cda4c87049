/*
 * Gives every RecyclerView item the same left and right inset, read once from a dimension resource
 * and truncated to whole pixels; top and bottom offsets stay zero.
 */
package app.wallpaper.viewer;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import plmaster.wallpaper.horse.R;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalMargin;

    public MarginItemDecoration(Context context) {
        horizontalMargin = (int) context.getResources().
                getDimension(R.dimen.viewpager_current_item_horizontal_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = horizontalMargin;
        outRect.right = horizontalMargin;
    }

}

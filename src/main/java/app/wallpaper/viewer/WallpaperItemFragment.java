/*
 * One page of the wallpaper carousel: it shows a category's quote and wallpaper count over a still
 * background, plays video while resumed, and opens the matching screen when tapped. newInstance
 * packs arguments under keys f0–f4, which onCreate reads back, and onViewCreated binds views and
 * loads the background. onResume creates a VideoPlaybackHelper and onPause releases it; the helper
 * hides the still image once playback starts and shows it again on release. Type 0 is the
 * saved-wallpapers page, whose key list is refreshed from SavedWallpaperStore in onStart. Other
 * types prefetch up to ten preview images on each resume and open ActivityGallery with the
 * background URL recorded during loading.
 */
package app.wallpaper.viewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;

import com.plmaster.wallpaper.gallery.ActivityGallery;
import com.plmaster.wallpaper.livewallpaper.ActivityWallpaper;
import com.plmaster.wallpaper.saved.ActivitySaved;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;
import imaging.ImageCache;

import data.StoragePaths;
import data.WallpaperItem;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import player.BasePlayer;

import util.SavedWallpaperStore;
import util.LiveWallpaperUtils;

import plmaster.wallpaper.horse.R;

public class WallpaperItemFragment extends Fragment implements View.OnClickListener {

    /**
     * 0 marks the saved-wallpapers page; any other value is treated as a gallery category.
     */
    private int type;
    private String title;
    private String quote;
    private String fileKey;
    /**
     * Recorded when the background load starts and passed to the gallery as "f3"; it stays null
     * before that.
     */
    private String imageUrl;
    /**
     * Replaced on the saved page in onStart whenever the stored count differs.
     */
    private List<String> wallpaperKeys;
    private PlayerView videoView;
    private ImageView backgroundView;
    private TextView quoteView;
    private TextView countView;

    /**
     * Exists only between onResume and onPause; it is null otherwise.
     */
    private VideoPlaybackHelper videoHelper;
    /**
     * Upper bound on how many preview images cacheItems prefetches.
     */
    private final int maxItems = 10;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Arguments come from newInstance; later code needs fileKey and wallpaperKeys to be
        // non-null.
        if (getArguments() != null) {
            type = getArguments().getInt("f0");
            title = getArguments().getString("f1");
            quote = getArguments().getString("f2");
            fileKey = getArguments().getString("f3");
            wallpaperKeys = getArguments().getStringArrayList("f4");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        loadBackground();
    }

    private void bindViews(View view) {
        videoView = view.findViewById(R.id.activity_main_item_video);
        // Taps on the video surface and on the still background both reach onClick.
        videoView.getVideoSurfaceView().setOnClickListener(this);
        backgroundView = view.findViewById(R.id.activity_main_item_background);
        backgroundView.setOnClickListener(this);
        quoteView = view.findViewById(R.id.activity_main_item_tv_quote);
        quoteView.setText(quote);
        countView = view.findViewById(R.id.activity_main_item_tv_count);
        // Only exactly one key gives the singular, so an empty list reads "0 wallpapers".
        countView.setText(wallpaperKeys.size() == 1 ? "1 wallpaper" : wallpaperKeys.size() + " wallpapers");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prefetching repeats on every resume for category pages.
        if (type != 0) cacheItems();
        // A new helper is needed each resume because onPause released the previous one.
        startVideo();
    }

    @Override
    public void onPause() {
        super.onPause();

        releaseVideo();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only a change in size replaces the list and updates the count text.
        if (type == 0) {
            List<String> newList = SavedWallpaperStore.getSavedKeys(getContext());
            if (wallpaperKeys.size() != newList.size()) {
                wallpaperKeys = newList;
                countView.setText(newList.size() == 1 ? "1 wallpaper" : wallpaperKeys.size() + " wallpapers");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Category pages open only when LiveWallpaperUtils.canOpenGallery allows it; otherwise a
        // notice is shown.
        if (type != 0 && !LiveWallpaperUtils.canOpenGallery(getContext())) {
            LiveWallpaperUtils.showGalleryUnavailable(getContext());
        } else {
            if (type == 0) {
                // More than one saved wallpaper opens the saved list; zero or one opens
                // ActivityWallpaper directly with the fixed resource URI in all three extras.
                if (wallpaperKeys.size() > 1) {
                    startActivity(new Intent(getActivity(), ActivitySaved.class));
                } else {
                    Intent intent = new Intent(getActivity(), ActivityWallpaper.class);
                    intent.putExtra("u1", "android.resource://plmaster.wallpaper.horse/2131820544");
                    intent.putExtra("u2", "android.resource://plmaster.wallpaper.horse/2131820544");
                    intent.putExtra("u3", "android.resource://plmaster.wallpaper.horse/2131820544");
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getActivity(), ActivityGallery.class);
                intent.putExtra("f1", title);
                intent.putExtra("f2", quote);
                intent.putExtra("f3", imageUrl);
                // Copied into an ArrayList so the list goes into the Intent as a Serializable
                // extra.
                intent.putExtra("f4", new ArrayList<>(wallpaperKeys));
                startActivity(intent);
            }
        }
    }

    private void loadBackground() {
        // The fixed resource key takes its poster from that resource; any other key loads base URL
        // + key + ".jpg".
        if (fileKey.equals("android.resource://plmaster.wallpaper.horse/2131820544")) {
            loadVideoPoster(getContext(), "android.resource://plmaster.wallpaper.horse/2131820544", backgroundView);
        } else {
            loadImageOrDownload(getContext(), StoragePaths.getMediaBaseUrl(getContext()) + fileKey + ".jpg", backgroundView);
        }
    }

    private void releaseVideo() {
        if (videoHelper != null) videoHelper.release();
        videoHelper = null;
    }

    private void startVideo() {
        videoHelper = new VideoPlaybackHelper(getContext(), videoView);
        // Same split as the background: the fixed resource, or base URL + key + ".mp4".
        if (fileKey.equals("android.resource://plmaster.wallpaper.horse/2131820544")) {
            videoHelper.play("android.resource://plmaster.wallpaper.horse/2131820544", true);
        } else {
            videoHelper.play(StoragePaths.getMediaBaseUrl(getContext()) + fileKey + ".mp4", true);
        }
    }

    private void loadVideoPoster(Context context, String imageUrl, ImageView imageView) {
        this.imageUrl = imageUrl;

        // frame(0L) makes Glide decode the first video frame as a still image, with both memory
        // and disk caching off.
        Glide.with(context).load(imageUrl).
                transition(DrawableTransitionOptions.withCrossFade(500)).skipMemoryCache(true).
                apply(new RequestOptions().frame(0L)).
                diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    private void loadImageOrDownload(Context context, String imageUrl, ImageView imageView) {
        this.imageUrl = imageUrl;

        loadImage(context, imageUrl, imageView);
    }

    public static void loadImage(Context context, final String imageUrl, final ImageView imageView) {
        // A cached copy is loaded from ImageCache's path; otherwise the image is fetched and its
        // bitmap saved on success.
        if (ImageCache.isCached(context, imageUrl)) {
            String url = ImageCache.getCachedPath(context, imageUrl);
            Glide.with(context).load(url).
                    transition(DrawableTransitionOptions.withCrossFade(500)).skipMemoryCache(true).
                    apply(new RequestOptions().frame(0L)).
                    diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } else {
            Glide.with(context).load(imageUrl).
                    transition(DrawableTransitionOptions.withCrossFade(500)).
                    apply(new RequestOptions().frame(0L)).skipMemoryCache(true).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Results for the fixed resource URI, or drawables that are not
                            // bitmaps, are not saved.
                            if (!imageUrl.contains("android.resource://plmaster.wallpaper.horse/2131820544") && drawable instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                ImageCache.save(context, imageUrl, bitmapDrawable.getBitmap());
                            }
                            // Returning false lets Glide still place the drawable into the view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }).
                    diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        }
    }

    public static WallpaperItemFragment newInstance(int type, WallpaperItem wallpaperItem) {
        WallpaperItemFragment fragment = new WallpaperItemFragment();
        Bundle args = new Bundle();
        args.putInt("f0", type);
        args.putString("f1", wallpaperItem.title);
        args.putString("f2", wallpaperItem.quote);
        args.putString("f3", wallpaperItem.fileKey);
        // Stored as a serializable ArrayList, which onCreate reads back with getStringArrayList.
        args.putSerializable("f4", new ArrayList<>(wallpaperItem.wallpaperKeys));
        fragment.setArguments(args);
        return fragment;
    }

    private void cacheItems() {
        // Null or empty lists prefetch nothing.
        if (wallpaperKeys == null || wallpaperKeys.size() < 1) return;

        // With 25 keys only the first 10 are prefetched; with 3 keys all 3 are.
        for (int i = 0; i < maxItems && i < wallpaperKeys.size(); i++) {
            String url = StoragePaths.getPreviewBaseUrl(getContext()) + wallpaperKeys.get(i) + ".webp";
            ImageCache.prefetch(getContext(), url);
        }
    }

    /**
     * Ties playback to the fragment's background view and counts each playback start in
     * ActivityGallery.videoStartCount.
     */
    private class VideoPlaybackHelper extends BasePlayer {

        public VideoPlaybackHelper(Context context, PlayerView playerView) {
            super(context, playerView);
        }

        @Override
        public void release() {
            // Shows the still again before release so the page is not left blank once video stops.
            backgroundView.setVisibility(View.VISIBLE);
            super.release();
        }

        @Override
        public void onPlaybackStarted() {
            backgroundView.setVisibility(View.GONE);
            ActivityGallery.videoStartCount++;
            super.onPlaybackStarted();
        }
    }

}

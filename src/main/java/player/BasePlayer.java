/*
 * Wraps one ExoPlayer shown in a PlayerView. play builds the player, listens to it, sets looping
 * or not, attaches the view and starts playback. The first rendered frame calls onPlaybackStarted,
 * an empty hook for subclasses. release detaches the view and then frees the player, so play must
 * have run before release.
 */
package player;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

public class BasePlayer implements Player.Listener {

    private final Context context;
    private final PlayerView playerView;
    private ExoPlayer player;

    public BasePlayer(Context context, PlayerView playerView) {
        this.context = context;
        this.playerView = playerView;
    }

    public void play(String uri, boolean loop) {
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.setMediaItem(MediaItem.fromUri(uri));
        playerView.setPlayer(player);
        player.prepare();
        player.play();
    }

    @Override
    public void onRenderedFirstFrame() {
        onPlaybackStarted();
    }

    public void onPlaybackStarted() {
    }

    public void release() {
        playerView.setPlayer(null);
        player.release();
    }
}

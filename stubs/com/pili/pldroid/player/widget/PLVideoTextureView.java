/*
 * Stand-in for Qiniu's PLDroidPlayer (not served by Maven Central): a video view that plays a
 * local file or URL through Android's VideoView / MediaPlayer and hands the player's events to the
 * PLDroid listeners. Only the members the app calls.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.util.HashMap;

public class PLVideoTextureView extends FrameLayout {

    /** PLDroid's code for an I/O error (a file or stream that can't be read). */
    private static final int ERROR_CODE_IO_ERROR = -3;
    private static final int ERROR_CODE_UNKNOWN = -1;

    private final VideoView videoView;
    private final HashMap<String, String> metadata = new HashMap<>();
    private AVOptions options;
    private boolean looping;
    private PLOnInfoListener infoListener;
    private PLOnErrorListener errorListener;
    private PLOnCompletionListener completionListener;
    private PLOnBufferingUpdateListener bufferingListener;
    private PLOnVideoSizeChangedListener sizeChangedListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (infoListener != null) {
                infoListener.onInfo(what, extra);
            }
            return true;
        });
        // Every MediaPlayer error other than an I/O one reaches the listener as -1, so PLDroid's
        // finer error codes never arrive here; with no listener the error counts as unhandled and
        // Android's VideoView shows its own error dialog.
        videoView.setOnErrorListener((mp, what, extra) -> errorListener != null
                && errorListener.onError(extra == MediaPlayer.MEDIA_ERROR_IO ? ERROR_CODE_IO_ERROR : ERROR_CODE_UNKNOWN));
        videoView.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
    }

    private void onPrepared(MediaPlayer mp) {
        mp.setLooping(looping);
        metadata.put("width", String.valueOf(mp.getVideoWidth()));
        metadata.put("height", String.valueOf(mp.getVideoHeight()));
        metadata.put("duration", String.valueOf(mp.getDuration()));
        mp.setOnBufferingUpdateListener((player, percent) -> {
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(percent);
            }
        });
        mp.setOnVideoSizeChangedListener((player, width, height) -> {
            if (sizeChangedListener != null) {
                sizeChangedListener.onVideoSizeChanged(width, height);
            }
        });
    }

    /** Kept for the player; Android's MediaPlayer takes none of PLDroid's options. */
    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideoPath(String path) {
        metadata.clear();
        videoView.setVideoPath(path);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    /** The playing media's width, height and duration, once it is prepared. */
    public HashMap<String, String> getMetadata() {
        return metadata;
    }
}

/*
 * Fans each player lifecycle call out to a list of plugins, all built around the same MediaPlayer.
 * The constructor fills the list through registerAll unless told not to. After that, every
 * forwarding method walks the list in insertion order, so with the default set the subtitle plugin
 * sees each call before the probe. Only invoke catches exceptions. In the other methods, an
 * exception from one plugin stops the loop and reaches the caller, and later plugins miss that
 * call.
 */
package android.media;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerDeliver {

    private MediaPlayer mPlayer;
    /**
     * List order is call order. Duplicates are allowed, and each added copy receives every
     * forwarded call.
     */
    private List<AbstractMediaPlayerPlugin> mPluginList;

    public MediaPlayerDeliver(MediaPlayer mediaPlayer) {
        this(mediaPlayer, true);
    }

    public MediaPlayerDeliver(MediaPlayer mediaPlayer, boolean register) {
        mPlayer = mediaPlayer;
        mPluginList = new ArrayList<>();
        if (register) {
            registerAll();
        }
    }

    /**
     * One try wraps the whole loop, so if a plugin throws, the trace is printed and the plugins
     * after it in the list are skipped for this call.
     */
    public void invoke(String methodName, Object obj, Object obj2) {
        try {
            for (AbstractMediaPlayerPlugin plugin : mPluginList) {
                plugin.invoke(methodName, obj, obj2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onMessageReceived(int what, int arg1, int arg2) {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.onMessageReceived(what, arg1, arg2);
        }
    }

    public void pause() {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.pause();
        }
    }

    /**
     * Clearing first makes this a reset to the default pair (subtitle, then probe) rather than an
     * append, so calling it twice still leaves exactly two plugins.
     */
    public void registerAll() {
        mPluginList.clear();
        mPluginList.add(new MediaPlayerSubTitle(mPlayer));
        mPluginList.add(new MediaPlayerProbe(mPlayer));
    }

    /**
     * Appends without checking what is already present. After the default constructor this adds a
     * second probe, and both then receive every call.
     */
    public void registerMediaProbe() {
        mPluginList.add(new MediaPlayerProbe(mPlayer));
    }

    public void registerMediaSubtitle() {
        mPluginList.add(new MediaPlayerSubTitle(mPlayer));
    }

    public void release() {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.release();
        }
    }

    public void reset() {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.reset();
        }
    }

    public void seekTo(int msec) {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.seekTo(msec);
        }
    }

    public void setDataSource(Context context, Uri uri) {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.setDataSource(context, uri);
        }
    }

    public void setDataSource(Context context, String path) {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.setDataSource(context, path);
        }
    }

    public void setDataSource(String path) {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.setDataSource(path);
        }
    }

    public void start() {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.start();
        }
    }

    public void stop() {
        for (AbstractMediaPlayerPlugin plugin : mPluginList) {
            plugin.stop();
        }
    }
}

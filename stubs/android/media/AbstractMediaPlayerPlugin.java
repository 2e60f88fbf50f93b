package android.media;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the vendor ROM media framework's MediaPlayer plugin base (not served by any
 * registry): the calls MediaPlayerDeliver passes on to each plugin. Each does nothing here; a
 * plugin overrides those it needs.
 */
public abstract class AbstractMediaPlayerPlugin {

    public void invoke(String methodName, Object obj, Object obj2) {
    }

    public void onMessageReceived(int what, int arg1, int arg2) {
    }

    public void pause() {
    }

    public void release() {
    }

    public void reset() {
    }

    public void seekTo(int msec) {
    }

    public void setDataSource(Context context, Uri uri) {
    }

    public void setDataSource(Context context, String path) {
    }

    public void setDataSource(String path) {
    }

    public void start() {
    }

    public void stop() {
    }
}

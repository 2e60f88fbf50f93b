/*
 * Plays one ad video on a loop in a PLVideoTextureView from the activity layout. The constructor
 * finds and reveals the view. show passes the data's first media address to playVideo, which sets
 * player options, listeners, looping and the path. start, stop and release map to start, pause and
 * stopPlayback on the view. The listeners log player events, and the error listener also shows a
 * toast.
 */
package com.lantedor.android.tdxface.ui.screensaver;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.lantedor.android.core.log.Logger;
import com.lantedor.android.tdxface.util.ToastUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.model.ad.AdData;
import com.lantedor.android.tdxface.model.ad.AdItem;

import java.util.ArrayList;
import java.util.List;

public class VideoAdWidget implements AdWidget {

    private Activity activity;
    private PLVideoTextureView videoView;

    public VideoAdWidget(Activity activity, int viewId) {

        this.activity = activity;
        this.videoView = (PLVideoTextureView) activity.findViewById(viewId);
        videoView.setVisibility(View.VISIBLE);

    }

    /**
     * Logs every info event and adds a specific message for selected codes; no case changes
     * playback.
     */
    private PLOnInfoListener infoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            Log.i("AdVideoWidget", "OnInfo, what = " + what + ", extra = " + extra);
            switch (what) {
                case 701:
                case 702:
                    break;
                case 3:
                    Log.i("AdVideoWidget", "First video render time: " + extra + "ms");
                    break;
                case 10004:
                    Log.i("AdVideoWidget", "video frame rendering, ts = " + extra);
                    break;
                case 10005:
                    Log.i("AdVideoWidget", "audio frame rendering, ts = " + extra);
                    break;
                case 10003:
                    Log.i("AdVideoWidget", "Gop Time: " + extra);
                    break;
                case 10001:
                    Log.i("AdVideoWidget", "Rotation changed: " + extra);
                    break;
                case 10002:
                    Log.i("AdVideoWidget", "First audio render time: " + extra + "ms");
                    break;
                case 200:
                    Log.i("AdVideoWidget", "Connected !");
                    break;
                case 802:
                    Log.i("AdVideoWidget", "Hardware decoding failure, switching software decoding!");
                    break;
                case 340:
                    Log.i("AdVideoWidget", videoView.getMetadata().toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a failure toast for every error, then returns false only for code -3 and true for
     * every other code.
     */
    private PLOnErrorListener errorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int code) {
            Logger.withTag("AdVideoWidget").error("Error happened, errorCode = " + code);

            ToastUtils.show(activity, R.string.activity_main_screensaver_ad_video_play_failed);

            switch (code) {
                case -3:
                    return false;
                default:
                    return true;
            }
        }
    };

    private PLOnCompletionListener completionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            Log.i("AdVideoWidget", "Play Completed !");
        }
    };

    private PLOnBufferingUpdateListener bufferingListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            Log.i("AdVideoWidget", "onBufferingUpdate: " + percent);
        }
    };

    private PLOnVideoSizeChangedListener sizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.i("AdVideoWidget", "onVideoSizeChanged: width = " + width + ", height = " + height);
        }
    };

    /**
     * Options are set before the path: a timeout of 10 * 1000 = 10000, live streaming off,
     * hardware decoding off (codec 0) and log level 0.
     */
    private void playVideo(String videoPath){

        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);

        final int isLiveStreaming = 0;
        options.setInteger("live-streaming", isLiveStreaming);

        //1 -> hw codec enable, 0 -> disable
        final int codec = 0;
        options.setInteger("mediacodec", codec);

        options.setInteger("log-level", 0);

        videoView.setAVOptions(options);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnVideoSizeChangedListener(sizeChangedListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        // Looping replays the ad after it ends, so the completion listener only logs.
        videoView.setLooping(true);
        // Setting the path does not stand in for start, which is a separate call.
        videoView.setVideoPath(videoPath);

    }

    /**
     * Gives media addresses in item order, and an empty list for null data, a null item list or an
     * empty list.
     */
    private List<String> extractUrls(AdData adData) {
        List<String> urlList = new ArrayList<>();
        if (adData != null && adData.getAdItems() != null && adData.getAdItems().size() > 0) {
            for (AdItem adItem : adData.getAdItems()) {
                urlList.add(adItem.getMediaAddress());
            }
        }

        return urlList;
    }


    @Override
    public void release() {

        videoView.stopPlayback();

    }

    /**
     * Only the first address is played. With no items playVideo is skipped, and the view gets no
     * path or listeners.
     */
    @Override
    public void show(AdData adData) {

        List<String> urlList = extractUrls(adData);
        if (urlList.size() > 0){

            playVideo(urlList.get(0));

        }

    }

    @Override
    public void start() {
        videoView.start();
    }

    /**
     * Pauses instead of stopping, so a later start resumes from the paused position; release is
     * the call that stops playback.
     */
    @Override
    public void stop() {
        videoView.pause();
    }
}

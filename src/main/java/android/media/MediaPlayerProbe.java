/*
 * Turns player lifecycle calls and info messages into broadcast Intents with action
 * MEDIA_PLAY_MONITOR_MESSAGE, each tagged with a TYPE and the player's audio session id.
 * setDataSource must come first: it resolves the Context that sendBroadcast needs, sets the
 * session id, sends PLAY_PREPARE and starts a cache report that repeats every ten seconds on a
 * Handler. start, pause, stop and release move mState, which decides whether RESUME and PLAY_QUIT
 * are sent and whether the periodic report keeps rescheduling. onMessageReceived uses the seek and
 * buffer flags to pair start and end events.
 */
package android.media;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.utils.ReflectionUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Deliver play action to receiver.
 */
public class MediaPlayerProbe extends AbstractMediaPlayerPlugin {
    public static final String TAG = "MediaPlayerProbe";
    public static final String ACTION = "MEDIA_PLAY_MONITOR_MESSAGE";

    public static final String K_ID = "ID";
    public static final String K_URL = "URL";

    public static final String K_TYPE = "TYPE";

    public static final String K_PLAYTIME = "PLAY_TIME";
    public static final String K_STARTTIME = "START_TIME";
    public static final String K_ENDTIME = "END_TIME";

    public static final String K_TIME = "TIME";
    public static final String K_BITRATE = "BITRATE";
    public static final String K_SECONDS = "SECONDS";

    /**
     * Keys passed by getIntParameter below, through reflection, to the player's own
     * getIntParameter.
     */
    public static final int KEY_PARAMETER_GETBUFFERSTATUS = 1206;
    public static final int KEY_PARAMETER_GET_FF_BITRATE = 1860;
    public static final int KEY_PARAMETER_GET_CACHE_DURATION = 1861;

    /**
     * Codes compared against the what and arg1 values given to onMessageReceived. Only MEDIA_INFO
     * and its arg1 codes lead to broadcasts.
     */
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_TIMED_TEXT = 99;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_INFO_SEEK_START = 1880;
    private static final int MEDIA_INFO_SEEK_END = 1881;
    private static final int MEDIA_INFO_RENDERING_START = 3;

    /**
     * Delay in milliseconds (ten seconds), used both for the first cache report after
     * setDataSource and between later reports.
     */
    private static final int REPORT_CACHE_INTERVAL = 10 * 1000;

    private MediaPlayer mMediaPlayer;
    private PlayerStatus mState;
    private Uri mUri;
    private Context mContext;
    private boolean mIsAppContext;
    private boolean mEnabledPrint;//Is enabled print debug information to logcat.
    /**
     * Set on a seek-start info and cleared on seek-end. While it is set, buffering starts are not
     * reported.
     */
    private boolean mIsSeekStart;
    private boolean mIsBufferStart;
    /**
     * Set in setDataSource and cleared in release. The cache report stops rescheduling once this
     * is false.
     */
    private boolean mIsPlayerStart;
    private Handler mMainHandler;
    /**
     * Taken from the player's audio session id in setDataSource and sent as ID with every
     * broadcast. It is 0 until then.
     */
    private int mSessionId = 0;
    private long mSessionTime = 0;
    /**
     * Each run sends one report and posts itself again, so reports continue until release clears
     * mIsPlayerStart or the state becomes STOPPED or IDLE. Once a run skips, nothing posts the
     * task again, so a later start alone does not restart reporting.
     */
    private Runnable mReportCacheAction = new Runnable() {
        @Override
        public void run() {
            //Send report to monitor.
            if (mContext != null && mMainHandler != null && mIsPlayerStart) {
                if (mState != PlayerStatus.PLAYER_STOPPED && mState != PlayerStatus.PLAYER_IDLE) {
                    sendCacheReport();
                    mMainHandler.postDelayed(this, REPORT_CACHE_INTERVAL);
                }
            }
        }
    };

    public MediaPlayerProbe(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        mState = PlayerStatus.PLAYER_IDLE;
        mIsSeekStart = false;
        mIsBufferStart = false;
        mIsPlayerStart = false;
    }

    /**
     * Does nothing; this plugin reacts only to the typed calls.
     */
    @Override
    public void invoke(String methodName, Object obj, Object obj2) {

    }

    @Override
    public void onMessageReceived(int what, int arg1, int arg2) {
        logDebug("onMessageReceived, msg: " + what + ", ext1: " + arg1 + ", ext2: " + arg2);
        // Example: the arg1 sequence SEEK_START, BUFFERING_START, SEEK_END, BUFFERING_END
        // broadcasts only SEEK_START and SEEK_END. The buffer start arrives while mIsSeekStart is
        // true, so mIsBufferStart is never set, and the later buffering end is only logged. Any
        // end without a matching start produces no broadcast.
        switch (what) {
            case MEDIA_INFO:
                switch (arg1) {
                    case MEDIA_INFO_RENDERING_START:
                        sendPlayStart();
                        break;
                    case MEDIA_INFO_SEEK_START:
                        mIsSeekStart = true;
                        sendSeekStart();
                        break;
                    case MEDIA_INFO_SEEK_END:
                        if (mIsSeekStart) {
                            mIsSeekStart = false;
                            sendSeekEnd();
                        } else {
                            logDebug("Seek no start. ");
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        //If not in seeking buffer start, is buffering.
                        if (!mIsSeekStart) {
                            mIsBufferStart = true;
                            sendBufferStart();
                        } else {
                            logDebug("Buffer start in seeking. ");
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (mIsBufferStart) {
                            mIsBufferStart = false;
                            sendBufferEnd();
                        } else {
                            logDebug("Buffer no start. ");
                        }
                        break;
                }
                break;

            // Buffering updates and seek completion are accepted but produce no broadcast.
            case MEDIA_BUFFERING_UPDATE:
                break;

            case MEDIA_SEEK_COMPLETE:
                break;
        }
    }

    @Override
    public void pause() {
        logDebug("pause");
        // PAUSE_MESSAGE is sent whatever the current state. Marking the state paused afterwards
        // makes the next start send RESUME_MESSAGE.
        sendPause();
        mState = PlayerStatus.PLAYER_PAUSED;
    }

    @Override
    public void release() {
        logDebug("release");
        mIsPlayerStart = false;
        // PLAY_QUIT is skipped while idle, so a second release or reset in a row sends nothing.
        if (mState != PlayerStatus.PLAYER_IDLE) {
            sendQuit();
        }

        if (mMainHandler != null) {
            // Removes any pending cache report so none fires after the quit.
            mMainHandler.removeCallbacks(mReportCacheAction);
        }
        mState = PlayerStatus.PLAYER_IDLE;
    }

    @Override
    public void reset() {
        logDebug("reset");
        // Reset is handled as a full release: quit broadcast, report cancelled, state back to
        // idle.
        release();
    }

    @Override
    public void seekTo(int msec) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        // A non-null caller context is flagged as the app context. A null context leads to the
        // application lookup in the four-argument overload.
        setDataSource(context, uri, context != null);
    }

    @Override
    public void setDataSource(Context context, String path) {
        // String paths are parsed into a Uri so that every overload reaches the same setup code.
        setDataSource(context, Uri.parse(path));
    }

    @Override
    public void setDataSource(String path) {
        setDataSource(null, path);
    }

    @Override
    public void start() {
        logDebug("start");

        // Only a start after pause counts as a resume. The first start after setDataSource sends
        // nothing, since playback start is reported from the rendering-start info message.
        if (mState == PlayerStatus.PLAYER_PAUSED) {
            sendResume();
        }
        mState = PlayerStatus.PLAYER_STARTED;
    }

    @Override
    public void stop() {
        logDebug("stop");
        // Sends nothing itself, but makes the next cache report run stop rescheduling.
        mState = PlayerStatus.PLAYER_STOPPED;
    }

    /**
     * Create intent for probe.
     */
    private Intent createIntent(String type) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra(K_TYPE, type);
        intent.putExtra(K_ID, mSessionId);
        return intent;
    }

    /**
     * Dump send message.
     */
    private void dumpMsg(Intent intent) {
        if (!mEnabledPrint) return;

        Log.d(TAG, "TYPE: " + intent.getStringExtra(K_TYPE));
        Log.d(TAG, "ID: " + intent.getIntExtra(K_ID, -1));

        if (intent.hasExtra(K_URL)) {
            Log.d(TAG, "URL: " + intent.getStringExtra(K_URL));
        }
        if (intent.hasExtra(K_STARTTIME)) {
            Log.d(TAG, "START_TIME: " + intent.getLongExtra(K_STARTTIME, -1));
        }
        if (intent.hasExtra(K_ENDTIME)) {
            Log.d(TAG, "END_TIME: " + intent.getLongExtra(K_ENDTIME, -1));
        }
        if (intent.hasExtra(K_PLAYTIME)) {
            Log.d(TAG, "PLAY_TIME: " + intent.getIntExtra(K_PLAYTIME, -1));
        }
        if (intent.hasExtra(K_TIME)) {
            Log.d(TAG, "TIME: " + intent.getLongExtra(K_TIME, -1));
        }
        if (intent.hasExtra(K_BITRATE)) {
            Log.d(TAG, "BITRATE: " + intent.getIntExtra(K_BITRATE, -1));
        }
        if (intent.hasExtra(K_SECONDS)) {
            Log.d(TAG, "SECONDS: " + intent.getLongExtra(K_SECONDS, -1));
        }
    }

    /**
     * @return return current play position in second.
     */
    private int getCurrentPositionSec() {
        try {
            // Milliseconds are cut to whole seconds by integer division, e.g. 12345 becomes 12.
            // Any exception from the player yields 0.
            return mMediaPlayer.getCurrentPosition() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void logDebug(String msg) {
        if (mEnabledPrint) Log.d(TAG, msg);
    }

    /**
     * Send broadcast to monitor.
     */
    private void sendBroadcast(Intent intent) {
        try {
            // Without a Context, for example before setDataSource, the intent is logged as dropped
            // and not sent. Exceptions from sending are logged, not thrown.
            if (mContext != null && intent != null) {
                dumpMsg(intent);
                mContext.sendBroadcast(intent);
            } else {
                Log.e(TAG, "MediaPlayer probe context null ");
            }
        } catch (Exception e) {
            Log.e(TAG, "MediaPlayer probe sendBroadcast error, msg: " + e.getMessage());
        }
    }

    private void sendBufferEnd() {
        Intent intent = createIntent("BUFFER_END");
        intent.putExtra(K_ENDTIME, System.currentTimeMillis());
        sendBroadcast(intent);
    }

    private void sendBufferStart() {
        Intent intent = createIntent("BUFFER_START");
        intent.putExtra(K_STARTTIME, System.currentTimeMillis());
        intent.putExtra(K_PLAYTIME, getCurrentPositionSec());
        sendBroadcast(intent);
    }

    private void sendCacheReport() {
        Intent intent = createIntent("PLAYABE_REPORT");
        intent.putExtra(K_TIME, System.currentTimeMillis());
        // getIntParameter returns 0 when the reflective call fails, so only a negative value from
        // the player selects the buffer-status fallback. The value is widened to long and stored
        // under SECONDS.
        long cacheDuration = getIntParameter(KEY_PARAMETER_GET_CACHE_DURATION);
        if (cacheDuration < 0) {
            cacheDuration = getIntParameter(KEY_PARAMETER_GETBUFFERSTATUS);
            logDebug("Can't get video frame rate, report cache size.");
        }
        intent.putExtra(K_SECONDS, cacheDuration);
        sendBroadcast(intent);
    }

    private void sendPause() {
        Intent intent = createIntent("PAUSE_MESSAGE");
        intent.putExtra(K_PLAYTIME, getCurrentPositionSec());
        intent.putExtra(K_TIME, System.currentTimeMillis());
        sendBroadcast(intent);
    }

    private void sendPlayPrepare() {
        Intent intent = createIntent("PLAY_PREPARE");
        // The literal string null is sent when no Uri is set, so the URL extra is always present.
        intent.putExtra(K_URL, mUri != null ? mUri.toString() : "null");
        intent.putExtra(K_STARTTIME, System.currentTimeMillis());
        sendBroadcast(intent);
    }

    private void sendPlayStart() {
        Intent intent = createIntent("PLAY_START");
        intent.putExtra(K_PLAYTIME, getCurrentPositionSec());
        intent.putExtra(K_ENDTIME, System.currentTimeMillis());
        // Bitrate is 0 if the parameter call fails.
        intent.putExtra(K_BITRATE, getIntParameter(KEY_PARAMETER_GET_FF_BITRATE));
        sendBroadcast(intent);
    }

    private void sendQuit() {
        Intent intent = createIntent("PLAY_QUIT");
        intent.putExtra(K_TIME, System.currentTimeMillis());
        intent.putExtra(K_PLAYTIME, getCurrentPositionSec());
        sendBroadcast(intent);
    }

    private void sendResume() {
        Intent intent = createIntent("RESUME_MESSAGE");
        intent.putExtra(K_PLAYTIME, getCurrentPositionSec());
        intent.putExtra(K_TIME, System.currentTimeMillis());
        sendBroadcast(intent);
    }

    private void sendSeekEnd() {
        Intent intent = createIntent("SEEK_END");
        intent.putExtra(K_ENDTIME, System.currentTimeMillis());
        sendBroadcast(intent);
    }

    private void sendSeekStart() {
        Intent intent = createIntent("SEEK_START");
        intent.putExtra(K_STARTTIME, System.currentTimeMillis());
        intent.putExtra(K_PLAYTIME, getCurrentPositionSec());
        sendBroadcast(intent);
    }

    private void setDataSource(Context context, Uri uri, boolean isAppContext) {
        setDataSource(context, uri, isAppContext, false);
    }

    private void setDataSource(Context context, Uri uri, boolean isAppContext, boolean isLocal) {
        logDebug("setDataSource");
        try {
            // Debug output is on only when the system property media.probe.debug equals "1".
            // SystemProperties is reached by reflection, and any exception here jumps to the catch
            // below, skipping the rest of the setup.
            mEnabledPrint = "1".equals(ReflectionUtils.invokeStaticMethod(
                    "android.os.SystemProperties",
                    "get",
                    new Class<?>[]{String.class, String.class},
                    "media.probe.debug",
                    null));

            mUri = uri;
            mSessionId = mMediaPlayer.getAudioSessionId();
            mSessionTime = System.currentTimeMillis();
            mIsAppContext = isAppContext;
            mContext = context;

            // With no caller context, the current Application is taken from ActivityThread by
            // reflection. If that is also null, the method returns before the state change, the
            // prepare broadcast and the report timer.
            if (mContext == null) {
                mContext = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null, (Object[]) null);

                if (mContext == null) {
                    Log.e(TAG, "setDataSource " + uri + ", System context is null. ");
                    return;
                }
            }
            mState = PlayerStatus.PLAYER_INITIALIZED;
            sendPlayPrepare();

            Looper looper;
            // The report Handler uses the calling thread's looper when it has one, otherwise the
            // main looper, so reports run on that looper's thread.
            if ((looper = Looper.myLooper()) == null) {
                looper = Looper.getMainLooper();
            }

            // Set before posting so that the report task's check passes on its first run.
            mIsPlayerStart = true;
            if (looper != null) {
                mMainHandler = new Handler(looper);
                mMainHandler.postDelayed(mReportCacheAction, REPORT_CACHE_INTERVAL);
            }
        } catch (Exception e) {
            Log.d(TAG, "setDataSource failed. " + uri);
            e.printStackTrace();
        }
    }

    private int getIntParameter(int key) {
        int cache = 0;
        try {
            // The reflective result is unboxed to int. A failure anywhere, including a null
            // result, leaves the default 0.
            cache = (int)ReflectionUtils.invokeMethod(mMediaPlayer, "getIntParameter",
                    new Class<?>[]{int.class}, key);
        } catch (Exception e) {
            Log.e(TAG, "MediaPlayer probe getIntParameter failed. " + e.getMessage());
        }
        return cache;
    }

    /**
     * Player status.
     */
    enum PlayerStatus {
        PLAYER_STATE_ERROR, PLAYER_IDLE, PLAYER_INITIALIZED, PLAYER_PREPARING,
        PLAYER_PREPARED, PLAYER_STARTED, PLAYER_PAUSED, PLAYER_STOPPED, PLAYER_PLAYBACK_COMPLETE
    }
}

/*
 * Adds subtitle display to a MediaPlayer: when the player reports it is prepared, the class either
 * leaves in-band tracks to the player or picks an out-of-band subtitle file and starts showing it.
 * A posted Runnable builds an overlay window, then a decoder thread fills subtitleList through
 * SubContentUtil while a display thread polls the player position and posts show and hide messages
 * to MediaSubtitleHandler. The handler draws text or bitmaps in the overlay, or, once a timed-text
 * listener is registered, packs the text into TimedText objects and forwards them instead.
 * setDataSource must run first, since it creates mSubtitleExtrator and subtitleHandler, which the
 * track and start methods read. stopSubtitle clears runSubtitleThread and waits on mLock until the
 * display thread sets isSubtitleFinished.
 */
package android.media;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.TrackInfo;
import android.media.subtitle.SubTitleContent;
import android.media.subtitle.TrackItem;
import android.media.utils.ReflectionUtils;
import android.media.utils.SubContentUtil;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Plugin that the player drives through invoke, onMessageReceived and the lifecycle overrides; all
 * subtitle state lives in instance fields, except framePerSec and isShowingSubtitle, which are
 * static and shared by every instance.
 */
public class MediaPlayerSubTitle extends AbstractMediaPlayerPlugin {
	public static final String TAG = "MediaPlayer-";
	
	/**
	 * Only the VOBSUB type is compared against anywhere in the code shown, in createTrackInfo and
	 * onPrepared.
	 */
	public static final String MEDIA_MIMETYPE_TEXT_MATROSKA_SSA = "text/matroska-tt-ssa";
    public static final String MEDIA_MIMETYPE_TEXT_MATROSKA_VOBSUB = "text/matroska-tt-vobsub";
    
/**
 * Track type given to picture (VobSub) tracks; hasInbandSubtitle also counts it as an in-band
 * subtitle.
 */
public static final int MEDIA_TRACK_TYPE_SUBTITLE = 4;

/**
 * Keys written, in this order, into the parcel that showTimedText passes to the TimedText
 * constructor.
 */
private static final int KEY_LOCAL_SETTING = 102;
private static final int KEY_START_TIME = 7;
private static final int KEY_STRUCT_TEXT_POS = 14;
private static final int KEY_STRUCT_STYLE_LIST = 13;
private static final int KEY_TEXT_COLOR_RGBA = 107;
private static final int KEY_FONT_SIZE = 106;
private static final int KEY_STRUCT_TEXT = 16;

/**
 * Parameter id passed to getParcelParameter and getIntParameter in setVideoFrameRate.
 */
private static final int KEY_PARAMETER_GET_VIDEO_FRAME_RATE = 2001;
/**
 * Starts at 25 and is overwritten by setVideoFrameRate, which never leaves it below 10; it is used
 * to convert MicroDVD frame timings and as the polling interval for .sub files.
 */
public static double framePerSec = 25;


	/**
	 * The only message value that onMessageReceived acts on.
	 */
	private static final int MEDIA_PREPARED = 1;
	/**
	 * Message codes for MediaSubtitleHandler; SHOW_LASTSUBTITLE follows the show of the last
	 * entry, whose end time is Integer.MAX_VALUE.
	 */
	public static final int HIDE_SUBTITLE = 6;
	public static final int SHOW_SUBTITLE = 5;
	public static final int SHOW_IMGSUBTITLE = 9;
	public static final int HIDE_IMGSUBTITLE = 16;
	public static final int SHOW_LASTSUBTITLE = 17;


    /**
     * Platform line separator that the listener splits timed text on.
     */
    public static final String CRLF = System.getProperty("line.separator");
	private MediaPlayer mMediaPlayer;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams wmParams = null;

	/**
	 * Subtitle files that SubContentUtil finds for mUri; only the first entry is ever used.
	 */
	private ArrayList<String> allsubtitlePath = null;

	/**
	 * Created only for content, file or scheme-less URIs; while it is null, startSubtitleProcedure
	 * returns without starting anything.
	 */
	private Handler subtitleHandler;
	/**
	 * Last Runnable posted to start a run; it is removed before a new one is posted, so two
	 * pending starts never stack up.
	 */
	private Runnable mSubtitleRunable;
	/**
	 * Loop flag for the display thread; doRelease clears it and setSubPath reads it to decide
	 * whether the selected path is still running.
	 */
	private boolean runSubtitleThread = true;
	
	/**
	 * Set by the start Runnable and cleared by subTitleThreadStart for a null path; it gates the
	 * display loop and setVideoFrameRate.
	 */
	private boolean isEmbeededsubtitle = true;
	
	/**
	 * Written once by the decoder thread after decoding ends; the display thread stays idle while
	 * it is null or empty.
	 */
	public Map<String,List<SubTitleContent>> subtitleList= null;
	public boolean decodeSubtitleFinish = false;
	/**
	 * False from the moment a run is started until the display thread or a failed start sets it to
	 * true under mLock, and stopSubtitle waits on that.
	 */
	public boolean isSubtitleFinished = true;
	/**
	 * True between a handled show message and the next hide; the display thread only posts a new
	 * subtitle while it is false.
	 */
	public static boolean isShowingSubtitle = false;
	public Thread subTitleShowThread = null;
	public TextView mSubTitleText = null;

	private ImageView mSubTitleImg = null;
	private LinearLayout mSubTitleGroup = null;
	/**
	 * Bitmap currently in mSubTitleImg; the handler recycles it when it is replaced or hidden.
	 */
	private Bitmap mSubTitleBitmap = null;
	
	private Context mContext;
	private boolean mIsAppContext;
	private Uri mUri;

	private TrackItem mSelectedTrackItem;
	private SubtitleExtrator mSubtitleExtrator;
	
	/**
	 * True once a listener has been set; the handler then sends text through showTimedText and
	 * leaves the TextView untouched.
	 */
	private boolean isInStandardAPIMode;
	private boolean mIsMediaPrepared ;
	/**
	 * Holds the last index given to selectOrDeselectTrack, even an out-of-range one; onPrepared
	 * checks its range before using it.
	 */
	private int mSelectedTrackIndex = 0;// preset this value to zero
	

	/**
	 * Display width in pixels, passed to the picture decoder.
	 */
	private int mScreenWidth = 0;
	
	/**
	 * Monitor for isSubtitleFinished, shared by stopSubtitle, the start Runnable and the display
	 * thread.
	 */
	private Object mLock = new Object();

	/**
	 * While false, showTimedText drops all text, including the null that clears the listener.
	 */
	private boolean mSubtitleState = true;
	
	/**
	 * Style values stay 0 until their setters run; mSubtitleOffset is added to the player position
	 * before each lookup.
	 */
	private int mSubtitleColor = 0;
	private int mSubtitlePosition = 0;
	private int mSubtitleFontSize = 0;
	private int mSubtitleChasetIndex = 0;
	private int mSubtitleOffset = 0;
	
	/**
	 * Dirty flag set by the style setters and cleared by updateSubtitleView; it starts true, so
	 * the first handled message applies the current values.
	 */
	private boolean mSubtitleChanged = true;
	/**
	 * Charset name chosen by setSubtitleChaset, or null for an index outside 0 to 28.
	 */
	private String mSubtitleChaset = null;

	/**
	 * Listener supplied from outside; while it is null, isInStandardAPIMode is false.
	 */
	private MediaPlayer.OnTimedTextListener mOnTimedTextListener;

	// Turns line separators of the timed text into <br> and shows it for the player's reported duration
	OnTimedTextListener mTimeTextListener = new OnTimedTextListener() {
		@Override
		public void onTimedText(MediaPlayer mp, TimedText timedText) {
			if (mp == null || timedText == null) {
				return;
			}
			String text = timedText.getText();
			if (text == null) {
				return;
			}

			// Example with "\n" as separator: "A\nB\nC" gives lastLineBreak 3; the first pass
			// appends "A<br>", the second appends "B<br>", matches 3 and appends "C", so the
			// result is "A<br>B<br>C".
			int lastLineBreak = text.lastIndexOf(CRLF);
			String htmlText = "";
			int lineBreak = 0;
			int lineStart = 0;
			while (lineBreak >= 0 && lineBreak < text.length()) {
				lineBreak = text.indexOf(CRLF, lineStart);
				// A separator at index 0 can only be found while lineStart is 0; it is skipped
				// without emitting an empty line.
				if (lineBreak == 0) {
					lineStart += CRLF.length();
					continue;
				}
				if (lineBreak >= 1) {
					htmlText = htmlText + text.substring(lineStart, lineBreak) + "<br>";
					lineStart = lineBreak + CRLF.length();
				}
				if (lastLineBreak >= 0 && lineBreak == lastLineBreak) {
					htmlText = htmlText + text.substring(lastLineBreak + CRLF.length());
					break;
				}
			}
			// Text with no separator leaves htmlText empty and is passed on unchanged.
			if (!"".equals(htmlText)) {
				text = htmlText;
			}

			// The player's value for this parameter is used as the display time in ms; values
			// under 100 become 1000 so that the hide still follows the show.
			int duration = mp.getIntParameter(1999);
			if (duration < 100) {
				duration = 1000;
			}

			// Show now and hide after the duration; both go through subtitleHandler, so
			// setDataSource must already have created it.
			Message subMsg = new Message();
			subMsg.what = SHOW_SUBTITLE;
			subMsg.obj = text;
			subtitleHandler.sendMessage(subMsg);
			subtitleHandler.sendEmptyMessageDelayed(HIDE_SUBTITLE, duration);
		}
	};
    
    /**
     * Stores only the player; setDataSource has to be called before the track methods, because
     * they dereference mSubtitleExtrator.
     */
    public MediaPlayerSubTitle(MediaPlayer m){
		mMediaPlayer=m;
		isInStandardAPIMode = false ;
		mIsMediaPrepared = false  ;
		mSelectedTrackIndex = 0  ; 
    }

    /**
     * Resolves the path through getRealSubtitlePath, so a missing file or an unsupported extension
     * is rejected with false; otherwise the path is registered as a track but not started.
     */
    private boolean addTimedTextSource(String path, String mimeType) {
        if (path == null || "".equals(path)) {
            Log.w("MediaPlayer-", "Invalid subtitle path, null. ");
            return false;
        }

        String subtitlePath = getRealSubtitlePath(path);
        Log.d("MediaPlayer-", "[addTimedTextSource] subtitle path: " + subtitlePath);
        if (subtitlePath == null) {
            return false;
        }

        addTrackInfo(subtitlePath, mimeType);
        return true;
    }
	
	/**
	 * Removes every pending show and hide, so that a stale delayed hide cannot blank a subtitle
	 * that has just been posted.
	 */
	private void clearAllMsg() {
		if (subtitleHandler != null) {
			subtitleHandler.removeMessages(HIDE_IMGSUBTITLE);
			subtitleHandler.removeMessages(HIDE_SUBTITLE);
			subtitleHandler.removeMessages(SHOW_SUBTITLE);
			subtitleHandler.removeMessages(SHOW_LASTSUBTITLE);
			subtitleHandler.removeMessages(SHOW_IMGSUBTITLE);
		}
	}

	/**
	 * Builds a screen-sized overlay holding an image and a text view, anchored bottom-centre;
	 * TYPE_APPLICATION is used when needFullView is true, TYPE_TOAST otherwise, and both flags
	 * pass touches and focus to the window below.
	 */
	private void createSubtitleView(boolean needFullView) {
		mSubTitleText  = new TextView(mContext);
		mSubTitleText.setTextSize(43);
		mSubTitleText.setText("");
		mSubTitleText.setGravity(Gravity.CENTER);
		mSubTitleText.setTextColor(Color.WHITE);
		mSubTitleText.setVisibility(View.GONE);

		mSubTitleImg = new ImageView(mContext);
		mSubTitleImg.setVisibility(View.GONE);
		mSubTitleText.setPadding(0, 0, 0, 30);
		mSubTitleImg.setPadding(0, 0, 0, 30);
		// Every run adds a new group; doRelease, reached through stopSubtitle before each start,
		// removes the previous one.
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);


		DisplayMetrics dm = new DisplayMetrics();

		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		wmParams = new WindowManager.LayoutParams(dm.widthPixels, dm.heightPixels, (needFullView ? WindowManager.LayoutParams.TYPE_APPLICATION : WindowManager.LayoutParams.TYPE_TOAST), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		wmParams.windowAnimations = 0;
		wmParams.gravity = Gravity.BOTTOM|Gravity.CENTER;

		mSubTitleGroup = new LinearLayout(mContext);
		mSubTitleGroup.setGravity(Gravity.BOTTOM|Gravity.CENTER);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mSubTitleGroup.addView(mSubTitleImg, lp);
		mSubTitleGroup.addView(mSubTitleText, lp);

		mWindowManager.addView(mSubTitleGroup, wmParams);
	}

	/**
	 * Sleeps for the given time; an interrupt is printed and otherwise ignored, so the loops keep
	 * running.
	 */
	private void currentSleep(long timeMs) {
		try {
			Thread.sleep(timeMs);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the display loop to exit at its next check and detaches the overlay; it does not wait,
	 * which is left to stopSubtitle.
	 */
	private void doRelease() {
		try {
			runSubtitleThread = false;
			if (mSubTitleGroup != null && mSubTitleGroup.getParent() != null)
				mWindowManager.removeView(mSubTitleGroup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns mContext when it is set, otherwise the current Application found by reflection on
	 * ActivityThread, or null when that fails.
	 */
	private Context getAppContextIfNeed() {
		try {
			if (mContext != null) {
				return mContext;
			}
			
			Application app =  (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
			if (app == null) {
				Log.e(TAG, "Get system context failed");
				return null;
			}
			
			return app;
		} catch (Exception e) {
			Log.e(TAG, "Get system context failed, msg: " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * True as soon as any track is timed text or of type 4; a null array counts as none.
	 */
	private boolean hasInbandSubtitle(TrackInfo[] trackInfos) {
		if (trackInfos == null) {
			return false;
		}
		
		TrackInfo info;
		for (int i = 0, length = trackInfos.length; i < length; i++) {
			info = trackInfos[i];
			if (info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT || info.getTrackType() == MediaPlayerSubTitle.MEDIA_TRACK_TYPE_SUBTITLE) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True for a path ending in ".sub" or ".idx" when the file with the same base name and ".idx"
	 * exists; the suffix test is case-sensitive.
	 */
	private boolean isVobSub(String szPath) {
		if (szPath == null || "".equals(szPath)) {
			return false;
		}
		
		if (szPath.endsWith(".sub") || szPath.endsWith(".idx")) {
			String idxPath = szPath.substring(0, szPath.lastIndexOf(".")) + ".idx"; 
			if (new File(idxPath).exists()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A null text is how callers ask the listener to clear the subtitle.
	 */
	private void notifyTimedTextListener(TimedText text) {
		if (mOnTimedTextListener != null && mMediaPlayer != null) {
			mOnTimedTextListener.onTimedText(mMediaPlayer, text);
		}
	}
	
	/**
	 * Chooses a source in priority order: in-band tracks win and nothing starts; next comes the
	 * track at mSelectedTrackIndex; last, the first file SubContentUtil finds for mUri. Any
	 * exception is printed and swallowed.
	 */
	private void onPrepared() {
		try {
			TrackInfo[] trackInfos = mMediaPlayer.getTrackInfo();
			// Set only after getTrackInfo returns, so getTrackInfoList returns nothing while the
			// track query is failing.
			mIsMediaPrepared = true ;
			if (hasInbandSubtitle(trackInfos)) {
				Log.d(TAG, "Default use inband subtile");
				return;
			}
			
			String strPath;
			if (mSelectedTrackIndex >= 0 && mSelectedTrackIndex < mSubtitleExtrator.mOutOfBandSubtitleTracks.size()) {
				strPath = mSubtitleExtrator.mOutOfBandSubtitleTracks.get(mSelectedTrackIndex).getPath();
				setSubPath(strPath);
				Log.d(TAG, "[onPrepared] use mOutOfBandSubtitleTracks");
				return;
			} 
			
			if (mUri == null) {
				return;
			}
			
			// Ends any earlier run before searching for files beside the media.
			stopSubtitle();
			
			allsubtitlePath = SubContentUtil.getSubTitleFile(mContext, mUri);
	        if (allsubtitlePath != null && allsubtitlePath.size() > 0) {
	        	 if (allsubtitlePath.get(0) != null) {
	        		 strPath = allsubtitlePath.get(0);
	        		 String mimeType = null;
	        		 
	        		 if (isVobSub(strPath)) {
	        			 mimeType = MEDIA_MIMETYPE_TEXT_MATROSKA_VOBSUB;
	        		 }
	        		 
	        		 // The track item is recorded only when the start succeeded, so a later select
	        		 // of the same path is recognised.
	        		 if (setSubPath(strPath)) { 
	        			 mSelectedTrackItem = createTrackInfo(strPath, mimeType);
	        		 }
	        		 
	        		 Log.d(TAG, "[onPrepared] use mUri --> subtitle");
	 			}
	        } 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the extractor and clears the prepared flag for each new source; the handler uses
	 * the caller's looper, or the main looper when the thread has none, and that looper then runs
	 * the view work.
	 */
	private void setDataSource(Context context, Uri uri, boolean isAppContext) {
		mSubtitleExtrator = new SubtitleExtrator(context, uri);
		mContext = context;
		mIsAppContext = isAppContext;
		mUri = uri;  
		mIsMediaPrepared = false ; 
		String scheme = uri.getScheme();
		Log.d(TAG, "setDataSource " + uri + ", scheme: " + scheme + ", isAppContext: " + isAppContext);
		try {
			if (ContentResolver.SCHEME_CONTENT.equals(scheme) 
					|| ContentResolver.SCHEME_FILE.equals(scheme) || scheme == null) {
				Looper subThreadLooper = Looper.myLooper();
				if (subThreadLooper == null) {
					subThreadLooper = Looper.getMainLooper();
				}
				
				if (subThreadLooper == null) {
					Log.e(TAG, "Start subtitle thread failed, looper null.");
					return;
				}
				
				subtitleHandler = new MediaSubtitleHandler(subThreadLooper);
				// Its return value is discarded here; the start Runnable calls it again when
				// mContext is null.
				getAppContextIfNeed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Round-trips the path through Uri.parse; the Runnable later turns it back into a string with
	 * toString.
	 */
	private void startSubtitle(String strPath) {
		startSubtitleProcedure(mContext, Uri.parse(strPath), mIsAppContext, true);
	}

	/**
	 * Cancels a pending start, resets SubContentUtil and posts a Runnable that creates the overlay
	 * and starts the decoder and display threads; each failure path sets isSubtitleFinished and
	 * notifies mLock so that stopSubtitle is released.
	 */
	private void startSubtitleProcedure(final Context context, final Uri uri, final boolean isAppContext, boolean userLocal) {
		if (subtitleHandler == null) {
			Log.e(TAG, "Subtitle handler null");
			return;
		}
		
		if (mSubtitleRunable != null) {
			subtitleHandler.removeCallbacks(mSubtitleRunable);
		}
		
		SubContentUtil.reset();
		// These are set before posting, so a stopSubtitle issued in between will wait for this
		// run.
		runSubtitleThread = true;
		isSubtitleFinished = false;
		mSubtitleRunable = new Runnable() {
			@Override
			public void run() {
				try {
					if (mContext == null) {
						mContext = getAppContextIfNeed();
						if (mContext == null) {
							Log.e(TAG, "Get context failed");
							synchronized (mLock) {
								isSubtitleFinished = true;
								runSubtitleThread = false;
								mLock.notify();
							}
							return;
						}
					}

					String strPath =  uri.toString();
					isEmbeededsubtitle = strPath != null;
					Log.d(TAG, "Has ext subtitle? " + isEmbeededsubtitle + " - " + runSubtitleThread);
					if (isEmbeededsubtitle && runSubtitleThread) {
						createSubtitleView(isAppContext);

						Log.d(TAG, "Start ext subtitle runner. ");
						subTitleThreadStart(strPath);
					} else {
						synchronized (mLock) {
							isSubtitleFinished = true;
							runSubtitleThread = false;
							mLock.notify();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					synchronized (mLock) {
						isSubtitleFinished = true;
						runSubtitleThread = false;
						mLock.notify();
					}
				}
			}
		};
		subtitleHandler.post(mSubtitleRunable);
	}

	/**
	 * Detaches the overlay, then waits up to 1500 ms for the display thread to report that it has
	 * finished; after the timeout it logs and returns regardless.
	 */
	private void stopSubtitle() {		
		Log.d(TAG, "stopSubtitle... ");
		doRelease();
		
		synchronized (mLock) {
			// The flag is read under the same lock its writers hold, so a notify sent before this
			// check cannot be missed.
			if (!isSubtitleFinished) {
				try {
					Log.d(TAG, "Waiting subtitle finish... ");
					mLock.wait(1500);
					Log.d(TAG, "Subtitle may be finished. ");
				} catch (Exception e) {
				}
			}
		}
		
		if (!isSubtitleFinished) {
			Log.w(TAG, "Subtitle still running. ");
		}
	}

	/**
	 * Applies pending style changes on the handler thread; padding follows the position, so a
	 * position of 20 gives a top padding of 20 and a bottom padding of 50.
	 */
	private void updateSubtitleView() {

		if (mSubTitleText != null) {
			if (mSubtitleChanged) {
				mSubtitleChanged = false;
				mSubTitleText.setTextSize(mSubtitleFontSize);
				mSubTitleText.setTextColor(mSubtitleColor);
				mSubTitleText.setPadding(0, 0 + mSubtitlePosition, 0, 30 + mSubtitlePosition);
				mSubTitleImg.setPadding(0, 0 + mSubtitlePosition, 0, 30 + mSubtitlePosition);
			}
		}
	}
	

    /**
     * Adds the item unless indexOf finds an equal one, and returns the new item either way.
     */
    public TrackItem addTrackInfo(String path, String mimeType)
    {
    	TrackItem trackItem = createTrackInfo(path, mimeType);    	
    	if (mSubtitleExtrator.mOutOfBandSubtitleTracks.indexOf(trackItem) < 0) {
    		mSubtitleExtrator.mOutOfBandSubtitleTracks.add(trackItem);
    	}
    	
    	Log.d(TAG, "addTrackInfo size: " + mSubtitleExtrator.mOutOfBandSubtitleTracks.size() + ", path: " + path);
    	
    	return trackItem;
    }
    
    /**
     * A VOBSUB MIME type or a VobSub file pair gives type 4, anything else timed text; the
     * language is always "und".
     */
    public TrackItem createTrackInfo(String path, String mimeType) {
    	int trackType;
    	
    	if (MEDIA_MIMETYPE_TEXT_MATROSKA_VOBSUB.equals(mimeType) || isVobSub(path)) {
			trackType = MEDIA_TRACK_TYPE_SUBTITLE;
		} else {
			trackType = TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
		}
    	
    	TrackItem item = new TrackItem();
        item.setTrackType(trackType);
        item.setMime(mimeType);
        item.setPath(path);
        item.setLanguage("und");
        return item;
    }
    
    
    
    public void deselectTrack(int trackIndex)
    {
    	selectOrDeselectTrack(trackIndex, false);
    }

	
	/**
	 * The parameter shadows the field; a null TimedText is sent to the listener whenever the
	 * previous state was false.
	 */
	public void enableSubtitle(boolean mSubtitleState) {
		boolean isClose = !this.mSubtitleState;
		this.mSubtitleState = mSubtitleState;
		if (isClose) {
			this.notifyTimedTextListener(null);
		}
		Log.e(TAG,"[enableSubtitle] mSubtitleState = "+this.mSubtitleState);
	}
	
	/**
	 * Returns 0 when the player throws.
	 */
	public int getCurrentPosition(){
		int ct=0;
		try {
			ct = mMediaPlayer.getCurrentPosition();		
		} catch (Exception e) {
		}
		return ct;
	}
	


	/**
	 * Strips a "file:" prefix and returns null for a missing file; an ".idx" path maps to its
	 * sibling ".sub" (for example "/sdcard/a.IDX" becomes "/sdcard/a.sub" if that file exists);
	 * any other path must end in an extension from SUBTITLETYPESTR, compared in lower case.
	 */
	public String getRealSubtitlePath(String szPath) {
		if (szPath != null && szPath.startsWith("file:")) {
            szPath = szPath.substring("file:".length());
        }

        File file = new File(szPath);
        if (!file.exists()) {
            return null;
        }

        String tmp = szPath.toLowerCase();
        if (tmp.endsWith(".idx")) {
            String tmpSubPath = szPath.substring(0, szPath.lastIndexOf(".")) + ".sub";

            file = new File(tmpSubPath);
            if (!file.exists()) {
                return null;
            }

            return tmpSubPath;
        }

        for (String type : SubContentUtil.SUBTITLETYPESTR) {
            if (tmp.endsWith(type)) {
                return szPath;
            }
        }

        return null;
	}

	public Vector<TrackInfo> getTrackInfoList() {
    	return mSubtitleExtrator.getTrackInfo();
    }
    
    /**
     * Appends one TrackInfo per out-of-band track to the caller's vector, and only after prepare;
     * it writes type, language and MIME, three zero ints for type-4 tracks, and a trailing 1.
     */
    public Vector<TrackInfo> getTrackInfoList(Vector<TrackInfo> tracksInfo) {
    	String logHint;
    	if (mIsMediaPrepared == true) {
	    	Log.d(TAG, "mOutOfBandSubtitleTracks size: " + mSubtitleExtrator.mOutOfBandSubtitleTracks.size());
	    	for (TrackItem trackItem : mSubtitleExtrator.mOutOfBandSubtitleTracks) {
	    		Parcel parcel = Parcel.obtain();
	    		parcel.writeInt(trackItem.getTrackType());
	    		parcel.writeString(trackItem.getLanguage());
	    		parcel.writeString(trackItem.getMime());
	    		if (trackItem.getTrackType() == MEDIA_TRACK_TYPE_SUBTITLE) {
					parcel.writeInt(0);
					parcel.writeInt(0);
					parcel.writeInt(0);
				}
	    		
	    		parcel.writeInt(1);
	            
	    		// Rewinds the parcel so that the TrackInfo constructor reads it from the first
	    		// field.
	    		parcel.setDataPosition(0);
	    		Object trackObject = ReflectionUtils.newInstance(TrackInfo.class, new Class[]{Parcel.class}, parcel);
	    		parcel.recycle();
	    		
	    		if (trackObject != null) {
	    			tracksInfo.add((TrackInfo) trackObject);
	    		} else {
	    			logHint = "getTrackInfoList: null";
	    			Log.d(TAG, logHint);
	    			// Stops at the first failed construction; the tracks already added are kept.
	    			break;
	    		}
	    	}
	    	
	    	return tracksInfo;
    	}else{
    		logHint="[getTrackInfoList] media player doesn't prepared";
    	}
    	
    	Log.d(TAG, logHint);	
    	return tracksInfo;
    }
    

	/**
	 * Dispatches by string key; addTimedTextSource needs both parameters to be strings, so a null
	 * MIME type drops the call.
	 */
	@Override
	public void invoke(String key, Object param1, Object param2) {
		Log.d(TAG, "[" + key + "] params1: " + param1 + ", params2: " + param2);
		if ("addTimedTextSource".equals(key)) {
			if (param1 instanceof String && param2 instanceof String) {
				addTimedTextSource((String) param1, (String) param2);
			} 
		} else if ("getTrackInfoList".equals(key)) {
			if (param2 != null) {
				getTrackInfoList((Vector<TrackInfo>) param2);
			}
		} else if ("selectOrDeselectTrack".equals(key)) {
			if (param1 != null && param2 != null) {
				selectOrDeselectTrack((Integer) param1, (Boolean) param2);
			}
		} else if ("setOnTimedTextListener".equals(key)) {
			if (param1 != null) {
				setOnTimedTextListener(param1);
			}
		}
	}
	
	/**
	 * False when there is no player or when the player throws.
	 */
	public boolean isPlaying(){
		if (mMediaPlayer !=null) {
			try {
				return mMediaPlayer.isPlaying();
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Only MEDIA_PREPARED is acted on; it starts the source selection in onPrepared.
	 */
	@Override
	public void onMessageReceived(int msg, int ext1, int ext2) {
		switch (msg) {
		case MEDIA_PREPARED:
			onPrepared();
			break;

		default:
			break;
		}
	}

	/**
	 * Playback controls are not mirrored here; the display thread follows the player by polling
	 * isPlaying and getCurrentPosition.
	 */
	@Override
	public void pause() {
	}

	/**
	 * Forgets every out-of-band track and signals the display thread to stop, without waiting for
	 * it to end.
	 */
	@Override
	public void release() {
		if (mSubtitleExtrator != null && mSubtitleExtrator.mOutOfBandSubtitleTracks != null) {
			mSubtitleExtrator.mOutOfBandSubtitleTracks.clear();
		}
		doRelease();
	}

	@Override
	public void reset() {
		release();
	}

	@Override
	public void seekTo(int arg0) {
		
	}
	
	/**
	 * Selecting starts the track unless it is already the selected item, and records it only when
	 * setSubPath succeeds; deselecting stops display only when the item given is the selected one.
	 */
	public void selectOrDeselectTrack(int trackIndex, boolean isSelect) {
		mSelectedTrackIndex = trackIndex;
		if (trackIndex < 0 || trackIndex >= mSubtitleExtrator.mOutOfBandSubtitleTracks.size()) {
			Log.e(TAG, "[selectOrDeselectTrack] Invalid index track. ");
			return;
		}
		
		
		Log.d(TAG, "[selectOrDeselectTrack] index track: " + trackIndex + ", "
				+ "    total size: " + mSubtitleExtrator.mOutOfBandSubtitleTracks.size());
        
		TrackItem trackItem = mSubtitleExtrator.mOutOfBandSubtitleTracks.get(trackIndex);
        if (isSelect) {
            if (mSelectedTrackItem == trackItem) {
                Log.d(TAG, "[selectOrDeselectTrack] already select index: " + trackIndex);
            } else if (setSubPath(trackItem.getPath())) {
               mSelectedTrackItem = trackItem;
            }
        } else if (mSelectedTrackItem == trackItem) {
            mSelectedTrackItem = null;
            stopSubtitle();
        }
	}
	

	public void selectTrack(int trackIndex)
    {
    	selectOrDeselectTrack(trackIndex, true);
    }

	@Override
	public void setDataSource(Context context, Uri uri) {
		// A non-null context is treated as an application context, which selects the
		// TYPE_APPLICATION overlay.
		setDataSource(context, uri, context != null);
	}

	/**
	 * Returns silently when the file does not exist; otherwise the path is normalised to a file
	 * URI, so "/sdcard/a.srt" and "sdcard/a.srt" both become "file:/sdcard/a.srt".
	 */
	@Override
	public void setDataSource(Context context, String szPath) {
		Log.d(TAG,"setDataSource path(" + szPath+ ") for subtitle" + (context == null));
		String filePath = szPath;
		if (filePath != null && filePath.startsWith("file:")) {
			filePath = filePath.substring("file:".length());
		}

		File subtitleFile = new File(filePath);
		if (!subtitleFile.exists()) {
			Log.v(TAG,"has no subtitle files.");
			return;
		}
		try {
			if (!szPath.startsWith("file:")) {
				if (szPath.startsWith("/")) {
					szPath = "file:" + szPath;
				} else {
					szPath = "file:/" + szPath;
				}
			}

			if (!szPath.startsWith("file:")) {
				szPath = "file:" + szPath;
			}

			Uri uri = Uri.parse(szPath);
			if (context == null) {
				setDataSource(context, uri, false);
			} else {
				setDataSource(context, uri, true);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDataSource(String szPath) {
        setDataSource(null, szPath);
	}

	public void setOnPreparedListener() {
	}
	

	/**
	 * Casts the argument to the listener type; registering a non-null listener routes all later
	 * text through showTimedText.
	 */
	public void setOnTimedTextListener(Object listener){		
		Log.d(TAG, "setOnTimedTextListener (2) ");
		mOnTimedTextListener = (OnTimedTextListener)listener;
		isInStandardAPIMode = (mOnTimedTextListener != null);
	} 
	
    
	/**
	 * Always reports success without touching the surface.
	 */
	public boolean setSubDisplay(SurfaceHolder surface) {
		boolean ret = true;
		return ret;
	}

	public boolean setSubPath(String path) {
		return setSubPath(path, null);
	}

	/**
	 * Restarts display unless the resolved path equals the selected track's path and the loop is
	 * still flagged to run; it returns true once the path is valid, before the new run has
	 * started.
	 */
	public boolean setSubPath(String path, String mimeType) {
		Log.d(TAG, "Set subtitle path: " + path);
        if (path == null || "".equals(path)) {
            Log.w(TAG, "Invalid subtitle path, null. ");
            return false;
        }

        String subtitlePath = getRealSubtitlePath(path);
        Log.d(TAG, "Real subtitle path: " + subtitlePath);
        if (subtitlePath == null) {
            Log.w(TAG, "Invalid subtitle path. ");
            return false;
        }
		
        if (mSelectedTrackItem != null && subtitlePath.equals(mSelectedTrackItem.getPath()) && runSubtitleThread) {
            Log.d(TAG, "[setSubPath] already start subtitle path: " + subtitlePath);
        } else {
        	stopSubtitle();
            startSubtitle(subtitlePath);
        }
        
        return true;
	}

	/**
	 * Maps index 0 to 28 to a charset name, and any other index to null; the dirty flag is set
	 * only when the index actually changes.
	 */
	public void setSubtitleChaset(int chasetIndex) {
        String chaset = null;
        if (mSubtitleChasetIndex != chasetIndex) {
            mSubtitleChanged = true;
        }

        mSubtitleChasetIndex = chasetIndex;
        switch (chasetIndex) {
            case 0:
                chaset = "Big5";
                break;
            case 1:
                chaset = "UTF-8";
                break;
            case 2:
                chaset = "ISO-8859-1";
                break;

            case 3:
                chaset = "ISO-8859-2";
                break;
            case 4:
                chaset = "ISO-8859-3";
                break;
            case 5:
                chaset = "ISO-8859-4";
                break;
            case 6:
                chaset = "ISO-8859-5";
                break;
            case 7:
                chaset = "ISO-8859-6";
                break;
            case 8:
                chaset = "ISO-8859-7";
                break;
            case 9:
                chaset = "ISO-8859-8";
                break;
            case 10:
                chaset = "ISO-8859-9";
                break;
            case 11:
                chaset = "ISO-8859-10";
                break;
            case 12:
                chaset = "TIS-620";
                break;
            case 13:
                chaset = "ISO-8859-13";
                break;
            case 14:
                chaset = "ISO-8859-14";
                break;
            case 15:
                chaset = "ISO-8859-15";
                break;
            case 16:
                chaset = "ISO-8859-16";
                break;
            case 17:
                chaset = "UTF-16LE";
                break;
            case 18:
                chaset = "UTF-16BE";
                break;
            case 19:
                chaset = "GBK";
                break;
            
            case 20:
                chaset = "windows-1250";
                break;
            case 21:
                chaset = "windows-1251";
                break;
            case 22:
                chaset = "windows-1252";
                break;
            case 23:
                chaset = "windows-1253";
                break;
            case 24:
                chaset = "windows-1254";
                break;
            case 25:
                chaset = "windows-1255";
                break;
            case 26:
                chaset = "windows-1256";
                break;
            case 27:
                chaset = "windows-1257";
                break;
            case 28:
                chaset = "windows-1258";
                break;
            default:
                break;
        }

        mSubtitleChaset = chaset;
	}

	/**
	 * Indices 1 to 5 pick black, red, yellow, blue or green; anything else gives white, so index 2
	 * gives Color.RED.
	 */
	public void setSubtitleColor (int index) {
		int color = Color.WHITE;
		switch (index) {
            case 1:
                color = Color.BLACK;
                break;

            case 2:
                color = Color.RED;
                break;

            case 3:
                color = Color.YELLOW;
                break;

            case 4:
                color = Color.BLUE;
                break;

            case 5:
                color = Color.GREEN;
                break;

            default:
                break;
        }

        if (mSubtitleColor != color) {
            mSubtitleChanged = true;
        }

        mSubtitleColor = color;
    }

	/**
	 * Added to the player position before lookup; with 500, at 10,000 ms the entry for 10,500 ms
	 * is shown, so subtitles appear earlier.
	 */
	public void setSubtitleOffset(int offset) {
        mSubtitleOffset = offset;
	}

	public void setSubtitlePosition(int value) {
        if (mSubtitlePosition != value) {
            mSubtitleChanged = true;
        }

        mSubtitlePosition = value;
	}

	public void setSubtitleSize(int value) {
        if (mSubtitleFontSize != value) {
            mSubtitleChanged = true;
        }

        mSubtitleFontSize = value;
	}

	@Override
	public void start() {	
	}

	@Override
	public void stop() {
	}
	
	/**
	 * Reads the frame rate only when the system property is missing, empty or 0, trying the parcel
	 * query first and the int query when that yields 0; values under 10 become 10, and a
	 * non-numeric property ends in the catch.
	 */
	public void setVideoFrameRate(){
		if(!isEmbeededsubtitle) return;
		try {
				String version = (String)ReflectionUtils.invokeStaticMethod(
						"android.os.SystemProperties",
						"get",
						new Class[]{String.class, String.class},
						"sys.ffmpeg_sf.switch", 
						null);
				if(version == null|| "".equals(version)||Integer.parseInt(version) == 0){
					Parcel p = (Parcel)ReflectionUtils.invokeMethod(
							mMediaPlayer, 
							"getParcelParameter", 
							new Class[]{int.class},
							KEY_PARAMETER_GET_VIDEO_FRAME_RATE);
					if (p != null) {
						framePerSec = p.readDouble();
						p.recycle();

						// old mediaplayer
						if (framePerSec == 0) {
							framePerSec = (Integer)ReflectionUtils.invokeMethod(
									mMediaPlayer, 
									"getIntParameter", 
									new Class[]{int.class},
									KEY_PARAMETER_GET_VIDEO_FRAME_RATE);
							
							Log.d(TAG, "Try use old interface to get frameRate");
						}
					}
					
					if (framePerSec < 10.0) {
						framePerSec = 10.0;
					}	
					Log.d(TAG, "onPrepared framePerSec:" + framePerSec);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing while subtitles are disabled; a null text sends a null TimedText, which clears
	 * the listener's subtitle.
	 */
	public void showTimedText(String text, int ms) {
		if (mSubtitleState == false) {
			return;
		}
		TimedText subText = null;
		if (text != null) {
			// Tags are stripped only when the text starts with "<"; "<i>Hi</i><br>there" becomes
			// "Hi<br>there" and then "Hi\r\nthere".
			if (text.startsWith("<")) {
				text = text.replaceAll("<(?!br).*?>", ""); 
			}
			text = text.replaceAll("<br>", "\r\n");

        	Parcel p = Parcel.obtain();
			p.writeInt(KEY_LOCAL_SETTING);
		    p.writeInt(KEY_START_TIME);p.writeInt(ms);
			p.writeInt(KEY_STRUCT_TEXT); 
			// Uses the platform default charset; the length is written ahead of the bytes.
			byte[] buffer = text.getBytes();
            p.writeInt(buffer.length);
            p.writeByteArray(buffer);
	               
            p.writeInt(KEY_STRUCT_STYLE_LIST);
            p.writeInt(KEY_TEXT_COLOR_RGBA);p.writeInt(mSubtitleColor);
            p.writeInt(KEY_FONT_SIZE);p.writeInt(mSubtitleFontSize);
            p.writeInt(KEY_STRUCT_TEXT_POS);p.writeInt(mSubtitlePosition);p.writeInt(0);p.writeInt(0);p.writeInt(0);

            subText = new TimedText(p);
            p.recycle();
		}
		notifyTimedTextListener(subText);
	}
	
	/**
	 * Starts two threads: one decodes the file once into subtitleList, and the other loops until
	 * runSubtitleThread is cleared, posting show and hide messages that track the player position.
	 */
	public void subTitleThreadStart(final String subtitlePath) {
		if (subtitlePath == null || !isEmbeededsubtitle) {
			isEmbeededsubtitle = false;
			return;
		}

		final SubContentUtil.SubtitleDecoderResult result = new SubContentUtil.SubtitleDecoderResult();
		new Thread() {
			@Override
			public void run() {
				long spend = System.currentTimeMillis();
				SubContentUtil.stopDecodeFlag = false;
				isShowingSubtitle = false;
				SubContentUtil.SubtitleDecoderResult tempResult = SubContentUtil.decodeSubtitle2(subtitlePath);
				// Text subtitles may carry frame-based times, so the frame rate is fetched before
				// they are converted to milliseconds.
				if (tempResult.isTextSub) {
					setVideoFrameRate();
					SubContentUtil.updateMicroDVDSubtitle(tempResult.subtitleContentMap, framePerSec);
				}
				// Publishing the map is what lets the display loop leave its waiting state.
				subtitleList = tempResult.subtitleContentMap;
				result.setResult(tempResult);
				spend = System.currentTimeMillis()-spend;
				Log.d(TAG, "Decode subtitlePath:" + subtitlePath + ", decode time: " + spend + " ms");
				Log.d(TAG, "result.subtitleContentMap.size()= " + tempResult.subtitleContentMap.size());
				decodeSubtitleFinish = true;
			}
		}.start();

		subTitleShowThread = new Thread() {
			int currPos = 0;
			int showPos = 0;
			
			@Override
			public void run() {
				int show_subtitle_delay_time = 0;
				SubTitleContent currSubTitle = null;
				SubTitleContent currSubTitle_ = null;
				SubTitleContent lastSubTitle = null;
				boolean getNextBmp = false;
				
				while (runSubtitleThread) {
					// Until decoding has published a non-empty map, the loop only logs and sleeps
					// 500 ms.
					if (subtitleList != null && subtitleList.size() != 0 && isEmbeededsubtitle) {
						try {
							if (!isPlaying()) {
								Log.d(TAG, ">>>>>>>>>>>>>>waiting for isPlaying");
								currentSleep(500);
								continue;
							}
							// Position plus offset, clamped at 0, so a negative offset early in
							// the file still looks up time 0.
							currPos = mMediaPlayer.getCurrentPosition() + mSubtitleOffset;
							if (currPos < 0) {
								currPos = 0;
							}
						} catch (Exception e) {
							currentSleep(500);
							e.printStackTrace();
							continue;
						}

						// Picture case: hide when the position has moved from where the image was
						// shown by more than its duration, or when the decoded entry differs from
						// the one on screen; shown at 10,000 with a 2,000 duration, a position of
						// 13,000 hides it.
						if (result.isPictureSub && (show_subtitle_delay_time > 0
								&& Math.abs(showPos - currPos) > show_subtitle_delay_time
								|| currSubTitle != null && currSubTitle_ != null
								&& currSubTitle.getmSubTitleIndex() != currSubTitle_.getmSubTitleIndex())) {
							clearAllMsg();
							subtitleHandler.sendEmptyMessage(HIDE_IMGSUBTITLE);
						}
						
						currSubTitle = SubContentUtil.getCurrentSubTitle(currPos,subtitleList);
						// No entry covers this time, so any shown subtitle is cleared and the
						// lookup retried in 200 ms.
						if (currSubTitle == null) {
							currentSleep(200);
							clearAllMsg();
							subtitleHandler.sendEmptyMessage(HIDE_SUBTITLE);
							continue;
						}
						show_subtitle_delay_time = (int)(currSubTitle.getmSubTitleEndTime()-currSubTitle.getmSubTitleStartTime());
						if (!isShowingSubtitle) {
							if (result.isPictureSub) {
								if (currSubTitle_ == null || currSubTitle.getmSubTitleIndex() != currSubTitle_.getmSubTitleIndex()) {

									// Reuses the bitmap prefetched for the same index if there is
									// one; otherwise the bitmap is decoded now on this thread.
									if (runSubtitleThread && !currSubTitle.hasSubTitleBmp()) {
										if (lastSubTitle != null
												&& lastSubTitle.hasSubTitleBmp()
												&& lastSubTitle.getmSubTitleIndex() == currSubTitle.getmSubTitleIndex()) {
											currSubTitle_ = lastSubTitle;
											lastSubTitle = null;
										} else {
											SubContentUtil.decodePictureSubtitle(subtitlePath, currSubTitle, result, mScreenWidth);
											currSubTitle_ = currSubTitle;
										}
									} else {
										currSubTitle_ = currSubTitle;
									}
									// Decoding may take long enough for the position to leave the
									// entry's window; the loop then starts over with a fresh
									// lookup.
									if(currPos > currSubTitle_.getmSubTitleEndTime()||currPos < currSubTitle_.getmSubTitleStartTime()){
										Log.d(TAG, "Decode picture, but endtime changed. ");
										currSubTitle = currSubTitle_;
										continue;
									}
									
									showPos = currPos;
									Message subMsg = new Message();
									subMsg.what = SHOW_IMGSUBTITLE;
									subMsg.obj = currSubTitle_.getmSubTitleBmp();

									clearAllMsg();

									subtitleHandler.sendEmptyMessage(HIDE_IMGSUBTITLE);
									subtitleHandler.sendMessage(subMsg);
									// An end time of Integer.MAX_VALUE marks the last entry: its
									// display is capped at 6 s and SHOW_LASTSUBTITLE is queued,
									// which clears isShowingSubtitle in the handler.
									if (currSubTitle_.getmSubTitleEndTime() == Integer.MAX_VALUE) {
										if (show_subtitle_delay_time > 6 * 1000) {
											show_subtitle_delay_time = 6 * 1000;
										}
										subtitleHandler.sendEmptyMessage(SHOW_LASTSUBTITLE);
									}
									
									// Every subtitle stays at least 1 s; a 400 ms entry is hidden
									// after 1,000 ms.
									if (show_subtitle_delay_time < 1000) {
										show_subtitle_delay_time = 1000;
									}
                                    subtitleHandler.sendEmptyMessageDelayed(HIDE_IMGSUBTITLE, show_subtitle_delay_time);
									// Asks a later pass to prefetch the following picture.
									getNextBmp = true;
									currSubTitle = currSubTitle_;
								} else {
									// the same picture is still on screen
									currentSleep(500);
									continue;
								}

							} else {
								// Text case: clear pending messages, hide, show the line, then
								// schedule the hide after the clamped duration.
								Message subMsg = new Message();
								subMsg.what = SHOW_SUBTITLE;
								subMsg.obj = currSubTitle.getmSubTitleLine();

								clearAllMsg();
								
								subtitleHandler.sendEmptyMessage(HIDE_SUBTITLE);
								subtitleHandler.sendMessage(subMsg);
								if (currSubTitle.getmSubTitleEndTime() == Integer.MAX_VALUE) {
									if (show_subtitle_delay_time > 6 * 1000) {
										show_subtitle_delay_time = 6 * 1000;
									}
									subtitleHandler.sendEmptyMessage(SHOW_LASTSUBTITLE);
								}
								
								if (show_subtitle_delay_time < 1000) {
									show_subtitle_delay_time = 1000;
								}
								
								subtitleHandler.sendEmptyMessageDelayed(HIDE_SUBTITLE, show_subtitle_delay_time);
								currSubTitle_ = currSubTitle;
							}
						} else if (!result.isPictureSub && currSubTitle_ != null &&
								currSubTitle != null && currSubTitle_.getmSubTitleLine() != null && !currSubTitle_.getmSubTitleLine().equals(currSubTitle.getmSubTitleLine())) {

							clearAllMsg();
							
							Message subMsg = new Message();
							subMsg.what = SHOW_SUBTITLE;
							subMsg.obj = currSubTitle.getmSubTitleLine();

							subtitleHandler.sendMessage(subMsg);
							if (currSubTitle.getmSubTitleEndTime() == Integer.MAX_VALUE) {
								if (show_subtitle_delay_time > 6 * 1000) {
									show_subtitle_delay_time = 6 * 1000;
								}
								subtitleHandler.sendEmptyMessage(SHOW_LASTSUBTITLE);
							}
							
							if (show_subtitle_delay_time < 1000) {
								show_subtitle_delay_time = 1000;
							}
							subtitleHandler.sendEmptyMessageDelayed(HIDE_SUBTITLE, show_subtitle_delay_time);
							currSubTitle_ = currSubTitle;
						} else if (getNextBmp && currSubTitle_ != null && currSubTitle != null) {
							if (lastSubTitle != null) {
								lastSubTitle.recycleSubTitleBmp();
							}
							lastSubTitle = SubContentUtil.getNextSubtitleContent(currSubTitle, subtitleList);
							if (lastSubTitle != null && !lastSubTitle.hasSubTitleBmp()) {
								SubContentUtil.decodePictureSubtitle(subtitlePath, lastSubTitle, result, mScreenWidth);
								Log.d(TAG, "Decode next subtitle: " + lastSubTitle.getmSubTitleIndex() + ", " + currSubTitle.getmSubTitleIndex());
							}
                            getNextBmp = false;
						}
						
						// ".sub" files are polled every framePerSec ms, at least 10, for pictures,
						// and ten times longer for text; at 25 fps that is 25 ms or 250 ms, while
						// other files wait 500 ms.
						if(subtitlePath.endsWith(".sub") ){
							Long sleep = framePerSec > 10 ? (long) framePerSec : 10L;
							if (!result.isPictureSub) {
								sleep = sleep * 10L;
							}
							currentSleep(sleep);
							continue;
						}
						
					} else {
						Log.d(TAG, ">>>>>>>>>>>>>>waiting for decode subtitle finish");
					}
					currentSleep(500);
				}

				Log.d(TAG, "show_subtitle and delay time:" + show_subtitle_delay_time + " ms");
				// Frees any decoded bitmaps, then reports the end under mLock so that a waiting
				// stopSubtitle returns.
				if (lastSubTitle != null) {
					lastSubTitle.recycleSubTitleBmp();
				}
				if (currSubTitle != null) {
					currSubTitle.recycleSubTitleBmp();
				}
				
				synchronized (mLock) {
					isSubtitleFinished = true;
					try {
						mLock.notify();
					} catch (Exception e) {
					}
				}
			}
		};
		subTitleShowThread.start();
	}

	/**
	 * Runs on the looper chosen in setDataSource; every message first applies pending style
	 * changes.
	 */
	class MediaSubtitleHandler extends Handler {
		public MediaSubtitleHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			updateSubtitleView();
			switch (msg.what) {
			case SHOW_SUBTITLE:
				isShowingSubtitle = true;
				// In listener mode the line is passed on together with the current position as its
				// start time; otherwise Html.fromHtml renders it, so "<br>" becomes a line break.
				if (isInStandardAPIMode)
				{
					showTimedText((String)msg.obj, getCurrentPosition());
				}
				else
				{
					if (mSubTitleText.getVisibility() != View.VISIBLE) {
						mSubTitleText.setVisibility(View.VISIBLE);
					}
					mSubTitleText.setText(Html.fromHtml((String)msg.obj));
				}
				break;
			// Queued right after the show of the last entry; in listener mode, while a subtitle is
			// flagged as showing, the listener is sent a null TimedText.
			case SHOW_LASTSUBTITLE:	
				if (isInStandardAPIMode && isShowingSubtitle) 
				{
					notifyTimedTextListener(null);
				}
				isShowingSubtitle = false;
				break;
				
			// In listener mode the listener is cleared; otherwise the text is blanked rather than
			// hidden, and a hide that arrives before the view exists is retried every 500 ms.
			case HIDE_SUBTITLE:
				if (isInStandardAPIMode && isShowingSubtitle) {
					notifyTimedTextListener(null);
					isShowingSubtitle = false;
					return;
				}
				
				if (mSubTitleText != null) {
					mSubTitleText.setText("         \t");
					isShowingSubtitle = false;
				} else {
                    sendEmptyMessageDelayed(HIDE_SUBTITLE, 500);
				}
				break;
			// Takes over the bitmap from the display thread and recycles the one previously shown.
			case SHOW_IMGSUBTITLE:
     			isShowingSubtitle = true;
				Log.d(TAG, "----> TIMED_IMG_SUBTITLE:" + msg.obj);
				if (mSubTitleImg.getVisibility() != View.VISIBLE) {
					mSubTitleImg.setVisibility(View.VISIBLE);
				}
				Bitmap tempBitmap = (Bitmap)msg.obj;
				mSubTitleImg.setImageBitmap(tempBitmap);
				if (mSubTitleBitmap != null && !mSubTitleBitmap.isRecycled()) {
					mSubTitleBitmap.recycle();
				}
				mSubTitleBitmap = tempBitmap;
				break;
			// Clears the image and recycles the bitmap it showed; the view itself stays visible.
			case HIDE_IMGSUBTITLE:
				mSubTitleImg.setImageBitmap(null);
 				isShowingSubtitle = false; 
				if (mSubTitleBitmap != null && !mSubTitleBitmap.isRecycled()) {
					mSubTitleBitmap.recycle();
				}
				
				break;
			default:
				break;
			}
		}
	}

}

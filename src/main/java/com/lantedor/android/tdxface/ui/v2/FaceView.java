/*
 * Draws a marker image over each tracked face and swaps it for a still result image once a
 * detection result is set. setup decodes the bitmaps and creates the maps, and it must run before
 * the view is sized, because onSizeChanged reads the background and frame bitmaps to set the pivot
 * fields. Callers pass faces through setFaces and a mode through setDisplayType, and both trigger
 * a redraw. onDraw steadies positions through a per-track cache, advances a shared angle, and
 * hands each face to drawFace, which builds the transform matrix.
 */
package com.lantedor.android.tdxface.ui.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.face.model.FaceInfo2;

import java.util.HashMap;
import java.util.List;

/**
 * 人脸自定义View
 */

public class FaceView extends View {
    private Paint paint;
    private Path path;
    private Context context;

    private Bitmap frameBitmap;

    private PaintFlagsDrawFilter drawFilter;
    private List<FaceInfo2> faces;
    private int viewWidth;
    private int viewHeight;
    private Bitmap passBitmap;
    private boolean showMask;
    /**
     * With the default CIRCLE, the rotating background circle is drawn as soon as faces arrive.
     */
    private DisplayType displayType = DisplayType.CIRCLE;
    /**
     * Last accepted position per track id; onDraw draws from here rather than from the raw list,
     * so small jitter does not move the marker.
     */
    private HashMap<String, FaceInfo2> faceCache;
    /**
     * Holds only keys last passed to setLockedFace with false; passing true removes the key.
     */
    private HashMap<String, Boolean> lockedFaces;
    private HashMap<String, Boolean> hiddenFaces;
    // 背景图片及检测结果图片
    private Bitmap circleBgBitmap;
    private Bitmap circleSuccessBitmap;
    private Bitmap circleFailedBitmap;
    private Bitmap circleNoPermissionBitmap;
    private Bitmap rectSuccessBitmap;
    private Bitmap rectFailedBitmap;
    private Bitmap currentBitmap;
    /**
     * Angle in degrees shared by all faces and kept between draws, so the marker keeps turning
     * from where it stopped.
     */
    private float rotation;
    /**
     * Half the background circle bitmap size, set in onSizeChanged; drawFace uses it as the pivot
     * and scale base for every bitmap it draws.
     */
    private int centerX;
    private int centerY;
    private int frameCenterX;
    private int frameCenterY;
    private int layoutMode = 0;
    /**
     * Subtracted from the face centre only for the result display types, before scaling is
     * applied.
     */
    private int offsetX = 126; //偏移量 X
    private int offsetY = 35; //偏移量  Y

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * Builds one matrix that centres, rotates, places and scales the bitmap, then draws it inside
     * a save/restore pair.
     */
    private void drawFace(Canvas canvas, Bitmap item, int width, int height, FaceInfo2 info, float rotation) {
        canvas.save();

        Matrix matrix = new Matrix();
        // Moves the point (width, height), which is the bitmap centre when half sizes are passed,
        // to the origin so the rotation turns the image about its own centre.
        matrix.postTranslate(-width, -height);
        matrix.postRotate(rotation);

        float x;
        int y ;

        if (DisplayType.CIRCLE_RESULT_SUCCESS == displayType ||
                DisplayType.CIRCLE_RESULT_FAILED == displayType ||
                DisplayType.CIRCLE_RESULT_NO_PERMISSION == displayType ||
                DisplayType.RECTANGLE_RESULT_SUCCESS == displayType ||
                DisplayType.RECTANGLE_RESULT_FAILED == displayType) {
            x = info.getPtCenter().x - offsetX;
            y = info.getPtCenter().y - offsetY;
        } else {
            x = info.getPtCenter().x ;
            y = info.getPtCenter().y ;
        }

        matrix.postTranslate(x, y);

        int faceSize = info.getRadius();
        float scaleWidth = faceSize * 1.0f / width;
        float scaleHeight = faceSize * 1.0f / height;

        // Scaling about the unshifted face centre also shrinks the offset: with radius 150 and a
        // 400 px bitmap (half 200), the scale is 0.75, the image is drawn 300 px wide (twice the
        // radius), and a 126 px offset lands 94.5 px left of the centre.
        matrix.postScale(scaleWidth, scaleHeight, info.getPtCenter().x, info.getPtCenter().y);

        canvas.drawBitmap(item, matrix, paint);
        canvas.restore();
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            // NONE and RECTANGLE draw nothing; every other type draws one image per face.
            if (faces != null && DisplayType.NONE != displayType) {
                if (DisplayType.RECTANGLE != displayType) {
                    for (FaceInfo2 info : faces) {
                        // A new position replaces the cached one only when it moves more than 30
                        // px on some axis; a cached (100,100) survives a new (120,125) but is
                        // replaced by (100,140).
                        if (faceCache.containsKey(info.getTrackId())) {
                            FaceInfo2 f = faceCache.get(info.getTrackId());
                            if (isNearby(f, info)) continue;
                        }
                        faceCache.put(info.getTrackId(), info);
                    }

                    // Advanced once per draw, not per face; at 5.4 degrees a full turn takes about
                    // 67 redraws, so the spin moves only while setters keep calling invalidate.
                    rotation += 5.4f;
                    for (FaceInfo2 info : faces) {
                        FaceInfo2 cache = info;
                        if (faceCache.containsKey(info.getTrackId()))
                            cache = faceCache.get(info.getTrackId());
                        else
                            faceCache.put(info.getTrackId(), info);

                        if (!lockedFaces.containsKey(info.getTrackId()))
                            hiddenFaces.containsKey(info.getTrackId());

                        // The background is the default, and each result type picks its own image
                        // and zeroes the angle, so result images are drawn unrotated.
                        currentBitmap = circleBgBitmap;


                        if(DisplayType.CIRCLE_RESULT_SUCCESS == displayType){
                            currentBitmap = circleSuccessBitmap;
                            rotation = 0;
                        }else if(DisplayType.CIRCLE_RESULT_FAILED == displayType){
                            currentBitmap = circleFailedBitmap;
                            rotation = 0;
                        } else if (DisplayType.CIRCLE_RESULT_NO_PERMISSION == displayType) {
                            currentBitmap = circleNoPermissionBitmap;
                            rotation = 0;
                        } else if(DisplayType.RECTANGLE_RESULT_SUCCESS == displayType){
                            currentBitmap = rectSuccessBitmap;
                            rotation = 0;
                        }else if(DisplayType.RECTANGLE_RESULT_FAILED == displayType){
                            currentBitmap = rectFailedBitmap;
                            rotation = 0;
                        }





                        drawFace(canvas, currentBitmap, centerX, centerY, cache, rotation);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDraw(canvas);
    }

    /**
     * A null cache entry counts as not nearby, so the caller stores the new face; both 30 px
     * bounds are inclusive.
     */
    private boolean isNearby(FaceInfo2 cache, FaceInfo2 info) {
        if (cache == null) return false;

        return Math.abs(cache.getPtCenter().x - info.getPtCenter().x) <= 30 && Math.abs(cache.getPtCenter().y - info.getPtCenter().y) <= 30;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // These bitmaps come from setup, so the view must not be sized before setup has run.
        centerX = circleBgBitmap.getWidth() / 2;
        centerY = circleBgBitmap.getHeight() / 2;

        frameCenterX = frameBitmap.getWidth() / 2;
        frameCenterY = frameBitmap.getHeight() / 2;
    }

    /**
     * true deletes the key and false stores it, so the map records only faces set to false.
     */
    public void setLockedFace(String key, boolean bool) {
        if (bool)
            lockedFaces.remove(key);
        else
            lockedFaces.put(key, bool);
        invalidate();
    }

    public void setHiddenFace(String key, boolean bool) {
        if (bool)
            hiddenFaces.remove(key);
        else
            hiddenFaces.put(key, bool);
        invalidate();
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        invalidate();
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up on the next draw.
     */
    public void setFaces(List<FaceInfo2> faces) {
        this.faces = faces;

        try {
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
        invalidate();
    }

    public enum DisplayType {
        NONE,
        CIRCLE,
        RECTANGLE,
        CIRCLE_RESULT_SUCCESS,
        CIRCLE_RESULT_FAILED,
        CIRCLE_RESULT_NO_PERMISSION,
        RECTANGLE_RESULT_SUCCESS,
        RECTANGLE_RESULT_FAILED;
    }

    public void setup(boolean isIR, int layoutMode) {
        this.layoutMode = layoutMode;

        // Only the visible-light branch decodes passBitmap; in IR mode it keeps whatever value it
        // had before.
        if (!isIR) {
            // 使用可见光模式，使用R.drawable.face_frame作为人脸框
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_frame);
            passBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pass_face);
        } else {
            // 使用红外模式，使用R.drawable.ir_face_img作为人脸框
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ir_face_img);
        }

        // 背景图片及检测结果图片
        circleBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_v2);
        circleSuccessBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_detect_result_success);
        circleFailedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_detect_result_failed);
        circleNoPermissionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_detect_result_no_permission);

        rectSuccessBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_rect_detect_result_success);
        rectFailedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_rect_detect_result_failed);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        path = new Path();

        // New maps on every call, so calling setup again drops cached positions and all lock and
        // hide marks.
        faceCache = new HashMap<>();
        lockedFaces = new HashMap<>();
        hiddenFaces = new HashMap<>();

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

}

/*
 * Draws overlays on top of each face supplied through setFaces. RECTANGLE mode draws one scaled
 * frame image per face, CIRCLE mode draws two counter-rotating ring images per face, and NONE
 * mode, or a view with no faces set yet, draws nothing. initResources has to run before the view
 * is laid out and before any state setter, because it decodes the images whose half-sizes
 * onSizeChanged caches and creates the maps that onDraw and the setters use. Callers mark track
 * ids red or yellow to swap ring colours, and each setter invalidates so the next onDraw picks up
 * the change.
 */
package com.lantedor.android.tdxface.face.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.face.model.FaceInfo2;

import java.util.HashMap;
import java.util.List;

public class FaceView extends View {
    /**
     * mainBitmap and subBitmap are rewritten for each face in onDraw to hold the ring pair chosen
     * for that face's colour.
     */
    private Bitmap mainBitmap, subBitmap, frameBitmap, passBitmap;
    private Bitmap bigCircleBitmap, smallCircleBitmap;
    private Bitmap bigRedBitmap, smallRedBitmap, bigYellowBitmap, smallYellowBitmap;
    private List<FaceInfo2> faces;
    /**
     * Last accepted position per track id. onDraw draws the rings at this stored face rather than
     * the newest one, so small movements leave the rings where they are.
     */
    private HashMap<String, FaceInfo2> trackedFaces;
    private HashMap<String, Boolean> redIds, yellowIds;
    /**
     * Half-widths and half-heights of the three image kinds, cached by onSizeChanged. They serve
     * as each image's pivot and as the divisor when scaling the image to a face radius.
     */
    private int bigCenterX, bigCenterY, smallCenterX, smallCenterY, frameCenterX, frameCenterY;
    private Paint paint;
    private int viewWidth, viewHeight;
    private Context context;
    /**
     * Each CIRCLE draw moves these by 5.4 degrees in opposite directions, so a full turn takes 360
     * / 5.4 ≈ 66.7 draws; they change only when the view is redrawn.
     */
    private float bigAngle, smallAngle; // 旋转角度
    private DisplayType displayType = DisplayType.CIRCLE;
    private Path maskPath; // 遮盖层形状
    private int displayMode = 0;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Moves the bitmap's centre to the origin, then onto the face centre, then scales about that
     * centre by radius / half-size, so the image's half-width becomes the face radius. Example: a
     * frame 200 px wide (centerX 100) on a face of radius 50 is scaled by 0.5 and drawn 100 px
     * wide around the face centre.
     */
    private void drawScaled(Canvas canvas, Bitmap bitmap, int centerX, int centerY, FaceInfo2 face) {
        canvas.save();
        Matrix matrix = new Matrix();
        matrix.postTranslate(-centerX, -centerY);
        matrix.postTranslate(face.getPtCenter().x, face.getPtCenter().y);
        matrix.postScale(face.getRadius() * 1f / centerX, face.getRadius() * 1f / centerY, face.getPtCenter().x, face.getPtCenter().y);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    /**
     * Same placement as drawScaled, with a rotation about the bitmap centre inserted before the
     * move, so the ring spins in place instead of orbiting the face.
     */
    private void drawRotated(Canvas canvas, Bitmap bitmap, int centerX, int centerY, FaceInfo2 inputFace, float angle) {
        canvas.save();
        Matrix matrix = new Matrix();
        matrix.postTranslate(-centerX, -centerY);
        matrix.postRotate(angle);
        matrix.postTranslate(inputFace.getPtCenter().x, inputFace.getPtCenter().y);
        matrix.postScale(inputFace.getRadius() * 1.0f / centerX, inputFace.getRadius() * 1.0f / centerY, inputFace.getPtCenter().x, inputFace.getPtCenter().y);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    /**
     * Two faces count as nearby when their centres differ by at most 30 px on each axis. Example:
     * stored (100,100) and new (120,125) are nearby, but (131,100) is not. A null first argument
     * counts as not nearby.
     */
    private boolean isNearby(FaceInfo2 one, FaceInfo2 two) {
        if (one == null) {
            return false;
        }
        boolean res = false;
        if (Math.abs(one.getPtCenter().x - two.getPtCenter().x) <= 30
                && Math.abs(one.getPtCenter().y - two.getPtCenter().y) <= 30) {
            res = true;
        }
        return res;
    }

    /**
     * Returns null for unknown ids. Entries are added only by onDraw's CIRCLE path, so faces drawn
     * in other modes are never found here.
     */
    public FaceInfo2 getTrackedFace(String trackId) {
        if (trackedFaces.containsKey(trackId)) {
            return trackedFaces.get(trackId);
        }
        return null;
    }

    /**
     * True stores the id and false removes it. onDraw tests only whether the key is present, never
     * the stored value.
     */
    public void setYellowState(String trackId, boolean yellow) {
        if (yellow) {
            yellowIds.put(trackId, yellow);
        } else {
            yellowIds.remove(trackId);
        }
        invalidate();
    }

    /**
     * ir picks the infrared frame image and skips loading passBitmap; the ring images and maps are
     * created in both cases. Calling it again replaces every image and starts with empty
     * tracked-face and colour maps.
     */
    public void initResources(boolean ir, int displayMode) {
        this.displayMode = displayMode;
        
        if (ir) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ir_face_img);
        } else {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_frame);
            passBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pass_face);    // 通过状态显示
        }
        bigCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_big);
        smallCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_small);
        bigRedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_big_red);
        smallRedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_small_red);
        bigYellowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_big_yellow);
        smallYellowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_small_yellow);

        // Bitmaps are drawn through this paint, so its anti-alias flag applies to them.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);

        maskPath = new Path();

        trackedFaces = new HashMap<String, FaceInfo2>();
        redIds = new HashMap<String, Boolean>();
        yellowIds = new HashMap<String, Boolean>();
    }

    /**
     * Same storage as setYellowState. Red is checked before yellow in onDraw, so a stored red id
     * wins.
     */
    public void setRedState(String trackId, boolean red) {
        if (red) {
            redIds.put(trackId, red);
        } else {
            redIds.remove(trackId);
        }
        invalidate();
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Nothing is drawn until setFaces has supplied a list, or while the type is NONE.
            if (this.faces == null || DisplayType.NONE==this.displayType) {
                // do nothing
            } else {
                if (DisplayType.RECTANGLE == this.displayType) {
                    // 矩形显示模式
                    for (FaceInfo2 face : this.faces) {
                        drawScaled(canvas, this.frameBitmap, this.frameCenterX, this.frameCenterY, face);
                    }
                } else {
                    // 圆形显示模式
                    // 记录有效的人脸
                    for (FaceInfo2 face : this.faces) {
                        if (this.trackedFaces.containsKey(face.getTrackId())) {
                            // 移动距离在30之内则视为同一个人，否则为新的追踪人
                            FaceInfo2 faceTmp = this.trackedFaces.get(face.getTrackId());
                            if (isNearby(faceTmp, face)) {
                                continue;
                            }
                            this.trackedFaces.put(face.getTrackId(), face);
                        } else {
                            this.trackedFaces.put(face.getTrackId(), face);
                        }
                    }
                    this.bigAngle += 5.4f;
                    this.smallAngle -= 5.4f;

                    // 绘制
                    for (FaceInfo2 face : faces) {
                        // Draws at the face stored by the first loop, so the centre and radius may
                        // come from an earlier frame while the face stays nearby.
                        FaceInfo2 faceTmp;
                        if (this.trackedFaces.containsKey(face.getTrackId())) {
                            faceTmp = trackedFaces.get(face.getTrackId());
                        } else {
                            faceTmp = face;
                            this.trackedFaces.put(face.getTrackId(), faceTmp);
                        }

                        // Each face starts from the plain ring pair and switches only if its id is
                        // marked red or yellow.
                        this.mainBitmap = this.bigCircleBitmap;
                        this.subBitmap = this.smallCircleBitmap;
                        if (this.redIds.containsKey(face.getTrackId())) {
                            this.mainBitmap = this.bigRedBitmap;
                            this.subBitmap = this.smallRedBitmap;
                        } else if (this.yellowIds.containsKey(face.getTrackId())) {
                            this.mainBitmap = this.bigYellowBitmap;
                            this.subBitmap = this.smallYellowBitmap;
                        }
                        drawRotated(canvas, this.mainBitmap, this.bigCenterX, this.bigCenterY, faceTmp, this.bigAngle);
                        drawRotated(canvas, this.subBitmap, this.smallCenterX, this.smallCenterY, faceTmp, this.smallAngle);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions while drawing, such as a face without a centre point or a state set
            // before initResources, are printed, and the rest of that frame is skipped instead of
            // the exception leaving onDraw.
            e.printStackTrace();
        }
        super.onDraw(canvas);
    }

    /**
     * Reads the decoded images, so initResources must have run before the first layout; the view
     * size is stored alongside.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = h;

        bigCenterX = bigCircleBitmap.getWidth() / 2;
        bigCenterY = bigCircleBitmap.getHeight() / 2;
        smallCenterX = smallCircleBitmap.getWidth() / 2;
        smallCenterY = smallCircleBitmap.getHeight() / 2;
        frameCenterX = frameBitmap.getWidth() / 2;
        frameCenterY = frameBitmap.getHeight() / 2;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        invalidate();
    }

    /**
     * Keeps the caller's list itself, so the next draw sees whatever that list holds at that
     * moment; any exception thrown by invalidate is printed.
     */
    public void setFaces(List<FaceInfo2> faces2) {
        this.faces = faces2;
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

    private boolean showMask;

    /**
     * NONE draws nothing, CIRCLE draws tracked rotating rings and RECTANGLE draws one scaled frame
     * per face; CIRCLE is the default.
     */
    public enum DisplayType {
        NONE, CIRCLE, RECTANGLE,
    }
}

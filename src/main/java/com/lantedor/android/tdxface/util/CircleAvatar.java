/*
 * Draws a bitmap into a 240x240 circle and returns it as a BitmapDrawable, either on a filled disc
 * of the given colour or under a 6-pixel ring of that colour.
 */
package com.lantedor.android.tdxface.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 圆形头像
 */
public class CircleAvatar {

    private static final int SIZE = 240;
    private static final int BORDER = 6;

    /**
     * 把图片裁成圆形；withBorder 为 true 时描一圈 colorHex 颜色的边，否则用该颜色做底色
     */
    public static Drawable createCircleAvatar(Context context, Bitmap bitmap, String colorHex, boolean withBorder) {
        // Color.parseColor throws IllegalArgumentException on an unknown colour string, before
        // anything is drawn.
        int color = Color.parseColor(colorHex);
        Bitmap output = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // 120 for SIZE 240; serves as both centre and outer radius.
        float center = SIZE / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The disc of colour is drawn first, so it shows only in the 6-pixel rim outside the
        // smaller image circle, or as a plain disc when bitmap is null.
        if (!withBorder) {
            paint.setColor(color);
            canvas.drawCircle(center, center, center, paint);
        }
        if (bitmap != null) {
            // Scaled so the shorter side fills the circle, centred.
            float scale = (float) SIZE / Math.min(bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Example: a 480x320 bitmap gets scale 0.75, becomes 360x240, and is shifted by (-60,
            // 0) so its middle sits under the circle.
            matrix.postTranslate((SIZE - bitmap.getWidth() * scale) / 2f, (SIZE - bitmap.getHeight() * scale) / 2f);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            imagePaint.setShader(shader);
            // Radius 114 (120 minus BORDER) leaves room for the rim or ring.
            canvas.drawCircle(center, center, center - BORDER, imagePaint);
        }
        if (withBorder) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(BORDER);
            // A 6-pixel stroke centred on radius 117 covers 114 to 120, so the ring meets the
            // image edge and stays inside the bitmap.
            canvas.drawCircle(center, center, center - BORDER / 2f, paint);
        }
        return new BitmapDrawable(context.getResources(), output);
    }
}

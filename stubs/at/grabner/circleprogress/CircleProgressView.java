/*
 * Stand-in for the Circle-Progress-View library (not served by Maven Central): a ring whose arc
 * shows value / maximum, with a text in its centre. Only the members the app calls.
 */
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float maxValue = 100f;
    private float value;
    private String text = "";
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(8 * density);
        rimPaint.setColor(Color.argb(80, 255, 255, 255));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * density);
        barPaint.setColor(Color.rgb(0x00, 0xBC, 0xD4));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        if (animator != null) {
            animator.cancel();
        }
        this.value = Math.max(0f, Math.min(value, maxValue));
        invalidate();
    }

    /** Moves the arc from the current value to the new one over a short animation. */
    public void setValueAnimated(float value) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.value, Math.max(0f, Math.min(value, maxValue)));
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            this.value = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /** TEXT, the only mode, shows the text given by setText. */
    public void setTextMode(TextMode textMode) {
        // The mode is ignored here, and the text from setText always shows. In the library, that
        // text shows only in TEXT mode, and PERCENT is the default.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, maxValue > 0 ? 360f * value / maxValue : 0, false, barPaint);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}

/*
 * Stand-in for the youth Banner library (not served by Maven Central): shows its images one after
 * another in an ImageView, each for the delay time, loaded by the given ImageLoader and brought in
 * by the given page transformer. Only the members the app calls.
 */
package com.youth.banner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.transformer.AccordionTransformer;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private AccordionTransformer transformer;
    private OnBannerListener listener;
    private int delayTime = 2000;
    private int current;
    private boolean playing;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!playing || images.isEmpty()) {
                return;
            }
            showImage((current + 1) % images.size(), true);
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(v -> {
            if (listener != null && !images.isEmpty()) {
                listener.OnBannerClick(current);
            }
        });
    }

    /** The indicator style; this stand-in shows no indicator, whichever style is set. */
    public Banner updateBannerStyle(int bannerStyle) {
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime > 0 ? delayTime : 2000;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends AccordionTransformer> transformerClass) {
        try {
            transformer = transformerClass.newInstance();
        } catch (Exception e) {
            transformer = null;
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the first image and turns to the next one every delay time. */
    public Banner start() {
        handler.removeCallbacks(next);
        if (!images.isEmpty()) {
            showImage(0, false);
            playing = true;
            handler.postDelayed(next, delayTime);
        }
        return this;
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(next);
    }

    public void releaseBanner() {
        stopAutoPlay();
        imageView.setImageDrawable(null);
    }

    private void showImage(int position, boolean animate) {
        current = position;
        if (imageLoader != null) {
            imageLoader.displayImage(getContext(), images.get(position), imageView);
        }
        if (animate && transformer != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(-1f, 0f);
            animator.setDuration(400);
            animator.addUpdateListener(a -> transformer.transformPage(imageView, (Float) a.getAnimatedValue()));
            animator.start();
        }
    }
}

/*
 * Adapter that lets the banner library load each carousel image through Glide.
 */
package com.lantedor.android.tdxface.ui.screensaver;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    /**
     * Skips both Glide's memory and disk caches, so every display fetches the image from its path
     * again.
     */
    public void loadImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        Glide.with(context.getApplicationContext()).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);

    }

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        // Casts the view to ImageView, so the banner must supply ImageView instances.
        loadImage(context, path, (ImageView) imageView);
    }
}

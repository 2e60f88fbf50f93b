/*
 * Shows an ad's image addresses as an auto-scrolling carousel in a Banner view from the activity
 * layout, loading each image through GlideImageLoader. The constructor finds and reveals the view.
 * show sets the images, interval, accordion transition and click listener, and start then builds
 * and plays the carousel; stop halts autoplay and release frees the banner.
 */
package com.lantedor.android.tdxface.ui.screensaver;

import android.app.Activity;
import android.view.View;

import com.lantedor.android.tdxface.model.ad.AdData;
import com.lantedor.android.tdxface.model.ad.AdItem;
import com.youth.banner.Banner;
import com.youth.banner.transformer.AccordionTransformer;

import java.util.ArrayList;
import java.util.List;

public class BannerAdWidget implements AdWidget{

    private Banner banner;
    private Activity activity;

    public BannerAdWidget(Activity activity, int viewId){

        this.activity = activity;

        banner = (Banner) activity.findViewById(viewId);
        banner.updateBannerStyle(0);
        banner.setVisibility(View.VISIBLE);
    }

    /**
     * Collects each item's media address in item order; null data, a null item list or an empty
     * list gives an empty list.
     */
    private List<String> extractImageUrls(AdData adData) {
        List<String> urlList = new ArrayList<>();
        if (adData != null && adData.getAdItems() != null && adData.getAdItems().size() > 0) {
            for (AdItem adItem : adData.getAdItems()) {
                urlList.add(adItem.getMediaAddress());
            }
        }

        return urlList;
    }

    private static void onBannerClick(int position) {
        // Banner clicks are not handled.
    }

    @Override
    public void release() {
        banner.releaseBanner();
    }

    @Override
    public void show(AdData adData) {

        List<String> imageUrls = extractImageUrls(adData);

        // Show time is in seconds and the banner delay in milliseconds, so a show time of 5 gives
        // a 5000 ms interval. Nothing plays until start is called.
        banner.setImages(imageUrls).setImageLoader(new GlideImageLoader())
                .setDelayTime(adData.getShowTime() * 1000)
                .setBannerAnimation(AccordionTransformer.class)
                .setOnBannerListener(i -> onBannerClick(i));
    }

    @Override
    public void start() {
        banner.start();
    }

    @Override
    public void stop() {
        banner.stopAutoPlay();
    }
}

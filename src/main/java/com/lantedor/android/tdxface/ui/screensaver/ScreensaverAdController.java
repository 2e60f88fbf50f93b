/*
 * Chooses which ads the screensaver shows in up to two screen areas and drives their widgets. init
 * finds the two containers and calls loadAds. loadAds hides every container and view, reads the ad
 * config and builds at most two AdData entries from the cached ad records. It then creates a
 * banner widget for type 1 data and a video widget for any other type. startAds, stopAds and
 * releaseAds forward to whichever widgets exist, and reloadAds releases, clears and rebuilds them.
 * init must run before reloadAds, because loadAds uses the container fields that init sets.
 */
package com.lantedor.android.tdxface.ui.screensaver;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.db.AdInfo;
import com.lantedor.android.tdxface.db.dao2.AdInfoCache;
import com.lantedor.android.tdxface.model.AdConfig;
import com.lantedor.android.tdxface.model.ad.AdData;
import com.lantedor.android.tdxface.model.ad.AdItem;
import com.lantedor.android.tdxface.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ScreensaverAdController {

    private Activity activity;

    private RelativeLayout screen1Container;
    private RelativeLayout screen2Container;

    private List<AdData> adDataList;

    /**
     * Each widget stays null until loadAds builds data for its slot; the second stays null when
     * only one entry is built.
     */
    private AdWidget firstWidget;
    private AdWidget secondWidget;

    private AdConfig adConfig;

    public ScreensaverAdController(Activity activity) {

        this.activity = activity;

    }

    /**
     * Turns the config's type and split mode into at most two AdData entries, the first for screen
     * 1 and the second for screen 2; an empty list means no ad is shown.
     */
    private List<AdData> buildAdDataList(AdConfig adConfig) {

        List<AdData> adDataList;

        // Type 3 mixes media: all type 1 records become one image carousel, and only the first
        // record from listAds(2, 1) becomes a single video entry. Either entry is left out when
        // its query returns null or nothing.
        if (adConfig.getType() == 3) {

            adDataList = new ArrayList<>();
            List<AdInfo> imageAdInfoList = AdInfoCache.getInstance().listAds(1, null);
            if (imageAdInfoList != null && imageAdInfoList.size() > 0) {
                List<AdItem> adItemList = new ArrayList<>();
                for (AdInfo adInfo : imageAdInfoList) {
                    AdItem adItem = new AdItem();
                    adItem.setId(adInfo.getId());
                    adItem.setMediaAddress(adInfo.getImgPath());

                    adItemList.add(adItem);
                }
                AdData adData = new AdData();
                adData.setType(1);
                adData.setShowTime(adConfig.getShowTime());
                adData.setAdItems(adItemList);

                adDataList.add(adData);
            }

            List<AdInfo> videoAdInfoList = AdInfoCache.getInstance().listAds(2, 1);
            if (videoAdInfoList != null && videoAdInfoList.size() > 0) {
                List<AdItem> adItemList = new ArrayList<>();
                AdItem adItem = new AdItem();
                adItem.setId(videoAdInfoList.get(0).getId());
                adItem.setMediaAddress(videoAdInfoList.get(0).getImgPath());
                adItemList.add(adItem);

                AdData adData = new AdData();
                adData.setType(2);
                adData.setShowTime(adConfig.getShowTime());
                adData.setAdItems(adItemList);

                adDataList.add(adData);
            }

        } else {
            // The second query argument is 0 for non-video types, 2 for video with split mode 2,
            // and 1 for video with any other split mode; for example, type 2 with split 3 queries
            // listAds(2, 1).
            int videoSplitScreen = adConfig.getType() == 2
                    ? adConfig.getSplitScreen() == 2 ?
                            2 : 1
                    : 0;

            adDataList = new ArrayList<>();
            List<AdInfo> allAdInfoList = AdInfoCache.getInstance().listAds(adConfig.getType(), videoSplitScreen);
            if (allAdInfoList != null && allAdInfoList.size() > 0) {
                List<AdItem> adItemList = new ArrayList<>();
                for (AdInfo adInfo : allAdInfoList) {
                    AdItem adItem = new AdItem();
                    adItem.setId(adInfo.getId());
                    adItem.setMediaAddress(adInfo.getImgPath());
                    adItemList.add(adItem);
                }

                // Any split mode other than 1 divides the items by index, with even positions in
                // group A and odd positions in group B, so [a,b,c,d] gives A=[a,c] and B=[b,d].
                if (adConfig.getSplitScreen() != 1) {
                    List<AdItem> groupAItems = new ArrayList<>();
                    List<AdItem> groupBItems = new ArrayList<>();
                    for (int i = 0; i < adItemList.size(); i++) {
                        if (i % 2 == 0) {
                            groupAItems.add(adItemList.get(i));
                        } else {
                            groupBItems.add(adItemList.get(i));
                        }
                    }

                    // With an even count each screen gets its own half. Screen 2's interval is 2
                    // seconds longer, so the two carousels do not advance in step.
                    if (adItemList.size() % 2 == 0) {
                        AdData adData1 = new AdData();
                        adData1.setType(adConfig.getType());
                        adData1.setShowTime(adConfig.getShowTime());
                        adData1.setAdItems(groupAItems);
                        adDataList.add(adData1);

                        AdData adData2 = new AdData();
                        adData2.setType(adConfig.getType());
                        adData2.setShowTime(adConfig.getShowTime() + 2);
                        adData2.setAdItems(groupBItems);
                        adDataList.add(adData2);
                    } else {
                        // Odd count: both screens get all items, in staggered order
                        List<AdItem> groupA = new ArrayList<>();
                        // For [a,b,c], screen 1 gets [a,c,b] and screen 2 gets [b,a,c]. A single
                        // item [a] gives [a] on both screens.
                        groupA.addAll(groupAItems);
                        groupA.addAll(groupBItems);

                        AdData adData1 = new AdData();
                        adData1.setType(adConfig.getType());
                        adData1.setShowTime(adConfig.getShowTime());
                        adData1.setAdItems(groupA);
                        adDataList.add(adData1);

                        List<AdItem> groupB = new ArrayList<>();
                        groupB.addAll(groupBItems);
                        groupB.addAll(groupAItems);
                        AdData adData2 = new AdData();
                        adData2.setType(adConfig.getType());
                        adData2.setShowTime(adConfig.getShowTime() + 2);
                        adData2.setAdItems(groupB);
                        adDataList.add(adData2);
                    }
                } else {
                    // Split mode 1 puts every item on screen 1, so screen 2 stays hidden.
                    AdData adData1 = new AdData();
                    adData1.setType(adConfig.getType());
                    adData1.setShowTime(adConfig.getShowTime());
                    adData1.setAdItems(adItemList);

                    adDataList.add(adData1);
                }
            }
        }

        return adDataList;
    }

    /**
     * Hides both slots first, so views from an earlier load do not stay visible when the new
     * config uses fewer screens or another media type. Widgets are created and given data here but
     * not started.
     */
    private void loadAds() {

        screen1Container.setVisibility(View.GONE);
        screen2Container.setVisibility(View.GONE);
        activity.findViewById(R.id.banner1).setVisibility(View.GONE);
        activity.findViewById(R.id.videoView1).setVisibility(View.GONE);
        activity.findViewById(R.id.banner2).setVisibility(View.GONE);
        activity.findViewById(R.id.videoView2).setVisibility(View.GONE);

        // The config is read on every load, so reloadAds picks up changes made since the previous
        // load.
        adConfig = DeviceUtils.getAdConfig();

        adDataList = buildAdDataList(adConfig);

        if (adDataList.size() > 0) {
            screen1Container.setVisibility(View.VISIBLE);

            AdData firstData = adDataList.get(0);
            // Any type other than 1 gets a video widget, which plays only its first item.
            if (firstData.getType() == 1) {
                firstWidget = new BannerAdWidget(activity, R.id.banner1);
            } else {
                firstWidget = new VideoAdWidget(activity, R.id.videoView1);
            }
            firstWidget.show(firstData);

            if (adDataList.size() > 1) {
                screen2Container.setVisibility(View.VISIBLE);
                AdData secondData = adDataList.get(1);
                if (secondData.getType() == 1) {
                    secondWidget = new BannerAdWidget(activity, R.id.banner2);
                } else {
                    secondWidget = new VideoAdWidget(activity, R.id.videoView2);
                }
                secondWidget.show(secondData);
            }
        }
    }

    public void init() {
        screen1Container = (RelativeLayout) activity.findViewById(R.id.rl_screensaver_ad_screen_1);
        screen2Container = (RelativeLayout) activity.findViewById(R.id.rl_screensaver_ad_screen_2);
        loadAds();
    }

    public void releaseAds() {
        if (firstWidget != null) {
            firstWidget.release();
        }
        if (secondWidget != null) {
            secondWidget.release();
        }
    }

    /**
     * Clears the widgets before loading, so that if the new data has fewer entries, the start,
     * stop and release calls skip the slot that no longer has one.
     */
    public void reloadAds() {

        releaseAds();
        firstWidget = null;
        secondWidget = null;
        loadAds();

    }

    /**
     * Does nothing before a load has created widgets.
     */
    public void startAds(){
        if (firstWidget != null){
            firstWidget.start();
        }
        if (secondWidget != null){
            secondWidget.start();
        }
    }

    public void stopAds(){
        if (firstWidget != null){
            firstWidget.stop();
        }
        if (secondWidget != null){
            secondWidget.stop();
        }
    }

}

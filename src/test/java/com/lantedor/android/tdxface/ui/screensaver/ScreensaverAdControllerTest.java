/*
 * Stores one image ad pointing at a 16 by 9 PNG, turns ads on in the saved ad config, and runs
 * ScreensaverAdController in a plain activity that carries the main layout. After startAds, the
 * banner must be visible and the video view and second screen area gone. The banner's first image
 * must also get a drawable within runUntil's wait, because it is not set by the time startAds
 * returns. Taps.begin opens the settings store and the database that the caches read.
 */
package com.lantedor.android.tdxface.ui.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lantedor.android.tdxface.ui.Taps.runUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.db.AdInfo;
import com.lantedor.android.tdxface.db.dao2.AdInfoCache;
import com.lantedor.android.tdxface.model.AdConfig;
import com.lantedor.android.tdxface.ui.Taps;
import com.lantedor.android.tdxface.ui.v2.FaceView;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.youth.banner.Banner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreensaverAdControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Taps.begin();
    }

    @Test
    public void screensaverShowsAStoredImageAd() throws Exception {
        File image = tmp.newFile("ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdInfo ad = new AdInfo();
        ad.setName("ad1");
        ad.setType(1);
        ad.setSort(1);
        ad.setImgPath(image.getPath());
        // saveAd returns a pair whose first value reports success; the test stops here if the ad
        // was not stored.
        assertTrue(AdInfoCache.getInstance().saveAd(ad).first);
        AdConfig config = DeviceUtils.getAdConfig();
        config.setIsOpen(1);
        // Type 1 on both the config and the ad, with split screen set, is the case the assertions
        // below check: banner shown, video view and second screen hidden.
        config.setType(1);
        config.setSplitScreen(1);
        config.setShowTime(5);
        DeviceUtils.saveAdConfig(config);

        // The main screen's layout, with its ad area shown as the screensaver shows it.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        main.setContentView(R.layout.activity_main2);
        ((FaceView) main.findViewById(R.id.fvRGB)).setup(false, 2);
        main.findViewById(R.id.rl_screensaver_ad).setVisibility(View.VISIBLE);
        ScreensaverAdController controller = new ScreensaverAdController(main);
        controller.init();
        controller.startAds();

        Banner banner = main.findViewById(R.id.banner1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.videoView1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_screensaver_ad_screen_2).getVisibility());
        // The banner's first child is taken as the image it shows.
        ImageView shown = (ImageView) banner.getChildAt(0);
        // Idles the looper and sleeps between rounds, because the drawable is set only after
        // startAds returns.
        runUntil(() -> shown.getDrawable() != null);
        assertTrue(shown.getDrawable() != null);
        // Called last so the controller's ads stop before the next test runs.
        controller.releaseAds();
    }
}

/*
 * Contract for one ad screen slot: take its data, then start, pause and free its playback.
 */
package com.lantedor.android.tdxface.ui.screensaver;

import com.lantedor.android.tdxface.model.ad.AdData;

public interface AdWidget {

    void show(AdData adData);
    void start();
    void stop();
    void release();

}

/*
 * Lazily builds the single SoundPlayer, a SoundPoolPlayer initialized with the application
 * context, using double-checked locking on a volatile field. init completes before the field is
 * assigned, so no caller gets an uninitialized player.
 */
package com.lantedor.android.tdxface.sound;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.tdxface.sound.impl.SoundPoolPlayer;

public class SoundPlayerHolder {

    private volatile static SoundPlayer instance;

    private SoundPlayerHolder() {
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayerHolder.class) {
                if (instance == null) {
                    SoundPlayer player = new SoundPoolPlayer();
                    player.init(AppContextHolder.getApp().getApplicationContext());
                    instance = player;
                }
            }
        }
        return instance;
    }
}

/*
 * SoundPool-backed player that caches loaded sounds by Uri and plays at most one stream at a time.
 * init preloads two raw sounds and records their ids as pending, so their load completions do not
 * start playback. play stops the current stream, then either plays a cached sound at once or
 * starts loading it and returns. The later onLoadComplete starts the sound once no preload is
 * pending. Volume is static and set on each call.
 */
package com.lantedor.android.tdxface.sound.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.util.ArrayMap;

import com.lantedor.android.core.log.Logger;
import com.lantedor.android.core.util.UriUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.DeviceProfile;
import com.lantedor.android.tdxface.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SoundPoolPlayer implements SoundPool.OnLoadCompleteListener, SoundPlayer {

    /**
     * Shared by all instances; the constructor seeds it from the device model, and every play call
     * overwrites it.
     */
    private static float volume = 0.15f;
    private int currentStreamId = -1;
    private SoundPool soundPool;
    private ArrayMap<Uri, Integer> loadedSounds = new ArrayMap<>();
    private List<Integer> pendingStreamIds = new ArrayList<>();
    private Context context;

    public SoundPoolPlayer() {
        // At most one stream, so each new play replaces whatever is sounding.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        soundPool.setOnLoadCompleteListener(this);

        volume = DeviceProfile.DeviceModel.TDX_YS == DeviceProfile.model ? 0.1f : 0.9f;
    }

    private void loadDefaultSounds() {
        // load default sound
        int soundId1 = soundPool.load(context, R.raw.di, 1);
        if (soundId1 > 0) {
            loadedSounds.put(UriUtils.resourceUri(String.valueOf(R.raw.di)), soundId1);
            pendingStreamIds.add(soundId1);
        }

        int soundId2 = soundPool.load(context, R.raw.black_alerm, 1);
        if (soundId2 > 0) {
            loadedSounds.put(UriUtils.resourceUri(String.valueOf(R.raw.black_alerm)), soundId2);
            pendingStreamIds.add(soundId2);
        }
    }

    public void stop() {
        if (currentStreamId > 0) {
            soundPool.stop(currentStreamId);
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
        loadDefaultSounds();
    }

    @Override
    public void play(Uri uri, Float volume, PlayCallback playCallback) {
        // A null volume means 0.15, applied to both left and right channels.
        SoundPoolPlayer.volume = volume == null ? 0.15f : volume;

        try {
            stop();

            // load sound
            if (loadedSounds.indexOfKey(uri) < 0) {
                int soundRes = UriUtils.getRawResId(uri);
                if (soundRes == -1) return;
                int soundId = soundPool.load(context, soundRes, 1);
                if (soundId > 0) {
                    loadedSounds.put(uri, soundId);
                }
                return;
            } else {
                int soundId = loadedSounds.get(uri);
                if (soundId > 0) {
                    currentStreamId = soundPool.play(soundId,
                            SoundPoolPlayer.volume,
                            SoundPoolPlayer.volume,
                            1, 0, 1);
                }
            }

        } catch (Exception e) {
            Logger.withTag("SoundPlayImpl").error("play sound error. message=" + e.getMessage());
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status == 0) {
            try {
                if (pendingStreamIds.size() > 0) {
                    // Integer.valueOf makes this remove(Object), deleting the id itself rather
                    // than the element at that index.
                    pendingStreamIds.remove(Integer.valueOf(sampleId));
                } else {
                    currentStreamId = soundPool.play(sampleId, volume, volume,
                            1, 0, 1);
                }
            } catch (Exception e) {
                Logger.withTag("SoundPlayImpl").error("load stream error. message=" + e.getMessage());
            }
        }
    }
}

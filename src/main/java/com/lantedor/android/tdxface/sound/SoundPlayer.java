/*
 * Contract for a player that is initialized with a Context, then plays sounds by Uri.
 */
package com.lantedor.android.tdxface.sound;

import android.content.Context;
import android.net.Uri;

public interface SoundPlayer {

    interface PlayCallback {

    }

    void init(Context context);

    void play(Uri uri, Float volume, PlayCallback playCallback);

}

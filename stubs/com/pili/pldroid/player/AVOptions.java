/*
 * Stand-in for Qiniu's PLDroidPlayer (not served by Maven Central): the player's options by name.
 * PLVideoTextureView plays through Android's own MediaPlayer, which takes none of them.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    private final Map<String, Integer> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }
}

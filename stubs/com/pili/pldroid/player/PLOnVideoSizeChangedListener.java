/*
 * Stand-in for Qiniu's PLDroidPlayer (not served by Maven Central): told the video's size once it is known.
 */
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {

    void onVideoSizeChanged(int width, int height);
}

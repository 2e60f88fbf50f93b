/*
 * Stand-in for Qiniu's PLDroidPlayer (not served by Maven Central): told how much of the media is buffered, in percent.
 */
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {

    void onBufferingUpdate(int percent);
}

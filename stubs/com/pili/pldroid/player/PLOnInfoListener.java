/*
 * Stand-in for Qiniu's PLDroidPlayer (not served by Maven Central): told of the player's events (what) with their detail (extra).
 */
package com.pili.pldroid.player;

public interface PLOnInfoListener {

    void onInfo(int what, int extra);
}

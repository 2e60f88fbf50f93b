/*
 * Stand-in for Qiniu's PLDroidPlayer (not served by Maven Central): told of a playback error; -3 is an I/O error. Returns whether it was handled.
 */
package com.pili.pldroid.player;

public interface PLOnErrorListener {

    boolean onError(int errorCode);
}

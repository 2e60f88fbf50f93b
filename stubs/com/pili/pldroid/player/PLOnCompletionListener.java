/*
 * Stand-in for Qiniu's PLDroidPlayer (not served by Maven Central): told when the media has played to its end.
 */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {

    void onCompletion();
}

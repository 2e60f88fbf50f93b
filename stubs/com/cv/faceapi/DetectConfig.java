// Stand-in for the CV face SDK's detector configuration (com.cv.faceapi, not served by any
// registry): turns a face-count limit into the engine's config flags (the limit itself, at most
// 32 faces).
package com.cv.faceapi;

public class DetectConfig {
    public static int convert(int limit) {
        return Math.max(1, Math.min(32, limit));
    }
}

// Stand-in for the ReadFace cloud SDK's result listener (mobile.ReadFace.net, not served by any
// registry): NetFaceTrack hands it the reply text, or the failure when no reply came.
package mobile.ReadFace.net;

public interface ApiListener {
    void onCompleted(String result);

    void onError(String error);
}

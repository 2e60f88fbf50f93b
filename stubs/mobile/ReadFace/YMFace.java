// Stand-in for the ReadFace (YM) face SDK (mobile.ReadFace, not served by any registry; its engine is a device library):
// one tracked face: rect {x, y, width, height}, head pose {roll, pitch, yaw}, track id, liveness
// and the person it was identified as.
package mobile.ReadFace;

public class YMFace {
    private final float[] rect;
    private final int trackId;
    private int liveness = -1;
    private int personId = -1;
    private int confidence;

    public YMFace(float[] rect, int trackId) {
        this.rect = rect;
        this.trackId = trackId;
    }

    public float[] getRect() {
        return rect;
    }

    public int getTrackId() {
        return trackId;
    }

    public float[] getHeadpose() {
        return new float[3];
    }

    public float[] getLandmarks() {
        return new float[0];
    }

    public int getLiveness() {
        return liveness;
    }

    public void setLiveness(int liveness) {
        this.liveness = liveness;
    }

    public int getPersonId() {
        return personId;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setIdentifiedPerson(int personId, int confidence) {
        this.personId = personId;
        this.confidence = confidence;
    }

    public int getGender() {
        return -1;
    }

    public int getGenderConfidence() {
        return 0;
    }

    public int getAge() {
        return 0;
    }

    public int getBeautyScore() {
        return 0;
    }

    public int getFaceQuality() {
        return 0;
    }
}

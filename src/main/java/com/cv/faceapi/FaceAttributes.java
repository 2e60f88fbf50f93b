package com.cv.faceapi;

/**
 * Holds the output of one attribute call: two 32-slot int arrays that native code fills in place,
 * read out by fixed index. Named getters map slots 0 to 10 of the attribute array and slots 0 to 9
 * of the emotion array, and getDominantEmotion and toString summarise them.
 */
public class FaceAttributes {
    private int[] attributes = new int[32];
    private int[] emotionScores = new int[32];

    public FaceAttributes() {
    }

    /**
     * Returns the live array, not a copy, which is how detectBytes lets native code fill it.
     */
    public int[] getAttributes() {
        return this.attributes;
    }

    public int[] getEmotionScores() {
        return this.emotionScores;
    }

    /**
     * Reads the same slot as isMale, so both return the same value.
     */
    public int getGender() {
        return this.attributes[1];
    }

    public int getAge() {
        return this.attributes[0];
    }

    public int isMale() {
        return this.attributes[1];
    }

    public int isActive() {
        return this.attributes[2];
    }

    public int getEyeglass() {
        return this.attributes[3];
    }

    public int getSunglass() {
        return this.attributes[4];
    }

    public int getSmile() {
        return this.attributes[5];
    }

    public int getMask() {
        return this.attributes[6];
    }

    public int getRace() {
        return this.attributes[7];
    }

    public int getEyeOpen() {
        return this.attributes[8];
    }

    public int getMouthOpen() {
        return this.attributes[9];
    }

    public int getBeard() {
        return this.attributes[10];
    }

    public int getEmotionScore0() {
        return this.emotionScores == null?0:this.emotionScores[0];
    }

    public int getEmotionScore1() {
        return this.emotionScores == null?0:this.emotionScores[1];
    }

    public int getEmotionScore2() {
        return this.emotionScores == null?0:this.emotionScores[2];
    }

    public int getEmotionScore3() {
        return this.emotionScores == null?0:this.emotionScores[3];
    }

    public int getEmotionScore4() {
        return this.emotionScores == null?0:this.emotionScores[4];
    }

    public int getEmotionScore5() {
        return this.emotionScores == null?0:this.emotionScores[5];
    }

    public int getEmotionScore6() {
        return this.emotionScores == null?0:this.emotionScores[6];
    }

    public int getEmotionScore7() {
        return this.emotionScores == null?0:this.emotionScores[7];
    }

    public int getEmotionScore8() {
        return this.emotionScores == null?0:this.emotionScores[8];
    }

    public int getEmotionScore9() {
        return this.emotionScores == null?0:this.emotionScores[9];
    }

    /**
     * Returns the index among emotion slots 0 to 9 with the largest score. Only a strictly greater
     * score replaces the leader, so ties keep the lower index, e.g. scores {3, 7, 7, ...} give 1.
     */
    public int getDominantEmotion() {
        int dominant = 0;
        // Starting the maximum at 0 means that if no score exceeds 0, including all zeros, the
        // result is 0.
        int maxScore = 0;

        for(int index = 0; index < 10; ++index) {
            int best = maxScore;
            if(this.emotionScores[index] > maxScore) {
                dominant = index;
                best = this.emotionScores[index];
            }

            maxScore = best;
        }

        return dominant;
    }

    /**
     * Calls getDominantEmotion, so the output lists the winning emotion index rather than the
     * scores.
     */
    public String toString() {
        return " [age : " + this.getAge() + "] [isMale : " + this.isMale() + "] [active : " + this.isActive() + "] [eyeglass : " + this.getEyeglass() + "] [sunglass = " + this.getSunglass() + "] [smile : " + this.getSmile() + "] [mask : " + this.getMask() + "] [race : " + this.getRace() + "] [eyeOpen : " + this.getEyeOpen() + "] [mouthOpen : " + this.getMouthOpen() + "] [beard : " + this.getBeard() + "][emotion : " + this.getDominantEmotion() + "]";
    }
}

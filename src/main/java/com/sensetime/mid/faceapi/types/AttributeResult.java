/*
 * Wraps the two 32-int arrays that the native attribute call fills and reads fixed slots from
 * them. Slot 0 is the age, most other attribute slots and the first ten emotion slots are scaled
 * by 100 into scores, and toString prints a labelled summary.
 */
package com.sensetime.mid.faceapi.types;

/**
 * @brief 人脸属性结果类
 */
public class AttributeResult {

    /**
     * The getters hand out these arrays themselves, not copies, so native writes into them land
     * directly in this object.
     */
    private int[] attributeValues = new int[32];
    private int[] emotionScores = new int[32];

    public int[] getAttributeValues() {
        return attributeValues;
    }

    public int[] getEmotionScores() {
        return emotionScores;
    }

    public int getFemaleConfidence() {
        // Complement of the value in slot 1: slot 1 = 0 gives 100, and slot 1 = 1 gives 0.
        return (1 - attributeValues[1]) * 100;
    }

    public int getAge() {
        return attributeValues[0];
    }

    public int getMaleConfidence() {
        // Slot 1 scaled by 100, so for any slot value this and getFemaleConfidence sum to 100.
        return attributeValues[1] * 100;
    }

    public int getActiveness() {
        // Slot 2 is returned unscaled, like age and race.
        return attributeValues[2];
    }

    public int getEyeglassScore() {
        return attributeValues[3] * 100;
    }

    public int getSunglassScore() {
        return attributeValues[4] * 100;
    }

    public int getSmileScore() {
        return attributeValues[5] * 100;
    }

    public int getMaskScore() {
        return attributeValues[6] * 100;
    }

    /**
     * Race is the raw slot 7 value, with no scaling.
     */
    public int getRace() {
        return attributeValues[7];
    }

    public int getEyeOpenScore() {
        return attributeValues[8] * 100;
    }

    public int getMouthOpenScore() {
        return attributeValues[9] * 100;
    }

    public int getBeardScore() {
        return attributeValues[10] * 100;
    }

    // 返回前10个表情分值中最高者的下标
    public int getDominantEmotion() {
        // Starting at 0 and using a strict > means ties keep the lower index and all scores ≤ 0
        // yield index 0; for example, {3, 7, 7, ...} returns 1.
        int score = 0;
        int whichScore = 0;
        for(int i = 0; i < 10; i++) {
            if(emotionScores[i] > score) {
                score = emotionScores[i];
                whichScore = i;
            }
        }

        return whichScore;
    }

    public int getEmotionScore0() {
        // The guard yields 0 for a null array; otherwise the score is slot 0 scaled by 100, as in
        // the other nine emotion getters.
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[0] * 100;
    }

    public int getEmotionScore1() {
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[1] * 100;
    }

    public int getEmotionScore2() {
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[2] * 100;
    }

    public int getEmotionScore3() {
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[3] * 100;
    }

    public int getEmotionScore4() {
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[4] * 100;
    }

    public int getEmotionScore5() {
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[5] * 100;
    }

    public int getEmotionScore6() {
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[6] * 100;
    }

    public int getEmotionScore7() {
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[7] * 100;
    }

    public int getEmotionScore8() {
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[8] * 100;
    }

    public int getEmotionScore9() {
        if(null == emotionScores) {
            return 0;
        }
        return emotionScores[9] * 100;
    }

    @Override
    public String toString() {
        // The emotion entry shows the dominant emotion's index, not a score.
        return " [age : " + getAge() + "] " +
                "[isMale : " + getMaleConfidence() + "] " +
                "[active : " + getActiveness() + "] " +
                "[eyeglass : " + getEyeglassScore() + "] " +
                "[sunglass = " + getSunglassScore() + "] " +
                "[smile : " + getSmileScore() + "] " +
                "[mask : " + getMaskScore() + "] " +
                "[race : " + getRace() + "] " +
                "[eyeOpen : " + getEyeOpenScore() + "] " +
                "[mouthOpen : " + getMouthOpenScore() + "] " +
                "[beard : " + getBeardScore() + "]" +
                "[emotion : " + getDominantEmotion() + "]";
    }
}

/*
 * Carries one face's attribute codes in public int fields and turns several of them into
 * all-or-nothing scores. Each score getter compares one field with a private code constant and
 * returns 100 on a match and 0 otherwise; age, race, gender and the result code are returned raw.
 * Nothing in this class sets the public fields, so whatever fills them has to use the same codes
 * as the constants at the bottom.
 */
package com.brivilin.mipsfacesdk;

public class mipsAttributeResult {
    //年龄
    public int age;
    //人种
    public int race;
    //性别
    public int gender;
    // 戴口罩
    public int mask;
    //表情
    public int expression;
    //胡子
    public int beard;
    //眼镜
    public int glasses;
    //帽子
    public int hat;
    public int zangjiang;
    public int age_lower_limit;
    public int age_up_limit;
    public int age_type;
    public int mResultCode;

    public int getAge() {
        return age;
    }

    public int getRace() {
        return race;
    }
    public int getBeardScore() {
        if (beard == beardPresent){
            return 100;
        }
        return 0;
    }
    public int getMaskScore() {
        if (mask == maskPresent){
            return 100;
        }
        return 0;
    }
    public int getEyeGlassScore() {
        if (glasses == eyeGlassPresent){
            return 100;
        }
        return 0;
    }
    /**
     * Glasses is a single code, so this and getEyeGlassScore can't both be 100: with glasses = 2
     * this returns 100 and getEyeGlassScore returns 0.
     */
    public int getSunGlassScore() {
        if (glasses == sunGlassPresent){
            return 100;
        }
        return 0;
    }
    public int getHatScore() {
        if (hat == hatPresent){
            return 100;
        }
        return 0;
    }
    public int getZangjiangScore() {
        if (zangjiang == zangjiangPresent){
            return 100;
        }
        return 0;
    }

    /**
     * The five expression scores compare one field with the distinct codes 0 to 4, so at most one
     * of them returns 100; a code outside that range, such as 5, makes all five return 0.
     */
    public int getAngryScore() {
        if (expression == angryExpression){
            return 100;
        }
        return 0;
    }
    public int getHappyScore() {
        if (expression == happyExpression){
            return 100;
        }
        return 0;
    }
    public int getSadScore() {
        if (expression == sadExpression){
            return 100;
        }
        return 0;
    }
    public int getCalmScore() {
        if (expression == calmExpression){
            return 100;
        }
        return 0;
    }
    public int getSurprisedScore() {
        if (expression == surprisedExpression){
            return 100;
        }
        return 0;
    }

    /**
     * Returns the gender code itself, not a boolean.
     */
    public int isMale() {
        return gender;
    }

    public int getResultCode() {
        return mResultCode;
    }
    /**
     * These are the codes the score getters compare against; they are private per-instance fields
     * rather than static constants and have no setters, so they act as fixed values.
     */
    private int beardNone = 0;
    private int beardOther = 1;
    private int maskNone = 0;
    private int beardPresent = 1;    //// 存在胡子
    private int glassesNone = 0;
    private int genderOther = 1;
    private int glassesThird = 2;
    private int hatNone = 0;
    private int maskPresent = 1;   //// 戴口罩
    private int zangjiangNone = 0;
    private int eyeGlassPresent = 1;   //// 普通眼镜
    private int sunGlassPresent = 2;   //// 墨镜
    private int expressionOther = 0;
    private int zangjiangPresent = 1;  //// 脏将
    private int angryExpression = 0;  //// 愤怒
    private int happyExpression = 1;    //// 高兴
    private int sadExpression = 2;   //// 伤心
    private int calmExpression = 3; //// 冷静
    private int surprisedExpression = 4;    //// 惊讶
    private int expressionFive = 5;
    private int expressionSix = 6;
    private int expressionSeven = 7;
    private int hatOther = 0;
    private int hatPresent = 1;    //// 戴帽子
}

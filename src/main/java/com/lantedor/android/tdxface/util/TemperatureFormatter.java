/*
 * Turns a Celsius reading into display text and classifies it against a low and a high limit. The
 * unit setting from CustomSettings is read on every call: the value "2" converts to Fahrenheit
 * with toFahrenheit, while an empty or any other value keeps Celsius. Each result has one decimal
 * and uses an English locale, so the decimal separator is always a dot. The String overloads parse
 * first and fall back on failure, and the fill methods put the formatted text into a {temperature}
 * template or append it, depending on the dialog-temperature setting.
 */
package com.lantedor.android.tdxface.util;

import com.lantedor.android.core.util.StringUtils2;
import com.lantedor.android.tdxface.device2.TemperatureSensorFactory;

import java.util.Locale;

public final class TemperatureFormatter {

    /**
     * Example: 36.5 with unit "2" gives 36.5*1.8+32 = 97.7, so "97.7 ℉"; with an empty or any
     * other unit it gives "36.5 ℃". The symbol always follows a single space.
     */
    public static String formatTemperatureText(float temper) {
        String unit = CustomSettings.getTemperatureUnit();
        if(StringUtils2.isEmpty(unit)){
            return String.format(Locale.ENGLISH,"%.1f", temper) + " \u2103";
        }else if("2".equals(unit)){
            return String.format(Locale.ENGLISH,"%.1f", toFahrenheit(temper)) + " \u2109";
        }
        return String.format(Locale.ENGLISH,"%.1f", temper) + " \u2103";
    }

    /**
     * Any parse failure, including null, which Float.parseFloat rejects with an exception, yields
     * an empty string rather than a number.
     */
    public static String formatTemperatureText(String temper) {
        try {
            float f = Float.parseFloat(temper);
            return formatTemperatureText(f);
        } catch (Exception e) {
        }
        return "";
    }

    //填充变量{temperature}，填入不带单位的温度数值
    public static String fillTemperatureValue(String text, String temper){
        boolean isShowTemperature = CustomSettings.isShowDialogTemperature();
        String temperatureValueText = formatTemperatureValueText(temper);
        if(text.contains("{temperature}")){
            if(isShowTemperature)
                return text.replace("{temperature}", temperatureValueText);
            return text.replace("{temperature}", "");
        }else {
            if(isShowTemperature)
                return text + temperatureValueText;
        }
        return text;
    }

    //格式化温度数值
    public static String formatTemperatureValue(float temper) {
        String unit = CustomSettings.getTemperatureUnit();
        if(StringUtils2.isEmpty(unit)){
            return String.format(Locale.ENGLISH,"%.1f", temper);
        }else if("2".equals(unit)){
            return String.format(Locale.ENGLISH,"%.1f", toFahrenheit(temper));
        }
        return String.format(Locale.ENGLISH,"%.1f", temper);
    }

    /**
     * Unlike formatTemperatureText(String), empty or unparseable input gives "0.0" instead of "",
     * so fillTemperatureValue always inserts a number while fillTemperatureWithUnit can insert
     * nothing.
     */
    public static String formatTemperatureValueText(String temper) {
        if(StringUtils2.isEmpty(temper)) return "0.0";
        try {
            float f = Float.parseFloat(temper);
            return formatTemperatureValue(f);
        } catch (NumberFormatException e) {
        }
        return "0.0";
    }

    //填充变量{temperature}，填入带单位的温度
    public static String fillTemperatureWithUnit(String text, String temper){
        boolean isShowTemperature = CustomSettings.isShowDialogTemperature();
        String temperatureValueText = formatTemperatureText(temper);
        if(text.contains("{temperature}")){
            if(isShowTemperature)
                return text.replace("{temperature}", temperatureValueText);
            return text.replace("{temperature}", "");
        }else {
            if(isShowTemperature)
                return text + temperatureValueText;
        }
        return text;
    }

    public static float toFahrenheit(float cTemper){
        return cTemper * 1.8f + 32;
    }

    /**
     * A string that cannot be parsed counts as too low (-1). So does any exception thrown while
     * reading the limits inside compareTemperature, because the catch covers it too.
     */
    public static int compareTemperatureText(String temper){
        try {
            float f = Float.parseFloat(temper);
            return compareTemperature(f);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 判断温度值
     * @param temper 温度值（单位℃）
     * @return 0=正常，-1=过低，1=过高
     */
    public static int compareTemperature(float temper) {

        // The lower bound is exclusive: a reading equal to the sensor factory's getVolume() value
        // is not reported as low.
        if(temper < TemperatureSensorFactory.getInstance().getVolume()) return -1;       //过低

        // This check uses >=, so a reading exactly at the configured error temperature already
        // counts as too high. The limit string is parsed again on each call.
        if(temper >= Float.parseFloat(DeviceUtils.getTemperatureConfig().getErrorTemperature())) return 1;  //过高

        return 0;
    }
}

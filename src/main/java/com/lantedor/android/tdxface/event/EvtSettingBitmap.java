package com.lantedor.android.tdxface.event;

/**
 * Has no fields, so only the type of an instance carries meaning.
 */
public class EvtSettingBitmap {
}

package com.lantedor.android.tdxface.event;

/**
 * Wraps one string that is fixed at construction and read through getText.
 */
public class EvtText {

    private String text;

    public EvtText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

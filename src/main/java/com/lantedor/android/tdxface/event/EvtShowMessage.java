package com.lantedor.android.tdxface.event;

/**
 * Pairs the message text with a speak flag, and both are fixed at construction and read through
 * getters.
 */
public class EvtShowMessage {

    private String content;
    private boolean speak;

    public EvtShowMessage(String content, boolean speak) {
        this.content = content;
        this.speak = speak;
    }

    public String getContent() {
        return content;
    }

    public boolean getSpeak() {
        return speak;
    }

    @Override
    public String toString() {
        return "EvtShowMessage{" +
                "content='" + content + '\'' +
                "speak='" + speak + '\'' +
                '}';
    }
}

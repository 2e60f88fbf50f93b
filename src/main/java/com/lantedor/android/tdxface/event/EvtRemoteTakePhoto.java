package com.lantedor.android.tdxface.event;

import com.lantedor.android.tdxface.db.PersonInfo;

/**
 * Pairs a PersonInfo with an attach string, and both are fixed at construction. toString embeds
 * the PersonInfo's own toString, so the output depends on how that class prints.
 */
public class EvtRemoteTakePhoto {

    /**
     * Held by reference, so changes made to the PersonInfo after posting show through
     * getPersonInfo.
     */
    private PersonInfo personInfo;
    private String attach;

    public EvtRemoteTakePhoto(PersonInfo personInfo, String attach) {
        this.personInfo = personInfo;
        this.attach = attach;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public String getAttach() {
        return attach;
    }

    @Override
    public String toString() {
        return "EvtRemoteTakePhoto{" +
                "personInfo=" + personInfo +
                ", attach='" + attach + '\'' +
                '}';
    }
}

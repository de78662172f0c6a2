/*
 * Plain data holder for one text value, fixed at construction and read through getSuTxt.
 */
package com.melrevik.dailymenu.event;

public class UnlockEvent {

    private String suTxt;

    public UnlockEvent(String suTxt) {
        this.suTxt = suTxt;
    }


    public String getSuTxt() {
        return suTxt;
    }
}

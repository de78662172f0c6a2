/*
 * Plain data holder with a flag, an id and a text; the constructor takes them as flag, id, text,
 * and the fields are also public.
 */
package com.melrevik.dailymenu.event;

public class CollStatusEvent {

    public boolean isColl;
    public String txt;
    public int id;

    public CollStatusEvent(boolean isColl,int id, String txt) {

        this.isColl = isColl;
        this.txt = txt;
        this.id = id;
    }

    public boolean isColl() {
        return isColl;
    }

    public int getId() {
        return id;
    }

    public String getTxt() {
        return txt;
    }
}

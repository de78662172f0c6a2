package com.melrevik.dailymenu.event;

/**
 * Tells the dish picker that the menu of type already holds the most dishes allowed.
 */
public class Out8CaiEvent {

    private int type;

    public Out8CaiEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

package com.melrevik.dailymenu.event;

/**
 * Asks the menu of type to drop the dish with this id. Note the order: id first.
 */
public class RemoveCaiEvent {

    private int id;
    private int type;

    public RemoveCaiEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}

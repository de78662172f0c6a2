package com.melrevik.dailymenu.event;

/**
 * Tells the search list that the dish id at row index was added to (isAdd) or removed from the
 * menu of type. isAdd is read as a field.
 */
public class SearchItemUpdateCaiEvent {

    private int type;
    public boolean isAdd;
    private int index;
    private int id;

    public SearchItemUpdateCaiEvent(int type, boolean isAdd, int index, int id) {
        this.type = type;
        this.isAdd = isAdd;
        this.index = index;
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public int getId() {
        return id;
    }
}

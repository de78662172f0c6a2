package com.melrevik.dailymenu.request;

/**
 * Asks for recommended dishes for one meal.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class ReqAutoMenu {
    private int people;
    private int dish;
    private String cuisine;
    private String flavor;
    private String date;
    private int type;
    private String name;

    public ReqAutoMenu(int people, int dish, String cuisine, String flavor, String date, int type, String name) {
        this.people = people;
        this.dish = dish;
        this.cuisine = cuisine;
        this.flavor = flavor;
        this.date = date;
        this.type = type;
        this.name = name;
    }
}

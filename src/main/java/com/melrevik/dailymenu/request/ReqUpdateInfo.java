package com.melrevik.dailymenu.request;

/**
 * Replaces the header of one meal on one date.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class ReqUpdateInfo {
    private String date;
    private int type;
    private String name;
    private int people;
    private int dish;
    private String cuisine;
    private String flavor;

    public ReqUpdateInfo(String date, int type, String name, int people, int dish, String cuisine, String flavor) {
        this.date = date;
        this.type = type;
        this.name = name;
        this.people = people;
        this.dish = dish;
        this.cuisine = cuisine;
        this.flavor = flavor;
    }
}
